/*
 * Calls MainActivity's public methods the way Unity would and checks three kinds of outcome.
 * Messages sent to Unity are read back through UnityPlayer.messages and lastMessage. Orders and
 * roles reach the SDK through MCApi's static lastOrder and lastRole. Android effects such as
 * toasts, alarms, the clipboard and permission requests are read through Robolectric shadows. Most
 * tests build the activity directly with startMain. The loading-layout tests first run the startup
 * update so that MainActivity gets the intent that FirstActivity started. Because the message list
 * is static, it is cleared before every test.
 */
package com.alvinex.dianfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.weldatra.open.MCApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.message.UnityMessages;

/** MainActivity, called as Unity calls it. */
public class MainActivityTest extends AppTest {
    /**
     * Set by startMain or directly by a test; loadingViews reads it, so it must be assigned first.
     */
    MainActivity main;

    @Before
    public void clearUnity() {
        // The message list is static and outlives each test, so without this lastMessage could
        // return a value left by an earlier test.
        UnityPlayer.messages.clear();
    }

    MainActivity startMain() {
        // setup() runs create, start and resume, and idling the main looper then runs any work
        // those posted before the test looks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    int loadingViews() {
        // Counts the children of the UnityPlayer that sits first in the content view, where the
        // loading layout lives; the cast throws ClassCastException if that first child is not a
        // UnityPlayer.
        return ((UnityPlayer) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildCount();
    }

    @Test
    public void loadingLayoutGoesWhenAndroidAndUnityAreBothDone() throws Exception {
        config();
        startFirst();
        Intent intent = runUntilMainActivity(20);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(1, loadingViews());
        // EnterUnity(0) alone must not remove the loading layout.
        main.EnterUnity(0);
        assertEquals(1, loadingViews());
        // The removal depends on real time passing, so the loop both idles the looper in 50 ms
        // steps and sleeps, for at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (loadingViews() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(0, loadingViews());
    }

    @Test
    public void forcedLoadingPanelGoesAtOnce() throws Exception {
        config();
        startFirst();
        main = Robolectric.buildActivity(MainActivity.class, runUntilMainActivity(20)).setup().get();
        // The forced path removes the layout at once, with no looper idling before the check.
        main.ExcuteVoid("ForceAndroidLoadingPanel");
        assertEquals(0, loadingViews());
    }

    @Test
    public void loginLogoutAndLastLoginData() throws Exception {
        startMain();
        // setUser sets the account and token the SDK hands back on sign-in.
        MCApi.setUser("acc1", "tok1");
        main.login();
        JSONObject login = new JSONObject(UnityPlayer.lastMessage(UnityMessages.LOGIN));
        assertEquals("acc1", login.getString("userid"));
        assertEquals("tok1", login.getString("token"));
        // GetLastLoginData must return exactly the JSON text that was sent to Unity on login.
        assertEquals(login.toString(), main.ExcuteString("GetLastLoginData"));
        main.ExcuteVoid("ClearLastLoginData");
        assertEquals("", main.GetLastLoginData());
        main.logoutAccount();
        assertNotNull(UnityPlayer.lastMessage(UnityMessages.LOGOUT));
        // MCApi's user is static, so it is reset for later tests.
        MCApi.setUser(null, null);
    }

    @Test
    public void payReachesTheSdkInCentsAndUnpaidShowsItsToast() throws Exception {
        startMain();
        // The amount arrives as the string "6" and must reach the SDK as 600, which is 6 × 100,
        // the value in cents.
        main.pay("{\"amount\":\"6\",\"productName\":\"gems\",\"roleId\":\"r1\",\"gameServerId\":\"s9\",\"extendInfo\":\"x\"}");
        assertEquals(600, MCApi.lastOrder.getAmount());
        assertEquals("gems", MCApi.lastOrder.getProductName());
        assertEquals("r1", MCApi.lastOrder.getRoleId());
        assertEquals("s9", MCApi.lastOrder.getGameServerId());
        assertEquals("x", MCApi.lastOrder.getExtendInfo());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void roleIsUploadedOnlyForDataTypes2To4() throws Exception {
        startMain();
        // lastRole is static, so it is reset to tell "not uploaded" apart from an earlier test's
        // role.
        MCApi.lastRole = null;
        main.submitExtendData("{\"dataType\":1,\"roleId\":\"r0\"}");
        assertNull(MCApi.lastRole);
        main.submitExtendData("{\"dataType\":3,\"serverId\":7,\"serverName\":\"S7\",\"roleName\":\"Ann\",\"roleId\":\"r1\",\"roleLevel\":\"12\",\"combat\":3400}");
        // The numeric serverId 7 and combat 3400 from the JSON must reach the SDK as the strings
        // "7" and "3400".
        assertEquals("7", MCApi.lastRole.getServerId());
        assertEquals("Ann", MCApi.lastRole.getRoleName());
        assertEquals("12", MCApi.lastRole.getRoleLevel());
        assertEquals("3400", MCApi.lastRole.getRoleCombat());
    }

    @Test
    public void batteryBroadcastReachesUnity() throws Exception {
        startMain();
        // level 45 out of scale 100 gives intLevel 45, and the temperature is passed on unchanged
        // as 315.
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100).putExtra("temperature", 315));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject battery = new JSONObject(UnityPlayer.lastMessage(UnityMessages.BATTERY));
        assertEquals(45, battery.getInt("intLevel"));
        assertEquals(315, battery.getInt("temperature"));
        assertEquals(45, main.getBattery());
    }

