/*
 * UTF-8 text and JSON file helpers built on one buffered copy loop. readJson and writeString log
 * their errors instead of throwing them, while readString and copy throw.
 */
package my.alvinex.common.device.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import my.alvinex.common.device.Logger;

public class FileUtils {
    /** The file's JSON object; an unreadable or broken file gives an empty object. */
    public static JSONObject readJson(File file) {
        // A missing file, a read error and text that is not a JSON object all give the same empty
        // object, so callers cannot tell these cases apart.
        try {
            return new JSONObject(readString(file));
        } catch (Exception e) {
            Logger.logException("读取文件失败:" + file, e);
            return new JSONObject();
        }
    }

    /** The file's text, read as UTF-8. */
    public static String readString(File file) throws IOException {
        // The whole file is buffered in memory before decoding, so a multi-byte character is never
        // split across two reads.
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Writes everything left in in to out; neither is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies 8 KB at a time and writes only the number of bytes read, so a short last read is
        // not padded.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void writeString(String text, File file) {
        // Parent folders are created first, and an existing file is replaced from its start.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Failures are only logged, and the method returns normally.
            Logger.logException("写入文件失败:" + file, e);
        }
    }
}
