/*
 * Downloads and loads the game's native libraries. In the foreground, startSoUpdate sets
 * GameConfig.targetLibVersion, and checkSoUpdate either sends message 24 or unzips into the base
 * lib dir. In the background, startSoDownload is called after the APK repack and unzips into the
 * cache lib dir; onSoDownloaded then finishes ApkPatchManager's update and notifies Unity.
 * loadSoLibs runs once per instance. It loads from the assets patch lib dir, or from the base lib
 * dir after moving a cached download into place.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.PatchPaths;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.callback.AsyncJob;
import my.alvinex.common.device.download.TaskTracker;
import my.alvinex.common.download.UnzipDownloader;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;
import my.alvinex.common.update.nativelib.NativeLibLoader;

public class SoManager extends ContextualSingleton {
    public String url;
    /**
     * Read by LibSoListener when each callback fires.
     */
    boolean showProgress = false;
    public boolean loaded = false;

    /**
     * Chooses the cache lib dir as the target and enables the background steps in onSoDownloaded.
     */
    public boolean fromBackground = false;

    final void onSoDownloaded() {
        // Raises the recorded version unless it already compares greater, for example a stored
        // "3.0" against a target "3.1".
        if (CommonUtils.compareVersions(AppBootstrap.updateStatus.libSoVersion.newVersion, GameConfig.targetLibVersion) != 1) {
            AppBootstrap.updateStatus.libSoVersion.newVersion = GameConfig.targetLibVersion;
        }
        // A background download leaves the libraries in the cache lib dir; loadSoLibs moves them
        // when the status is ready.
        AppBootstrap.updateStatus.libSoVersion.useBackupFile = this.fromBackground;
        AppBootstrap.updateStatus.checkAndSave();
        if (this.showProgress) {
            UpdateManager.getInstance().sendEmptyMessageWhat(24);
        }

        if (this.fromBackground) {
            // In background mode ApkPatchManager's completion is postponed until here, so the
            // asset version and the library version are saved in the same pass.
            ContextualSingleton.getInstance(ApkPatchManager.class).onDownloadFinished();
            UnityMessages.send("IL2CPPDownloaded",null);
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Background entry point: no progress UI and no version check; it downloads from whatever URL
     * it is given.
     */
    public void startSoDownload(Context context, String url) {
        this.context = context;
        this.url = url;
        this.showProgress = false;
        this.fromBackground = true;
        this.startSoTask(null);
    }

    public void startSoUpdate(String url, String soVersion, boolean showProgress) {
        this.url = url;
        GameConfig.targetLibVersion = soVersion;
        this.showProgress = showProgress;
        this.checkSoUpdate();
    }

    void startSoTask(List<String> removeFiles) {

        if (this.showProgress) {
            UpdateProgressPanel.getInstance().showLoadingWindow();
        }

        // Background downloads go to the cache dir so the libraries in use are not overwritten
        // while the app runs.
        File soDir = this.fromBackground ? new File(PatchPaths.getCacheLibDir(this.context, GameConfig.cpuAbi)) : new File(PatchPaths.getBaseLibDir(this.context, GameConfig.cpuAbi));

        CommonUtils.sendProgress(this.context, 10, 0L, 1L, "soft_update_libso");
        Thread downloader = new UnzipDownloader(this.url, soDir, new LibSoListener(this));
        TaskTracker.track(downloader);
        downloader.start();

    }

    public void checkSoUpdate() {
        // Equal or newer local versions skip the download and send message 24, the same message
        // onSoDownloaded sends when progress is shown.
        if (CommonUtils.compareVersions(AppBootstrap.updateStatus.libSoVersion.newVersion, GameConfig.targetLibVersion) != -1) {
            UpdateManager.getInstance().sendEmptyMessageWhat(24);
        } else {
            GameConfig.updateState = ServerConfig.so_Loading;

            this.startSoTask(null);
        }

    }


    /**
     * Runs once per instance. It adds to the controller's shared skippedLibs list instead of a
     * copy.
     */
    public void loadSoLibs() {

        if (this.loaded) {
            return;
        }
        loaded = true;
        ArrayList<String> skippedLibs = UpdateManager.getInstance().updateController.skippedLibs;


        // The patched-assets dir is used when the installed version name is not older than the
        // library version and the status is not ready.
        if (CommonUtils.compareVersions(CommonUtils.getVersionName(this.context), AppBootstrap.updateStatus.libSoVersion.newVersion) != -1 && !AppBootstrap.updateStatus.isReady()) {
            try {
                NativeLibLoader.loadLibraries(this.context, PatchPaths.getAssetsPatchLibDir(this.context, GameConfig.cpuAbi), skippedLibs);
            } catch (Throwable e) {
                Logger.info("加载So异常", e);
            }
        } else {
            try {
                // Whichever runtime is not in use is skipped: "mono" when the remote config says
                // il2cpp, otherwise "libil2cpp".
                String skippedLib = UpdateManager.getInstance().updateController.remoteConfig.isIl2cpp ? "mono" : "libil2cpp";
                skippedLibs.add(skippedLib);
                String soLibDir = PatchPaths.getBaseLibDir(this.context, GameConfig.cpuAbi);
                // When the status is ready, the cached download replaces the base lib dir
                // (cleared, then renamed) before loading.
                if (AppBootstrap.updateStatus.isReady()) {
                    File cacheDir = new File(PatchPaths.getCacheLibDir(this.context, GameConfig.cpuAbi));
                    if (cacheDir.exists()) {
                        File targetDir = new File(soLibDir);
                        AsyncJob.clean(targetDir, true);
                        cacheDir.renameTo(targetDir);
                    }

                }

                NativeLibLoader.loadLibraries(this.context, PatchPaths.getBaseLibDir(this.context, GameConfig.cpuAbi), skippedLibs);
            } catch (Throwable e) {
                // Load failures in either branch are only logged.
                Logger.info("加载So异常", e);
            }
        }

    }
}
