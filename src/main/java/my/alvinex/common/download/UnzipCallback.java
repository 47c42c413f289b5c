/*
 * onFailure covers only the case with no stream; exceptions raised while unzipping go to onError.
 */
package my.alvinex.common.download;

/**
 * Callbacks of UnzipThread; they run on the unzip thread.
 */
public interface UnzipCallback {
    void onProgress(int current, int total);

    void onSuccess();

    void onError(Exception error);

    /** There was no stream to unzip. */
    void onFailure();
}
