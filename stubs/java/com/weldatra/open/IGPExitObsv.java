// Stand-in for the channel sign-in and billing SDK (not rebuilt): exit dialog callback.
package com.weldatra.open;

public interface IGPExitObsv {
    void onExitFinish(GPExitResult r);
}
