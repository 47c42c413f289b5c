/*
 * Drives each hot-update step of startup from end to end against the local file server. Each test
 * puts a newer module version into the served config with config(...). It may place the matching
 * archive with zip(...). Then it starts FirstActivity and runs until MainActivity starts or the
 * error window shows. Success cases check where the archive was unpacked and that the new version
 * was recorded. Failure cases check the exact error-code text on the UpdateProgressPanel
 * singleton. Where a retry exists, they add the missing archive only after the error and press the
 * error button to show that startup resumes.
 */
package com.alvinex.dianfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.config.PatchPaths;
import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.version.VersionManager;

/** The hot-update steps of the startup update, each against the update server stand-in. */
public class HotUpdateTest extends AppTest {
    @Test
    public void newerNativeLibIsUnzippedIntoTheBaseLibDirAndRecorded() throws Exception {
        // Only libVersion is raised, so hotLib.zip is the one archive the run must fetch and
        // unpack.
        config("libVersion", "1.0.1");
        zip("hotLib.zip", "libgame.so", "so");
        startFirst();
        assertNotNull(runUntilMainActivity(20));
        assertTrue(new File(PatchPaths.getBaseLibDir(app, GameConfig.cpuAbi), "libgame.so").exists());
        // A fresh VersionManager reads the record from disk, so this checks that 1.0.1 was saved
        // and not only held in memory.
        assertEquals("1.0.1", new VersionManager(app).libSoVersion.newVersion);
    }

    @Test
    public void missingNativeLibShowsItsCodeAndRetryGoesOn() throws Exception {
        // No hotLib.zip exists yet, so this lib step fails before anything is unpacked.
        config("libVersion", "1.0.1");
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (5001404)", panel.errorCodeView.getText().toString());
        // The archive is created only after the error is showing, so reaching MainActivity proves
        // the button ran the lib step again instead of skipping it.
        zip("hotLib.zip", "libgame.so", "so");
        panel.errorButton.performClick();
        assertNotNull(runUntilMainActivity(20));
    }

    @Test
    public void brokenNativeLibZipShows5002() throws Exception {
        config("libVersion", "1.0.1");
        // The full archive is built first so that a real header exists, and its 3000-character
        // entry (15 characters × 200) keeps the 60-byte cut inside the entry data.
        byte[] whole = Files.readAllBytes(zip("hotLib.zip", "libgame.so", "native library ".repeat(200)).toPath());
        // Overwriting the same name with only the first 60 bytes leaves the download whole but the
        // zip unreadable, which must give 5002 rather than the missing-file code.
        Files.write(new File(root, "hotLib.zip").toPath(), java.util.Arrays.copyOf(whole, 60));
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (5002)", panel.errorCodeView.getText().toString());
    }

    @Test
    public void newerDexIsUnzippedIntoDexPatch() throws Exception {
        config("dex_version", "1.0.1");
        zip("hotdex.zip", "classes.dex", "dex");
        startFirst();
        assertNotNull(runUntilMainActivity(20));
        assertTrue(new File(PatchPaths.getDexPatchDir(app), "classes.dex").exists());
        // Unlike the lib test, this reads the in-memory AppBootstrap.updateStatus after the run.
        assertEquals("1.0.1", AppBootstrap.updateStatus.dexVersion.newVersion);
    }

    @Test
    public void missingDexShowsItsCode() throws Exception {
        // The missing dex archive gets its own code, and no retry is exercised here.
        config("dex_version", "1.0.1");
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (4001404)", panel.errorCodeView.getText().toString());
    }

    @Test
    public void newerAssetsUnzipTheApkThenThePatchIntoTheBaseApk() throws Exception {
        // Entries come in name/content pairs: a manifest, a First.zip, and an old data file that
        // the patch must displace.
        File apk = zip("installed.apk", "AndroidManifest.xml", "m", "assets/First.zip", "z", "assets/bin/Data/old.txt", "old");
        // Pointing apkPath at this archive makes startup read it as the installed APK.
        AppBootstrap.apkPath = apk.getPath();
        // With ApkAssest false, the assets step unpacks the installed APK first and then lays
        // assets.zip over it.
        config("patchAssest_version", "1.0.1", "ApkAssest", "false");
        zip("assets.zip", "assets/bin/Data/new.txt", "new");
        startFirst();
        assertNotNull(runUntilMainActivity(20));
        File original = new File(PatchPaths.getOriginalResourceDir(app));
        assertTrue(new File(original, "AndroidManifest.xml").exists());
        // First.zip must be left out when the APK is unpacked, while the rest of the APK is kept.
        assertFalse(new File(original, "assets/First.zip").exists());
        assertTrue(new File(original, "assets/bin/Data/new.txt").exists());
        // The old data file from the APK must not survive once the patch is applied.
        assertFalse(new File(original, "assets/bin/Data/old.txt").exists());
        // The rebuilt base APK must hold both the patched file and the APK's own manifest.
        try (ZipFile base = new ZipFile(PatchPaths.getBaseApkPath(app))) {
            assertNotNull(base.getEntry("assets/bin/Data/new.txt"));
            assertNotNull(base.getEntry("AndroidManifest.xml"));
        }
        assertEquals("1.0.1", AppBootstrap.updateStatus.assetsVersion.newVersion);
    }

