/*
 * Goes straight to the panel's quitGame, with no retry path, and does not dismiss the dialog
 * itself first.
 */
package my.alvinex.common.progress;

import android.content.DialogInterface;

/**
 * 确定 in the missing-config dialog: the game cannot go on, so it quits.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
    final UpdateProgressPanel panel;

    ConfirmClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        panel.quitGame();
    }
}
