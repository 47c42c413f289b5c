package my.alvinex.common.callback;

import android.os.Message;

class TaskRunnable implements Runnable {

    final AsyncJob job;
    final String path;
    final String errorStrategy;

    TaskRunnable(AsyncJob job, String path, String errorStrategy) {

        this.job = job;
        this.path = path;
        this.errorStrategy = errorStrategy;

    }

    @Override
    public void run() {
        // Runs the job on this thread first, then posts its success flag or result to the
        // handler's looper.
        job.execute(job.task, path, errorStrategy);
        // what: 1 为成功, 0 为失败
        Message msg = (job.success ? job.handler.obtainMessage(1) : job.handler.obtainMessage(0, job.result));
        msg.sendToTarget();
    }
}
