/*
 * Runnable that calls stopSession on the session when executed.
 */
package sdk.session;

class SessionStopTask implements Runnable {
    final SdkCore session;

    SessionStopTask(SdkCore session) {
        this.session = session;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.session.stopSession();
    }
}
