/*
 * Progress arrives as floats while onStart gives an int size. Any UI work in these callbacks has
 * to be posted to the main thread.
 */
package my.alvinex.common.download;

import java.io.File;

/**
 * Callbacks of HttpDownloader; they run on the downloader thread.
 */
public interface HttpDownloadListener {
    void onProgress(float current, float total);

    void onStart(int size);

    void onFinish(File file);

    /** The server answered with an HTTP code other than 200 or 206. */
    void onFailed(int responseCode);

    void onError(Exception error);
}
