/*
 * Routes each message by its what code to the matching UpdateCallback method, so every stage event
 * reaches the adapter through this handler. While UnityMessages.isDisabled is set, every message
 * is dropped except 0x12, which then only launches the main activity. 0x12 is also the one case
 * that does its own work. Code 0x1b calls owner.onStateChanged directly, while 0x1c goes through
 * the listener, which also sets isWifiOnly first. Unknown codes are ignored.
 */
package my.alvinex.common.update;

import android.os.Handler;
import android.os.Message;

import my.alvinex.common.version.VersionManager;
import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.update.callback.UpdateCallback;
import my.alvinex.common.update.manager.SoManager;
import my.alvinex.common.update.manager.ApkPatchManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

/**
 * Built with the no-argument Handler constructor, so it runs messages on the looper of the thread
 * that creates it.
 */
class UpdateHandler extends Handler {
    final UpdateManager owner;
    final UpdateCallback listener;

    UpdateHandler(UpdateManager owner, UpdateCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // In this mode the so loading, APK check and version save done by 0x12 below are all
        // skipped.
        if (UnityMessages.isDisabled) {
            if (msg.what == 0x12) {
                UnityMessages.launchMainActivity(owner.context, owner.mainActivityClass);
            }
            return;
        }
        switch (msg.what) {
            case 0x01:
                listener.onProgress(msg.arg1, msg.arg2, msg.obj);
                break;
            case 0x02:
                listener.onVersionLoaded();
                break;
            case 0x03:
                listener.onPending();
                break;
            case 0x0C:
                listener.onLogoDone();
                break;
            case 0x0E:
                listener.onNecessaryResLoaded();
                break;
            case 0x0F:
                listener.onNecessaryResFailed();
                break;
            case 0x12:
                // Final step: load the so libraries, check the source APK, and clear both
                // background-download flags before saving. Only then is the main activity launched.
                ContextualSingleton.getInstance(SoManager.class).loadSoLibs();
                ContextualSingleton.getInstance(ApkPatchManager.class).checkAndInstall();
                // The flags are cleared on the shared status object before checkAndSave, so the
                // saved state no longer points at backup files.
                VersionManager updateInfo = AppBootstrap.updateStatus;
                updateInfo.assetsVersion.useBackupFile = false;
                updateInfo.libSoVersion.useBackupFile = false;
                updateInfo.checkAndSave();
                UnityMessages.launchMainActivity(owner.context, owner.mainActivityClass);
                break;
            case 0x14:
                listener.onAndroidAssetReady();
                break;
            case 0x15:
                listener.onAndroidAssetFailed();
                break;
            case 0x16:
                listener.onSourceApkUnzipped();
                break;
            case 0x17:
                listener.onSourceApkUnzipFailed();
                break;
            case 0x18:
                listener.onSoLoaded();
                break;
            case 0x19:
                listener.onIdle();
                break;
            case 0x1a:
                listener.onDexLoaded();
                break;
            case 0x1b:
                // Re-checks the state without the listener's isWifiOnly step, unlike 0x1c.
                owner.onStateChanged();
                break;
            case 0x1c:
                listener.onStateChanged();
                break;
            case 0x1d:
                listener.onMessage(msg.obj);
                break;
            case 0x1e:
                listener.onAndroidUpdateOpen();
                break;
            case 0x64:
                // The whole message is passed on so the error code in arg1 and the detail in obj
                // stay together.
                listener.onError(msg);
                break;
            case 0x6e:
                listener.onDownloadSizeLoaded();
                break;
            default:
                break;
        }

    }

}
