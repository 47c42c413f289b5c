/*
 * Hides the restart tip and sends what 0x12 to the shared UpdateManager; no restart is started
 * here.
 */
package my.alvinex.common.progress;

import android.view.View;

import my.alvinex.common.update.UpdateManager;

/**
 * 稍后重启 in the restart tip: enters the game now; the update applies at the next start.
 */
class RestartLaterClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    RestartLaterClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.restartTipWindow.setVisibility(View.INVISIBLE);
        UpdateManager.getInstance().sendEmptyMessageWhat(0x12);
    }
}
