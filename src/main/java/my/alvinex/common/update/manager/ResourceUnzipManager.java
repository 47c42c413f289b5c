/*
 * Extracts the resource zips listed in GameConfig.preloadZipPaths from the classpath into the
 * app's files directory, one zip at a time. localConfig.unzipCount holds the index of the next zip
 * to extract; it is saved and sent to Unity each time it changes. setContext must run first,
 * because it fills the config references the other methods use. Each UnzipThread reports to a
 * ResourceUnzipListener. The handler receives message 6 when a zip is missing and message 19 when
 * nothing needs extracting. A failed zip is retried up to three times in a row before an error
 * code is posted.
 */
package my.alvinex.common.update.manager;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.version.UpdateConfigFile;
import my.alvinex.common.version.model.UpdateConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.device.download.TaskTracker;
import my.alvinex.common.download.UnzipThread;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

public class ResourceUnzipManager extends ContextualSingleton {

    /**
     * Counts consecutive failures of the current zip; it is reset when a run starts and when the
     * index advances.
     */
    int retryCount = 0;
    boolean showProgress = false;
    /**
     * 是否早已开始预加载
     */
    public boolean started = false;
    /**
     * Lets onUnzipStep run only once per instance.
     */
    public boolean finished = false;
    UpdateConfigFile updateController;
    UpdateConfig localConfig;
    UpdateConfig remoteConfig;
    UnzipThread unzipTask;
    Handler handler;

    public ResourceUnzipManager() {
        handler = new UnzipHandler(this);
    }

    /**
     * Caches the controller and both configs; hasPending and getUnzipProgress treat a missing
     * controller as "all done".
     */
    public void setContext(Context context) {
        this.context = context;
        updateController = UpdateManager.getInstance().updateController;
        localConfig = updateController.localConfig;
        remoteConfig = updateController.remoteConfig;
    }

    public void unzipResource(String zipPath) {
        // Any earlier extraction thread is interrupted before a new one starts.
        this.cancelUnzip();
        // A path without a leading slash is resolved relative to this class's package, as
        // Class.getResourceAsStream does.
        InputStream inputStream = ResourceUnzipManager.class.getResourceAsStream(zipPath);
        if (inputStream == null) {
            Logger.warn("没有获取到文件，跳过解压" + zipPath);
            // A missing zip is not treated as a failure; message 6 goes to the handler.
            handler.sendEmptyMessage(6);
        } else {
            Logger.info("开始解压:" + zipPath);
            unzipTask = new UnzipThread(inputStream, CommonUtils.getFilesPath(context), new ResourceUnzipListener(this));
            TaskTracker.track(unzipTask);
            unzipTask.start();
        }
    }

    /**
     * Runs once. It saves and reports the current index, then extracts the zip at that index. An
     * index past the end is clamped to the list length, and a negative index stops here.
     */
    public void onUnzipStep(boolean showProgress) {
        if (finished) {
            return;
        }
        finished = true;
        this.showProgress = showProgress;
        retryCount = 0;
        UpdateConfig state = localConfig;
        // Message 30 is sent only when progress is shown and the count is exactly 2.
        if (this.showProgress && state.unzipCount == 2) {
            UpdateManager.getInstance().sendEmptyMessageWhat(30);
        }

        updateController.saveLocalVersions();
        UnityMessages.send(UnityMessages.UNZIP_COUNT_KEY, String.valueOf(state.unzipCount));
        if (state.unzipCount < 0) {
            return;
        }
        // With three paths, a count of 1 extracts the zip at index 1, and a count of 3 is simply
        // set back to 3.
        if (state.unzipCount < GameConfig.preloadZipPaths.length) {
            this.unzipCurrent();
        } else {
            state.unzipCount = GameConfig.preloadZipPaths.length;
        }
    }

    public int getCurrentIndex() {
        return localConfig.unzipCount;
    }

    /**
     * Runs once until retryUnzip clears started. When not updating: zip mode restarts from index
     * 0, and a stored index below the list length resumes there. In every other case message 19
     * goes to the handler, followed by message 30 when progress is shown.
     */
    public void startUnzipAll(boolean showProgress) {
        if (started) {
            return;
        }
        started = true;
        this.showProgress = showProgress;
        retryCount = 0;

        if (!GameConfig.isUpdating) {
            if (this.isZipMode()) {
                // Zip mode extracts every zip again, whatever index was saved.
                localConfig.unzipCount = 0;
                this.unzipCurrent();
                return;
            }

            if (localConfig.unzipCount < GameConfig.preloadZipPaths.length) {
                this.unzipCurrent();
                return;
            }

            handler.sendEmptyMessage(19);

            if (!this.showProgress) {
                return;
            }
        } else {
            handler.sendEmptyMessage(19);
            if (!this.showProgress) {
                return;
            }
        }

        UpdateManager.getInstance().sendEmptyMessageWhat(30);
    }

    /**
     * True in debug or silent-update mode.
     */
    public boolean isZipMode() {
        return GameConfig.isDebugMode || GameConfig.isSilentUpdate;
    }

    public void cancelUnzip() {
        if (unzipTask != null) {
            unzipTask.interrupt();
        }

    }

    public void onUnzipDone() {

    }

    /**
     * Always false before setContext, because getUnzipProgress then returns the list length.
     */
    public boolean hasPending() {
        return getUnzipProgress() < GameConfig.preloadZipPaths.length;
    }

    public void retryUnzip() {
        // Clears the one-shot guard so startUnzipAll can run again with the last showProgress
        // value.
        started = false;
        startUnzipAll(showProgress);
    }

    /**
     * The first and second failures retry the same zip; the third posts 8002 if any zip already
     * succeeded, or 8001 if the first zip failed.
     */
    public void onUnzipRetry() {
        retryCount++;
        if (retryCount >= 3) {
            int code;
            if (localConfig.unzipCount > 0) {
                code = 8002;
            } else {
                code = 8001;
            }

            GameConfig.updateState = ServerConfig.unzip_reszip_failed;
            CommonUtils.sendHandlerMessage(code, null);
            return;
        }

        this.unzipCurrent();
    }

    /**
     * Advances and saves the index but does not start the next zip itself.
     */
    public void onUnzipAdvance() {
        retryCount = 0;
        UpdateConfig state = localConfig;
        ++state.unzipCount;
        if (this.showProgress && state.unzipCount == 2) {
            UpdateManager.getInstance().sendEmptyMessageWhat(30);
        }

        updateController.saveLocalVersions();
        UnityMessages.send(UnityMessages.UNZIP_COUNT_KEY, String.valueOf(state.unzipCount));
        if (state.unzipCount < 0) {
            return;
        }
        // With three paths, a count of 4 is pulled back to 3, so getUnzipProgress never goes past
        // the list length.
        if (state.unzipCount >= GameConfig.preloadZipPaths.length) {
            state.unzipCount = GameConfig.preloadZipPaths.length;
        }

    }

    public int getUnzipProgress() {
        return updateController != null && localConfig != null ? localConfig.unzipCount : GameConfig.preloadZipPaths.length;
    }

    /**
     * An index outside the list starts nothing and sends no message.
     */
    void unzipCurrent() {
        int index = this.localConfig.unzipCount;
        if (index >= 0 && index < GameConfig.preloadZipPaths.length) {
            this.unzipResource(GameConfig.preloadZipPaths[index]);
        }

    }
}
