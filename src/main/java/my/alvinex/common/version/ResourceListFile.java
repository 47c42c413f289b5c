package my.alvinex.common.version;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.version.model.BaseVersionFile;
import my.alvinex.common.version.model.VersionInfo;

/**
 * The local resource list, files/ResourceList.txt: one VersionInfo line per resource file.
 */
public class ResourceListFile extends BaseVersionFile {
    public List<VersionInfo> entries;

    public ResourceListFile(Context context) {
        super(context, "ResourceList.txt", CommonUtils.getFilesPath(context));
    }

    @Override
    public void load() {
        entries = new ArrayList<>();
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                entries.add(new VersionInfo(line));
            }
        } catch (Exception e) {
            Logger.logException("资源列表读取失败", e);
        }
    }
}
