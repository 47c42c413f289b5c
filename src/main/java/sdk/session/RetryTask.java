/*
 * Runnable that calls retry on the session when executed.
 */
package sdk.session;

class RetryTask implements Runnable {
    final SdkCore session;

    RetryTask(SdkCore session) {
        this.session = session;
    }

    @Override
    public void run() {
        this.session.retry();
    }
}
