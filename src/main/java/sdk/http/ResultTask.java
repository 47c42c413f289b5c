/*
 * Runnable that passes a server result's code and message to the listener as an error. ErrorTask,
 * by contrast, always passes 0.
 */
package sdk.http;

import sdk.model.HttpResult;

class ResultTask implements Runnable {
    final RegisterHttpCallback owner;
    final HttpResult result;

    ResultTask(RegisterHttpCallback callback, HttpResult baseHttpResult) {
        this.owner = callback;
        this.result = baseHttpResult;
    }

    @Override // java.lang.Runnable
    public void run() {
        Listener listener = this.owner.task.listener;
        if (listener != null) {
            listener.onError(this.result.code, this.result.message);
        }
    }
}
