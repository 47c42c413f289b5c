/*
 * Plain int codes; INITIAL is 0, so a freshly created int field already reads as INITIAL.
 */
package my.alvinex.common.constant;

/**
 * Result states of the unzip and zip threads.
 */
public class DownloadState {
    public static final int INITIAL = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
}
