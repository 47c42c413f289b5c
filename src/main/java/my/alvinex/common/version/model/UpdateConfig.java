/*
 * Turns the server's version config JSON into version strings, download URLs and flags, and as a
 * side effect writes several GameConfig values. The JSON constructor runs parseVersions first,
 * because the URLs built in parseUrls end with cdnVersion. parseFlags and parseUnzipCount run
 * after that. mergeWith then picks which assets package and which necessary-resource package to
 * use. It does so by comparing with AppBootstrap.updateStatus and another config, and acts only
 * once per instance.
 */
package my.alvinex.common.version.model;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.update.AppBootstrap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConfig {
    public String newVersion = "";
    /*----------------APK版本相关-----------------*/
    public String resUrl = "";
    public String newApkPath = "";
    public String apkVersion = "";
    public String resVersion = "";

    /*----------------热更新apk-------------------*/
    public String hotApkVersion = "";
    public String hotApkUrl = "";
    public String md5MapUrl = "";
    /*----------------外部资源-------------------*/
    public int unzipCount = 0;
    public String cdnVersion = "";


    /*----------------升级相关----------------*/
    
    public boolean isOriginalApkUnzipped = false; //原始安装包是否已经解压
    public boolean isOpenAndroidUpdateTip = false;

    public boolean isApkAssest = false;
    public boolean isIl2cpp = false;
    public String libVersion = "";
    public String libSoUrl = "";

    public String patchAssestVersion = "";
    public String patchAssestUrl = "";

    public String dmVersion = "";
    public String dmVersionUrl = "";

    public String unityNecessaryResVersion = "";
    public String unityNecessaryResPath = "";

    public String unGrpVersion = "";
    public String ungrpUrl = "";

    /**
     * It starts true. mergeWith sets it to false when the dm package is chosen in place of the
     * assets package.
     */
    public boolean isPatchAssestUpdate = true;
    public boolean isOpenPush = true;
    public String dexVersion = "";
    public String dexUrl = "";
    public boolean isOpenAndroidUpdate = true;

    public String resListUrl = "";
    /**
     * These default file names are used by parseUrls when the config gives no path for a part.
     */
    private String unityNecessaryResName = "unityNecessaryRes.zip";
    private String necessaryGameResName = "necessaryGameResName.zip";
    private String assetsZipName = "assets.zip";
    private String dmZipName = "dm.zip";
    private String hotDexZipName = "hotdex.zip";
    private String resourceListName = "ResourceList.txt";
    /**
     * cpuAbi is read when parseUrls runs, so GameConfig.cpuAbi must be set before a config is
     * parsed.
     */
    private String getHotLibName() {
        return GameConfig.cpuAbi.equals("x86") ? "hotLib_x86.zip" : "hotLib.zip";
    }
    public String newApkName = "new.apk";
    public boolean isMerged = false;


    /**
     * Every field keeps its default, so every URL is empty.
     */
    public UpdateConfig() {

    }

    /**
     * A null object is only logged, and all fields keep their defaults. A JSONException from any
     * step ends construction. Any GameConfig values written before that point stay changed.
     */
    public UpdateConfig(JSONObject jsonObject) throws JSONException {

        if (jsonObject == null) {
            Logger.logError("版本信息传入为空");
            return;
        }

        parseVersions(jsonObject);
        parseUrls(jsonObject);
        parseFlags(jsonObject);

        parseUnzipCount(jsonObject);


    }

    private void parseFlags(JSONObject jsonObject) throws JSONException {
        // org.json's getString returns a number as text, so the emptiness test works for numeric
        // and string values alike. A non-numeric string makes getInt throw, and that exception
        // leaves parseFlags.
        if (jsonObject.has("restartAfterUpdate")
                && !jsonObject.getString("restartAfterUpdate").isEmpty()) {
            GameConfig.restartAfterUpdate = jsonObject.getInt("restartAfterUpdate");
        }

        // Unlike the other keys, this one is always written: 99999 when the key is absent or
        // empty.
        GameConfig.dexLimitLevel = jsonObject.has("dexLimitLevel") && !jsonObject.getString("dexLimitLevel").isEmpty() ? jsonObject.getInt("dexLimitLevel") : 99999;

        // These blocks catch everything, so a bad value leaves the previous GameConfig value in
        // place and parsing goes on.
        try {
            if (jsonObject.has("showUpdateWndSize") && !jsonObject.getString("showUpdateWndSize").isEmpty()) {
                GameConfig.showUpdateWndSize = jsonObject.getInt("showUpdateWndSize");
            }
        } catch (Exception ex) {

        }

        try {
            if (jsonObject.has("PlatformID") && !jsonObject.getString("PlatformID").isEmpty()) {
                GameConfig.platformId = jsonObject.getInt("PlatformID");
            }
        } catch (Exception ex) {}
        try {
            if (jsonObject.has("splashSpeed") && !jsonObject.getString("splashSpeed").isEmpty()) {
                GameConfig.splashSpeed = jsonObject.getInt("splashSpeed");
            }
        } catch (Exception ex) {}
        try {
            if (jsonObject.has("updateSpeed") && !jsonObject.getString("updateSpeed").isEmpty()) {
                GameConfig.updateSpeed = jsonObject.getInt("updateSpeed");
            }
        } catch (Exception ex) {}

        // getBoolean accepts a JSON boolean or the text "true" or "false". Any other value throws
        // JSONException.
        if (jsonObject.has("isOriginalAPKUnziped")) {
            isOriginalApkUnzipped = jsonObject.getBoolean("isOriginalAPKUnziped");
        }
        if (jsonObject.has("IsOpenAndroidUpdateTip") && !jsonObject.getString("IsOpenAndroidUpdateTip").isEmpty()) {
            // Any non-empty value other than "0" counts as on. "1" gives true, "0" gives false,
            // and even "false" gives true.
            isOpenAndroidUpdateTip = !jsonObject.getString("IsOpenAndroidUpdateTip").equals("0");
        }
        if (jsonObject.has("isOpenAndroidUpdate") && !jsonObject.getString("isOpenAndroidUpdate").isEmpty()) {
            isOpenAndroidUpdate = !jsonObject.getString("isOpenAndroidUpdate").equals("0");
        }
        if (jsonObject.has("isOpenPush") && !jsonObject.getString("isOpenPush").isEmpty()) {
            GameConfig.isPushEnabled = !jsonObject.getString("isOpenPush").equals("0");
        }
        if (jsonObject.has("IL2CPP") && !jsonObject.getString("IL2CPP").isEmpty()) {
            isIl2cpp = !jsonObject.getString("IL2CPP").equals("0");
        }
    }

    private void parseUnzipCount(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("unzipcount") && !jsonObject.getString("unzipcount").isEmpty()) {
            this.unzipCount = jsonObject.getInt("unzipcount");
        }
    }

    private void parseUrls(JSONObject jsonObject) throws JSONException {
        // resUrl must be set before the URLs below are built, because each of them except md5map
        // and newApk starts with it.
        if (jsonObject.has("resUrl") && !jsonObject.getString("resUrl").isEmpty()) {
            this.resUrl = jsonObject.getString("resUrl");
        }

        // Parts are joined with no separator. With resUrl "R/", cdnVersion "V" and no dex_url, the
        // result is "R/hotdex.zipV". With dex_url "d/x.zip", it is "R/d/x.zipV".
        this.dexUrl = (jsonObject.has("dex_url") && !jsonObject.getString("dex_url").isEmpty() ? this.resUrl+jsonObject.getString("dex_url") + this.cdnVersion : this.resUrl+hotDexZipName+this.cdnVersion);
        // A configured libSoUrl is treated as a folder, and the hot library name is appended. On
        // x86 with libSoUrl "libs/", the result is "R/libs/hotLib_x86.zipV".
        this.libSoUrl = (jsonObject.has("libSoUrl") && !jsonObject.getString("libSoUrl").isEmpty() ? this.resUrl+jsonObject.getString("libSoUrl")+getHotLibName()+this.cdnVersion : this.resUrl+ getHotLibName()+this.cdnVersion);

        // This is built the same way as libSoUrl, so it also ends with the hot library archive
        // name.
        this.hotApkUrl = (jsonObject.has("hotAPKUrl") && !jsonObject.getString("hotAPKUrl").isEmpty() ? this.resUrl+jsonObject.getString("hotAPKUrl")+getHotLibName()+this.cdnVersion : this.resUrl+getHotLibName()+this.cdnVersion);
        this.resListUrl = (jsonObject.has("resList") && !jsonObject.getString("resList").isEmpty() ? this.resUrl+jsonObject.getString("resList")+this.cdnVersion : this.resUrl+resourceListName+this.cdnVersion);

        this.unityNecessaryResPath = (jsonObject.has("unityNecessaryResPath") && !jsonObject.getString("unityNecessaryResPath").isEmpty() ? this.resUrl+jsonObject.getString("unityNecessaryResPath")+this.cdnVersion : this.resUrl+unityNecessaryResName+this.cdnVersion);
        this.ungrpUrl = (jsonObject.has("ungrp") && !jsonObject.getString("ungrp").isEmpty() ? this.resUrl+jsonObject.getString("ungrp")+this.cdnVersion : this.resUrl+necessaryGameResName+this.cdnVersion);

        this.patchAssestUrl = (jsonObject.has("patchAssest_url") && !jsonObject.getString("patchAssest_url").isEmpty() ? this.resUrl+jsonObject.getString("patchAssest_url")+this.cdnVersion : this.resUrl+this.assetsZipName+this.cdnVersion);
        this.dmVersionUrl = (jsonObject.has("dmVersion_url") && !jsonObject.getString("dmVersion_url").isEmpty() ? this.resUrl+jsonObject.getString("dmVersion_url")+this.cdnVersion : this.resUrl+this.dmZipName+this.cdnVersion);

        // md5map is not prefixed with resUrl, and an empty value is still taken, leaving only
        // cdnVersion.
        if (jsonObject.has("md5map")) {
            this.md5MapUrl = jsonObject.getString("md5map") + this.cdnVersion;
        }

        // newApk is not prefixed with resUrl. Without the key, the result is "new.apk" plus
        // cdnVersion.
        this.newApkPath = (jsonObject.has("newApk") && !jsonObject.getString("newApk").isEmpty() ? jsonObject.getString("newApk")+this.cdnVersion : this.newApkName+this.cdnVersion);
    }

    private void parseVersions(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("apkVersion") && !jsonObject.getString("apkVersion").isEmpty()) {
            this.apkVersion = jsonObject.getString("apkVersion");
        }

        if (jsonObject.has("resVersion") && !jsonObject.getString("resVersion").isEmpty()) {
            this.resVersion = jsonObject.getString("resVersion");
        }

        if (jsonObject.has("newVersion") && !jsonObject.getString("newVersion").isEmpty()) {
            this.newVersion = jsonObject.getString("newVersion");
        }

        if (jsonObject.has("hotapk_version") && !jsonObject.getString("hotapk_version").isEmpty()) {
            this.hotApkVersion = jsonObject.getString("hotapk_version");
        }
        // Unlike the other keys, an empty dex_version is accepted as is.
        if (jsonObject.has("dex_version")) {
            this.dexVersion = jsonObject.getString("dex_version");
        }
        if (jsonObject.has("patchAssest_version") && !jsonObject.getString("patchAssest_version").isEmpty()) {
            this.patchAssestVersion = jsonObject.getString("patchAssest_version");
        }
        if (jsonObject.has("dmVersion") && !jsonObject.getString("dmVersion").isEmpty()) {
            this.dmVersion = jsonObject.getString("dmVersion");
        }

        // cdnVersion is read here so that parseUrls can append it to every URL.
        if (jsonObject.has("cdnVersion") && !jsonObject.getString("cdnVersion").isEmpty()) {
            this.cdnVersion = jsonObject.getString("cdnVersion");
        }


        if (jsonObject.has("unityNecessaryResVersion") && !jsonObject.getString("unityNecessaryResVersion").isEmpty()) {
            this.unityNecessaryResVersion = jsonObject.getString("unityNecessaryResVersion");
        }

        if (jsonObject.has("ungv") && !jsonObject.getString("ungv").isEmpty()) {
            this.unGrpVersion = jsonObject.getString("ungv");
        }

        if (jsonObject.has("libVersion") && !jsonObject.getString("libVersion").isEmpty()) {
            this.libVersion = jsonObject.getString("libVersion");
        }
        if (jsonObject.has("patchAssest_version") && !jsonObject.getString("patchAssest_version").isEmpty()) {
            this.patchAssestVersion = jsonObject.getString("patchAssest_version");
        }
        // Only the exact text "true" sets this; "True" or "1" leave it false.
        if (jsonObject.has("ApkAssest") && !jsonObject.getString("ApkAssest").isEmpty()) {
            this.isApkAssest = jsonObject.getString("ApkAssest").equals("true");
        }
    }

    public void mergeWith(UpdateConfig updateConfig) {
        // isMerged is set before any comparison, so a second call, even with another config,
        // changes nothing.
        if (isMerged) {
            return;
        }
        isMerged = true;
        // AppBootstrap.updateStatus must be set before this call. Example: status assets "1.0.2",
        // patchAssestVersion "1.0.3" and dmVersion "1.0.5". The version becomes "1.0.5", but
        // patchAssestUrl stays the assets URL.
        if (CommonUtils.compareVersions(AppBootstrap.updateStatus.assetsVersion.newVersion, patchAssestVersion) == -1) {
            //判断assets是否需要更新
            this.isPatchAssestUpdate = true;
            if (CommonUtils.compareVersions(this.dmVersion , this.patchAssestVersion) == 1) {
                //与dm版本对比，对比出更新版本
                this.patchAssestVersion = this.dmVersion;
            }
        } else if (CommonUtils.compareVersions(AppBootstrap.updateStatus.assetsVersion.newVersion, this.dmVersion) == -1) {
            //更新dm
            this.isPatchAssestUpdate = false;
            // This is reached when the assets are already at patchAssestVersion but dm is newer.
            // Example: status "1.0.3", patch "1.0.3", dm "1.0.4". Both the dm version and the dm
            // URL are used. If neither branch runs, isPatchAssestUpdate keeps its earlier value.
            this.patchAssestVersion = this.dmVersion;
            this.patchAssestUrl = this.dmVersionUrl;
        }
        //对比ungrp和unityNecessaryRes的版本
        if (CommonUtils.compareVersions(updateConfig.unityNecessaryResVersion , this.unGrpVersion) == -1) {
            // Both branches give the same result. The ungrp version and URL replace the
            // necessary-resource ones only when unGrpVersion ranks above this config's
            // unityNecessaryResVersion. The other config's version only decides which branch runs.
            if (CommonUtils.compareVersions(this.unGrpVersion, this.unityNecessaryResVersion) == 1) {
                this.unityNecessaryResVersion = this.unGrpVersion;
            } else {
                // Returning here skips the URL change below, so path and version stay consistent.
                return;
            }
        } else if (CommonUtils.compareVersions(this.unGrpVersion, this.unityNecessaryResVersion) == 1) {
            this.unityNecessaryResVersion = this.unGrpVersion;
        } else {
            return;
        }
        // Reached only when the version above moved to ungrp.
        this.unityNecessaryResPath = this.ungrpUrl;
    }
}
