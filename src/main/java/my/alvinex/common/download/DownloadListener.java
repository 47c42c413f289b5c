/*
 * These callbacks do not run on the main thread, so any view change made in them has to be posted
 * there.
 */
package my.alvinex.common.download;

/**
 * Callbacks of UnzipDownloader; they run on the downloader thread.
 */
public interface DownloadListener {
    void onProgress(int current, int total);

    void onComplete();

    /** The server answered with an HTTP code other than 200. */
    void onErrorCode(int errorCode);

    void onError(Exception error);
}
