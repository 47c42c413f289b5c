// Stand-in for the channel sign-in and billing SDK (not rebuilt): payment result callback.
package com.weldatra.open;

public interface PayCallback {
    void callback(String s);
}
