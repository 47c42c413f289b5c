package my.alvinex.common.base;

import android.os.Handler;
import android.os.Message;

/**
 * Built with no looper, so it binds to the thread that creates it, which is the UI thread in
 * onCreate.
 */
class UnityUpdateHandler extends Handler
{
    final UnityUpdate update;
    
    UnityUpdateHandler(UnityUpdate update)
    {
        super();
        this.update = update;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        // Message 93 marks the Android side done. The splash is removed here only if Unity has
        // already finished.
        if (msg.what == 93)
        {
            update.IsFinishAndroid = true;
            if (update.IsFinishUnity)
            {
                // The player field is protected in the engine's activity, so the removal goes
                // through the activity, which removes the layout if it is still shown.
                update.ForceAndroidLoadingPanel();
            }
        }
    }
}
