/*
 * Starts the app process around a separately named real Application and decides which hot-update
 * parts to fetch. init must run first: it records the context and APK path, picks the CPU ABI,
 * runs WZEngineHelper.reinit, builds the real Application by class name and attaches this context
 * to it as its base. prepare then builds the VersionManager that calcTotalSize, isAllReady and the
 * update methods all read, so calling them before prepare throws a NullPointerException. Each
 * update method compares a local version folder with the config, then either starts that part's
 * manager or marks the part loaded in GameConfig.
 */
package my.alvinex.common.update;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.version.VersionManager;
import my.alvinex.common.version.model.UpdateConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.callback.AsyncJob;
import my.alvinex.common.progress.DownloadSizes;
import my.alvinex.common.update.manager.DexManager;
import my.alvinex.common.update.manager.ApkPatchManager;
import my.alvinex.common.update.manager.SoManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

public class AppBootstrap {

    /**
     * reinitRealApp loads this class by name, so renaming or moving the class breaks that step
     * without a compile error.
     */
    static String helperClassName = "my.alvinex.common.update.WZEngineHelper";
    public static String apkPath;
    /**
     * The update methods overwrite its versionFolder fields as soon as an update starts, before
     * the download finishes.
     */
    public static VersionManager updateStatus;
    static String realAppClassName;
    static Context appContext;
    static Application application;
    static ContextWrapper baseContext;

