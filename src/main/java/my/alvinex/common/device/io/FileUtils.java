package my.alvinex.common.device.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import my.alvinex.common.device.Logger;

public class FileUtils {
    /** The file's JSON object; an unreadable or broken file gives an empty object. */
    public static JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.logException("读取文件失败:" + file, e);
            return new JSONObject();
        }
    }

    public static void writeString(String text, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.logException("写入文件失败:" + file, e);
        }
    }
}
