/*
 * The stream given to onLoaded is closed right after onLoaded returns, so it must be read inside
 * the callback.
 */
package my.alvinex.common.device.download;

import java.io.InputStream;

/**
 * Callbacks of StreamLoader; they run on the loader thread.
 */
public interface StreamCallback {
    /** The server answered with this HTTP code instead of 200. */
    void onHttpError(int code);

    void onLoaded(InputStream stream);

    void onError(Exception e);
}
