/*
 * Runs the whole app start as a device would and prints a "[start]" trace instead of asserting. It
 * starts a FileServer for the chosen case and points GameConfig.apiBaseUrl at it. It grants
 * permissions and sets up FirstActivity, answering its permission request. Then a poll loop idles
 * the main looper and prints the fetched config, logo, state changes, shown windows, button
 * presses and started activities. The loop ends once an Intent for MainActivity appears or
 * start.seconds runs out. MainActivity is then built from that intent, sent a battery broadcast,
 * and driven by start.calls. The logIndex and last* fields make each pass print only what is new.
 */
package com.alvinex.dianfeng;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;



import com.unity3d.player.UnityPlayer;
import com.weldatra.open.MCApi;
import com.weldatra.open.OrderInfo;
import com.weldatra.open.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.update.AppBootstrap;

/**
 * The host that starts the app, as a device would: the update server stand-in on 127.0.0.1
 * (stubs/server/CASE), HTApplication, FirstActivity with the permissions granted as a user would,
 * the main looper run until MainActivity starts, then MainActivity itself. It prints what it sees.
 * Settings (-D): start.case, start.deny (a permission left denied), start.serverDown (the server
 * starts stopped and comes up before 重试 is pressed), start.press (ids of buttons to press when
 * they show, in order), start.back (Back pressed once the loading screen shows), start.calls
 * (calls into MainActivity as Unity makes them: name(arg);name(arg)), start.seconds, start.installAllowed
 * (unknown sources allowed), start.returnFromInstaller (the user leaves the installer without installing),
 * start.user (account:token the SDK sign-in stand-in answers with).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    /**
     * Index of the next Unity log entry to print; printLogs advances it so each entry is printed
     * only once over the run.
     */
    int logIndex = 0;

    @Test
    public void start() throws Exception {
        String caseName = System.getProperty("start.case", "nothing-newer");
        FileServer server = new FileServer(new File("stubs/server/" + caseName)).start();
        GameConfig.apiBaseUrl = server.base() + "version.json";
        // The server is created started and stopped again here, then started just before a button
        // is pressed.
        boolean serverDown = Boolean.getBoolean("start.serverDown");
        if (serverDown) {
            server.stop();
        }
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        say("application " + app.getClass().getSimpleName() + " created; real application "
                + AppBootstrap.getApplication().getClass().getSimpleName() + " attached to "
                + AppBootstrap.getApplication().getBaseContext().getClass().getSimpleName()
                + "; AppBootstrap.updateStatus " + AppBootstrap.updateStatus.getClass().getSimpleName());
        String deny = System.getProperty("start.deny", "");
        for (String p : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}) {
            // deny is matched as a suffix, and since every string ends with "", the isEmpty check
            // is what grants all three when start.deny is unset; deny "READ_PHONE_STATE" leaves
            // only that one ungranted.
            if (!p.endsWith(deny) || deny.isEmpty()) {
                shadowOf(app).grantPermissions(p);
            }
        }
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(Boolean.getBoolean("start.installAllowed"));
        say("update server " + GameConfig.apiBaseUrl + (serverDown ? " (stopped)" : ""));
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(first.get()).getLastRequestedPermission();
        // When FirstActivity asked for nothing, request is null and the run goes straight to the
        // poll loop.
        if (request != null) {
            // The system's permission dialog, answered as a user would: every one granted but start.deny.
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                // In the results, -1 is denied and 0 is granted.
                results[i] = request.requestedPermissions[i].endsWith(deny) ? -1 : 0;
            }
            say("asked for " + String.join(", ", request.requestedPermissions) + "; " + deny + " denied");
            first.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            say("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            // Without start.openSettings the run ends at the dialog.
            if (!Boolean.getBoolean("start.openSettings")) {
                return;
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent settings = shadowOf(first.get()).getNextStartedActivityForResult().intent;
            say("立即开启 -> " + settings.getAction() + " " + settings.getData() + "; the user grants " + deny + " there and comes back");
            // deny is joined to the "android.permission." prefix here, so it must be the bare
            // permission name.
            shadowOf(app).grantPermissions("android.permission." + deny);
            // Returning from settings hands control back to FirstActivity so it can check again.
            shadowOf(first.get()).receiveResult(settings, 0, null);
        }
        say("permissions granted -> EnterGame");
        String[] press = System.getProperty("start.press", "").split(",");
        int pressed = 0;
        boolean back = Boolean.getBoolean("start.back");
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        ServerConfig state = null;
        boolean config = false, logoDone = false;
        Intent started = null;
        // The deadline is real wall-clock time, 40 seconds unless start.seconds is set.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 40);
        while (started == null && System.currentTimeMillis() < end) {
            // Idling covers only looper time; the real sleep gives work on other threads time to
            // move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            printLogs();
            if (!config && !GameConfig.serverConfigData.isEmpty()) {
                config = true;
                say("version config fetched from " + GameConfig.apiBaseUrl + ": " + GameConfig.serverConfigData.replaceAll("\\s+", " "));
            }
            if (!logoDone && GameConfig.isLogoDone) {
                logoDone = true;
                say("logo done (0x0C)");
            }
            // The state is compared by reference, so each change is printed once.
            if (GameConfig.updateState != state) {
                state = GameConfig.updateState;
                say("state " + state);
            }
            // Back is pressed only once, and only after the logo is done.
            if (back && GameConfig.isLogoDone) {
                back = false;
                first.get().onBackPressed();
                say("Back pressed; quit window " + visible(panel.quitGameWindow));
            }
            for (View window : new View[]{panel.errorTipWindow, panel.updateTipWindow, panel.restartTipWindow}) {
                // The tag marks a window as already reported; clearing it when hidden means a
                // window shown again is reported again.
                if (window != null && window.getVisibility() != View.VISIBLE) {
                    window.setTag(null);
                } else if (window != null && window.getTag() == null) {
                    window.setTag("seen");
                    say("window shown: " + texts(window));
                }
            }
            // "".split(",") gives [""], so an unset start.press yields one empty name that is
            // skipped here.
            if (pressed < press.length && !press[pressed].isEmpty()) {
                // Names are resource id names looked up at run time, and pressed advances only
                // once the button shows, so each press waits for its window.
                View button = first.get().findViewById(first.get().getResources().getIdentifier(press[pressed], "id", first.get().getPackageName()));
                if (button.isShown()) {
                    if (serverDown) {
                        server.start();
                        say("update server started");
                    }
                    say("press " + ((TextView) button).getText().toString().trim() + " (" + press[pressed++] + ")");
                    button.performClick();
                    // The parent's visibility tells whether the press closed the window.
                    say("its window is now " + visible((View) button.getParent()));
                }
            }
            // Drains every request started for a result; only request code 100 is answered, and
            // only when start.returnFromInstaller is set.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(first.get()).getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode == 100 && Boolean.getBoolean("start.returnFromInstaller")) {
                    say("the user leaves the installer without installing");
                    shadowOf(first.get()).receiveResult(next.intent, android.app.Activity.RESULT_CANCELED, null);
                }
            }
            // Drains every started activity: the MainActivity intent ends the loop, and others are
            // printed.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    started = next;
                } else {
                    say("activity started: " + next + (next.getData() != null ? " " + next.getData() : ""));
                }
            }
        }
        printLogs();
        // On timeout the run prints and returns without failing.
        if (started == null) {
            say("MainActivity not started");
            return;
        }
        listFiles(app);
        say("message 0x12 -> started " + started.getComponent().getShortClassName()
                + "; libSo " + AppBootstrap.updateStatus.libSoVersion.newVersion
                + ", dex " + AppBootstrap.updateStatus.dexVersion.newVersion
                + ", assets " + AppBootstrap.updateStatus.assetsVersion.newVersion);
        if (System.getProperty("start.user") != null) {
            // The value is "account:token"; without a colon, user[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] user = System.getProperty("start.user").split(":");
            MCApi.setUser(user[0], user[1]);
            say("SDK sign-in stand-in has user " + user[0]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        say("MainActivity up; loading layout in the Unity view: " + (unityPlayerChildCount(main) > 0));
        // The temperature is in tenths of a degree, so 305 is printed as 30.5 °C.
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100).putExtra("temperature", 305));
        shadowOf(Looper.getMainLooper()).idle();
        say("system battery broadcast: level 80/100, 30.5 °C");
        // Calls are separated by ';'. For "sleep(3000)" the text between the 6-character "sleep("
        // and the final ')' gives 3000 ms.
        for (String call : System.getProperty("start.calls", "").split(";")) {
            if (call.startsWith("sleep(")) {
                // Real time passes (the splash bar runs on a timer) while the main looper runs.
                long until = System.currentTimeMillis() + Long.parseLong(call.substring(6, call.length() - 1));
                while (System.currentTimeMillis() < until) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(20);
                }
                say("waited " + call + "; loading layout shown: " + (unityPlayerChildCount(main) > 0));
            } else if (!call.isEmpty()) {
                // The looper is idled both before and after each call so that posted work and any
                // permission request it made are seen.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                say("Unity calls " + call + " -> " + String.valueOf(invoke(main, call)).replaceAll("\\s+", " ")
                        + "; loading layout shown: " + (unityPlayerChildCount(main) > 0));
                answerPermissionRequest(main, deny);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // Toasts, orders and roles are compared by identity with the last one seen, so
                // each new object is reported once.
                if (ShadowToast.getLatestToast() != lastToast) {
                    lastToast = ShadowToast.getLatestToast();
                    say("toast: " + ShadowToast.getTextOfLatestToast());
                }
                if (MCApi.lastOrder != lastOrder) {
                    lastOrder = MCApi.lastOrder;
                    say("SDK pay: amount " + lastOrder.getAmount() + ", product " + lastOrder.getProductName() + ", role " + lastOrder.getRoleId());
                }
                if (MCApi.lastRole != lastRole) {
                    lastRole = MCApi.lastRole;
                    say("SDK uploadRole: server " + lastRole.getServerId() + ", role " + lastRole.getRoleId() + " " + lastRole.getRoleName() + ", level " + lastRole.getRoleLevel());
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        printLogs();
        // Only after calls were made are the files listed again and WBVersion.txt printed.
        if (!System.getProperty("start.calls", "").isEmpty()) {
            say("after the calls:");
            listFiles(app);
            say("WBVersion.txt: " + new String(java.nio.file.Files.readAllBytes(new File(my.alvinex.common.device.CommonUtils.getVersionDirPath(app), "WBVersion.txt").toPath())));
        }
        server.stop();
    }

    android.widget.Toast lastToast;
    OrderInfo lastOrder;
    RoleInfo lastRole;

    /**
     * Keeps the last request answered, since the shadow keeps returning it until a new one is
     * made.
     */
    static Object answered;

    /** The system's permission dialog, answered as a user would: granted unless it is start.deny. */
    static void answerPermissionRequest(MainActivity main, String deny) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            // Only the first requested permission is checked, and a single result is returned for
            // it.
            boolean denied = !deny.isEmpty() && request.requestedPermissions[0].endsWith(deny);
            if (!denied) {
                shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
            }
            say("asked for " + request.requestedPermissions[0] + ": " + (denied ? "denied" : "granted"));
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied ? -1 : 0});
        }
    }

    static int unityPlayerChildCount(MainActivity main) {
        View root = ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Gives 0 instead of throwing when the first child is not a UnityPlayer.
        return root instanceof UnityPlayer ? ((UnityPlayer) root).getChildCount() : 0;
    }

    static Object invoke(MainActivity main, String call) throws Exception {
        // "pay({...})" gives name "pay" and the whole JSON as arg, commas included.
        String name = call.substring(0, call.indexOf('('));
        String arg = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        for (Method m : main.getClass().getMethods()) {
            // Public methods are matched by name, and those with no parameters only when arg is
            // empty.
            if (!m.getName().equals(name) || (m.getParameterCount() == 0) != arg.isEmpty()) continue;
            // One argument takes the whole text; two (onUpdateClick) are split at the first comma.
            String[] args = m.getParameterCount() == 2 ? arg.split(",", 2) : arg.isEmpty() ? new String[0] : new String[]{arg};
            if (args.length != m.getParameterCount()) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                // Arguments are converted to int or boolean by parameter type and passed as text
                // otherwise; a non-number for an int throws NumberFormatException.
                values[i] = type == int.class ? Integer.valueOf(args[i]) : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
            }
            return m.invoke(main, values);
        }
        // Returned as text when no overload fits, so the trace shows it.
        return "no such method";
    }

    /** The files the app has written, in its data folder and its external files. */
    static void listFiles(Application app) throws Exception {
        // shared_prefs files are skipped in both trees.
        for (File dir : new File[]{app.getDataDir(), new File(my.alvinex.common.device.CommonUtils.getExternalDataPath(app))}) {
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir.toPath())) {
                files.filter(java.nio.file.Files::isRegularFile).filter(f -> !f.toString().contains("shared_prefs"))
                        .forEach(f -> say("file " + dir.toPath().relativize(f) + " (" + f.toFile().length() + " bytes)" + zipEntries(f.toFile())));
            }
        }
    }

    static String zipEntries(File file) {
        // Only .apk files get their entries listed, and res/ entries are left out to keep the line
        // short; an unreadable archive prints its exception instead.
        if (!file.getName().endsWith(".apk")) return "";
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            return " entries " + zip.stream().map(java.util.zip.ZipEntry::getName).filter(n -> !n.startsWith("res/")).collect(java.util.stream.Collectors.joining(", "));
        } catch (Exception e) {
            return " (" + e + ")";
        }
    }

    static String visible(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    static String texts(View view) {
        // Walks the view tree depth-first and joins each TextView's trimmed text with " | ".
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim() + " | ";
        StringBuilder b = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    void printLogs() {
        // Only logs tagged "Unity" are printed; errors are marked E, warnings W, and every other
        // level I.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; logIndex < logs.size(); logIndex++) {
            ShadowLog.LogItem item = logs.get(logIndex);
            say("log " + (item.type == Log.ERROR ? "E " : item.type == Log.WARN ? "W " : "I ") + item.msg
                    + (item.throwable != null ? " (" + item.throwable + ")" : ""));
        }
    }

    static void say(String line) {
        // Every trace line gets the same prefix so it can be picked out of the test output.
        System.out.println("[start] " + line);
    }
}
