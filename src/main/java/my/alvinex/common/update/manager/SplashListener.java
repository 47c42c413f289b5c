/*
 * Handles the result of unzipping the special-res archive started by showSplash. Success chains to
 * extractAssetZip, so the two unzips run one after another before the version check. Progress is
 * forwarded as step 3 only under forceUpdate. Failures match AssetZipListener: the state is marked
 * as failed and 6003 and 15 are posted.
 */
package my.alvinex.common.update.manager;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.update.UpdateManager;

class SplashListener implements my.alvinex.common.download.UnzipCallback {
  final NecessaryResourceLoader loader;

  SplashListener(final NecessaryResourceLoader loader) {
    this.loader = loader;
  }

  @Override
  public void onSuccess() {
    this.loader.extractAssetZip();
  }

  @Override
  public void onProgress(int current, int total) {
    // Without forceUpdate, progress is dropped, but the unzip itself continues.
    if (!this.loader.forceUpdate) {
      return;
    }
    CommonUtils.sendProgress(this.loader.context, 3, current, total, "Unzip_SpecialRes");
  }

  @Override
  public void onError(Exception e) {
    GameConfig.updateState = ServerConfig.NecessaryRes_Load_Failed;
    Logger.error("首次安装/覆盖安装重新解压unity必要资源   " + e.getMessage());
    CommonUtils.sendHandlerMessage(6003, null);
    UpdateManager.getInstance().sendEmptyMessageWhat(15);
  }

  @Override
  public void onFailure() {
    GameConfig.updateState = ServerConfig.NecessaryRes_Load_Failed;
    CommonUtils.sendHandlerMessage(6003, null);
    UpdateManager.getInstance().sendEmptyMessageWhat(15);
  }
}
