/*
 * Runnable that builds the registration request as a JSON object filled with common parameters and
 * posts it to the URL. A RegisterHttpCallback handles the reply.
 */
package sdk.http;

import org.json.JSONObject;
import sdk.model.CommonParams;
import sdk.util.LogUtil;

class RegisterTask implements Runnable {
    final HttpManager callback;
    final Listener listener;
    final String url;

    RegisterTask(HttpManager manager, String url, Listener httpCallback) {
        this.callback = manager;
        this.url = url;
        this.listener = httpCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        JSONObject json = new JSONObject();
        CommonParams.fill(json);
        LogUtil.debug("HttpManager", "register sdk request json:" + json.toString());
        // Passing this task lets the callback's result runnables read its listener.
        new HttpClient().post(this.url, json.toString(), new RegisterHttpCallback(this));
    }
}
