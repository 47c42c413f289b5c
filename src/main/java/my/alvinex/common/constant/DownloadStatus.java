/*
 * Plain int codes with no 0 value, so an int field that was never set matches none of them.
 */
package my.alvinex.common.constant;

/**
 * Results of an HttpDownloader run.
 */
public class DownloadStatus {
    public static final int SUCCESS = 1;
    public static final int HTTP_ERROR = 2;
    public static final int EXCEPTION = 3;
}