    @SuppressWarnings("deprecation")
    public static int calcTotalSize(UpdateConfig config) {
        int total = 0;
        if (config == null) return total;
        // The hot APK size goes only to GameConfig.backgroundPackageSize and is never added to
        // total.
        if (UpdateManager.getInstance().updateController.isIl2cpp()) {
            try {
                URL packageUrl = new URL(config.hotApkUrl);
                URLConnection packageConn = packageUrl.openConnection();
                int contentLength = packageConn.getContentLength();
                GameConfig.backgroundPackageSize = AsyncJob.getSize(contentLength);
            } catch (IOException e) {
                Logger.error("dexSize获取异常", e);
            }
        }
        // Each branch runs only when compareVersions returns -1 for the local versionFolder
        // against the config's version; any other result skips that size.
        if (CommonUtils.compareVersions(updateStatus.dexVersion.versionFolder, config.dexVersion) == -1) {

            try {
                URL dexUrl = new URL(config.dexUrl);
                URLConnection dexConn = dexUrl.openConnection();
                int contentLength = dexConn.getContentLength();
                total += DownloadSizes.dexSize = AsyncJob.getSize(contentLength);
            } catch (IOException e) {
                Logger.error("dexSize获取异常", e);
            }
        }

        if (CommonUtils.compareVersions(updateStatus.libSoVersion.versionFolder, config.libVersion) == -1) {
            try {
                URL soUrl = new URL(config.libSoUrl);
                URLConnection soConn = soUrl.openConnection();
                int contentLength = soConn.getContentLength();
                total += DownloadSizes.soSize = AsyncJob.getSize(contentLength);
            } catch (IOException e) {
                Logger.error("SoSize获取异常", e);
            }
        }

        if (CommonUtils.compareVersions(updateStatus.assetsVersion.versionFolder, config.patchAssestVersion) == -1) {
            try {
                URL assetsUrl = new URL(config.patchAssestUrl);
                URLConnection assetsConn = assetsUrl.openConnection();
                int contentLength = assetsConn.getContentLength();
                total += DownloadSizes.hotResSize = AsyncJob.getSize(contentLength);
            } catch (IOException e) {
                Logger.error("hotres Size获取异常", e);
            }
        }
        if (UpdateManager.getInstance().updateController.compareUnityVersion() == -1) {
            try {
                URL necessaryResUrl = new URL(UpdateManager.getInstance().updateController.remoteConfig.unityNecessaryResPath);
                URLConnection necessaryResConn = necessaryResUrl.openConnection();
                int contentLength = necessaryResConn.getContentLength();
                total += DownloadSizes.specialResSize = AsyncJob.getSize(contentLength);
            } catch (IOException e) {
                Logger.error("specialres Size获取异常", e);
            }
        }
        return total;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Order matters: appContext must be set before initCpuAbi and reinitRealApp read it, and
     * createRealApp must set baseContext before attachBaseContext, or the reflective call on a
     * null receiver fails and is rethrown as IllegalStateException.
     */
    public static void init(Application app, String realAppName) {
        appContext = app;
        realAppClassName = realAppName;
        apkPath = app.getApplicationInfo().sourceDir;
        initCpuAbi();
        reinitRealApp();
        createRealApp();
        attachBaseContext();
    }

    public static void prepare() {
        updateStatus = new VersionManager(appContext);
    }

    public static boolean isAllReady() {

        // Short-circuits, so later load() calls are skipped once one returns false.
        return updateStatus.assetsVersion.load() &&
                updateStatus.libSoVersion.load() &&
                updateStatus.dexVersion.load();
    }

    public static void updateHotRes(UpdateConfig config) {
        if (CommonUtils.compareVersions(updateStatus.assetsVersion.versionFolder, config.patchAssestVersion) == -1) {
            // The folder is advanced before the download starts, so later comparisons against
            // updateStatus already see the new version while the download is still running.
            updateStatus.assetsVersion.versionFolder = config.patchAssestVersion;
            GameConfig.isAssetsLoaded = false;
            ApkPatchManager hotResManager = ContextualSingleton.getInstance(ApkPatchManager.class);
            hotResManager.startUpdate(config.patchAssestUrl, config.patchAssestVersion, config.isOpenPush);
        } else {
            GameConfig.isAssetsLoaded = true;
        }
    }

    public static void updateSoRes(UpdateConfig config) {
        if (CommonUtils.compareVersions(updateStatus.libSoVersion.versionFolder, config.libVersion) == -1) {
            GameConfig.isSoLoaded = false;
            updateStatus.libSoVersion.versionFolder = config.libVersion;
            SoManager soManager = ContextualSingleton.getInstance(SoManager.class);
            soManager.startSoUpdate(config.libSoUrl, config.libVersion, config.isOpenPush);
        } else {
            GameConfig.isSoLoaded = true;

        }
    }

    public static void updateMainRes(UpdateConfig config) {
        if (CommonUtils.compareVersions(updateStatus.dexVersion.versionFolder, config.dexVersion) == -1) {
            // isDexUpdated is set only here, and only to true.
            GameConfig.isDexUpdated = true;
            GameConfig.isDexLoaded = false;
            updateStatus.dexVersion.versionFolder = config.dexVersion;
            DexManager dexManager = ContextualSingleton.getInstance(DexManager.class);
            dexManager.startDex(config.dexUrl, config.dexVersion, config.isOpenPush);
        } else {
            GameConfig.isDexLoaded = true;
        }
    }

    @SuppressLint("NewApi")
    private static void initCpuAbi() {
        try {
            String appNativeLibPath = appContext.getApplicationInfo().nativeLibraryDir;
            int start = appNativeLibPath.lastIndexOf("/") + 1;
            // A path ending in '/' makes start equal the length, leaving an empty segment.
            if (start >= appNativeLibPath.length()) {
                GameConfig.cpuAbi = Build.CPU_ABI;
                return;
            }
            GameConfig.cpuAbi = appNativeLibPath.substring(start);
        } catch (Exception e) {
            GameConfig.cpuAbi = Build.CPU_ABI;
        }

        Logger.info("Cpu:" + GameConfig.cpuAbi);

        // The check ignores case, so arm64-v8a and x86_64 both pass and only other names trigger
        // the replacement.
        String appCpu = GameConfig.cpuAbi.toLowerCase();
        if (!appCpu.contains("arm") && !appCpu.contains("x86")) {
            GameConfig.cpuAbi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
            Logger.info("AndroidInfo.appCpu:" + GameConfig.cpuAbi);
        }
    }

    private static void attachBaseContext() {
        // attachBaseContext is protected in ContextWrapper, so it is reached by reflection to give
        // the real Application this app's context as its base.
        try {
            Method attachBaseContext =
                    ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(baseContext, appContext);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reinitRealApp() {
        try {
            Class<?> helperClass = Class.forName(helperClassName);
            // Needs a public no-arg constructor. Any failure is only logged, so init goes on
            // without the reinit.
            WZEngineHelper helperInstance = (WZEngineHelper) helperClass.newInstance();
            Method reinit = WZEngineHelper.class.getDeclaredMethod("reinit", Context.class);
            reinit.setAccessible(true);
            reinit.invoke(helperInstance, appContext);
        } catch (Exception e) {
            Logger.error("真实application重新初始化异常", e);
        }
    }

    private static Application createRealApp() {
        try {
            Class<?> realAppClass = Class.forName(realAppClassName);
            // The named class must extend Application and have a no-arg constructor. If this
            // fails, application and baseContext stay unset and the later attachBaseContext
            // throws.
            baseContext = (ContextWrapper) realAppClass.newInstance();
            application = (Application) baseContext;

        } catch (Exception e) {
            Logger.error("反射真实application异常", e);
        }
        return application;
    }

}
