/*
 * Uses INVISIBLE, which keeps the window's space in the layout, and leaves the rest of the panel
 * alone so loading goes on.
 */
package my.alvinex.common.progress;

import android.view.View;

/**
 * 取消 in the quit window: hides it.
 */
class CancelQuitClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    CancelQuitClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.quitGameWindow.setVisibility(View.INVISIBLE);
    }
}
