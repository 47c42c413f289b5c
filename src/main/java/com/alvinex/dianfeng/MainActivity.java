/*
 * Bridges the game's base-activity calls to the MCApi SDK. initOnCreate initialises the SDK and
 * registers the logout and real-name callbacks. login, changeAccount, logoutAccount, logout, pay
 * and submitExtendData each forward to one SDK call, passing a callback field where the call takes
 * one. Results reach the game only through sendCallback with LOGIN or LOGOUT; the pay callback
 * only shows a toast, and the upload and authentication callbacks do nothing. The login callback
 * stores extraParam, which pay attaches to every order, so pay relies on an earlier successful
 * login.
 */
package com.alvinex.dianfeng;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.weldatra.open.AuthenticationResult;
import com.weldatra.open.GPExitResult;
import com.weldatra.open.GPUserResult;
import com.weldatra.open.IGPExitObsv;
import com.weldatra.open.IGPUserObsv;
import com.weldatra.open.LogoutCallback;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.open.PayCallback;
import com.weldatra.open.RealNameAuthenticationCallback;
import com.weldatra.open.RoleInfo;
import com.weldatra.open.ToastUtil;
import com.weldatra.open.UploadRoleCallBack;
import com.weldatra.paysdk.utils.ScreenshotUtils;

import my.alvinex.common.MainActivityBase;
import my.alvinex.common.model.PayParams;
import my.alvinex.common.model.RoleParams;
import my.alvinex.common.config.GameConfig;
import my.alvinex.common.message.UnityMessages;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MainActivityBase {

    /**
     * Null until initOnCreate sets it to this; the lifecycle hooks and callbacks pass it to the
     * SDK.
     */
    private Activity activity;
    /**
     * Copied from the last successful login result and attached to each order in pay; it stays
     * null if pay runs before any login succeeds.
     */
    private String extraParam;

    /**
     * 初始化SDK，并注册注销和实名认证回调
     */
    @Override
    public void initOnCreate() {
        this.activity = this;
        MCApiFactory.getMCApi().init(this,true);
        MCApiFactory.getMCApi().initLogoutCallback(logoutCallback);
        MCApiFactory.getMCApi().initRealNameAuthenticationCallback(authenticationCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenshotUtils.getInstance().ActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MCApiFactory.getMCApi().onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MCApiFactory.getMCApi().onResume(activity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MCApiFactory.getMCApi().onStop(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MCApiFactory.getMCApi().onDestroy();
    }

    /**
     *注销回调方法
     */
    private LogoutCallback logoutCallback = new LogoutCallback() {
        @Override
        public void logoutResult(String result) {
            // A null or empty result is dropped outright, counted neither as success nor as
            // failure.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // 注销的回调结果为1时表示注销成功了，其他的就是失败了
            if ("1".equals(result)) {
                // 已注销
                MCApiFactory.getMCApi().stopFloating(activity);
                // The floating view is stopped before the game is told; the LOGOUT message carries
                // no payload.
                sendCallback(UnityMessages.LOGOUT,null);
            } else {
                // 注销失败
            }
        }
    };

    /**
     * 认证回调方法
     */
    private RealNameAuthenticationCallback authenticationCallback = new RealNameAuthenticationCallback() {
        @Override
        public void authenticationResult(AuthenticationResult result) {
        }
    };

    /**
     * 切换账号
     */
    @Override
    public void changeAccount(){
        // Same call as logoutAccount; the game hears of the logout only if logoutCallback later
        // receives "1".
        MCApiFactory.getMCApi().loginout(activity);
    }
    /**
     * 登录
     */
    @Override
    public void login() {
        MCApiFactory.getMCApi().startlogin(activity,loginCallback);

    }

    /**
     * 登录回调方法
     */
    private IGPUserObsv loginCallback = new IGPUserObsv() {
        /**
         * 1 为登录成功，拿到userid和token后传回游戏
         */
        @Override
        public void onFinish(GPUserResult result) {
            // Only errCode 1 acts; -1 and any other code leave extraParam unchanged and send
            // nothing to the game.
            int errCode = result.getmErrCode();
            if (errCode == -1) {
            }else if (errCode==1) { //登陆后成功后

                String accountNo = result.getAccountNo();
                String token = result.getToken();
                int ageStatus = result.getAgeStatus();
                String birthday = result.getBirthday();
                extraParam = result.getExtra_param();
                // The token is kept out of this warn-level log line.
                Log.w("dianfeng","" + accountNo + "，ageStatus = " +ageStatus+"， birthday = "+ birthday);
                try {
                    // The game gets just two keys, e.g. {"userid":"u1","token":"t1"}; org.json
                    // drops a key whose value is null, and age status, birthday and extraParam are
                    // not sent.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid", accountNo);
                    jsonObject.put("token", token);
                    sendCallback(UnityMessages.LOGIN, jsonObject.toString());
                } catch (JSONException e) {
                    // On a JSON error no LOGIN message is sent at all.
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    public void logoutAccount(){
        MCApiFactory.getMCApi().loginout(activity);
    }

    /**
     * 退出游戏
     */
    @Override
    public void logout(){
        // Only shows the SDK exit dialog; the process is ended only from mExitObsv.
        MCApiFactory.getMCApi().exitDialog(activity,mExitObsv);
    }

    /**
     * 退出回调方法
     */
    private IGPExitObsv mExitObsv = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult result) {
            int resultCode = result.mResultCode;
            // -3 keeps the game running; -2 stops the floating view, finishes the activity and
            // ends the process; any other code is ignored.
            if (resultCode == -3) {
            } else if (resultCode == -2) { //退出游戏
                MCApiFactory.getMCApi().stopFloating(activity);
                finish();
                // Ends the whole process right after finish, so later lifecycle hooks such as
                // onDestroy may never forward to the SDK.
                System.exit(0);
            }
        }
    };
    /**
     * pay() 方法
     * extraParam 取自登录回调的结果
     */
    @Override
    public void pay(String jsonString){
        PayParams params = PayParams.parse(jsonString);
        // The amount string is multiplied by 100, e.g. "6" becomes 600; "6.5", an empty or a null
        // string throws NumberFormatException, and values above 21474836 overflow int.
        int amount = 100 * Integer.parseInt(params.amount);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setProductName(params.productName); //道具名
        orderInfo.setProductDesc(params.productDesc); //道具描述
        orderInfo.setAmount(amount); //道具金额
        orderInfo.setServerName(params.serverName);//服务器名
        orderInfo.setGameServerId(params.gameServerId);//游戏服务器id
        orderInfo.setRoleName(params.roleName);//当前用户角色名
        orderInfo.setRoleId(params.roleId);//当前用户角色id
        orderInfo.setRoleLevel(params.roleLevel);//当前用户角色等级
        orderInfo.setExtra_param(extraParam);//登录时返回的额外参数
        orderInfo.setExtendInfo(params.extendInfo);//透传参数
        MCApiFactory.getMCApi().pay(activity,orderInfo,payCallback);
    }

    /**
     * 支付回调方法
     */
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void callback(String result) {
            // An empty result shows nothing; "0" and every other value both show an empty toast,
            // so the game is never told the payment outcome.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            // 支付的回调结果为0时表示支付成功
            if ("0".equals(result)) {
                // 支付成功
                ToastUtil.show(activity, "");
            } else {
                // 支付失败
                ToastUtil.show(activity, "");
            }
        }
    };


    @Override
    public void submitExtendData(String value) {
        RoleParams params = RoleParams.parse(value);

        int dataType = params.dataType;
        // Only dataType 2, 3 and 4 upload role data; every other type is dropped without reaching
        // the SDK.
        switch (dataType) {
            case 2:
            case 3:
            case 4:
                RoleInfo roleInfo = getRoleInfo(params);
                // 上传角色信息
                MCApiFactory.getMCApi().uploadRole(roleInfo, uploadRoleCallBack);

                break;
            default:
                break;
        }

    }

    /**
     * 上传信息回调方法
     */
    private UploadRoleCallBack uploadRoleCallBack = new UploadRoleCallBack() {
        @Override
        public void onUploadComplete(String result) {
            // Neither outcome is passed back to the game.
            if ("1".equals(result)) {
                // 上传成功
            } else {
                // 上传失败
            }
        }
    };

    /**
     * 提交角色信息的方法
     */
    private RoleInfo getRoleInfo(RoleParams data) {
        RoleInfo roleInfo = new RoleInfo();
        // serverId and combat become strings by concatenation with "", e.g. 1001 becomes "1001",
        // to fit the string setters.
        roleInfo.setServerId(data.serverId + "");//服务器ID
        roleInfo.setServerName(data.serverName);//服务器名
        roleInfo.setRoleName(data.roleName);//角色名
        roleInfo.setRoleId(data.roleId);//角色ID
        roleInfo.setRoleLevel(data.roleLevel);//角色等级
        roleInfo.setRoleCombat(data.combat + "");//角色战斗力
        return roleInfo;
    }

    /**
     * This overload ignores loginUrl and does nothing; login() is the one that starts the SDK
     * login.
     */
    @Override
    public void login(String loginUrl) {
    }

    @Override
    public int getApkChannelID() {
        // Both ids are read straight from GameConfig; the platform id is the one HTApplication
        // sets in attachBaseContext.
        return GameConfig.buildType;
    }
    @Override
    public int getApkPlatformID() {
        return GameConfig.platformId;
    }
}
