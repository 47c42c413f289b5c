/*
 * Brings the game's APK and asset patch up to date and installs it on a later start. With
 * remoteConfig.isApkAssest, startDownload fetches one file into the download cache path. Otherwise
 * startDownloadTask unzips the patch into the original resource dir, and packApk zips that dir
 * back into the same cache path. Both routes end in onDownloadFinished, or, in background mode,
 * first pass through SoManager. unzipOriginalApk extracts the installed APK beforehand so the
 * patch has a base to overlay. The fields url, showProgress and background are read by the
 * listeners while a job runs, so set them before starting one.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.PatchPaths;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.callback.AsyncJob;
import my.alvinex.common.download.HttpDownloader;
import my.alvinex.common.device.download.TaskTracker;
import my.alvinex.common.download.UnzipDownloader;
import my.alvinex.common.download.UnzipThread;
import my.alvinex.common.download.ZipPacker;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;
import my.alvinex.common.update.nativelib.NativeLibLoader;

public class ApkPatchManager extends ContextualSingleton {

    /**
     * Read by the listeners for logging and, in background mode, handed on to SoManager as its
     * download URL.
     */
    public String url;

    /**
     * Holds the current patch-zip download; each call to startDownloadTask replaces it.
     */
    UnzipDownloader downloader;
    /**
     * 是否显示进度条
     */
    boolean showProgress = false;

    /**
     * Set only by startBackgroundDownload. When true, unzip success goes straight on to the patch
     * download, pack success goes on to the library download, and onDownloadFinished skips both
     * the backup and message 20.
     */
    boolean background = false;

    String version = ""; //只有后台下载才用到

    /**
     * Writes to the same cache path packApk produces, so onDownloadFinished and backupApk handle
     * both routes alike.
     */
    private void startDownload() {
        String cachePath = PatchPaths.getBaseDownloadCachePath(context);
        Thread apkDownloader = new HttpDownloader(url, cachePath, new ResDownloadListener(this));
        TaskTracker.track(apkDownloader);
        apkDownloader.start();
    }

    /**
     * Chooses the source file from the update status: the fresh download cache when isReady() is
     * true, otherwise the copy backupApk made. It moves that file over the base APK, then loads
     * native libraries from the base APK if one exists.
     */
    private void restoreCachedApk() {
        String cacheFilePath;
        if (AppBootstrap.updateStatus.isReady()) {

            cacheFilePath = PatchPaths.getBaseDownloadCachePath(this.context);
        } else {
            cacheFilePath = PatchPaths.getBaseCacheApkPath(this.context);
        }
        String apkPath = PatchPaths.getBaseApkPath(this.context);
        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists()) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
                // The old base APK is removed first so the rename has a free target.
                apkFile.delete();
            }
            cacheFile.renameTo(apkFile);
        }

        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            try {
                NativeLibLoader.clear(context);
                NativeLibLoader.load(this.context, apkFile.getAbsolutePath());
            } catch (Throwable e) {
                Logger.warn(e.getMessage());
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Background entry point: no progress UI and no version check. It keeps the version locally
     * instead of in GameConfig.targetAssetsVersion and goes straight to the patch-zip download.
     */
    public void startBackgroundDownload(Context context, String url, String version) {
        this.url = url;
        this.version = version;
        this.context = context;
        this.showProgress = false;
        background = true;

        Logger.info("开始后台下载APK文件:" + this.url);

        startDownloadTask(null);

    }

    /**
     * Foreground entry point. onDownloadFinished later reads the version back from
     * GameConfig.targetAssetsVersion, and checkAndStart picks the route.
     */
    public void startUpdate(String url, String version, boolean showProgress) {
        this.url = url;
        GameConfig.targetAssetsVersion = version;
        this.showProgress = showProgress;
        this.checkAndStart();
    }

    /**
     * Extracts the downloaded zip over the original resource dir; AssetCopyListener then calls
     * packApk. Progress uses stage 40, starting at 0 of 1.
     */
    void startDownloadTask(List<String> removeFiles) {

        String resPath = PatchPaths.getOriginalResourceDir(this.context);

        if (this.showProgress) {
            UpdateProgressPanel.getInstance().showLoadingWindow();
        }

        if (this.showProgress) {
            CommonUtils.sendProgress(this.context, 40, 0L, 1L, "soft_update_res");
        }

        if (downloader != null) {
            downloader = null;
        }

        downloader = new UnzipDownloader(url, resPath, new AssetCopyListener(this));
        TaskTracker.track(downloader);
        downloader.start();

    }

    /**
     * 看情况是否需要解压
     */
    public void unzipOriginalApk(boolean showProgress) {

        // Background: when not silent and the APK was already extracted, extraction is skipped.
        // Foreground: when no patch update is needed, message 22 is sent, which is the same
        // message a successful extraction sends.
        if (background) {
            if (!GameConfig.isSilentUpdate && UpdateManager.getInstance().updateController.localConfig.isOriginalApkUnzipped) {
                this.startDownloadTask(null);
                return;
            }
        } else {
            if (!UpdateManager.getInstance().updateController.needsPatchUpdate()) {
                UpdateManager.getInstance().sendEmptyMessageWhat(22);
                return;
            }
        }

        try {
            if (showProgress) {
                UpdateProgressPanel.getInstance().showLoadingWindow();
            }

            // A missing installed APK is reported as code 2002 through the catch below.
            File sourceApk = new File(AppBootstrap.apkPath);
            FileInputStream apkStream = new FileInputStream(sourceApk);
            UnzipThread unzipThread = new UnzipThread(apkStream, PatchPaths.getOriginalResourceDir(this.context), new UnzipListener(this, showProgress));
            // Entries with these names are left out of the extraction.
            List<String> excludedNames = new ArrayList<>();
            excludedNames.add("First.zip");
            excludedNames.add("Second.zip");
            excludedNames.add("SpecialRes.zip");
            excludedNames.add("arm.zip");
            excludedNames.add("x86.zip");
            unzipThread.setExcludedNames(excludedNames);
            TaskTracker.track(unzipThread);
            unzipThread.start();
        } catch (FileNotFoundException e) {
            CommonUtils.sendHandlerMessage(2002, null);
            Logger.info("完成原始apk未找到", e);
        }
    }

    /**
     * Both download routes end here. The step-60 progress is sent only on the zip route, where
     * ZipDownloadListener already reported stage 60.
     */
    public void onDownloadFinished() {
        if (showProgress && !UpdateManager.getInstance().updateController.remoteConfig.isApkAssest) {
            CommonUtils.sendProgress(this.context, 60, 1L, 1L, "soft_update_zipapkfinish");
        }

        if (!background) {
            this.backupApk();
        }

        // Background runs record the version passed to startBackgroundDownload; foreground runs
        // record the one startUpdate put in GameConfig.
        String patchVersion = background ? version : GameConfig.targetAssetsVersion;
        UpdateManager.getInstance().updateController.localConfig.patchAssestVersion = patchVersion;
        UpdateManager.getInstance().updateController.saveLocalVersions();
        //如果有资源补丁,则更新最新补丁的版本号
        if (CommonUtils.compareVersions(AppBootstrap.updateStatus.assetsVersion.newVersion, patchVersion) != 1) {
            AppBootstrap.updateStatus.assetsVersion.newVersion = patchVersion;
        }
        // Background runs skip backupApk, so their file stays in the download cache path.
        AppBootstrap.updateStatus.assetsVersion.useBackupFile = this.background;
        AppBootstrap.updateStatus.checkAndSave();
        if (!background) {
            UpdateManager.getInstance().sendEmptyMessageWhat(20);
        }
    }

    /**
     * Moves the download cache file to the cache-APK path, replacing any older copy.
     * restoreCachedApk reads that path when the status is not ready.
     */
    public void backupApk() {
        String cachePath = PatchPaths.getBaseDownloadCachePath(this.context);
        String backupPath = PatchPaths.getBaseCacheApkPath(this.context);
        File cacheFile = new File(cachePath);

        if (cacheFile.exists()) {
            File backupFile = new File(backupPath);
            if (backupFile.exists()) {
                backupFile.delete();
            }

            cacheFile.renameTo(backupFile);
        }
    }

    /**
     * Three cases. Local newVersion not older than the target: message 20 and no download. For
     * example, "1.0.3" against "1.0.3" compares to 0, which is not -1. Whole-file asset: direct
     * download. Otherwise: patch-zip download.
     */
    public void checkAndStart() {

        if (CommonUtils.compareVersions(AppBootstrap.updateStatus.assetsVersion.newVersion, GameConfig.targetAssetsVersion) != -1) {
            UpdateManager.getInstance().sendEmptyMessageWhat(20);
        } else if (UpdateManager.getInstance().updateController.remoteConfig.isApkAssest) {
            this.startDownload();
        } else {
            //是否是增量补丁至assets
            if (UpdateManager.getInstance().updateController.remoteConfig.isPatchAssestUpdate) {
                // For an incremental asset patch, the bin directory is cleared before the new zip
                // is unpacked over the resources.
                File binFile = new File(PatchPaths.getOriginalResourceBinDir(this.context));
                AsyncJob.clean(binFile, true);
            }
            this.startDownloadTask(null);
        }
    }

    /**
     * Repacks the whole extracted resource dir into the download cache path, leaving out .so
     * files; ZipDownloadListener continues the chain.
     */
    void packApk() {
        ZipPacker zipper = new ZipPacker(new File(PatchPaths.getOriginalResourceDir(this.context)), PatchPaths.getBaseDownloadCachePath(this.context), new ZipDownloadListener(this));
        zipper.excludeSo = true;
        TaskTracker.track(zipper);
        zipper.start();
    }

    /**
     * Restores when the installed app's version name is older than the recorded assets version, or
     * when the update status is ready.
     */
    public void checkAndInstall() {
        if (CommonUtils.compareVersions(CommonUtils.getVersionName(this.context), AppBootstrap.updateStatus.assetsVersion.newVersion) == -1 || AppBootstrap.updateStatus.isReady()) {
            this.restoreCachedApk();
        }
    }
}
