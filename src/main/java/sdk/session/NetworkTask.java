/*
 * Runnable that calls runNetworkTask on the session when executed.
 */
package sdk.session;

class NetworkTask implements Runnable {
    final SdkCore session;

    NetworkTask(SdkCore session) {
        this.session = session;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.session.runNetworkTask();
    }
}
