package my.alvinex.common.download;

/**
 * Callbacks ZipPacker uses for byte progress, success and failure.
 */
public interface ZipListener {

    //进度
    void onProgress(long completed, long total);

    //成功
    void onSuccess();

    //失败
    void error();
}
