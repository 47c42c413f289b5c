/*
 * Routes StreamLoader results into ResourceUpdateManager. Every callback posts 110, so the update
 * flow advances whether or not the change list loaded. Only onLoaded fills the cache.
 */
package my.alvinex.common.update.manager;

import java.io.InputStream;

import my.alvinex.common.device.download.StreamCallback;
import my.alvinex.common.update.UpdateManager;

class StreamLoadListener implements StreamCallback {
  final ResourceUpdateManager manager;

  StreamLoadListener(final ResourceUpdateManager manager) {
    this.manager = manager;
  }

  @Override
  public void onHttpError(int code) {
    UpdateManager.getInstance().sendEmptyMessageWhat(110);
  }

  @Override
  public void onLoaded(InputStream stream) {
    // The cache is loaded before 110 is posted, so the handler for 110 sees the changes.
    this.manager.cache.loadChanges(stream);
    UpdateManager.getInstance().sendEmptyMessageWhat(110);
  }

  @Override
  public void onError(Exception e) {
    UpdateManager.getInstance().sendEmptyMessageWhat(110);
  }
}
