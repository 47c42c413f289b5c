/*
 * Hides the error window before opening settings, so the window is no longer shown when the user
 * comes back to the panel.
 */
package my.alvinex.common.progress;

import android.view.View;

import my.alvinex.common.device.CommonUtils;

/**
 * 立即开启 in the error window: opens the app's settings for the missing permission.
 */
class OpenSettingsClickListener implements View.OnClickListener {
    final UpdateProgressPanel panel;

    OpenSettingsClickListener(UpdateProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.errorTipWindow.setVisibility(View.INVISIBLE);
        CommonUtils.openAppSettings(panel.context);
    }
}
