/*
 * Plain static fields shared without locking; nothing here keeps totalSize equal to the sum of the
 * others.
 */
package my.alvinex.common.progress;

/**
 * Download sizes in KB found by AppBootstrap.calcTotalSize; totalSize is their sum.
 */
public class DownloadSizes {
    public static int dexSize;
    public static int soSize;
    public static int hotResSize;
    public static int specialResSize;
    public static int totalSize;
}
