package my.alvinex.common.update.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.constant.DownloadState;

/**
 * Runs the preload unzip steps on the main thread: a finished or missing zip advances the count
 * and the next zip starts; a failed one is retried; 19 means every zip is unpacked.
 */
class UnzipHandler extends Handler {
    final ResourceUnzipManager manager;

    UnzipHandler(ResourceUnzipManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DownloadState.SUCCESS:
            case 6:
                manager.onUnzipAdvance();
                if (manager.getCurrentIndex() < GameConfig.preloadZipPaths.length) {
                    manager.unzipCurrent();
                } else {
                    sendEmptyMessage(19);
                }
                break;
            case DownloadState.FAILED:
                manager.onUnzipRetry();
                break;
            case 19:
                manager.onUnzipDone();
                break;
            default:
                break;
        }
    }
}
