/*
 * Keeps at most one instance per subclass in a static map keyed by class, creating each
 * reflectively on first request and handing back the same object afterwards until the map is
 * cleared.
 */
package my.alvinex.common.update.manager.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import my.alvinex.common.device.Logger;

public abstract class ContextualSingleton
{
    // Returns the cached instance for the class, creating and caching it on first request
    public static synchronized <E extends ContextualSingleton> E getInstance(Class<E> type)
    {
        try
        {
            ContextualSingleton instance;
            if (instances.containsKey(type))
            {
                instance = instances.get(type);
                return (E) instance;
            }
            // Needs an accessible no-argument constructor; if construction or access fails, the
            // error is logged and null is returned, with nothing cached.
            instance = type.newInstance();
            instances.put(type, instance);
            return (E) instance;
        }
        catch (InstantiationException instantiationException)
        {
            Logger.error("热更引擎构造异常", instantiationException);
            return null;
        }
        catch (IllegalAccessException illegalAccessException)
        {
            Logger.error("热更引擎访问异常", illegalAccessException);
        }
        return null;
    }

    /**
     * Once cleared, the next request for any subclass builds a fresh instance.
     */
    public static void clearInstances() {
        instances.clear();
    }

    private static Map<Class<? extends ContextualSingleton>, ContextualSingleton> instances = new HashMap<>();
    /**
     * getInstance never assigns this field.
     */
    public Context context;
}
