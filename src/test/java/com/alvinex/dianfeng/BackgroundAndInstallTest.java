package com.alvinex.dianfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.PatchPaths;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.ApkPatchManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;
import my.alvinex.common.version.VersionManager;

/** Background download, onUpdateClick, new APK install. */
public class BackgroundAndInstallTest extends AppTest {
    MainActivity startGame() throws Exception {
        startFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, runUntilMainActivity(20)).setup().get();
        UnityPlayer.messages.clear();
        return main;
    }

    void runUntilUnityTold(String method) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (UnityPlayer.lastMessage(method) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void backgroundDownloadFillsTheCachesAndIsSwappedInAtTheNextStart() throws Exception {
        config("hotapk_version", "1.0.1");
        zip("hotLib.zip", "assets/bin/Data/bg.txt", "bg", "libil2cpp.so", "so");
        MainActivity main = startGame();
        main.ExcuteVoid("RunningIL2CPPBackdown#1.0.1");
        runUntilUnityTold("IL2CPPDownloaded");
        assertNotNull(UnityPlayer.lastMessage("IL2CPPDownloaded"));
        try (ZipFile cache = new ZipFile(PatchPaths.getBaseDownloadCachePath(app))) {
            assertNotNull(cache.getEntry("assets/bin/Data/bg.txt"));
            assertNull(cache.getEntry("libil2cpp.so"));
        }
        assertTrue(new File(PatchPaths.getCacheLibDir(app, GameConfig.cpuAbi), "libil2cpp.so").exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The next start of the process swaps both caches in.
        server.stop();
        freshProcess();
        config();
        my.alvinex.common.update.manager.base.ContextualSingleton.clearInstances();
        AppBootstrap.updateStatus = new VersionManager(app);
        assertTrue(AppBootstrap.updateStatus.isReady());
        startFirst();
        assertNotNull(runUntilMainActivity(20));
        assertTrue(new File(PatchPaths.getBaseLibDir(app, GameConfig.cpuAbi), "libil2cpp.so").exists());
        try (ZipFile base = new ZipFile(PatchPaths.getBaseApkPath(app))) {
            assertNotNull(base.getEntry("assets/bin/Data/bg.txt"));
        }
        assertFalse(new VersionManager(app).isReady());
    }

    @Test
    public void backgroundDownloadOfAVersionNotNewerDoesNothing() throws Exception {
        config();
        MainActivity main = startGame();
        main.ExcuteVoid("RunningIL2CPPBackdown#1.0.0");
        main.ExcuteVoid("RunningIL2CPPBackdown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(new File(PatchPaths.getOriginalResourceDir(app), "libil2cpp.so").exists());
        assertEquals("", GameConfig.targetLibVersion);
    }

    @Test
    public void updateClickHandsUrlAndVersionToTheBackgroundDownload() throws Exception {
        config();
        zip("pack.zip", "libil2cpp.so", "so");
        MainActivity main = startGame();
        main.onUpdateClick(server.base() + "pack.zip", "1.0.2");
        runUntilUnityTold("IL2CPPDownloaded");
        assertNotNull(UnityPlayer.lastMessage("IL2CPPDownloaded"));
        assertTrue(new File(PatchPaths.getCacheLibDir(app, GameConfig.cpuAbi), "libil2cpp.so").exists());
        assertEquals("1.0.2", AppBootstrap.updateStatus.assetsVersion.newVersion);

        // With the source APK already unzipped, a background unzip call only downloads.
        AppBootstrap.apkPath = zip("installed.apk", "apk.txt", "a").getPath();
        UpdateManager.getInstance().updateController.localConfig.isOriginalApkUnzipped = true;
        UnityPlayer.messages.clear();
        ContextualSingleton.getInstance(ApkPatchManager.class).unzipOriginalApk(false);
        runUntilUnityTold("IL2CPPDownloaded");
        assertFalse(new File(PatchPaths.getOriginalResourceDir(app), "apk.txt").exists());
    }

    ActivityController<FirstActivity> startWithNewApk(boolean allowed) throws Exception {
        write("version.json", "{\"apkVersion\":\"1.0.1\",\"resVersion\":\"1.0.0\",\"newApk\":\"" + server.base() + "new.apk\"}");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(allowed);
        return startFirst();
    }

    ShadowActivity.IntentForResult runUntilStartedForResult(FirstActivity first) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ShadowActivity.IntentForResult next; (next = shadowOf(first).getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode == 100 || next.requestCode == 101) return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void newerApkIsFetchedAndInstalledAndAReturnWithoutInstallShows7003() throws Exception {
        zip("new.apk", "AndroidManifest.xml", "m", "classes.dex", "d");
        ActivityController<FirstActivity> first = startWithNewApk(true);
        ShadowActivity.IntentForResult install = runUntilStartedForResult(first.get());
        assertEquals(100, install.requestCode);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        assertTrue(files("new.apk").exists());
        assertNull(runUntilMainActivity(1));
        shadowOf(first.get()).receiveResult(install.intent, 0, null);
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 5));
        assertEquals("错误码 (7003)", panel.errorCodeView.getText().toString());
        assertEquals("退   出", panel.errorButton.getText().toString());
    }

    @Test
    public void unknownSourcesAreAskedFirst() throws Exception {
        zip("new.apk", "AndroidManifest.xml", "m");
        ActivityController<FirstActivity> first = startWithNewApk(false);
        assertEquals(101, runUntilStartedForResult(first.get()).requestCode);
    }

    @Test
    public void missingApkShows7001AndNonApkShows7002() throws Exception {
        startWithNewApk(true);
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (7001)", panel.errorCodeView.getText().toString());
        write("new.apk", "not an apk");
        panel.errorButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (7002)", panel.errorCodeView.getText().toString());
    }
}
