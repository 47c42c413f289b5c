// Stand-in for the channel sign-in and billing SDK (not rebuilt): the SDK entry point; answers every callback synchronously on the calling thread.
package com.weldatra.open;

import android.app.Activity;
import android.app.Application;

public class MCApi {
    public static int exitResultCode = -3;
    public static volatile OrderInfo lastOrder;
    public static volatile RoleInfo lastRole;

    private static volatile String accountNo;
    private static volatile String token;

    private LogoutCallback logoutCallback;

    public static void setUser(String accountNo, String token) {
        MCApi.accountNo = accountNo;
        MCApi.token = token;
    }

    public void initApplication(Application app) {
    }

    public void init(Activity a, boolean b) {
    }

    public void initLogoutCallback(LogoutCallback cb) {
        logoutCallback = cb;
    }

    public void initRealNameAuthenticationCallback(RealNameAuthenticationCallback cb) {
    }

    public void onPause(Activity a) {
    }

    public void onResume(Activity a) {
    }

    public void onStop(Activity a) {
    }

    public void onDestroy() {
    }

    public void stopFloating(Activity a) {
    }

    public void loginout(Activity a) {
        if (logoutCallback != null) {
            logoutCallback.logoutResult("1");
        }
    }

    public void startlogin(Activity a, IGPUserObsv cb) {
        String account = accountNo;
        if (account == null) {
            cb.onFinish(new GPUserResult(-1, null, null));
        } else {
            cb.onFinish(new GPUserResult(1, account, token));
        }
    }

    public void exitDialog(Activity a, IGPExitObsv cb) {
        GPExitResult result = new GPExitResult();
        result.mResultCode = exitResultCode;
        cb.onExitFinish(result);
    }

    public void pay(Activity a, OrderInfo order, PayCallback cb) {
        lastOrder = order;
        cb.callback("-1");
    }

    public void uploadRole(RoleInfo role, UploadRoleCallBack cb) {
        lastRole = role;
        cb.onUploadComplete("1");
    }
}
