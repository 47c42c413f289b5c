package my.alvinex.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import my.alvinex.common.update.manager.ApkPatchManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;

/**
 * Runs on the looper it is given, which is the main looper from onUpdateClick. Splits the "url#v"
 * string and starts the background download of that package.
 */
class UpdateHandler extends Handler
{
	final OldMethod method;
	
	UpdateHandler(OldMethod method, Looper looper)
	{
		super(looper);
		this.method = method;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		String[] data = msg.obj.toString().split("#");
		ContextualSingleton.getInstance(ApkPatchManager.class).startBackgroundDownload(method, data[0], data[1]);
		
		super.handleMessage(msg);
	}
}
