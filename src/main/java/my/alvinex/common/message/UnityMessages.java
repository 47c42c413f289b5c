/*
 * Holds the game object and method names used with UnitySendMessage, and lets a message through
 * only when isUnityStarted is set.
 */
package my.alvinex.common.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * Names of the Unity callbacks and the calls that reach Unity. Messages are sent only once the
 * Unity activity has started.
 */
public class UnityMessages {
    /**
     * Every send goes to this object; each constant below names a method on it.
     */
    public static final String gameObjectName = "AndroidCallback";
    public static final String INIT = "OnInit";
    public static final String LOGIN = "OnLogin";
    public static final String LOGOUT = "OnLogout";
    public static final String PAY = "OnPay";
    public static final String OPEN_QUIT_WINDOW = "OnOpenQuitWnd";
    public static final String fileSizeMethod = "OnFileSize";
    public static final String BATTERY = "OnBatteryChanged";
    public static final String downloadingApkMethod = "DownLoadingAPK";
    public static final String percentMethod = "OnPercent";
    public static final String voicePermissionResult = "OnVoicePermission";
    public static final String UNZIP_COUNT_KEY = "OnUnzipCount";

    /**
     * Until this is set to true, messages are dropped rather than queued.
     */
    public static boolean isUnityStarted = false;
    public static boolean isDisabled = false;

    public static void send(String method, String param) {
        // A null param becomes an empty string before it is passed on.
        sendMessage(gameObjectName, method, param == null ? "" : param);
    }

    public static void sendMessage(String obj, String method, String msg) {
        if (isUnityStarted) {
            UnityPlayer.UnitySendMessage(obj, method, msg);
        }
    }

    /**
     * Starts the main activity and closes the launcher activity that asked for it.
     */
    public static void launchMainActivity(Context context, Class<?> mainActivityClass) {
        context.startActivity(new Intent(context, mainActivityClass));
        // Only an Activity is finished; with any other context the new activity is simply started.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
