package my.alvinex.common.update.manager;

import android.content.Context;

import my.alvinex.common.device.download.TaskTracker;
import my.alvinex.common.update.manager.base.ContextualSingleton;

/**
 * Owns the startup update's worker threads; stop ends those still running when the launcher
 * activity goes away.
 */
public class PatchManager extends ContextualSingleton {
    public void setContext(Context context) {
        this.context = context;
    }

    public void stop() {
        TaskTracker.stopAll();
    }
}
