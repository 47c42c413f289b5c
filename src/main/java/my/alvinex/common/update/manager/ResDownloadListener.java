/*
 * Connects HttpDownloader callbacks from ApkPatchManager.startDownload to the manager. Progress is
 * reported under stage 40, the same as the zip route; a finished download goes to
 * onDownloadFinished; failures go through AssetCopyListener.
 */
package my.alvinex.common.update.manager;

import java.io.File;

import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.download.HttpDownloadListener;

class ResDownloadListener implements HttpDownloadListener
{
    final ApkPatchManager manager;

    ResDownloadListener(ApkPatchManager apkPatchManager)
    {
        this.manager = apkPatchManager;
    }

    @Override
    public void onProgress(float current, float total)
    {
        if(this.manager.showProgress)
        {
            // The float byte counts are truncated to int before they are reported.
            CommonUtils.sendProgress(manager.context, 40, (int)current, (int)total, "soft_update_res");
        }

    }

    @Override
    public void onStart(int size)
    {

    }

    @Override
    public void onFinish(File file)
    {
        // The file argument is ignored because onDownloadFinished works from the fixed cache path.
        this.manager.onDownloadFinished();
    }

    @Override
    public void onFailed(int responseCode)
    {
        // The same codes and retry as the assets zip download.
        new AssetCopyListener(manager).onErrorCode(responseCode);
    }

    @Override
    public void onError(Exception error)
    {
        // A new AssetCopyListener is made per failure; it holds only the manager reference.
        new AssetCopyListener(manager).onError(error);
    }
}
