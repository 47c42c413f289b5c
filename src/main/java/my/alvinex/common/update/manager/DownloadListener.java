/*
 * Receives the outcome of the remote necessary-resource download started by
 * NecessaryResourceLoader.downloadNecessaryRes. Completion stops the download thread, records the
 * remote version as local and marks the state as loaded. It then posts 14 to UpdateManager, the
 * same message the loader posts when no download is needed. Every failure path marks the state as
 * failed and posts 15. Failures also report a code through CommonUtils. That code is 6001000 plus
 * a server error code, or 6002 or 6004 for exceptions. Progress is ignored.
 */
package my.alvinex.common.update.manager;

import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.update.UpdateManager;

class DownloadListener implements my.alvinex.common.download.DownloadListener {
  final NecessaryResourceLoader loader;

  DownloadListener(final NecessaryResourceLoader loader) {
    this.loader = loader;
  }

  @Override
  public void onComplete() {
    this.loader.downloadThread.interrupt();
    // The remote necessary-res version is copied before saving, so the saved local config matches the downloaded
    // package.
    this.loader.updateController.localConfig.unityNecessaryResVersion = this.loader.updateController.remoteConfig.unityNecessaryResVersion;
    this.loader.updateController.saveLocalVersions();
    // The state is set before message 14 is posted, so whatever handles 14 already sees the
    // success state.
    GameConfig.updateState = ServerConfig.NecessaryRes_Load_Success;
    UpdateManager.getInstance().sendEmptyMessageWhat(14);
  }

  @Override
  public void onErrorCode(int errorCode) {
    GameConfig.updateState = ServerConfig.NecessaryRes_Load_Failed;
    UpdateManager.getInstance().sendEmptyMessageWhat(15);
    // The error code is added to a fixed base, for example 404 gives 6001404.
    CommonUtils.sendHandlerMessage(6001000 + errorCode, null);
  }

  @Override
  public void onProgress(int current, int total) {
  }

  @Override
  public void onError(Exception e) {
    GameConfig.updateState = ServerConfig.NecessaryRes_Load_Failed;
    Logger.error("checkNecessaryResUpdate  loadError    " + e.getMessage());
    // 网络异常上报 6004，其他异常上报 6002
    CommonUtils.sendHandlerMessage(!(e instanceof SocketException) && !(e instanceof UnknownHostException)
        && !(e instanceof ProtocolException) ? 6002 : 6004, null);
    UpdateManager.getInstance().sendEmptyMessageWhat(15);
  }
}
