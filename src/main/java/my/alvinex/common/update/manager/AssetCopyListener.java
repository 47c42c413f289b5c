/*
 * Receives progress and results from the patch-zip download started by
 * ApkPatchManager.startDownloadTask; ResDownloadListener also reuses it for failures of the direct
 * download. Success moves the chain on to packApk. Every failure sets GameConfig.updateState to
 * androidAssest_failed and posts a numeric code through CommonUtils.sendHandlerMessage.
 */
package my.alvinex.common.update.manager;

import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.download.DownloadListener;
import my.alvinex.common.status.ServerConfig;

class AssetCopyListener implements DownloadListener
{
    /**
     * The manager's showProgress, context and url are read when each callback fires, not copied at
     * construction.
     */
    final ApkPatchManager manager;

    AssetCopyListener(ApkPatchManager apkPatchManager)
    {
        this.manager = apkPatchManager;
    }

    @Override
    public void onComplete()
    {
        if(manager.showProgress)
        {
            CommonUtils.sendProgress(manager.context, 40, 1L, 1L, "soft_update_res");
        }

        // Packing runs whether or not progress is shown.
        manager.packApk();
    }

    @Override
    public void onErrorCode(int errorCode)
    {
        GameConfig.updateState = ServerConfig.androidAssest_failed;
        // The posted code is 3001000 plus the reported code, so a response code of 404 becomes
        // 3001404.
        CommonUtils.sendHandlerMessage(3001000 + errorCode, null);
    }

    @Override
    public void onProgress(int current, int total)
    {
        if(this.manager.showProgress)
        {
            CommonUtils.sendProgress(manager.context, 40, current, total, "soft_update_res");
        }

    }

    @Override
    public void onError(Exception error)
    {
        GameConfig.updateState = ServerConfig.androidAssest_failed;
        Logger.error(this.manager.url + "   " + error.getMessage());
        int code;
        // Socket, unknown-host and protocol exceptions map to 3005; every other exception maps to
        // 3002.
        if(error instanceof SocketException || error instanceof UnknownHostException || error instanceof ProtocolException)
        {
            code = 3005;
        }
        else
        {
            code = 3002;
        }

        CommonUtils.sendHandlerMessage(code, null);
    }
}
