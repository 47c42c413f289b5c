/*
 * Handles the global id reply. When a response and its data are present, it stores the id in
 * SdkCore's static field and persists it under "ks_global_id".
 */
package sdk.session;

import sdk.http.Listener;
import sdk.model.HttpResponse;
import sdk.util.LogUtil;
import sdk.util.PrefsUtil;

class GlobalIdListener implements Listener {
    final SdkCore session;

    GlobalIdListener(SdkCore session) {
        this.session = session;
    }

    /**
     * Errors have no effect, so any global id already stored stays as it was.
     */
    @Override
    public void onError(int errorCode, String errorMsg) {
    }

    @Override
    public void onSuccess(HttpResponse baseHttpResponse) {
        LogUtil.debug("TurboSDK", "request global success");
        if (baseHttpResponse != null && baseHttpResponse.data != null) {
            SdkCore.globalId = baseHttpResponse.data.globalId;
            PrefsUtil.putString(this.session.context, "ks_global_id", SdkCore.globalId);
        }
    }
}
