package my.alvinex.common.version;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import my.alvinex.common.config.ErrorCodes;
import my.alvinex.common.config.GameConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.device.io.FileUtils;
import my.alvinex.common.progress.DownloadSizes;
import my.alvinex.common.status.ServerConfig;
import my.alvinex.common.update.AppBootstrap;
import my.alvinex.common.update.UpdateManager;
import my.alvinex.common.update.manager.ApkInstallManager;
import my.alvinex.common.update.manager.base.ContextualSingleton;
import my.alvinex.common.version.model.UpdateConfig;

/**
 * The version controller of the startup update: localConfig is what this install holds (kept in
 * files/Ver/UpdateConfig.txt), remoteConfig is the update server's version config for the key.
 */
public class UpdateConfigFile {
    public UpdateConfig localConfig;
    public UpdateConfig remoteConfig;
    /** What the Android side has to download, in MB. */
    public float updateResult = 0;
    /** Native libraries the engine loads itself; NativeLibLoader skips them. */
    public ArrayList<String> skippedLibs = new ArrayList<>();

    final Context context;
    final File file;
    String key;
    boolean versionReported = false;
    boolean resourceReported = false;

    public UpdateConfigFile(Context context) {
        this.context = context;
        this.file = new File(CommonUtils.getVersionDirPath(context), "UpdateConfig.txt");
        try {
            localConfig = file.exists() ? new UpdateConfig(FileUtils.readJson(file)) : null;
        } catch (JSONException e) {
            Logger.logException("本地版本解析失败", e);
        }
        if (localConfig == null) {
            localConfig = new UpdateConfig();
            localConfig.unityNecessaryResVersion = CommonUtils.getVersionName(context);
            localConfig.patchAssestVersion = localConfig.unityNecessaryResVersion;
        }
    }

    /** Fetches the version config for key on a new thread; 0x02 follows when it is loaded. */
    public void startLoad(String key) {
        this.key = key;
        new Thread() {
            @Override
            public void run() {
                load();
            }
        }.start();
    }

    public void reload() {
        startLoad(key);
    }

    void load() {
        String text;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(GameConfig.apiBaseUrl + "?key=" + key).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                fail(ServerConfig.Versoin_Download_Failed, code, "版本配置请求失败,Code为:" + code);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileUtils.copy(in, out);
                text = out.toString(StandardCharsets.UTF_8.name());
            }
            connection.disconnect();
        } catch (Exception e) {
            fail(ServerConfig.Versoin_Download_Failed, 0, "版本配置下载失败:" + e);
            return;
        }
        try {
            remoteConfig = new UpdateConfig(new JSONObject(text));
        } catch (JSONException e) {
            fail(ServerConfig.Versoin_Parse_Failed, 0, "版本配置解析失败:" + e.getMessage());
            return;
        }
        GameConfig.serverConfigData = text;
        remoteConfig.mergeWith(localConfig);
        DownloadSizes.totalSize = AppBootstrap.calcTotalSize(remoteConfig);
        updateResult = DownloadSizes.totalSize / 1024f;
        UpdateManager.getInstance().sendEmptyMessageWhat(0x02);
    }

    private void fail(ServerConfig state, int httpCode, String message) {
        Logger.error(message);
        ErrorCodes.base = httpCode;
        GameConfig.updateState = state;
        CommonUtils.checkUpdateStatus();
    }

    public void saveLocalVersions() {
        JSONObject json = new JSONObject();
        try {
            json.put("isOriginalAPKUnziped", localConfig.isOriginalApkUnzipped);
            json.put("patchAssest_version", localConfig.patchAssestVersion);
            json.put("unityNecessaryResVersion", localConfig.unityNecessaryResVersion);
            json.put("unzipcount", localConfig.unzipCount);
        } catch (JSONException e) {
            Logger.logException("本地版本存储失败", e);
        }
        FileUtils.writeString(json.toString(), file);
    }

    /** The server offers an app version newer than the installed one. */
    public boolean needsApkUpdate() {
        return CommonUtils.compareVersions(CommonUtils.getVersionName(context), remoteConfig.apkVersion) == -1;
    }

    /** The installed APK still has to be unpacked as the base of a newer assets patch. */
    public boolean needsPatchUpdate() {
        return !localConfig.isOriginalApkUnzipped
                && CommonUtils.compareVersions(AppBootstrap.updateStatus.assetsVersion.newVersion, remoteConfig.patchAssestVersion) == -1;
    }

    /** The bundled preload zips are not all unpacked yet. */
    public boolean needsPreloadUnzip() {
        return localConfig.unzipCount < GameConfig.preloadZipPaths.length;
    }

    /** -1 when the server's unity necessary resources are newer than the local ones. */
    public int compareUnityVersion() {
        return CommonUtils.compareVersions(localConfig.unityNecessaryResVersion, remoteConfig.unityNecessaryResVersion);
    }

    /** The server offers the IL2CPP background package. */
    public boolean isIl2cpp() {
        return remoteConfig.isIl2cpp;
    }

    /** Hands the held startup on to the new APK's download and install, once. */
    public void startApkUpdate() {
        if (!versionReported) {
            versionReported = true;
            ContextualSingleton.getInstance(ApkInstallManager.class).start(context, remoteConfig.newApkPath);
        }
    }

    /** Hands the held startup on to the game, once. */
    public void launchGame() {
        if (!resourceReported) {
            resourceReported = true;
            UpdateManager.getInstance().sendEmptyMessageWhat(0x12);
        }
    }
}
