package my.alvinex.common.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves the bar on each ProgressTask tick at progressRate percent a second until it reaches
 * targetProgress, then tells the callback handler that the Android side is done (93).
 */
class UpdateHandler extends Handler {
    final UpdateProgressPanel panel;

    UpdateHandler(UpdateProgressPanel panel) {
        super(Looper.getMainLooper());
        this.panel = panel;
    }

    @Override
    public void handleMessage(Message msg) {
        // phase is the stage-local progress, 0 to 10000; one 50 ms tick adds progressRate * 5.
        advance(panel.phase + panel.progressRate * 5, 80, "下载中...");
    }

    final void advance(float phase, int stage, String text) {
        if (panel.progressTask == null) {
            return;
        }
        float end = panel.targetProgress * 100;
        panel.phase = (int) Math.min(phase, end);
        panel.animateProgressTo(stage, panel.phase, text);
        if (phase >= end) {
            panel.cancelTimers();
            if (panel.callbackHandler != null) {
                panel.callbackHandler.sendEmptyMessage(93);
            }
        }
    }
}
