/*
 * Runnable that hands a parsed response to the task's listener. When no listener is set, nothing
 * happens.
 */
package sdk.http;

import sdk.model.HttpResponse;

class SuccessTask implements Runnable {
    final HttpResponse data;
    final RegisterHttpCallback owner;

    SuccessTask(RegisterHttpCallback callback, HttpResponse baseHttpResponse) {
        this.owner = callback;
        this.data = baseHttpResponse;
    }

    @Override // java.lang.Runnable
    public void run() {
        Listener responseHandler = this.owner.task.listener;
        if (responseHandler != null) {
            responseHandler.onSuccess(this.data);
        }
    }
}
