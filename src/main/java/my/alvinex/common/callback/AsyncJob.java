/*
 * Runs one copy per job. copy stores the source and starts a new thread with a TaskRunnable;
 * execute does the copy and leaves the outcome in success and result. The handler is built on the
 * main looper, so whatever it handles runs on the main thread. Each getInstance call makes a new
 * job, so jobs share no state. clean and deleteFile remove folders depth first, and getSize turns
 * bytes into whole KB.
 */
package my.alvinex.common.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import my.alvinex.common.device.io.FileUtils;

/**
 * Copies a file or folder on a worker thread and reports the result to its CopyListener on the
 * main thread. The static helpers delete files and convert sizes.
 */
public class AsyncJob {
    public interface CopyListener {
        void onFailure(String errorString);

        void onSuccess();
    }

    CopyListener listener;
    /**
     * Bound to the main looper in the constructor, so the messages it handles run on the UI thread
     * whichever thread sends them.
     */
    Handler handler;
    String source;
    /**
     * Outcome of the last execute. result is set only when success is false; on success it keeps
     * its old value.
     */
    boolean success;
    Object result;

    AsyncJob() {
        handler = new ResultHandler(this, Looper.getMainLooper());
    }

    /**
     * The context is not used; every call returns a fresh job with its own handler and no
     * listener.
     */
    public static AsyncJob getInstance(Context context) {
        return new AsyncJob();
    }

    public void setCopyListener(CopyListener listener) {
        this.listener = listener;
    }

    /** Copies source to target on a new thread. */
    public void copy(String source, String target) {
        this.source = source;
        new Thread(new TaskRunnable(this, target, "复制失败:")).start();
    }

    /** Copies source to target; on failure result holds errorPrefix and the cause. */
    void execute(String source, String target, String errorPrefix) {
        try {
            // copyTree creates target folders as needed and truncates existing files. The first
            // IOException stops the copy and leaves whatever was copied so far in place.
            copyTree(new File(source), new File(target));
            success = true;
        } catch (IOException e) {
            success = false;
            result = errorPrefix + e.getMessage();
        }
    }

    /**
     * Recurses into folders and mirrors each child by name under target. A plain file is streamed
     * across, and try-with-resources closes both streams even when the copy fails.
     */
    private static void copyTree(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            for (File child : source.listFiles()) {
                copyTree(child, new File(target, child.getName()));
            }
            return;
        }
        // Creating the parent first lets a single file be copied into a folder that does not exist
        // yet.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            FileUtils.copy(in, out);
        }
    }

    /** Deletes what is inside file, and file itself when removeSelf is set. */
    public static void clean(File file, boolean removeSelf) {
        // listFiles gives null for a plain file or an unreadable folder, so the loop is skipped
        // and only the removeSelf step applies. Children are always removed along with themselves,
        // depth first, so each folder is empty before its own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clean(child, true);
            }
        }
        if (removeSelf) {
            file.delete();
        }
    }

    /** Deletes file (a folder with its contents), or only its contents when keepSelf is set. */
    public static void deleteFile(File file, boolean keepSelf) {
        // Inverts the flag for clean: keepSelf true only empties the folder, while false removes
        // the folder as well.
        clean(file, !keepSelf);
    }

    /** A byte count in whole KB, rounded up; an unknown (negative) length counts as 0. */
    public static int getSize(int bytes) {
        // Adding 1023 before the division rounds up: 1 byte gives 1, 1024 gives 1, 1025 gives 2,
        // and 0 gives 0.
        return bytes <= 0 ? 0 : (bytes + 1023) / 1024;
    }
}
