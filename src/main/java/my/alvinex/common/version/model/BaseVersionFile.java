/*
 * Base for a version record kept in one file. The constructor fixes the file from the folder and
 * name, then immediately calls the subclass's load, before subclass field initializers or
 * constructor bodies run.
 */
package my.alvinex.common.version.model;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

import my.alvinex.common.device.Logger;

/**
 * 版本基础类
 */
public abstract class BaseVersionFile {
    private String fileName = "versionFile";
    private String versionFolder = "version_folder";

    protected Context context;
    protected File file;

    public BaseVersionFile(Context context, String fileName, String versionFolder) {
        this.context = context;
        this.fileName = fileName;
        this.file = new File(versionFolder, this.fileName);

        load();
    }

    /**
     * When getPackageInfo throws NameNotFoundException, the error is logged and an empty string is
     * returned.
     */
    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException("应用内置版本号获取失败", e);
        }

        return "";
    }

    public abstract void load();

}
