/*
 * Turns update-stage events into GameConfig flags and updateState codes, then calls
 * owner.onStateChanged so UpdateManager re-checks whether startup can go on. onVersionLoaded is
 * the branching point. It hands the context to the manager singletons, starts loading the
 * necessary resources, and then either computes the download size at once or first loads the
 * resource list. Success handlers set a flag and re-trigger the check, while failure handlers only
 * record updateState. UpdateHandler calls these methods as it dispatches messages.
 */
package my.alvinex.common.update;

import android.os.Message;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.version.ResourceListFile;
import my.alvinex.common.version.VersionTxtFile;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.update.callback.UpdateCallback;
import my.alvinex.common.update.manager.ApkPatchManager;
import my.alvinex.common.update.manager.DexManager;
import my.alvinex.common.update.manager.NecessaryResourceLoader;
import my.alvinex.common.update.manager.PatchManager;
import my.alvinex.common.update.manager.ResourceUnzipManager;
import my.alvinex.common.update.manager.ResourceUpdateManager;
import my.alvinex.common.update.manager.SoManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

class UpdateCallbackAdapter implements UpdateCallback {
    /**
     * Shared UpdateManager whose context, updateController, resourceVersion and resourceList these
     * handlers read and fill in.
     */
    final UpdateManager owner;

    UpdateCallbackAdapter(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged() {
        // Forces isWifiOnly on before the state is re-checked.
        GameConfig.isWifiOnly = true;
        owner.onStateChanged();
    }

    @Override
    public void onProgress(int what, int arg1, Object obj) {
        // obj is turned into a string for the panel, so a message with a null obj throws here.
        UpdateProgressPanel.getInstance().onStageProgress(what, arg1, obj.toString());
    }

    @Override
    public void onError(Message msg) {
        Logger.warn("捕获到异常，错误码：" + msg.arg1);
        // The error code comes from arg1 and the detail from obj of the same message.
        UpdateProgressPanel.getInstance().showError(msg.arg1, msg.obj);
    }

    @Override
    public void onMessage(Object obj) {
    }

    @Override
    public void onVersionLoaded() {
        GameConfig.updateState = ServerConfig.Version_Load_Success;
        GameConfig.isVersionLoaded = true;

        owner.resourceVersion = new VersionTxtFile(owner.context);

        // Every manager gets the context before the calls below use them (startLoading,
        // needsUpdate, startLoad).
        ContextualSingleton.getInstance(ResourceUnzipManager.class).setContext(owner.context);
        ContextualSingleton.getInstance(PatchManager.class).setContext(owner.context);
        ContextualSingleton.getInstance(NecessaryResourceLoader.class).setContext(owner.context);
        ContextualSingleton.getInstance(ResourceUpdateManager.class).setContext(owner.context);
        ContextualSingleton.getInstance(SoManager.class).setContext(owner.context);
        ContextualSingleton.getInstance(DexManager.class).setContext(owner.context);
        ContextualSingleton.getInstance(ApkPatchManager.class).setContext(owner.context);

        CommonUtils.reportMobileData(owner.context, "12");

        ContextualSingleton.getInstance(NecessaryResourceLoader.class).startLoading(false);

        // With no resource update needed, the download size is settled at once by calling
        // onDownloadSizeLoaded directly. Otherwise the resource list is loaded first from the
        // remote list URL.
        if (!ContextualSingleton.getInstance(ResourceUpdateManager.class).needsUpdate()) {
            onDownloadSizeLoaded();
        } else {
            // The resource list is created only once and reused on later version loads.
            if (owner.resourceList == null) {
                owner.resourceList = new ResourceListFile(owner.context);
            }
            ContextualSingleton.getInstance(ResourceUpdateManager.class).startLoad(owner.updateController.remoteConfig.resListUrl);
        }
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onSourceApkUnzipped() {
        GameConfig.updateState = ServerConfig.sourceAPK_Unzip_Success;
        GameConfig.isSourceApkUnzipped = true;
        owner.onStateChanged();
    }

    @Override
    public void onAndroidUpdateOpen() {
        GameConfig.isPreloadUnzipped = true;
        owner.onStateChanged();
    }

    @Override
    public void onAndroidAssetReady() {
        GameConfig.updateState = ServerConfig.androidAssest_Success;
        GameConfig.isAssetsLoaded = true;
        owner.onStateChanged();
    }

    @Override
    public void onSoLoaded() {
        GameConfig.isSoLoaded = true;
        GameConfig.updateState = ServerConfig.so_Load_Success;
        owner.onStateChanged();
    }


    @Override
    public void onLogoDone() {
        GameConfig.isLogoDone = true;
        // The logo is shown and the state re-checked before checkUpdateStatus runs. isLogoDone
        // must be set first because onStateChanged returns at once without it.
        UpdateProgressPanel.getInstance().showLogo();
        owner.onStateChanged();
        CommonUtils.checkUpdateStatus();
    }

    @Override
    public void onDexLoaded() {
        GameConfig.updateState = ServerConfig.dex_Load_Success;
        GameConfig.isDexLoaded = true;
        owner.onStateChanged();
    }

    @Override
    public void onDownloadSizeLoaded() {
        GameConfig.isDownloadSizeLoaded = true;

        // Total size is the APK update size plus the resource cache progress, raised to at least
        // 0.01. For example, 0 + 0 becomes 0.01, while 2.5 + 1.0 stays 3.5.
        float size = owner.updateController.updateResult + ContextualSingleton.getInstance(ResourceUpdateManager.class).cache.progress;
        // The empty branch means only values of 0.01 or less are changed.
        if (size > 0.01f) {

        } else {
            size = 0.01f;
        }

        GameConfig.downloadSize = size;
        GameConfig.androidDownloadSize = owner.updateController.updateResult;
        GameConfig.resourceDownloadSize = ContextualSingleton.getInstance(ResourceUpdateManager.class).cache.progress;

        // onStateChanged goes on only when isLargeUpdate or isNecessaryResLoaded is set.
        if (size > GameConfig.showUpdateWndSize) {
            // For example, with showUpdateWndSize 50 and size 80, the update counts as large,
            // which alone lets onStateChanged pass its first gate.
            GameConfig.isLargeUpdate = true;
        }
        owner.onStateChanged();
    }

    @Override
    public void onNecessaryResFailed() {
        // Failure handlers only record updateState and never call onStateChanged, so startup
        // waits until another event arrives.
        GameConfig.updateState = ServerConfig.NecessaryRes_Load_Failed;
    }

    @Override
    public void onNecessaryResLoaded() {
        GameConfig.updateState = ServerConfig.NecessaryRes_Load_Success;
        // onStateChanged needs isNecessaryResLoaded before it posts 0x12, which launches the main
        // activity.
        GameConfig.isNecessaryResLoaded = true;
        owner.onStateChanged();
    }

    @Override
    public void onPending() {
    }

    @Override
    public void onSourceApkUnzipFailed() {
        // Only recorded, the same as the other failure handlers.
        GameConfig.updateState = ServerConfig.sourceAPK_Unzip_Failed;
    }

    @Override
    public void onAndroidAssetFailed() {
        GameConfig.updateState = ServerConfig.androidAssest_failed;
    }
}
