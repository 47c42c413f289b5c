/*
 * Receives the result of the installed-APK extraction that ApkPatchManager.unzipOriginalApk
 * starts. On success it records isOriginalApkUnzipped and saves it, then continues: background
 * runs start the patch download, foreground runs send message 22. Both failure callbacks set
 * sourceAPK_Unzip_Failed and post code 2001.
 */
package my.alvinex.common.update.manager;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.download.UnzipCallback;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.update.UpdateManager;

class UnzipListener implements UnzipCallback
{
    /**
     * Comes from the unzipOriginalApk argument, not from the manager's own field.
     */
    final boolean showProgress;
    final ApkPatchManager owner;

    UnzipListener(ApkPatchManager apkPatchManager, boolean showProgress)
    {
        this.showProgress = showProgress;
        this.owner = apkPatchManager;
    }

    @Override
    public void onSuccess()
    {
        if (this.showProgress)
        {
            CommonUtils.sendProgress(owner.context, 50, 1L, 1L, "soft_update_unzipapkfinish");
        }

        // Saved so that a later background call to unzipOriginalApk can skip extraction when not
        // in silent mode.
        UpdateManager.getInstance().updateController.localConfig.isOriginalApkUnzipped = true;
        UpdateManager.getInstance().updateController.saveLocalVersions();
        if (owner.background)
        {
            owner.startDownloadTask(null);
        }
        else
        {
            UpdateManager.getInstance().sendEmptyMessageWhat(22);
        }

    }

    @Override
    public void onProgress(int current, int total)
    {
        if (this.showProgress)
        {
            CommonUtils.sendProgress(owner.context, 50, current, total, "soft_update_unzipapk");
        }

    }

    @Override
    public void onError(Exception error)
    {
        GameConfig.updateState = ServerConfig.sourceAPK_Unzip_Failed;
        CommonUtils.sendHandlerMessage(2001, null);
    }

    @Override
    public void onFailure()
    {
        GameConfig.updateState = ServerConfig.sourceAPK_Unzip_Failed;
        CommonUtils.sendHandlerMessage(2001, null);
        // Unlike onError, this callback also sends message 23.
        UpdateManager.getInstance().sendEmptyMessageWhat(23);
    }
}
