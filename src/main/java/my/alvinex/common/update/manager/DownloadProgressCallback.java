/*
 * Drives the background-package progress bar from a ProgressWorker's state. Message 16 replaces
 * the worker thread. Message 2 shows the worker's current percent and message 8 shows 100. Every
 * branch returns false, so the Handler's own handleMessage still runs.
 */
package my.alvinex.common.update.manager;

import android.os.Handler;
import android.os.Message;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.progress.UpdateProgressPanel;

class DownloadProgressCallback implements Handler.Callback {
  final ProgressWorker worker;

  DownloadProgressCallback(final ProgressWorker worker) {
    this.worker = worker;
  }

  @Override
  public boolean handleMessage(Message message) {
    switch (message.what) {
      case 2:
      case 8:
        break;
      case 16:
        if (this.worker.thread != null) {
          this.worker.thread.interrupt();
        }

        // WorkerThread is an inner class, so it is built through the worker and reads that
        // worker's fields.
        this.worker.thread = this.worker.new WorkerThread();
        this.worker.thread.start();
        return false;
      default:
        return false;
    }
    // Only 2 and 8 reach this point. 8 pins the bar at 100 whatever worker.percent holds.
    if (message.what == 8) {
      UpdateProgressPanel.getInstance().updateDownloadProgress(95, 100.0F, GameConfig.backgroundPackageSize, "下载中...");
      return false;
    }
    UpdateProgressPanel.getInstance().updateDownloadProgress(95, this.worker.percent, GameConfig.backgroundPackageSize, "下载中...");
    return false;
  }
}
