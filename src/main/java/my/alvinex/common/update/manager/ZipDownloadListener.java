/*
 * Receives the result of ApkPatchManager.packApk. In the foreground, success completes the update
 * through onDownloadFinished. In background mode it first starts the native-library download with
 * the manager's URL, and SoManager.onSoDownloaded later calls onDownloadFinished.
 */
package my.alvinex.common.update.manager;

import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.download.ZipListener;
import my.alvinex.common.update.manager.base.ContextualSingleton;

class ZipDownloadListener implements ZipListener
{
    final ApkPatchManager manager;

    ZipDownloadListener(ApkPatchManager apkPatchManager)
    {
        this.manager = apkPatchManager;
    }

    @Override
    public void onSuccess()
    {
        if(!manager.background)
        {
            manager.onDownloadFinished();
        }
        else
        {
            // The manager's context and URL are handed on, so the library download uses the same
            // source as the APK patch.
            ContextualSingleton.getInstance(SoManager.class).startSoDownload(manager.context, manager.url);
        }

    }

    @Override
    public void onProgress(long current, long total)
    {
        if(manager.showProgress)
        {
            // Packing progress is reported under stage 60, which onDownloadFinished later marks
            // complete at 1 of 1.
            CommonUtils.sendProgress(manager.context, 60, current, total, "soft_update_zipapk");
        }

    }

    @Override
    public void error()
    {
        // Packing failure posts code 3004 and leaves GameConfig.updateState as it was.
        CommonUtils.sendHandlerMessage(3004, null);
    }
}
