package my.alvinex.common.version;

import org.json.JSONException;
import org.json.JSONObject;

import my.alvinex.common.device.CommonUtils;

/**
 * One module's record in WBVersion.txt (assets, dex or lib so).
 * localVersion: the app version the module was installed with; newVersion: the version in place;
 * versionFolder: the version an update this run is fetching (kept in memory only);
 * useBackupFile: a background download is waiting in the cache to be swapped in at the next start.
 */
public class ModuleVersion {
    public String localVersion = "";
    public String newVersion = "";
    public String versionFolder = "";
    public boolean useBackupFile = false;

    public ModuleVersion() {
    }

    public ModuleVersion(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        localVersion = o.optString("localVersion");
        newVersion = o.optString("newVersion");
        useBackupFile = o.optBoolean("useBackupFile");
        versionFolder = newVersion;
    }

    public void setVersion(String version) {
        localVersion = version;
        newVersion = version;
        versionFolder = version;
    }

    public boolean hasNewVersion() {
        return newVersion != null && !newVersion.isEmpty();
    }

    /** True once the version this run set out to fetch is in place. */
    public boolean load() {
        return CommonUtils.compareVersions(newVersion, versionFolder) != -1;
    }

    public String toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("localVersion", localVersion);
        o.put("newVersion", newVersion);
        o.put("useBackupFile", useBackupFile);
        return o.toString();
    }
}
