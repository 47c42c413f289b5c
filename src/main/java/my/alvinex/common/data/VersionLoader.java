/*
 * Reads a text list line by line and builds a VersionInfo from each trimmed line. It adds up the
 * fileSize of entries with preUpdateFlag 1 and stores the total, in MB, in progress.
 */
package my.alvinex.common.data;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import my.alvinex.common.device.Logger;
import my.alvinex.common.version.model.VersionInfo;

/**
 * Reads the server's resource list and sums, in MB, the entries flagged to be updated before the
 * game starts.
 */
public class VersionLoader {
    public float progress = 0;

    public void loadChanges(InputStream stream) {
        long bytes = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            String line;
            // Reading stops at the end of the stream or at the first exception. The stream is not
            // closed here.
            while ((line = reader.readLine()) != null) {
                VersionInfo info = new VersionInfo(line.trim());
                if (info.preUpdateFlag == 1) {
                    bytes += info.fileSize;
                }
            }
        } catch (Exception e) {
            Logger.logException("资源列表解析失败", e);
        }
        // This runs even after an exception, so a broken list gives the sum up to the failing
        // line; 3145728 bytes gives 3.0.
        progress = bytes / 1024f / 1024f;
    }
}
