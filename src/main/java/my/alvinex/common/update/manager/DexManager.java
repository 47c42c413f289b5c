/*
 * Fetches and unpacks the dex patch. startDex stores url, version and showProgress. loadDex
 * compares versions and clears the original resource bin dir. startDexDownload checks its inputs
 * and starts an UnzipDownloader whose DexListener records the new version. Each of the three
 * returns at once, without sending message 26, when Build.VERSION.SDK_INT is above
 * GameConfig.dexLimitLevel.
 */
package my.alvinex.common.update.manager;

import android.content.Context;
import android.os.Build;

import java.io.File;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.PatchPaths;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.callback.AsyncJob;
import my.alvinex.common.device.download.TaskTracker;
import my.alvinex.common.download.UnzipDownloader;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

public class DexManager extends ContextualSingleton {

    public String url;
    public String version;
    private boolean showProgress = false;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Requires a context plus a non-empty URL and version; if any is missing it sends message 26
     * and downloads nothing.
     */
    void startDexDownload(String url, String dexVersion, boolean showProgress) {
        if (Build.VERSION.SDK_INT > GameConfig.dexLimitLevel) {
            return;
        }
        if (this.context != null && dexVersion != null && !dexVersion.isEmpty() && url != null && !url.isEmpty()) {
            //是否于本地版本一致
            if (CommonUtils.compareVersions(AppBootstrap.updateStatus.dexVersion.newVersion, dexVersion) != -1) {
                UpdateManager.getInstance().sendEmptyMessageWhat(26);
                return;
            }

            String dexPatchDir = PatchPaths.getDexPatchDir(this.context);

            if (showProgress) {
                CommonUtils.sendProgress(this.context, 30, 0L, 1L, "soft_update_dex");
            }

            // The zip is extracted into the dex patch directory.
            UnzipDownloader downloader = new UnzipDownloader(url, dexPatchDir, new DexListener(this, showProgress, dexVersion));
            TaskTracker.track(downloader);
            downloader.start();
        } else {
            UpdateManager.getInstance().sendEmptyMessageWhat(26);
        }

    }

    /**
     * Uses the fields that startDex sets, so those must be filled before this is called directly.
     */
    public void loadDex() {

        if (Build.VERSION.SDK_INT > GameConfig.dexLimitLevel) {
            return;
        }

        //本地已是最新版本则跳过
        if (CommonUtils.compareVersions(AppBootstrap.updateStatus.dexVersion.newVersion, version) != -1) {
            UpdateManager.getInstance().sendEmptyMessageWhat(26);
            return;
        }

        File rawResourceDir = new File(PatchPaths.getOriginalResourceBinDir(this.context));
        // Clearing happens only when a download is actually going to start.
        AsyncJob.clean(rawResourceDir, true);

        startDexDownload(url, version, showProgress);

    }

    public void startDex(String url, String version, boolean showProgress) {
        if (Build.VERSION.SDK_INT > GameConfig.dexLimitLevel) {
            return;
        }
        this.url = url;
        this.version = version;
        this.showProgress = showProgress;
        this.loadDex();
    }
}
