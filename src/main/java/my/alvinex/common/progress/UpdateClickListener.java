package my.alvinex.common.progress;

import android.view.View;

import my.alvinex.common.update.UpdateManager;

/**
 * 更新 in the update tip: hides it and lets startup go on.
 */
class UpdateClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    UpdateClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.updateTipWindow.setVisibility(View.INVISIBLE);
        UpdateManager.getInstance().sendEmptyMessageWhat(0x1b);
    }
}
