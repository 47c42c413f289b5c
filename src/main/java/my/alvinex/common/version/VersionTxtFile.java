package my.alvinex.common.version;

import android.content.Context;

import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.device.io.FileUtils;
import my.alvinex.common.version.model.BaseVersionFile;

/**
 * The game resources' version, kept in files/version.txt; without the file the resources are the
 * ones the app was built with.
 */
public class VersionTxtFile extends BaseVersionFile {
    public String localVersion;

    public VersionTxtFile(Context context) {
        super(context, "version.txt", CommonUtils.getFilesPath(context));
    }

    @Override
    public void load() {
        localVersion = getAppVersion();
        if (file.exists()) {
            try {
                localVersion = FileUtils.readString(file).trim();
            } catch (Exception e) {
                Logger.logException("资源版本读取失败", e);
            }
        }
    }
}
