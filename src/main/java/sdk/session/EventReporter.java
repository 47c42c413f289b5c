/*
 * Static helpers that each build an EventInfo tagged with one event name. Where the event carries
 * a value, they set the matching field, then give the EventInfo to the SdkCore singleton to
 * report.
 */
package sdk.session;

import sdk.model.EventInfo;

public class EventReporter {
    public static void reportRegister() {
        SdkCore.getInstance().report(new EventInfo("EVENT_REGISTER"));
    }

    public static void reportPay(double money) {
        EventInfo eventInfo = new EventInfo("EVENT_PAY");
        // The amount travels with the pay event unchanged; no rounding or currency handling
        // happens here.
        eventInfo.amount = money;
        SdkCore.getInstance().report(eventInfo);
    }

    public static void reportUpgradeRole(int currentRole) {
        EventInfo eventInfo = new EventInfo("EVENT_GAME_UPGRADE_ROLE");
        eventInfo.roleLevel = currentRole;
        SdkCore.getInstance().report(eventInfo);
    }

    public static void reportDuration(long pushbackTime) {
        EventInfo eventInfo = new EventInfo("EVENT_GAME_REPORT_DURATION");
        // GameDurationHelper passes this value in milliseconds.
        eventInfo.duration = pushbackTime;
        SdkCore.getInstance().report(eventInfo);
    }
    
    /**
     * 上报Conversion转化事件（注册成功后调用）
     */
    public static void reportConversion() {
        // RegisterListener calls this after a successful registration, before onRegisterSucceeded.
        EventInfo conversionInfo = new EventInfo("EVENT_CONVERSION");
        SdkCore.getInstance().report(conversionInfo);
    }
    
    /**
     * 上报Active激活事件
     */
    public static void reportActive() {
        EventInfo eventInfo = new EventInfo("EVENT_ACTIVE");
        SdkCore.getInstance().report(eventInfo);
    }
}
