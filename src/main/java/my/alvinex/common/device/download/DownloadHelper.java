/*
 * Only forwards to TaskTracker.stopAll, which interrupts the live tracked threads and empties the
 * list.
 */
package my.alvinex.common.device.download;

/**
 * Clears the download state before a failed step is retried.
 */
public class DownloadHelper {
    public static void reset() {
        TaskTracker.stopAll();
    }
}
