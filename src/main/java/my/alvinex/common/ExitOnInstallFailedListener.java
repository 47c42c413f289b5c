/*
 * Finishes the activity and then kills this app's own process, so the whole app stops and not just
 * this screen; the dialog is not dismissed first.
 */
package my.alvinex.common;

import android.content.DialogInterface;

/**
 * 退出 in the install-failed dialog: ends the app so the user can restart it.
 */
class ExitOnInstallFailedListener implements DialogInterface.OnClickListener {
    final FirstActivityBase activity;

    ExitOnInstallFailedListener(FirstActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
