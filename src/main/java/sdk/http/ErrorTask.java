/*
 * Runnable that passes a failed response's message to the listener of the callback's task, with 0
 * as the code.
 */
package sdk.http;

import sdk.model.HttpResponse;

class ErrorTask implements Runnable {
    final HttpResponse data;
    final RegisterHttpCallback owner;

    ErrorTask(RegisterHttpCallback callback, HttpResponse baseHttpResponse) {
        this.owner = callback;
        this.data = baseHttpResponse;
    }

    @Override // java.lang.Runnable
    public void run() {
        Listener responseHandler = this.owner.task.listener;
        // With no listener set, the error is dropped.
        if (responseHandler != null) {
            responseHandler.onError(0, this.data.message);
        }
    }
}
