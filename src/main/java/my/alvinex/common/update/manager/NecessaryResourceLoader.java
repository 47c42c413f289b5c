/*
 * Prepares the necessary resources through a chain of steps linked by listeners. In debug or
 * silent-update mode, showSplash unzips the special-res archive. SplashListener then calls
 * extractAssetZip, which unzips the ABI zip, and AssetZipListener calls downloadNecessaryRes. In
 * other modes, startLoading goes straight to downloadNecessaryRes. A missing packaged archive
 * skips its unzip and moves on down the chain. downloadNecessaryRes either reports the resources
 * as current with message 14 or downloads the remote package. The listeners share this object's
 * updateController, threads and forceUpdate.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.InputStream;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.PatchPaths;
import my.alvinex.common.config.ResourceUtils;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.download.TaskTracker;
import my.alvinex.common.download.UnzipDownloader;
import my.alvinex.common.download.UnzipThread;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;
import my.alvinex.common.version.UpdateConfigFile;
import my.alvinex.common.version.VersionManager;

/**
 * 解压本地必要资源，或从服务器下载必要资源
 */
public class NecessaryResourceLoader extends ContextualSingleton {
  /**
   * The listeners write localConfig on this object and call saveLocalVersions on it.
   */
  UpdateConfigFile updateController;
  UnzipDownloader downloadThread;
  /**
   * SplashListener reads this flag to decide whether unzip progress is reported.
   */
  boolean forceUpdate;
  /**
   * One slot is used for both the special-res unzip and the ABI-zip unzip.
   */
  UnzipThread unzipThread;
  boolean started;

  public NecessaryResourceLoader() {
    this.forceUpdate = false;
    this.started = false;
    this.unzipThread = null;
  }

  final void extractAssetZip() {
    // Any ABI other than exactly "x86" gets the arm zip, for example "arm64-v8a" maps to arm.zip.
    String resourceName = "/assets/arm.zip";
    if (GameConfig.cpuAbi.equals("x86")) {
      resourceName = "/assets/x86.zip";
    }
    InputStream resourceStream = NecessaryResourceLoader.class.getResourceAsStream(resourceName);
    // When no zip is packaged, the installed versionName is recorded just as a successful unzip
    // would record it, and the flow moves to the version check.
    if (resourceStream == null) {
      this.updateController.localConfig.unityNecessaryResVersion = GameConfig.versionName;
      this.updateController.saveLocalVersions();
      downloadNecessaryRes();
      return;
    }
    if (this.unzipThread != null) {
      this.unzipThread.interrupt();
    }
    this.unzipThread = new UnzipThread(resourceStream, PatchPaths.getAssetsPatchLibDir(context, GameConfig.cpuAbi), new AssetZipListener(this));
    TaskTracker.track(this.unzipThread);
    this.unzipThread.start();
  }

  /**
   * This must be called before startLoading, because context and updateController are used
   * without null checks.
   */
  public void setContext(final Context context) {
    this.context = context;
    this.updateController = UpdateManager.getInstance().updateController;
  }

  public void startLoading(final boolean forceUpdate) {
    if (!this.started) {
      this.started = true;
    }

    // The flag is stored before branching so that restart and SplashListener use the latest value.
    this.forceUpdate = forceUpdate;
    if (GameConfig.isDebugMode || GameConfig.isSilentUpdate) {
      this.showSplash();
      return;
    }

    this.downloadNecessaryRes();
  }

  public void downloadNecessaryRes() {
    // Any result other than -1 counts as up to date, for example 0 or 1, and only -1 starts a
    // download.
    if (this.updateController.compareUnityVersion() != -1) {
      UpdateManager.getInstance().sendEmptyMessageWhat(14);
    } else {
      if (this.unzipThread != null) {
        this.unzipThread.interrupt();
      }
      downloadThread = new UnzipDownloader(updateController.remoteConfig.unityNecessaryResPath,
          CommonUtils.getExternalDataPath(context) + "files/" , new DownloadListener(this));
      TaskTracker.track(downloadThread);
      downloadThread.start();
    }
  }

  public void restart() {
    // Repeats the last load with the forceUpdate value stored by the previous startLoading call.
    this.startLoading(forceUpdate);
  }

  public void showSplash() {
    ResourceUtils.copyAssetFile(this.context, "logo.png", "Picture/apk_logo.png", true);
    ResourceUtils.copyAssetFile(this.context, "loading_bg.jpg", "Picture/apk_loading_bg.jpg", true);
    InputStream specialResStream = NecessaryResourceLoader.class.getResourceAsStream(GameConfig.specialResPath);
    // Without the special-res archive, both unzips are skipped, including extractAssetZip, and the
    // flow goes straight to the version check.
    if (specialResStream == null) {
      downloadNecessaryRes();
      return;
    }
    VersionManager versionManager = AppBootstrap.updateStatus;
    // Both backup flags are cleared and saved before the archive is unpacked over the files path.
    versionManager.assetsVersion.useBackupFile = false;
    versionManager.libSoVersion.useBackupFile = false;
    versionManager.checkAndSave();
    this.unzipThread = new UnzipThread(specialResStream, CommonUtils.getFilesPath(context), new SplashListener(this));
    TaskTracker.track(this.unzipThread);
    this.unzipThread.start();
  }
}
