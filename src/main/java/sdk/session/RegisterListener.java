/*
 * Handles the registration reply. A response whose data reports success marks the session
 * registered and persists that flag and the global id. It then reports a conversion event and
 * signals success; every other outcome signals failure.
 */
package sdk.session;

import sdk.http.Listener;
import sdk.model.HttpResponse;
import sdk.util.LogUtil;
import sdk.util.PrefsUtil;

class RegisterListener implements Listener {
    final SdkCore session;

    RegisterListener(SdkCore session) {
        this.session = session;
    }

    @Override
    public void onError(int httpCode, String message) {
        LogUtil.info("TurboSDK", "register sdk onError errorCode:" + httpCode + "-errorMsg:" + message);
        this.session.onRegisterFailed();
    }

    @Override
    public void onSuccess(HttpResponse httpResponse) {
        // A null response, missing data or a false success flag all take the failure path below.
        if (httpResponse != null && httpResponse.data != null && httpResponse.data.success) {
            LogUtil.info("TurboSDK", "register sdk success");
            SdkCore session = this.session;
            session.registered = true;
            // The flag is saved under "ks_register_success" so it is kept in preferences along
            // with the global id.
            PrefsUtil.putBoolean(session.getContext(), "ks_register_success", this.session.registered);
            SdkCore.globalId = httpResponse.data.globalId;
            PrefsUtil.putString(this.session.context, "ks_global_id", SdkCore.globalId);
            
            // 注册成功后上报Conversion事件
            EventReporter.reportConversion();
            
            // The conversion report is requested before onRegisterSucceeded runs.
            this.session.onRegisterSucceeded();
            // Without this return, a successful registration would also fall through to
            // onRegisterFailed.
            return;
        }
        // For a null response the logged message is the text null.
        LogUtil.info("TurboSDK", "register sdk fail :" + (httpResponse != null ? httpResponse.message : null));
        this.session.onRegisterFailed();
    }
}
