/*
 * Reads the external storage root path and the free space on it. The context argument is not used
 * by either method.
 */
package my.alvinex.common.device.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * The shared storage the game data lives on.
 */
public class StorageUtils {
    public static String getStorageRoot(Context context) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Free space on the storage root, in MB. */
    public static float getAvailableSpace(Context context) {
        StatFs stat = new StatFs(getStorageRoot(context));
        // The byte count is divided by 1024 twice: 2147483648 bytes give 2048.0.
        return stat.getAvailableBytes() / 1024f / 1024f;
    }
}
