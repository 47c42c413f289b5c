package com.alvinex.dianfeng;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import my.alvinex.common.config.ErrorCodes;
import my.alvinex.common.config.GameConfig;
import my.alvinex.common.message.UnityMessages;
import my.alvinex.common.progress.DownloadSizes;
import my.alvinex.common.progress.UpdateProgressPanel;
import my.alvinex.common.update.UpdateManager;

/**
 * Starts the app as StartRun does, against an update server stand-in serving a folder the test
 * fills. The process-wide statics are put back as a new process has them before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final Class<?>[] PROCESS_STATE = {GameConfig.class, UnityMessages.class, DownloadSizes.class,
            ErrorCodes.class, UpdateManager.class, UpdateProgressPanel.class};
    private static Map<Field, Object> fresh;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File root;
    protected FileServer server;
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        if (fresh == null) {
            fresh = new HashMap<>();
            forEachStatic((f) -> fresh.put(f, f.get(null)));
        } else {
            UpdateProgressPanel old = UpdateProgressPanel.getInstance();
            old.cancelTimers();
            Field refresh = UpdateProgressPanel.class.getDeclaredField("refreshTimer");
            refresh.setAccessible(true);
            if (refresh.get(old) != null) ((java.util.Timer) refresh.get(old)).cancel();
            forEachStatic((f) -> f.set(null, fresh.get(f)));
        }
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        root = temp.newFolder();
        server = new FileServer(root).start();
        GameConfig.apiBaseUrl = server.base() + "version.json";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    interface FieldAction {
        void run(Field f) throws Exception;
    }

    private static void forEachStatic(FieldAction action) throws Exception {
        for (Class<?> c : PROCESS_STATE) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    action.run(f);
                }
            }
        }
    }

    /** A version config on the server: app and resources at 1.0.0 plus the given "key": "value" pairs. */
    protected void config(String... pairs) throws Exception {
        StringBuilder json = new StringBuilder("{\"apkVersion\":\"1.0.0\",\"resVersion\":\"1.0.0\",\"resUrl\":\"${base}\"");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(",\"").append(pairs[i]).append("\":\"").append(pairs[i + 1]).append('"');
        }
        write("version.json", json.append('}').toString());
    }

    protected void write(String name, String text) throws Exception {
        Files.write(new File(root, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A zip on the server holding name/text pairs. */
    protected File zip(String name, String... entries) throws Exception {
        File file = new File(root, name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file.toPath()))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    protected ActivityController<FirstActivity> startFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(FirstActivity.class).setup();
    }

    /** Runs the main looper (and real time) until MainActivity is started or the time is up. */
    protected Intent runUntilMainActivity(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Runs the main looper until the view shows or the time is up. */
    protected boolean runUntilShown(View view, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (view.getVisibility() == View.VISIBLE) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    protected File files(String path) {
        return new File(my.alvinex.common.device.CommonUtils.getFilesPath(app) + path);
    }
}
