/*
 * Drives startup. start sets up the loading screen, handler and callback adapter, then begins
 * loading the remote update config. After that, every event calls onStateChanged, which walks a
 * fixed chain of gates and returns at the first one not yet passed. Each gate either starts an
 * async step once, guarded by a boolean field, and returns, or waits for a GameConfig flag that
 * UpdateCallbackAdapter sets. When every gate passes it posts 0x12, and UpdateHandler then loads
 * libraries and launches the main activity.
 */
package my.alvinex.common.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.ResourceUtils;
import my.alvinex.common.config.TaskCounter;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.crypto.Crypto;
import my.alvinex.common.version.ResourceListFile;
import my.alvinex.common.version.UpdateConfigFile;
import my.alvinex.common.version.VersionTxtFile;
import my.alvinex.common.version.model.UpdateConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.loading.LoadingHelper;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.update.callback.UpdateCallback;
import my.alvinex.common.update.manager.NecessaryResourceLoader;
import my.alvinex.common.update.manager.PatchManager;
import my.alvinex.common.update.manager.ResourceUnzipManager;
import my.alvinex.common.update.manager.ResourceUpdateManager;
import my.alvinex.common.update.manager.ApkPatchManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

public class UpdateManager {
    public static RelativeLayout loadingLayout;
    /**
     * Static and null until initCallback runs. Until then, sendMessage and sendEmptyMessageWhat
     * drop messages silently.
     */
    public static Handler handler;
    public static int loadingLayoutId;

    Context context;
    public UpdateConfigFile updateController;
    public VersionTxtFile resourceVersion;
    public View decorView = null;
    /**
     * Each of these three flags makes its step start at most once per UpdateManager instance,
     * however often onStateChanged runs.
     */
    boolean preloadUnzipStarted = false;
    boolean necessaryResRequested = false;
    boolean sourceApkUnzipStarted = false;
    /**
     * Incremented on every onStateChanged call, including calls that return early.
     */
    int tickCount = 0;
    public boolean progressShown = false;
    Class<?> mainActivityClass;
    ResourceListFile resourceList = null;

    private static UpdateManager instance;
    /**
     * First activity passed to start. checkActivity compares later calls against it.
     */
    private static Activity activity;
    private boolean restartTipShown = false;

    /**
     * Created lazily on first use. Later callers share the same instance and its flags.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * 检查异步下载任务是否全部完成
     *
     * @return true 所有任务完成，继续启动游戏 false 任务未完成，阻止启动
     */
    private boolean checkDownloadsReady() {
        if (!GameConfig.isLogoDone) {
            return false;
        }

        // With no controller there is nothing to wait for, so startup may continue.
        if (updateController == null) {
            return true;
        }

        UpdateConfig config = updateController.remoteConfig;
        // When the Android update is off, source APK unzip, so update, hot resources and main
        // resources are all skipped.
        if (config != null && config.isOpenAndroidUpdate) {
            // 原始APK解压
            if (!config.isApkAssest) {
                // sourceApkUnzipStarted makes the unzip start only once across repeated onStateChanged
                // calls. isSourceApkUnzipped is set by onSourceApkUnzipped.
                if (!sourceApkUnzipStarted) {
                    sourceApkUnzipStarted = true;
                    ContextualSingleton.getInstance(ApkPatchManager.class).unzipOriginalApk(config.isOpenPush);
                }
                if (!GameConfig.isSourceApkUnzipped) {
                    return false;
                }
            }

            // SO库更新
            AppBootstrap.updateSoRes(config);
            // isSoLoaded is set by onSoLoaded, and isAssetsLoaded by
            // onAndroidAssetReady. Each step waits for the callback of the one before it.
            if (!GameConfig.isSoLoaded) {
                return false;
            }

            // 热更资源
            AppBootstrap.updateHotRes(config);
            if (!GameConfig.isAssetsLoaded) {
                return false;
            }

            // 主资源
            AppBootstrap.updateMainRes(config);
        }

        return true;
    }

