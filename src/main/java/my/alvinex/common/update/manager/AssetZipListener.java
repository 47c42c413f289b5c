/*
 * Handles the result of unzipping the ABI asset zip started by
 * NecessaryResourceLoader.extractAssetZip. The success path hands control back to the loader's
 * version check. Both failure paths mark the update state as failed. Each failure posts 6003
 * through CommonUtils and 15 to UpdateManager, so the update flow stops at this step.
 */
package my.alvinex.common.update.manager;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.update.UpdateManager;

/**
 * Callback for the ABI asset zip. On success it records the installed version (GameConfig.versionName)
 * as the necessary-resource version, saves the local versions and continues with the download
 * check.
 */
class AssetZipListener implements my.alvinex.common.download.UnzipCallback {
  final NecessaryResourceLoader loader;

  AssetZipListener(final NecessaryResourceLoader loader) {
    this.loader = loader;
  }

  @Override
  public void onSuccess() {
    this.loader.updateController.localConfig.unityNecessaryResVersion = GameConfig.versionName;
    this.loader.updateController.saveLocalVersions();
    // The unzip thread stored on the loader is interrupted here. downloadNecessaryRes only
    // interrupts it again on its download branch.
    this.loader.unzipThread.interrupt();
    // Since the local version now equals versionName, downloadNecessaryRes posts 14 unless
    // compareUnityVersion still returns -1, in which case it downloads.
    this.loader.downloadNecessaryRes();
  }

  @Override
  public void onProgress(int current, int total) {
  }

  @Override
  public void onError(Exception e) {
    GameConfig.updateState = ServerConfig.NecessaryRes_Load_Failed;
    Logger.error("MoveLocalSoFile   " + GameConfig.cpuAbi + "   " + e.getMessage());
    CommonUtils.sendHandlerMessage(6003, null);
    UpdateManager.getInstance().sendEmptyMessageWhat(15);
  }

  @Override
  public void onFailure() {
    // Same outcome as onError, but nothing is logged because no exception is given.
    GameConfig.updateState = ServerConfig.NecessaryRes_Load_Failed;
    CommonUtils.sendHandlerMessage(6003, null);
    UpdateManager.getInstance().sendEmptyMessageWhat(15);
  }
}
