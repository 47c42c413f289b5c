/*
 * Closes the dialog and then finishes the activity, so refusing the permissions ends the launch
 * instead of letting the game go on without them.
 */
package my.alvinex.common;

import android.content.DialogInterface;

/**
 * 取消 in the permission dialog: the game cannot start without the permissions, so it leaves.
 */
class CancelAppSettingListener implements DialogInterface.OnClickListener {
    final FirstActivityBase activity;

    CancelAppSettingListener(FirstActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
