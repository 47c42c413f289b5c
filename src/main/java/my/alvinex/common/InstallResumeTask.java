/*
 * Asks the shared ApkInstallManager again whether installing is allowed, then either starts the
 * install or shows the failure dialog. The check is made each time the task runs, so a permission
 * granted in settings is seen here.
 */
package my.alvinex.common;

import my.alvinex.common.update.manager.ApkInstallManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

/**
 * Runs after the user comes back from the unknown-sources screen: installs if it is now allowed,
 * otherwise shows the install-failed dialog.
 */
class InstallResumeTask implements Runnable {
    final FirstActivityBase activity;

    InstallResumeTask(FirstActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ApkInstallManager manager = ContextualSingleton.getInstance(ApkInstallManager.class);
        if (manager.canInstall()) {
            manager.installApk();
        } else {
            activity.showDialogTipApkInstallFailed();
        }
    }
}
