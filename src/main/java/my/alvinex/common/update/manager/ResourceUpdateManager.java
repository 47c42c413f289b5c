/*
 * Holds a VersionLoader cache that is filled from a stream fetched by StreamLoader.
 * StreamLoadListener feeds a loaded stream into the cache and posts 110 to UpdateManager on every
 * outcome. needsUpdate compares the local resource version with the remote config's resVersion.
 */
package my.alvinex.common.update.manager;

import android.content.Context;

import my.alvinex.common.data.VersionLoader;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.download.StreamLoader;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

public class ResourceUpdateManager extends ContextualSingleton {
  public VersionLoader cache;
  StreamLoader streamLoader;

  public ResourceUpdateManager() {
    this.cache = new VersionLoader();
  }

  public void setContext(final Context context) {
    this.context = context;
  }

  public void startLoad(String url){
    // The loader is built once with the first url, and later calls reuse it without the new url.
    if (this.streamLoader == null) {
      this.streamLoader = new StreamLoader(url, new StreamLoadListener(this));
    }

    this.streamLoader.interrupt();
    this.streamLoader.start();
  }

  public boolean needsUpdate(){
    String localVersion = UpdateManager.getInstance().resourceVersion.localVersion;
    String remoteVersion = UpdateManager.getInstance().updateController.remoteConfig.resVersion;
    // Only a result of -1 returns true, so equal or newer local versions mean no update.
    return CommonUtils.compareVersions(localVersion, remoteVersion) == -1;
  }

}
