/*
 * Resolves resource ids at run time from their names, and copies bundled assets into the app's
 * files folder.
 */
package my.alvinex.common.config;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;
import my.alvinex.common.device.io.FileUtils;

/**
 * Looks resources up by name, so the shared code works with whichever app package holds them.
 */
public class ResourceUtils {
    /**
     * Each constant's name is passed as the resource type string, so the names must match
     * Android's type names exactly.
     */
    public enum ResourceType { id, layout, string }

    public static int getResourceId(Context context, String name, ResourceType type) {
        // Looks only in the context's own package; getIdentifier returns 0 when no resource has
        // that name and type.
        return context.getResources().getIdentifier(name, type.name(), context.getPackageName());
    }

    /**
     * Copies an asset to relativePath under the files folder; an existing file is kept unless
     * overwrite is set.
     */
    public static void copyAssetFile(Context context, String assetName, String relativePath, boolean overwrite) {
        // The path is built by plain concatenation, so relativePath is appended to the files path
        // exactly as given.
        File target = new File(CommonUtils.getFilesPath(context) + relativePath);
        if (target.exists() && !overwrite) {
            return;
        }
        // Any missing folders along the path are created before the file is opened for writing.
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            FileUtils.copy(in, out);
        } catch (Exception e) {
            // Errors are only logged, so the caller gets no sign that the copy failed.
            Logger.error("复制资源失败:" + assetName, e);
        }
    }
}
