/*
 * Tests the rules that the update steps rest on, each without running startup. These cover version
 * ordering, URL building and merging in UpdateConfig, and the comparisons and persistence of
 * UpdateConfigFile. They also cover VersionManager's saved record, the size sum in VersionLoader,
 * and path and progress handling in UnzipThread and UnzipDownloader. The last covers the retry
 * limit in ResourceUnzipManager. Zip archives are built in memory by zipBytes, and the Recorder
 * collects the unzip and download callbacks as strings in the order they arrive.
 */
package com.alvinex.dianfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.data.VersionLoader;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.download.DownloadListener;
import my.alvinex.common.download.UnzipCallback;
import my.alvinex.common.download.UnzipDownloader;
import my.alvinex.common.download.UnzipThread;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.ResourceUnzipManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;
import my.alvinex.common.version.UpdateConfigFile;
import my.alvinex.common.version.VersionManager;
import my.alvinex.common.version.model.UpdateConfig;

/** The rules the update jobs rest on: version order, config parsing, version records, zips. */
public class RulesTest extends AppTest {
    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Missing parts count as zero, so 1.0 and 1.0.0 are equal.
        assertEquals(0, CommonUtils.compareVersions("1.0", "1.0.0"));
        // Parts compare as numbers, not text: 10 > 9 gives 1 even though "1.10" sorts before
        // "1.9.9" as a string.
        assertEquals(1, CommonUtils.compareVersions("1.10", "1.9.9"));
        // An empty version sorts below any real version on either side.
        assertEquals(-1, CommonUtils.compareVersions("", "1.0"));
        assertEquals(1, CommonUtils.compareVersions("1.0", ""));
    }

    @Test
    public void configUrlsJoinBaseNameAndCdnVersion() throws Exception {
        UpdateConfig c = new UpdateConfig(new JSONObject("{\"resUrl\":\"http://h/\",\"cdnVersion\":\"?v=7\",\"libSoUrl\":\"so/\","
                + "\"newApk\":\"http://h/n.apk\",\"unzipcount\":\"1\",\"showUpdateWndSize\":\"x\"}"));
        assertEquals("http://h/hotdex.zip?v=7", c.dexUrl);
        assertEquals("http://h/so/hotLib.zip?v=7", c.libSoUrl);
        assertEquals("http://h/ResourceList.txt?v=7", c.resListUrl);
        // Even the absolute newApk URL gets cdnVersion appended.
        assertEquals("http://h/n.apk?v=7", c.newApkPath);
        assertEquals(1, c.unzipCount);
        // The unparseable showUpdateWndSize "x" leaves the static at 5, and the string "1" still
        // parses as unzipCount 1.
        assertEquals(5, GameConfig.showUpdateWndSize);

        // An ungrp version below the remote necessary-res version moves neither version nor URL.
        UpdateConfig remote = new UpdateConfig(new JSONObject("{\"resUrl\":\"http://h/\",\"unityNecessaryResVersion\":\"1.0.2\",\"ungv\":\"1.0.1\",\"ungrp\":\"g.zip\"}"));
        // The path is captured before the merge so the assertion can show it did not move.
        String path = remote.unityNecessaryResPath;
        remote.mergeWith(new UpdateConfig(new JSONObject("{}")));
        assertEquals("1.0.2", remote.unityNecessaryResVersion);
        assertEquals(path, remote.unityNecessaryResPath);
    }

    @Test
    public void controllerComparisonsFollowTheLocalRecord() throws Exception {
        // A fresh instance reads the local record, against which the remote versions are compared.
        UpdateConfigFile controller = new UpdateConfigFile(app);
        controller.remoteConfig = new UpdateConfig(new JSONObject("{\"apkVersion\":\"1.0.1\",\"unityNecessaryResVersion\":\"1.0.0\",\"patchAssest_version\":\"1.0.1\"}"));
        // A remote apkVersion of 1.0.1 is newer, the necessary-resources version 1.0.0 is equal
        // (0), and patch 1.0.1 is newer.
        assertTrue(controller.needsApkUpdate());
        assertEquals(0, controller.compareUnityVersion());
        assertTrue(controller.needsPatchUpdate());
        controller.localConfig.isOriginalApkUnzipped = true;
        controller.localConfig.unzipCount = 2;
        // After saving, a new instance must see the preload as done, and the same remote config
        // must no longer need a patch.
        controller.saveLocalVersions();
        UpdateConfigFile next = new UpdateConfigFile(app);
        assertFalse(next.needsPreloadUnzip());
        next.remoteConfig = controller.remoteConfig;
        assertFalse(next.needsPatchUpdate());
    }

    @Test
    public void versionRecordSurvivesARestartAndResetsAfterAnAppUpgrade() throws Exception {
        VersionManager record = AppBootstrap.updateStatus;
        record.libSoVersion.newVersion = "1.0.3";
        record.assetsVersion.useBackupFile = true;
        record.save();
        // A second VersionManager reads the saved file, so both the version and the backup flag
        // must survive.
        VersionManager next = new VersionManager(app);
        assertEquals("1.0.3", next.libSoVersion.newVersion);
        assertTrue(next.assetsVersion.useBackupFile);
        assertTrue(next.libSoVersion.load());

        // A saved localVersion of 0.9.0 differs from the app's 1.0.0, which counts as an upgrade,
        // so the next read falls back to 1.0.0.
        next.libSoVersion.localVersion = "0.9.0";
        next.save();
        assertEquals("1.0.0", new VersionManager(app).libSoVersion.newVersion);

        // A record that lacks a module keeps the app version for it.
        java.nio.file.Files.write(new File(CommonUtils.getVersionDirPath(app), "WBVersion.txt").toPath(),
                new JSONObject().put("DexVersionInfo", next.dexVersion.toJson()).toString().getBytes(StandardCharsets.UTF_8));
        assertEquals("1.0.0", new VersionManager(app).assetsVersion.newVersion);
    }

    @Test
    public void resourceListSumsOnlyEntriesFlaggedForUpdate() {
        VersionLoader loader = new VersionLoader();
        // Fields split on '#', with the fifth a 0/1 flag: only "a" is flagged and has a numeric
        // size, and "b" (unflagged), "bad" (bad size) and "short" (too few fields) are skipped.
        loader.loadChanges(new ByteArrayInputStream("a#1048576#x#y#1#s\nb#2097152#x#y#0#s\nbad#size#x#y#1#s\nshort#1\n".getBytes()));
        // 1048576 bytes is 1 MiB, so progress 1.0 shows the sum is kept in MiB.
        assertEquals(1.0f, loader.progress, 0.001f);
    }

    /**
     * Entry names are written as given, which lets tests build entries with "../" in them; each
     * entry's content is "content of " plus its name.
     */
    static byte[] zipBytes(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * onSuccess and onComplete both record "success", so a success from either interface looks the
     * same; the maxima let a test check that progress never passed its total.
     */
    static class Recorder implements UnzipCallback, DownloadListener {
        final List<String> events = new ArrayList<>();
        int maxCurrent, maxTotal;

        public void onProgress(int current, int total) {
            maxCurrent = Math.max(maxCurrent, current);
            maxTotal = Math.max(maxTotal, total);
        }

        public void onSuccess() { events.add("success"); }

        public void onComplete() { events.add("success"); }

        public void onErrorCode(int code) { events.add("code " + code); }

        public void onError(Exception e) { events.add("error"); }

        public void onFailure() { events.add("failure"); }
    }

    @Test
    public void unzipThreadSkipsEscapingAndExcludedEntriesAndClampsProgress() throws Exception {
        File out = temp.newFolder("out");
        Recorder recorder = new Recorder();
        // Three entries: one escaping the folder, one named First.zip, and one ordinary file.
        UnzipThread unzip = new UnzipThread(new ByteArrayInputStream(zipBytes("../escape.txt", "a/First.zip", "a/keep.txt")), out.getPath(), recorder);
        unzip.setExcludedNames(Arrays.asList("First.zip"));
        unzip.extract();
        // Skipping the escaping and excluded entries raises no error: only "success" is recorded.
        assertEquals(Arrays.asList("success"), recorder.events);
        assertTrue(new File(out, "a/keep.txt").exists());
        assertFalse(new File(out, "a/First.zip").exists());
        assertFalse(new File(out.getParentFile(), "escape.txt").exists());
        assertTrue(recorder.maxCurrent <= recorder.maxTotal);
    }

    @Test
    public void downloadedZipWithAnEscapingEntryIsRefusedAndAMissingOneGivesItsCode() throws Exception {
        java.nio.file.Files.write(new File(root, "evil.zip").toPath(), zipBytes("ok.txt", "../../evil.txt"));
        File out = temp.newFolder("dl");
        Recorder recorder = new Recorder();
        // Unlike UnzipThread, which only skips a bad entry, the downloader must refuse this whole
        // archive with onError.
        UnzipDownloader download = new UnzipDownloader(server.base() + "evil.zip", out, recorder);
        download.run();
        // A file the server does not have must arrive as onErrorCode 404, recorded after the first
        // call's "error".
        new UnzipDownloader(server.base() + "missing.zip", out, recorder).run();
        assertEquals(Arrays.asList("error", "code 404"), recorder.events);
        assertFalse(new File(out.getParentFile().getParentFile(), "evil.txt").exists());
        assertTrue(recorder.maxCurrent <= recorder.maxTotal);
    }

    @Test
    public void preloadUnzipStopsAfterThreeFailuresUntilRetried() throws Exception {
        // A fresh controller is set on UpdateManager before the manager is used.
        UpdateManager.getInstance().updateController = new UpdateConfigFile(app);
        ResourceUnzipManager unzip = ContextualSingleton.getInstance(ResourceUnzipManager.class);
        unzip.setContext(app);
        // unzipTask is private, so it is read by reflection to tell whether a retry made a new
        // task.
        java.lang.reflect.Field task = ResourceUnzipManager.class.getDeclaredField("unzipTask");
        task.setAccessible(true);
        unzip.onUnzipRetry();
        unzip.onUnzipRetry();
        Object secondTry = task.get(unzip);
        assertNotNull(secondTry);
        // The third failure hits the limit: the state becomes unzip_reszip_failed and no new task
        // is made.
        unzip.onUnzipRetry();
        assertEquals(ServerConfig.unzip_reszip_failed, GameConfig.updateState);
        assertTrue(secondTry == task.get(unzip));
        // retryUnzip starts over past the limit and makes a new task.
        unzip.retryUnzip();
        assertFalse(secondTry == task.get(unzip));
    }
}
