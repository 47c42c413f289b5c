/*
 * Receives progress and results from SoManager's native-library zip download. Completion hands off
 * to SoManager.onSoDownloaded. A failure sets GameConfig.updateState to so_Load_Failed and posts a
 * numeric code through CommonUtils.sendHandlerMessage.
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

class LibSoListener implements DownloadListener
{
    /**
     * The manager's showProgress, context and url are read when each callback fires.
     */
    final SoManager manager;

    LibSoListener(SoManager soManager) {
        this.manager = soManager;
    }

    @Override
    public void onComplete()
    {
        if (this.manager.showProgress)
        {
            CommonUtils.sendProgress(this.manager.context, 10, 1L, 1L, "soft_update_libso");
        }

        // Called whether or not progress is shown.
        manager.onSoDownloaded();

    }

    @Override
    public void onErrorCode(int errorCode)
    {
        GameConfig.updateState = ServerConfig.so_Load_Failed;
        // The posted code is 5001000 plus the reported code.
        CommonUtils.sendHandlerMessage(5001000 + errorCode, null);
    }

    @Override
    public void onProgress(int current, int total)
    {
        if (this.manager.showProgress)
        {
            CommonUtils.sendProgress(this.manager.context, 10, current, total, "soft_update_libso");
        }

    }

    @Override
    public void onError(Exception error)
    {
        GameConfig.updateState = ServerConfig.so_Load_Failed;
        Logger.error(manager.url + "  startDownServerUpdate   " + error.getMessage());
        int code;
        // Socket, unknown-host and protocol exceptions give 5005; any other exception gives 5002.
        if (!(error instanceof SocketException) && !(error instanceof UnknownHostException) && !(error instanceof ProtocolException)) {
            code = 5002;
        } else {
            code = 5005;
        }

        CommonUtils.sendHandlerMessage(code, null);
    }
}
