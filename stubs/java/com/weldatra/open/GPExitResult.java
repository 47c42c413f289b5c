// Stand-in for the channel sign-in and billing SDK (not rebuilt): exit dialog result (-3 cancelled, -2 quit).
package com.weldatra.open;

public class GPExitResult {
    public int mResultCode;
}
