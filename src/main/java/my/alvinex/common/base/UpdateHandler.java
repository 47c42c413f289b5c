package my.alvinex.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import my.alvinex.common.update.manager.u;

/**
 * Runs on the looper it is given, which is the main looper from onUpdateClick. Passes the "url#v"
 * string to u.a.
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
		my.alvinex.common.update.manager.a.a_2.a(u.class).a(msg.obj.toString());
		
		super.handleMessage(msg);
	}
}
