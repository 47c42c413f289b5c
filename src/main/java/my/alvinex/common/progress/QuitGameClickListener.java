/*
 * Does the same as QuitClickListener, but is bound to the quit window instead of the error window.
 */
package my.alvinex.common.progress;

import android.view.View;

/**
 * 退出 in the quit window.
 */
class QuitGameClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    QuitGameClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.quitGame();
    }
}
