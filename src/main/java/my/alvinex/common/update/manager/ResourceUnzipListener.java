package my.alvinex.common.update.manager;

import my.alvinex.common.constant.DownloadState;
import my.alvinex.common.device.Logger;
import my.alvinex.common.download.UnzipCallback;

/**
 * Hands the result of one preload zip's unzip thread to the manager's handler.
 */
class ResourceUnzipListener implements UnzipCallback {
    final ResourceUnzipManager manager;

    ResourceUnzipListener(ResourceUnzipManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(int current, int total) {
    }

    @Override
    public void onSuccess() {
        manager.handler.sendEmptyMessage(DownloadState.SUCCESS);
    }

    @Override
    public void onError(Exception error) {
        Logger.warn("解压失败:" + error);
        manager.handler.sendEmptyMessage(DownloadState.FAILED);
    }

    @Override
    public void onFailure() {
        manager.handler.sendEmptyMessage(DownloadState.FAILED);
    }
}
