// Stand-in for the channel sign-in and billing SDK (not rebuilt): sign-in result callback.
package com.weldatra.open;

public interface IGPUserObsv {
    void onFinish(GPUserResult r);
}
