/*
 * On every orientation event, calls isScreenPortrait on the shared SystemMethod and ignores any
 * result.
 */
package my.alvinex.common.base;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener 
{
    final SystemMethod method;
    OrientationListener(SystemMethod method, Context context) 
    {
        super(context);
        this.method = method;
    }
    @Override 
    public void onOrientationChanged(int orientation) 
    {
        method.isScreenPortrait();
    }
    
}
