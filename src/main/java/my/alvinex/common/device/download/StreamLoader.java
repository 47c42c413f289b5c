/*
 * A one-shot thread. run makes a GET request to url, reports the outcome to the callback on this
 * thread, and always disconnects at the end.
 */
package my.alvinex.common.device.download;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import my.alvinex.common.device.Logger;

/**
 * Opens url on its own thread and hands the response body to the callback while it is open.
 */
public class StreamLoader extends Thread {
    final String url;
    final StreamCallback callback;

    public StreamLoader(String url, StreamCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both waits are capped at 60000 ms; a timeout throws and is reported through onError.
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            int code = connection.getResponseCode();
            // Any code other than 200 counts as an error here, 206 included.
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.warn(url + " 请求失败,Code为:" + code);
                callback.onHttpError(code);
                // Returning inside the try still runs the finally block, so the connection is
                // disconnected.
                return;
            }
            try (InputStream stream = connection.getInputStream()) {
                // The stream is closed when onLoaded returns. An exception thrown by onLoaded also
                // lands in the catch below and reaches onError.
                callback.onLoaded(stream);
            }
        } catch (Exception e) {
            Logger.error(url + " 读取失败:" + e.getMessage());
            callback.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
