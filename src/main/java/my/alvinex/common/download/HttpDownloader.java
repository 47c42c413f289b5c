/*
 * Downloads one URL to a local file on its own thread, sending downloadedBytes as a Range start,
 * and reports progress and the outcome to an HttpDownloadListener. run checks external storage,
 * deletes any old copy, copies the response body in 2048-byte chunks and records a DownloadStatus
 * code in result. After the streams and connection are closed, that code picks onFinish, onFailed
 * or onError. The copy loop also ends early while cancelled is true, and result is then left as it
 * was.
 */
package my.alvinex.common.download;

import android.os.Environment;

import my.alvinex.common.constant.DownloadStatus;
import my.alvinex.common.device.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 通过HTTP协议下载文件
 */
public class HttpDownloader extends Thread {

    /**
     * Set by run to a DownloadStatus code and read after cleanup to choose the listener callback.
     */
    public int result; //下载结果
    /**
     * Sent as the Range start and grown by each chunk read; it also offsets total, so with 500
     * held and a 1000-byte body, progress runs up to 1500 of 1500.
     */
    public int downloadedBytes;//已经下载的字节数
    private boolean cancelled = false;
    HttpURLConnection connection;
    InputStream input;
    OutputStream output;

    public int responseCode = 0;
    public Exception error = null;
    public URL url;
    public File file;//下载的文件
    public HttpDownloadListener listener;

    /**
     * A malformed URL is only logged and url stays null, so the connection step in run throws and
     * ends in onError.
     */
    public HttpDownloader(String url, String localFile, HttpDownloadListener listener) {

        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            Logger.logException("url格式错误" + url, e);
        }
        this.file = new File(localFile);
        this.listener = listener;
    }


    @Override
    public void run() {

        try {
            // Nothing is downloaded without mounted external storage; that path ends in onError.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                // Any earlier copy is removed, and the stream below opens with append false, so
                // the file holds only this response's body.
                if (file.exists())
                    file.delete();

                File folder = new File(file.getParent());

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(120000);  //连接超时两分钟
                connection.setUseCaches(true);  //使用缓存
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.addRequestProperty("If-Range", "( entity-tag | HTTP-date )");//请求资源验证方式
                // On a first run the offset is 0, which asks for the whole body.
                connection.addRequestProperty("range", "bytes=" + downloadedBytes + "-");//断点续传
                connection.connect();

                responseCode = connection.getResponseCode();

                // 206 answers the range and 200 sends the whole resource; both are copied the same
                // way.
                if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
                    // getContentLength gives -1 when the length is unknown, so total is then
                    // downloadedBytes - 1.
                    long total = (long) connection.getContentLength() + downloadedBytes;
                    input = connection.getInputStream();//下载输入流
                    output = new BufferedOutputStream(new FileOutputStream(file, false));

                    byte[] buffer = new byte[2048];
                    int size = 0;
                    // size ends as -1 only at end of stream; a cancelled loop leaves the last
                    // chunk's count, which the success check below relies on.
                    while (!cancelled && (size = input.read(buffer)) != -1) {
                        output.write(buffer, 0, size);
                        downloadedBytes += size;
                        if (listener != null) {
                            listener.onProgress(downloadedBytes, total);
                        }
                    }

                    // Closed here so the buffered data reaches the file before success is
                    // recorded; the finally block closes them again for paths that skip this.
                    output.close();
                    input.close();

                    // 被取消时不改变下载结果
                    if (size == -1)
                        result = DownloadStatus.SUCCESS;

                } else {
                    result = DownloadStatus.HTTP_ERROR;
                }

            } else {
                Logger.warn("没有SD卡读取权限");
                result = DownloadStatus.EXCEPTION;
                error = new IOException("没有SD卡读取权限");
            }


        } catch (Exception e) {
            // Catches failures from every step, including a null url, and keeps the exception for
            // onError.
            result = DownloadStatus.EXCEPTION;
            error = e;
            Logger.error(url + " HttpDownload下载失败:" + e.getMessage());

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.logException("关闭HTTP输入流异常" + url, e);
                }
            }


            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Logger.logException("关闭HTTP输出流异常" + url, e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }

        }

        // Callbacks run on this download thread, after every stream and the connection are
        // released.
        if (listener != null) {

            //成功
            if (result == DownloadStatus.SUCCESS) {
                listener.onFinish(file);
            }
            //失败（Http请求失败）
            if (result == DownloadStatus.HTTP_ERROR) {
                listener.onFailed(responseCode);
            }
            //失败（异常）
            if (result == DownloadStatus.EXCEPTION && error != null) {
                listener.onError(error);
            }

        }


    }


}
