/*
 * Runnable that reports a JSON parse failure to the task's listener as code 0 with a fixed
 * message.
 */
package sdk.http;

class JsonErrorTask implements Runnable {
    final RegisterHttpCallback owner;

    JsonErrorTask(RegisterHttpCallback callback) {
        this.owner = callback;
    }

    @Override // java.lang.Runnable
    public void run() {
        Listener responseHandler = this.owner.task.listener;
        if (responseHandler != null) {
            responseHandler.onError(0, "json parse error");
        }
    }
}
