/*
 * Calls quitGame directly with no confirmation step, so one tap on 取消 ends the game.
 */
package my.alvinex.common.progress;

import android.view.View;

/**
 * 取消 in the update tip: the update is refused, so the game quits.
 */
class UpdateCancelClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    UpdateCancelClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.quitGame();
    }
}
