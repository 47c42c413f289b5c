package my.alvinex.common.update.callback;

import android.os.Message;

/**
 * The startup update events that UpdateHandler routes by message code.
 */
public interface UpdateCallback {
    void onStateChanged();

    void onProgress(int what, int arg1, Object obj);

    void onError(Message msg);

    void onMessage(Object obj);

    void onVersionLoaded();

    void onIdle();

    void onSourceApkUnzipped();

    void onAndroidUpdateOpen();

    void onAndroidAssetReady();

    void onSoLoaded();

    void onLogoDone();

    void onDexLoaded();

    void onDownloadSizeLoaded();

    void onNecessaryResFailed();

    void onNecessaryResLoaded();

    void onPending();

    void onSourceApkUnzipFailed();

    void onAndroidAssetFailed();
}
