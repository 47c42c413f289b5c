// Stand-in for the channel sign-in and billing SDK (not rebuilt): real-name check callback.
package com.weldatra.open;

public interface RealNameAuthenticationCallback {
    void authenticationResult(AuthenticationResult r);
}
