/*
 * Wraps android.util.Log with a fixed tag and adds a fire-and-forget HTTP upload. log and info
 * both write at info level, and logError and logException mirror error. enabled is a shared static
 * that any caller can change at run time.
 */
package my.alvinex.common.device;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Log output under one tag. enabled gates debug/info output and uploads; warnings and errors are
 * always written.
 */
public class Logger {
    /**
     * When false, debug, log and info print nothing and upload sends nothing.
     */
    public static boolean enabled = true;
    static final String TAG = "Unity";

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void log(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void info(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void info(String msg, Throwable e) {
        if (enabled) Log.i(TAG, msg, e);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logException(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    /**
     * Posts the report to url on its own thread; a failure is only logged.
     */
    public static void upload(final String url, final byte[] data) {
        // Checked before the thread starts, so a disabled logger creates no thread at all.
        if (!enabled) return;
        new Thread() {
            @Override
            public void run() {
                try {
                    // data is sent as the POST body. getResponseCode makes the request complete
                    // and waits for the answer, which is then ignored.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(data);
                    }
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    // Failures go to warn only; they are not retried or passed back to the caller.
                    warn("上报失败:" + e.getMessage());
                }
            }
        }.start();
    }
}
