/*
 * Only forwards the click to the activity's goToAppSetting; unlike the cancel listener, it neither
 * dismisses the dialog itself nor finishes the activity.
 */
package my.alvinex.common;

import android.content.DialogInterface;

/**
 * 立即开启 in the permission dialog: opens the app's settings page.
 */
class OpenAppSettingListener implements DialogInterface.OnClickListener {
    final FirstActivityBase activity;

    OpenAppSettingListener(FirstActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.goToAppSetting();
    }
}
