// Stand-in for the channel sign-in and billing SDK (not rebuilt): logout result callback.
package com.weldatra.open;

public interface LogoutCallback {
    void logoutResult(String s);
}
