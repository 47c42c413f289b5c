/*
 * Parses one '#'-separated record into a name, a size, a pre-update flag and a suffix, while
 * keeping the raw text. Fields 2 and 3 are ignored.
 */
package my.alvinex.common.version.model;

import my.alvinex.common.device.Logger;

public class VersionInfo {
    public String raw = ""; // 原始字符串
    public String name = ""; // 文件名
    public long fileSize = 0; //文件大小
    public long preUpdateFlag = 0; // 是否需要预更新
    public String suffix = ""; // 保留后缀名

    public VersionInfo(String raw) {
        parse(raw);
    }

    // 字段以 # 分隔，不足 6 段时只保存原始字符串
    public void parse(String raw) {
        this.raw = raw;
        // String.split drops trailing empty strings. So "a#1#x#y#2#" yields five fields, and only
        // raw is kept.
        String[] sliceArray = raw.split("#");

        if (sliceArray.length <= 5) {
            return;
        }

        name = sliceArray[0];
        // A size that does not parse is logged and leaves fileSize unchanged: 0 on first parse, or
        // the earlier value when parse is called again.
        try {
            fileSize = Long.parseLong(sliceArray[1]);
        } catch (Exception ex) {
            Logger.logError(name + ":fileSize解析异常");
        }

        try {
            preUpdateFlag = Long.parseLong(sliceArray[4]);
        } catch (Exception ex) {
            Logger.logError(name + ":isNeedPreUpdate解析异常");
        }

        // The sixth field is taken as is, and anything after it is ignored.
        suffix = sliceArray[5];
    }
}