    /**
     * 处理 isDexUpdated 标志
     */
    private void handleDeferredStart() {
        // Clears the flag so the restart tip is shown at most once for each time isDexUpdated is
        // set.
        if (GameConfig.isDexUpdated) {
            GameConfig.isDexUpdated = false;
            if (GameConfig.restartAfterUpdate == 1) {
                UpdateProgressPanel.getInstance().showRestartTip(true);
                restartTipShown = true;
            }
        }
    }

    public void onStateChanged() {
        tickCount++;

        // 补丁还没应用就返回
        if (!GameConfig.isLogoDone) {
            return;
        }
        UpdateProgressPanel.getInstance().startLoadingRotation();
        if (GameConfig.isVersionLoaded) {
            // Gate order matters: pending tasks, APK update, preload unzip, download size, update
            // tip, async downloads, bootstrap readiness and restart tip. A gate returns early to
            // wait for a later event.
            if (GameConfig.isLargeUpdate || GameConfig.isNecessaryResLoaded) {
                UpdateProgressPanel.getInstance().hideLoadingIcon();

                // Any counted task still running holds every later step.
                if (TaskCounter.count > 0) return;

                if (checkApkUpdate()) return;

                if (checkResourceUnzip()) return;

                if (!GameConfig.isDownloadSizeLoaded) return;

                // Returns true only while the update tip is on screen, which stops the chain until
                // another event re-triggers it.
                if (checkUpdateTip()) return;

                if (!checkDownloadsReady()) return;

                if (!AppBootstrap.isAllReady()) return;

                handleDeferredStart();

                // restartTipShown is never reset here, so once the tip is shown this instance
                // never posts 0x12.
                if (restartTipShown) return;

                if (!GameConfig.isNecessaryResLoaded) {
                    return;
                }

                UpdateManager.getInstance().sendEmptyMessageWhat(0x12);
            }
        }
    }

    public void start(Context context, Class<?> nextActivity, String key) {
        start(context, nextActivity, key, false);
    }

    /**
     * checkActivity runs first. If a different activity already started, the main activity is
     * relaunched using the earlier context, and this call changes nothing.
     */
    public void start(Context context, Class<?> nextActivity, String key, boolean skipChecks) {
        if (checkActivity(context)) return;

        this.context = context;
        mainActivityClass = nextActivity;
        GameConfig.appChannel = context.getPackageName();

        // The handler must exist before the panel and the config loader below can post messages to
        // it.
        initCallback();

        Crypto.init();
        CommonUtils.setFullscreen(context);

        loadingLayoutId = ResourceUtils.getResourceId(context, "loadingwnd", ResourceUtils.ResourceType.layout);

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (inflater == null) {
                return;
            }

            // Exceptions are ignored here. setContentView below inflates the layout again from its
            // id, so the view on screen is a different instance from loadingLayout.
            loadingLayout = (RelativeLayout) inflater.inflate(loadingLayoutId, null);
        } catch (Exception e) {
        }
        ((Activity) this.context).setContentView(loadingLayoutId);

        LoadingHelper.getInstance().init(this.context);

        UpdateProgressPanel.getInstance().init(this.context, handler);
        UpdateProgressPanel.getInstance().showLogoAnimation();
        GameConfig.updateState = ServerConfig.Version_Loading;

        GameConfig.versionName = CommonUtils.getVersionName(context);

