/*
 * Leaves through the panel's quitGame, the same exit the other quit buttons use.
 */
package my.alvinex.common.progress;

import android.view.View;

/**
 * 退出 in the error window.
 */
class QuitClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    QuitClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.quitGame();
    }
}
