/*
 * Keeps the local versions of the assets, dex and native-lib modules as JSON in WBVersion.txt
 * inside the version directory. The base constructor calls load, so the file is read while the
 * object is being built. save writes all three modules. checkAndSave writes only when every module
 * reports a new version.
 */
package my.alvinex.common.version;

import android.content.Context;

import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.device.io.FileUtils;
import my.alvinex.common.version.model.BaseVersionFile;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager extends BaseVersionFile {

    /**
     * super() runs load before this class's field initializers. The three module fields must
     * therefore stay without initializers, or they would wipe out what load just read.
     */
    public VersionManager(Context context) {
        super(context, "WBVersion.txt", CommonUtils.getVersionDirPath(context));
    }

    @Override
    public void load() {
        // Defaults first, so a module the file lacks or cannot parse keeps the app version. With
        // no file yet, they are written so readJson below always has a file to read.
        reset();
        if (!file.exists()) {
            save();
        }

        JSONObject json = FileUtils.readJson(file);

        try {
            if (json.has("AssetsVersionInfo")) {
                assetsVersion = new ModuleVersion(json.getString("AssetsVersionInfo"));
            }

            if (json.has("DexVersionInfo")) {
                dexVersion = new ModuleVersion(json.getString("DexVersionInfo"));
            }

            if (json.has("LibSoVersionInfo")) {
                libSoVersion = new ModuleVersion(json.getString("LibSoVersionInfo"));
            }
        } catch (JSONException e) {
            Logger.logException("本地配置解析失败", e);
        }

        String appVer = getAppVersion();
        // This catches the case where the installed app is newer than a stored module, for example
        // after an app upgrade. With app "1.2.0" and stored assets "1.1.5", the first test is
        // positive and all three modules fall back.
        if (CommonUtils.compareVersions(appVer, assetsVersion.localVersion) > 0 ||
                CommonUtils.compareVersions(appVer, dexVersion.localVersion) > 0 ||
                CommonUtils.compareVersions(appVer, libSoVersion.localVersion) > 0
        ) {
            // reset replaces all three modules, not only the outdated one, and load does not write
            // the file again.
            reset();
        }
    }

    public boolean isReady() {
        // Only assets and native libs are checked here; the dex module does not affect readiness.
        return assetsVersion.useBackupFile && libSoVersion.useBackupFile;
    }

    public void save() {
        JSONObject json = new JSONObject();
        try {
            json.put("AssetsVersionInfo", assetsVersion.toJson());
            json.put("DexVersionInfo", dexVersion.toJson());
            json.put("LibSoVersionInfo", libSoVersion.toJson());
        } catch (JSONException e) {
            Logger.logException("本地配置存储失败", e);
        }

        FileUtils.writeString(json.toString(), file);
    }

    /**
     * If any of the three modules lacks a new version, nothing is written.
     */
    public void checkAndSave() {
        if (assetsVersion.hasNewVersion()
                && dexVersion.hasNewVersion()
                && libSoVersion.hasNewVersion()) {
            save();
        }
    }

    /**
     * <p>当前版本管理</p>
     * <p>dex、assets、libso等版本</p>
     */
    public ModuleVersion assetsVersion, dexVersion, libSoVersion;

    /**
     * Each module gets a fresh ModuleVersion set to the installed versionName, or to an empty
     * string when the package lookup fails.
     */
    public void reset() {
        assetsVersion = new ModuleVersion();
        assetsVersion.setVersion(getAppVersion());

        dexVersion = new ModuleVersion();
        dexVersion.setVersion(getAppVersion());

        libSoVersion = new ModuleVersion();
        libSoVersion.setVersion(getAppVersion());
    }

}
