/*
 * Forwards every orientation event to the owning SystemMethod, whose check ignores the angle and
 * reads the activity's requested orientation instead.
 */
package my.alvinex.common.base;

import android.content.Context;
import android.view.OrientationEventListener;

class PortraitOrientationListener extends OrientationEventListener {

	final SystemMethod owner;

	PortraitOrientationListener(SystemMethod owner, Context context) {
		
		super(context);
		this.owner = owner;
	}
	
	@Override
	public void onOrientationChanged(int orientation) {
		
		owner.isScreenPortrait();
	}
	
}