    @Test
    public void missingAssetsApkShowsItsCodeAndRetryGoesOn() throws Exception {
        // With ApkAssest true, assets.zip is expected as a whole package instead of a patch over
        // the installed APK.
        config("patchAssest_version", "1.0.1", "ApkAssest", "true");
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (3001404)", panel.errorCodeView.getText().toString());
        // An archive holding only a manifest is enough for the retried step to finish.
        zip("assets.zip", "AndroidManifest.xml", "m");
        panel.errorButton.performClick();
        assertNotNull(runUntilMainActivity(20));
    }

    @Test
    public void missingSourceApkShows2002() throws Exception {
        // apkPath names a file that is never created, so the installed-APK step must fail with
        // 2002.
        AppBootstrap.apkPath = new File(root, "gone.apk").getPath();
        config("patchAssest_version", "1.0.1", "ApkAssest", "false");
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (2002)", panel.errorCodeView.getText().toString());
    }

    @Test
    public void newerNecessaryResourcesAreUnzippedIntoFiles() throws Exception {
        config("unityNecessaryResVersion", "1.0.1");
        zip("unityNecessaryRes.zip", "Necessary/n.txt", "n");
        startFirst();
        assertNotNull(runUntilMainActivity(20));
        assertTrue(files("Necessary/n.txt").exists());
        // The local config file records the new necessary-resources version as a JSON field once
        // the archive is unpacked.
        assertTrue(new String(Files.readAllBytes(files("Ver/UpdateConfig.txt").toPath())).contains("\"unityNecessaryResVersion\":\"1.0.1\""));
    }

    @Test
    public void missingNecessaryResourcesShowTheirCodeAndRetryGoesOn() throws Exception {
        config("unityNecessaryResVersion", "1.0.1");
        startFirst();
        UpdateProgressPanel panel = UpdateProgressPanel.getInstance();
        assertTrue(runUntilShown(panel.errorTipWindow, 20));
        assertEquals("错误码 (6001404)", panel.errorCodeView.getText().toString());
        zip("unityNecessaryRes.zip", "Necessary/n.txt", "n");
        panel.errorButton.performClick();
        assertNotNull(runUntilMainActivity(20));
    }

    @Test
    public void debugModeUnpacksTheBundledResourcesAndArt() throws Exception {
        // With debug mode on and an empty config, startup must unpack the bundled special
        // resources, pictures and native library without any download.
        GameConfig.isDebugMode = true;
        config();
        startFirst();
        assertNotNull(runUntilMainActivity(20));
        assertTrue(files("SpecialRes/special.txt").exists());
        assertTrue(files("Picture/apk_logo.png").exists());
        assertTrue(files("Picture/apk_loading_bg.jpg").exists());
        assertTrue(new File(PatchPaths.getAssetsPatchLibDir(app, GameConfig.cpuAbi), "libbundled.so").exists());
    }

    @Test
    public void bundledPreloadZipsAreUnzippedAndTheCountReachesUnity() throws Exception {
        config();
        startFirst();
        assertNotNull(runUntilMainActivity(20));
        assertTrue(files("Data/first.txt").exists());
        assertTrue(files("Data/second.txt").exists());
        // Two bundled preload zips must be unpacked and the count 2 stored in the local config.
        assertTrue(new String(Files.readAllBytes(files("Ver/UpdateConfig.txt").toPath())).contains("\"unzipcount\":2"));
        // Marking Unity as started and clearing messages first ensures the count asserted below
        // comes from this direct onUnzipStep(false) call, not from startup.
        UnityMessages.isUnityStarted = true;
        com.unity3d.player.UnityPlayer.messages.clear();
        my.alvinex.common.update.manager.base.ContextualSingleton.getInstance(
                my.alvinex.common.update.manager.ResourceUnzipManager.class).onUnzipStep(false);
        assertEquals("2", com.unity3d.player.UnityPlayer.lastMessage(UnityMessages.UNZIP_COUNT_KEY));
    }
}