    @Test
    public void deviceQueries() {
        // Before setup() the activity reports 0 total memory, and after setup it reports a
        // positive value.
        assertEquals(0, Robolectric.buildActivity(MainActivity.class).get().GetSystemeMemoryTotalSize());
        startMain();
        assertTrue(main.GetSystemeMemoryTotalSize() > 0);
        assertEquals("巅峰", main.GetAppName());
        assertEquals(android.os.Build.MODEL, main.getSystemModel());
        // The Android ID is 32 upper-case hex characters, and it must keep that form after
        // READ_PHONE_STATE is granted but the telephony read permission is off.
        assertTrue(main.ExcuteString("getAndroidID").matches("[0-9A-F]{32}"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertTrue(main.ExcuteString("getAndroidID").matches("[0-9A-F]{32}"));
        assertTrue(CommonUtils.isNetworkConnected(main));
        // Unknown names given to the Excute* dispatchers give 0 and "" instead of throwing.
        assertEquals(0, main.ExcuteInt("unknown"));
        assertEquals("", main.ExcuteString("unknown"));
    }

    @Test
    public void deniedVoicePermissionSendsMinusOne() {
        startMain();
        // Without RECORD_AUDIO granted, the call returns false and asks for that permission.
        assertTrue(!main.checkVoicePermission(true));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        main.onRequestPermissionsResult(321, asked, new int[]{-1});
        assertEquals("-1", UnityPlayer.lastMessage(UnityMessages.voicePermissionResult));
        UnityPlayer.messages.clear();
        // An empty result, as when the request is cancelled, must also send "-1".
        main.onRequestPermissionsResult(321, new String[0], new int[0]);
        assertEquals("-1", UnityPlayer.lastMessage(UnityMessages.voicePermissionResult));
    }

    @Test
    public void copyFileSendsTheSizeOfTheCopy() throws Exception {
        startMain();
        File source = temp.newFile("save.dat");
        Files.write(source.toPath(), new byte[1234]);
        File target = new File(temp.getRoot(), "copy/save.dat");
        // The first call has no TargetPath, and it must not throw or stop the second call, which
        // copies into a folder that does not yet exist.
        main.copyFile("{\"SourcePath\":\"" + source + "\"}");
        main.copyFile("{\"SourcePath\":\"" + source + "\",\"TargetPath\":\"" + target + "\"}");
        long end = System.currentTimeMillis() + 5000;
        // The size message arrives asynchronously, so the test polls the looper for up to 5
        // seconds.
        while (UnityPlayer.lastMessage(UnityMessages.fileSizeMethod) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("1234", UnityPlayer.lastMessage(UnityMessages.fileSizeMethod));
        assertEquals(1234, main.GetFileSize(target.getPath()));
    }

    @Test
    public void clipboardTakesTextButNotEmptyText() {
        startMain();
        main.copyToClipBoard("invite-42");
        // The empty string must leave the earlier clip in place.
        main.copyToClipBoard("");
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本成功复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartSetsTheAlarm() {
        startMain();
        main.restartApplication();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void landscapeRequestIsReportedOnce() {
        startMain();
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Setting landscape and then initialising reports "1" once.
        main.InitPhoneOrientation();
        assertEquals("1", UnityPlayer.lastMessage("onOrientationChanged"));
        UnityPlayer.messages.clear();
        // A second call with the orientation unchanged sends nothing.
        main.InitPhoneOrientation();
        assertNull(UnityPlayer.lastMessage("onOrientationChanged"));
    }
}
