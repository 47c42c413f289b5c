/*
 * Only sends what 0x0C to the shared UpdateManager; when that happens depends on where this
 * runnable is posted.
 */
package my.alvinex.common.progress;

import my.alvinex.common.update.UpdateManager;

/**
 * Runs when the logo animation is over: tells the startup update that the logo is done (0x0C).
 */
class ShowLogoRunnable implements Runnable {
    final UpdateProgressPanel panel;

    ShowLogoRunnable(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        UpdateManager.getInstance().sendEmptyMessageWhat(0x0C);
    }
}
