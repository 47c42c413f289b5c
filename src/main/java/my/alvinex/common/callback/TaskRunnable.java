/*
 * Runs an AsyncJob's execute on whatever thread runs this, then posts the outcome to the job's
 * handler, as code 1 on success or code 0 carrying job.result on failure.
 */
package my.alvinex.common.callback;

import android.os.Message;

class TaskRunnable implements Runnable {

    final AsyncJob job;
    final String target;
    final String errorPrefix;

    TaskRunnable(AsyncJob job, String target, String errorPrefix) {

        this.job = job;
        this.target = target;
        this.errorPrefix = errorPrefix;

    }

    @Override
    public void run() {
        job.execute(job.source, target, errorPrefix);
        // what: 1 为成功, 0 为失败
        Message msg = (job.success ? job.handler.obtainMessage(1) : job.handler.obtainMessage(0, job.result));
        msg.sendToTarget();
    }
}
