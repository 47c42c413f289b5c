/*
 * updateSpeedText is called on the Timer's own thread, not on the main thread.
 */
package my.alvinex.common.progress;

import java.util.TimerTask;

/**
 * Refreshes the download speed text once a second.
 */
class RefreshTask extends TimerTask {
    final UpdateProgressPanel panel;

    RefreshTask(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.updateSpeedText();
    }
}
