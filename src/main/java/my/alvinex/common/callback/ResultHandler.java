/*
 * Delivers an AsyncJob's outcome on the given Looper's thread: message code 1 calls the listener's
 * onSuccess, code 0 calls onFailure with the message object's text, and a job without a listener
 * is ignored.
 */
package my.alvinex.common.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 处理异步执行结果的
 */
class ResultHandler extends Handler {

    final AsyncJob job;

    ResultHandler(AsyncJob job, Looper looper) {
        super(looper);
        this.job = job;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (job.listener == null) {
            return;
        }
        if (message.what == 1) {
            job.listener.onSuccess();
        }
        if (message.what == 0) {
            job.listener.onFailure(message.obj.toString());
        }
    }
}