        // Config loading starts only after the panel and handler are ready. decorView is captured
        // afterwards.
        initController(key, skipChecks);
        decorView = ((Activity) this.context).getWindow().getDecorView();
    }

    public void sendMessage(Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void sendEmptyMessageWhat(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    void initController(String key, boolean skipChecks) {
        updateController = new UpdateConfigFile(this.context);
        updateController.startLoad(CommonUtils.encrypt(key, skipChecks));
    }

    void initHandler(UpdateCallback listener) {
        handler = new UpdateHandler(this, listener);
    }


    public void initCallback() {
        initHandler(new UpdateCallbackAdapter(this));
    }

    /**
     * The first call stores the context as the activity. A later call with the same activity
     * passes, while a call with any other context returns true.
     */
    boolean checkActivity(Context context) {
        if (activity != null && !activity.equals(context)) {
            Logger.warn("repeatOpenActivity 重复");
            UnityMessages.launchMainActivity(this.context, this.mainActivityClass);
            return true;
        } else {
            activity = (Activity) context;
        }
        return false;
    }

    /**
     * Runs its body at most once, guarded by progressShown, and only when the combined size is
     * above 0. It returns true only for a large update when the tip is enabled or Wi-Fi is off.
     * For example, with showUpdateWndSize 20, size 30, Wi-Fi on and the tip off, it sets
     * isLargeUpdate and returns false, so startup continues.
     */
    public boolean checkUpdateTip() {
        float progress = updateController.updateResult + ContextualSingleton.getInstance(ResourceUpdateManager.class).cache.progress;
        if (!progressShown && progress > 0) {
            progressShown = true;
            // Holds the Wi-Fi state, not general network state.
            boolean isNetworkOn = isWifiConnected();

            if (progress > 0.01f) {

            } else {
                progress = 0.01f;
            }

            GameConfig.downloadSize = progress;
            GameConfig.androidDownloadSize = updateController.updateResult;
            GameConfig.resourceDownloadSize = ContextualSingleton.getInstance(ResourceUpdateManager.class).cache.progress;


            if (progress > GameConfig.showUpdateWndSize) {
                GameConfig.isLargeUpdate = true;
            } else {
                return false;
            }

            if (updateController.remoteConfig.isOpenAndroidUpdateTip || !isNetworkOn) {
                UpdateProgressPanel.getInstance().showUpdateTip(progress, isWifiConnected());
                return true;
            }
        }
        return false;
    }

    public boolean checkApkUpdate() {
        // Starting the APK update returns true, which stops the chain for this pass.
        if (updateController.needsApkUpdate()) {
            updateController.startApkUpdate();
            return true;
        }
        return false;
    }

    /**
     * While a preload unzip is needed, every branch returns true, so the later gates in
     * onStateChanged never run. Unzip, necessary-resource loading and launchGame happen in order
     * across successive calls.
     */
    public boolean checkResourceUnzip() {
        if (updateController.needsPreloadUnzip()) {

            // On the first pass, pending unzips start with isPreloadUnzipped cleared.
            // onAndroidUpdateOpen sets it again and resumes.
            if (!preloadUnzipStarted) {
                preloadUnzipStarted = true;
                // Pending unzips clear isPreloadUnzipped, so the check below waits until
                // onAndroidUpdateOpen sets it again.
                if (ContextualSingleton.getInstance(ResourceUnzipManager.class).hasPending()) {
                    GameConfig.isPreloadUnzipped = false;
                    ContextualSingleton.getInstance(ResourceUnzipManager.class).startUnzipAll(true);
                    return true;
                }
            }

            if (!GameConfig.isPreloadUnzipped) {
                return true;
            }

            // Necessary resources are requested once. isNecessaryResLoaded is later set by
            // onNecessaryResLoaded.
            if (!necessaryResRequested) {
                necessaryResRequested = true;
                ContextualSingleton.getInstance(NecessaryResourceLoader.class).startLoading(false);
                return true;
            }

            if (!GameConfig.isNecessaryResLoaded) {
                return true;
            }

            updateController.launchGame();
            return true;
        }
        return false;
    }

    public boolean isWifiConnected() {
        if (context == null) {
            return false;
        }

        try {
            // Any exception, including a missing Wi-Fi NetworkInfo, makes this return false.
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public void stopPatchManager() {
        // Stops the patch manager only when the singleton lookup returns a non-null instance.
        if (ContextualSingleton.getInstance(PatchManager.class) != null) {
            ContextualSingleton.getInstance(PatchManager.class).stop();
        }
    }
}
