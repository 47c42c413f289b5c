/*
 * Runs on the Timer's thread and only posts an empty message, so the bar itself is changed on the
 * handler's thread.
 */
package my.alvinex.common.progress;

import java.util.TimerTask;

/**
 * Ticks the progress bar's handler every 50 ms.
 */
class ProgressTask extends TimerTask {
    final UpdateProgressPanel panel;

    ProgressTask(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateHandler.sendEmptyMessage(0);
    }
}
