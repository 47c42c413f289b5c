/*
 * Receives the result of the dex patch download that DexManager.startDexDownload starts. On
 * success it records the requested dex version as updateStatus.dexVersion.newVersion, saves it and
 * sends message 26. A failure sets GameConfig.updateState to dex_Load_Failed and posts a numeric
 * code.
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
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;

class DexListener implements DownloadListener
{
    /**
     * Fixed when the download starts, so the saved version is the one this download was started
     * for, even if DexManager.version changes later.
     */
    final String dexVersion;
    final DexManager manager;
    /**
     * Copied per download instead of read from the manager.
     */
    final boolean showProgress;


    DexListener(DexManager dexManager, boolean showProgress, String dexVersion) {

        this.manager = dexManager;
        this.showProgress = showProgress;
        this.dexVersion = dexVersion;
    }

    @Override
    public void onComplete()
    {
        if (this.showProgress)
        {
            CommonUtils.sendProgress(this.manager.context, 30, 1L, 1L, "soft_update_dex");
        }

        AppBootstrap.updateStatus.dexVersion.newVersion = this.dexVersion;
        AppBootstrap.updateStatus.checkAndSave();
        // Message 26 is also what DexManager sends when it skips the download, so later steps
        // continue the same way either way.
        UpdateManager.getInstance().sendEmptyMessageWhat(26);

    }

    @Override
    public void onErrorCode(int errorCode)
    {
        GameConfig.updateState = ServerConfig.dex_Load_Failed;
        // The posted code is 4001000 plus the reported code, for example 4001404 for 404.
        CommonUtils.sendHandlerMessage(4001000 + errorCode, null);
    }

    @Override
    public void onProgress(int current, int total)
    {
        if (this.showProgress)
        {
        }
    }

    @Override
    public void onError(Exception error)
    {
        GameConfig.updateState = ServerConfig.dex_Load_Failed;
        Logger.error("dex_Load_Failed   " + error.getMessage());
        int code;
        // The test is inverted compared with the other listeners: non-network exceptions give
        // 4002, and socket, unknown-host or protocol exceptions give 4004.
        if (!(error instanceof SocketException) && !(error instanceof UnknownHostException) && !(error instanceof ProtocolException)) {
            code = 4002;
        } else {
            code = 4004;
        }

        CommonUtils.sendHandlerMessage(code, null);

    }
}
