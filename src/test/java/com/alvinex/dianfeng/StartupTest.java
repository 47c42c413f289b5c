/*
 * Runs FirstActivity under Robolectric from app start until MainActivity is launched, covering
 * permission denial, update-config errors, the download size tip, the dex restart tip and the back
 * key. Each test first sets what the update check will meet (config keys, written or zipped files,
 * server up or down, granted permissions), then starts FirstActivity and polls through AppTest
 * helpers until a panel window shows or MainActivity starts. Windows and buttons are read from the
 * UpdateProgressPanel singleton after start, and the tests press them directly to move the flow
 * on.
 */
package com.alvinex.dianfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.update.AppBootstrap;

/** The app's start up to MainActivity. */
public class StartupTest extends AppTest {
    @Test
    public void applicationStartAttachesTheRealApplicationAndVersionRecord() {
        // Nothing is configured or started here, so these checks cover only what exists before
        // FirstActivity runs: the real application attached and the version record written.
        assertTrue(AppBootstrap.getApplication() instanceof MYApplication);
        assertEquals(app, AppBootstrap.getApplication().getBaseContext());
        assertEquals("1.0.0", AppBootstrap.updateStatus.dexVersion.newVersion);
        assertTrue(files("Ver/WBVersion.txt").exists());
    }

    @Test
    public void deniedPhoneStateShowsItsDialogAndSettingsReturnEntersTheGame() throws Exception {
        config();
        // Storage is granted up front so that READ_PHONE_STATE is the first permission
        // FirstActivity asks for, which asked[0] checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        String[] asked = shadowOf(first.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // -1 is PackageManager.PERMISSION_DENIED, so this hands the activity a denial of the
        // permission it asked for.
        first.get().onRequestPermissionsResult(321, asked, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无法获取设备信息", shadowOf(dialog).getTitle());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        // Permission requests also pass through startActivityForResult with an action ending in
        // REQUEST_PERMISSIONS, so those intents are skipped to reach the settings one; if none
        // follows, the next call returns null and the loop throws.
        while (settings.getAction().endsWith("REQUEST_PERMISSIONS")) {
            settings = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Coming back from settings while READ_PHONE_STATE is still denied must bring the dialog
        // back instead of going on.
        shadowOf(first.get()).receiveResult(settings, 0, null);
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same settings result after the grant must now lead on to MainActivity.
        shadowOf(first.get()).receiveResult(settings, 0, null);
        assertNotNull(runUntilMainActivity(20));
    }

    @Test
    public void cancelInThePermissionDialogLeaves() {
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        // No storage is granted and no config written; only a WRITE_EXTERNAL_STORAGE denial is
        // delivered, which picks the storage dialog instead of the device-info one.
        first.get().onRequestPermissionsResult(321, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("存储权限不可用", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs what the click posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void nothingNewerStartsMainActivity() throws Exception {
        config();
        startFirst();
        Intent main = runUntilMainActivity(20);
        assertNotNull(main);
        assertTrue(files("Ver/UpdateConfig.txt").exists());
    }

    @Test
    public void serverDownShows1001AndRetryGoesOn() throws Exception {
        config();
        // The server is stopped before start so the config fetch cannot connect, expected as 1001;
        // it is restarted before the error button is pressed so the retry can reach MainActivity.
        server.stop();
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (1001)", panel.errorCodeView.getText().toString());
        assertEquals("更新失败，请重试", panel.errorDescView.getText().toString());
        server.start();
        panel.errorButton.performClick();
        assertNotNull(runUntilMainActivity(20));
    }

    @Test
    public void configThatIsNotJsonShows1002() throws Exception {
        // version.json is written by hand with HTML in place of config(), so a response arrives
        // but cannot be parsed, giving 1002 and not 1001.
        write("version.json", "<html>");
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (1002)", panel.errorCodeView.getText().toString());
    }

    @Test
    public void missingConfigShowsTheHttpCode() throws Exception {
        // Without config() nothing is served for the config, and the expected code is 1001
        // followed by the 404 status, not the bare 1001 of a stopped server.
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (1001404)", panel.errorCodeView.getText().toString());
    }

    @Test
    public void downloadAboveTheTipSizeAsksAndUpdateGoesOn() throws Exception {
        config("resVersion", "1.0.1", "IsOpenAndroidUpdateTip", "1", "showUpdateWndSize", "5");
        // Sizes are bytes, with fifth fields 1, 1, 0: the expected 12.00MB is (9437184 + 3145728)
        // / 1048576 = 9 + 3, so the third line's 50 MB must be left out, and 12 is above
        // showUpdateWndSize 5, so the tip shows.
        write("ResourceList.txt", "a#9437184#x#y#1#s\nb#3145728#x#y#1#s\nc#52428800#x#y#0#s\n");
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.updateTipWindow, 20));
        assertTrue(panel.updateDescView.getText().toString().contains("1.0.1，更新包大小为12.00MB"));
        assertTrue(panel.updateDescView.getText().toString().contains("当前为非wifi网络"));
        panel.updateButton.performClick();
        assertNotNull(runUntilMainActivity(20));
    }

    @Test
    public void downloadBelowTheTipSizeGoesOnWithoutTip() throws Exception {
        config("resVersion", "1.0.1", "IsOpenAndroidUpdateTip", "1", "showUpdateWndSize", "20");
        // Only 9 MB to download, below showUpdateWndSize 20, so the flow must reach MainActivity
        // without the tip ever becoming visible.
        write("ResourceList.txt", "a#9437184#x#y#1#s\n");
        startFirst();
        assertNotNull(runUntilMainActivity(20));
        assertTrue(UpdateProgressPanel.getInstance().updateTipWindow.getVisibility() != View.VISIBLE);
    }

    @Test
    public void dexUpdateWithRestartAfterUpdateShowsTheRestartTip() throws Exception {
        config("dex_version", "1.0.1", "restartAfterUpdate", "1");
        zip("hotdex.zip", "classes.dex", "dex");
        ActivityController<FirstActivity> first = startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.restartTipWindow, 20));
        // With restartAfterUpdate at 1 the restart-later button stays invisible, leaving restart
        // as the only choice.
        assertEquals(View.INVISIBLE, panel.restartLaterButton.getVisibility());
        // A short poll confirms MainActivity is not started while the restart tip waits.
        assertNull(runUntilMainActivity(1));
        panel.restartButton.performClick();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void backShowsTheQuitWindowAndCancelHidesIt() throws Exception {
        config();
        ActivityController<FirstActivity> first = startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        first.get().onBackPressed();
        assertEquals(View.VISIBLE, panel.quitGameWindow.getVisibility());
        panel.cancelQuitButton.performClick();
        assertEquals(View.INVISIBLE, panel.quitGameWindow.getVisibility());
        // The cancel click hid the window, so it is shown again by hand before the quit button is
        // tried.
        panel.quitGameWindow.setVisibility(View.VISIBLE);
        panel.quitButton.performClick();
        assertTrue(first.get().isFinishing());
    }
}
