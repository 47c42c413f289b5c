package my.alvinex.common.update;

import android.content.Context;

import my.alvinex.common.update.manager.base.ContextualSingleton;

/**
 * Loaded by name from AppBootstrap.init: a new process starts with fresh update managers.
 */
public class WZEngineHelper {
    void reinit(Context context) {
        ContextualSingleton.clearInstances();
    }
}
