/*
 * Fetches a ZIP archive over HTTP on its own thread and extracts it straight from the response
 * stream into targetDir, without saving the archive. run accepts only a 200 response, stores its
 * content length as totalSize and hands the body to unzip. unzip writes each file entry, rejects
 * paths that resolve outside targetDir, and turns bytes written back into estimated compressed
 * bytes so progress is comparable with the download size. Entries named in skipNames are not
 * written but still add to progress.
 */
package my.alvinex.common.download;

import my.alvinex.common.device.Logger;
import my.alvinex.common.callback.AsyncJob;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 从HTTP下载ZIP文件并解压
 */
public class UnzipDownloader extends Thread {

    public int code = 0;
    public Exception error = null;
    /**
     * Compared with exact entry names as stored in the archive, such as "lib/a.so"; a skipped
     * entry adds its compressed size to progress.
     */
    public List<String> skipNames = new ArrayList<String>();

    public URL url;
    public DownloadListener listener;
    public File targetDir;
    ZipInputStream zipStream;

    /**
     * totalSize is the response's content length, -1 when unknown, which turns off the clamp in
     * addProgress; doneSize counts estimated compressed bytes consumed.
     */
    int totalSize = 0, doneSize = 0;

    /**
     * A malformed URL is only logged; url stays null and run's openConnection throws, reported
     * through onError.
     */
    public UnzipDownloader(String url, File targetDir, DownloadListener listener) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException ex) {
            Logger.logException("url格式异常" + url, ex);
        }
        this.listener = listener;
        this.targetDir = targetDir;
    }

    public UnzipDownloader(String url, String targetDir, DownloadListener listener) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException ex) {
            Logger.logException("url格式异常" + url, ex);
        }
        this.listener = listener;
        this.targetDir = new File(targetDir);
    }

    /**
     * 用最新的写入进度+参数doneBytes更新当前总进度
     */
    private void addProgress(long doneBytes) {
        doneSize += doneBytes;
        // Clamped so estimates from the compression ratio never report more than a known total.
        if (totalSize > 0 && doneSize >= totalSize) doneSize = totalSize;

        if (listener != null) {
            listener.onProgress(doneSize, totalSize);
        }
    }

    /**
     * 确认解压文件位于目标目录之内
     */
    private void checkInsideTarget(File file, String path) throws IOException {
        // Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a
        // sibling such as "/data/out2" from matching a base of "/data/out".
        String base = new File(this.targetDir + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        // For example, entry "../x.txt" resolves one level above targetDir and is rejected, which
        // aborts the whole extraction through run's onError.
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("压缩包条目路径不在目标目录内: " + path);
        }
    }

    private void unzip(InputStream stream) throws IOException {

        if (stream == null) {
            Logger.warn("unzipStart输入流为空");
            return;
        }
        zipStream = new ZipInputStream(stream);

        ZipEntry entry = null;

        while ((entry = zipStream.getNextEntry()) != null) {

            String path = entry.getName();//文件名
            long zipSize = entry.getCompressedSize();//压缩包大小（字节）
            // An entry of 4000 bytes stored in 1000 compressed bytes gives a rate of 4.0, so each
            // 1024-byte read adds 256 to progress.
            double zipRate = (double) entry.getSize() / zipSize;//压缩比


            if (skipNames.contains(path)) {
                addProgress(zipSize);
            } else {
                // Directory entries create nothing; folders appear through mkdirs when a file
                // inside them is written.
                if (!entry.isDirectory()) {
                    File file = new File(this.targetDir + File.separator + path);
                    // Checked before any folder is made or file deleted, so an escaping entry
                    // changes nothing on disk.
                    checkInsideTarget(file, path);
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    if (file.exists()) {
                        AsyncJob.deleteFile(file, false);
                    }
                    // A failure here is only logged; the FileOutputStream below then creates the
                    // file itself or throws.
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        Logger.logException(targetDir + File.separator + path + "    ", e);
                    }
                    byte[] buffer = new byte[2048];
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));

                    int numRead;
                    try {
                        // Reads at most 1024 bytes per call into the 2048-byte buffer; -1 marks
                        // the end of the current entry, not of the archive.
                        while ((numRead = zipStream.read(buffer, 0, 1024)) != -1) {
                            os.write(buffer, 0, numRead);
                            addProgress((int) (numRead / zipRate));
                        }
                    } finally {
                        os.close();
                    }
                }
            }


        }
    }


    public void run() {

        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setUseCaches(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();

            code = connection.getResponseCode();

            // Only 200 is accepted; any other code goes to onErrorCode.
            if (code == HttpURLConnection.HTTP_OK) {
                // -1 when the server sends no length; progress is then reported against -1.
                totalSize = connection.getContentLength();//获取资源大小
                inputStream = connection.getInputStream();
                unzip(inputStream);
                // Closed and disconnected before onComplete; the finally block repeats both.
                inputStream.close();

                connection.disconnect();

                // onComplete and all other callbacks run on this thread.
                if (listener != null) {
                    listener.onComplete();
                }

            } else {

                if (listener != null) {
                    listener.onErrorCode(code);
                }
                Logger.warn("请求失败,Code为:" + code);
            }

        } catch (Exception e) {
            // Also covers entries rejected by checkInsideTarget; files already extracted stay on
            // disk.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
            Logger.error(url + " 下载文件异常  ioe:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.logException("关闭输入流异常" + url.getPath(), e);
                }
            }
            if (connection != null) {

                connection.disconnect();
            }
        }


    }
}
