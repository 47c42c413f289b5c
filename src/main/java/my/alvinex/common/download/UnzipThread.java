/*
 * Extracts a zip stream into targetDir on its own thread, because run only calls extract.
 * Directory entries are skipped, as are entries whose canonical path falls outside targetDir and
 * entries whose file name is excluded. Progress is counted in compressed bytes against totalSize.
 * That total starts as inputStream.available() and shrinks by each skipped entry's compressed
 * size, and bytes written are scaled back to compressed bytes. After the loop, the finally block
 * closes every stream. A null stream gives only onFailure; otherwise the callback gets exactly one
 * of onSuccess or onError.
 */
package my.alvinex.common.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import my.alvinex.common.constant.DownloadState;
import my.alvinex.common.device.Logger;
import my.alvinex.common.callback.AsyncJob;

public class UnzipThread extends Thread {
    private String zipRootPrefix;
    /**
     * Progress denominator in compressed bytes. It is taken from available(), which only reports
     * what can be read without blocking, and is set to 1 when that call fails.
     */
    public int totalSize;
    private int readSize;
    boolean overwrite = true;
    private List<String> excludedNames = null;
    int state = DownloadState.SUCCESS;
    InputStream inputStream;
    String targetDir;
    UnzipCallback callback;

    public UnzipThread(InputStream inputStream, String targetDir, UnzipCallback callback) {
        this.inputStream = inputStream;
        this.targetDir = targetDir;
        this.callback = callback;
    }

    /**
     * Adds to the running count and clamps it to totalSize so reported progress never passes 100%.
     * For example, with totalSize 1000 and readSize 950, writing 80 gives 1030, which is clamped
     * to 1000.
     */
    private void updateProgress(long writtenBytes) {
        readSize += writtenBytes;
        if (readSize >= totalSize) {
            readSize = totalSize;
        }
        callback.onProgress(readSize, totalSize);
    }

    public void extract() {
        // A null stream ends here with onFailure, and neither onSuccess nor onError is called.
        if (inputStream == null) {
            Logger.warn("unzip输入流为空");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        ZipInputStream zis = new ZipInputStream(inputStream);
        // 获取大小
        try {
            // Read before any entry is consumed, so the figure covers the whole stream as far as
            // available() reports it.
            totalSize = inputStream.available();
        } catch (IOException e) {
            totalSize = 1;
            Logger.error("获取输入流大小失败", e);
        }
        ZipEntry entry = null;
        int size;
        String entryName;
        IOException ioe = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            while ((entry = zis.getNextEntry()) != null) {
                entryName = entry.getName();

                if (entry.isDirectory()) {
                    continue;
                }

                // Strips the prefix so files land directly under targetDir. For example, the
                // prefix "res/" turns the entry "res/a.png" into "a.png".
                if (zipRootPrefix != null && entryName.substring(0, zipRootPrefix.length()).equals(zipRootPrefix)) {
                    entryName = entryName.substring(zipRootPrefix.length());
                }

                // The compressed size is the unit of progress for this entry and is what gets
                // subtracted from totalSize if the entry is skipped.
                size = (int) entry.getCompressedSize();
                File file = new File(targetDir + File.separator + entryName);
                // 条目路径越出目标目录时跳过
                if (!file.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                    // These bytes will never be reported, so removing them from the total keeps
                    // the end of the bar reachable.
                    totalSize -= size;
                    continue;
                }
                if (!shouldExtract(file)) {
                    // An excluded entry is dropped from the total for the same reason as an
                    // escaping one.
                    totalSize -= size;
                    continue;
                }
                // Ratio of uncompressed to compressed size. For example, an entry of 500
                // compressed bytes and 2000 real bytes gives 4.0, so each 1024 bytes written
                // counts as 256 compressed bytes.
                double ratio = entry.getSize() * 1.0 / size;

                File parentDir = file.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                if (file.exists()) {
                    if (!overwrite) {
                        // 不覆盖文件，仍然汇报进度
                        updateProgress(size);
                        continue;
                    }

                    // An existing file is deleted and then recreated, so the new content fully
                    // replaces the old.
                    AsyncJob.deleteFile(file, false);
                }
                file.createNewFile();

                byte[] buffer = new byte[2048];
                int count = 0;

                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                // Reads up to 1024 bytes at a time. -1 means the end of the current entry, not of
                // the whole stream.
                while ((count = zis.read(buffer, 0, 1024)) != -1) {
                    bos.write(buffer, 0, count);
                    updateProgress((int) (count / ratio));
                }
                // Each entry's streams are closed before the next entry opens new ones. The
                // finally block also closes the last pair if the loop is left by an exception.
                bos.close();
                fos.close();
            }
            // 解压结束，设置进度100%
            callback.onProgress(1, 1);
            state = DownloadState.SUCCESS;
        } catch (IOException e) {
            ioe = e;
            state = DownloadState.FAILED;
            Logger.info("解压进程异常:" + e.getMessage());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Logger.warn("关闭输出流缓冲区buffer异常：" + e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.warn("关闭输出流异常：" + e);
                }
            }

            try {
                // Closing the ZipInputStream also closes the stream it wraps.
                zis.close();
            } catch (IOException e) {
                Logger.warn("关闭压缩输入流异常：" + e);
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Logger.warn("关闭输入流异常：" + e);
            }
        }
        // The result is reported only after every stream has been closed. state decides which
        // single callback runs.
        if (callback != null) {
            if (state == DownloadState.SUCCESS) {
                callback.onSuccess();
            }
            if (state == DownloadState.FAILED) {
                callback.onError(ioe);
            }
        }
    }

    /**
     * 设置排除文件名
     */
    public void setExcludedNames(List<String> names) {
        this.excludedNames = names;
    }

    /**
     * Compares only the file name, not its path. Excluding "a.txt" therefore skips that name in
     * every folder of the archive.
     */
    public boolean shouldExtract(File file) {
        if (excludedNames == null) {
            return true;
        }

        for (int i = 0; i < excludedNames.size(); i++) {
            if (file.getName().equals(excludedNames.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void run() {
        extract();
    }
}
