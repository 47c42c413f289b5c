/*
 * Packs a file or folder tree into one ZIP archive on its own thread and reports byte progress to
 * a ZipListener. pack first walks the tree with countBytes to total the sizes to be written, then
 * writes entries recursively through addEntry, so progress is written bytes out of that total.
 * Both walks apply the same excludeSo filter, so the two counts agree. onSuccess fires after the
 * archive is closed; on an exception the partial archive is deleted and error fires, and the
 * listener is called without null checks.
 */
package my.alvinex.common.download;

import my.alvinex.common.constant.DownloadState;
import my.alvinex.common.device.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipPacker extends Thread {

    int state = DownloadState.INITIAL;

    /**
     * When true, every file whose name contains ".so" anywhere, such as "libfoo.so" or "a.so.txt",
     * is left out of both the count and the archive.
     */
    public boolean excludeSo = false;

    private long totalBytes = 0;//总字节数
    private long writtenBytes = 0;//已写入字节

    File source;
    File target;
    ZipListener listener;


    public ZipPacker(File source, String targetPath, ZipListener listener) {

        this.source = source;
        this.target = new File(targetPath);
        this.listener = listener;

    }

    private void pack() {


        // Missing parent folders of targetPath are created before the stream opens it.
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(target);
            ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(out));
            try {
                this.totalBytes = 0;
                // Totalled before writing so every onProgress call already has the final
                // denominator.
                countBytes(source);
                this.writtenBytes = 0;

                // An empty path leaves the source's own name out: a folder's children sit at the
                // archive root, so source/a/b.txt becomes "a/b.txt", and a single source file gets
                // an entry with an empty name.
                addEntry(zip, source, "");
            } finally {
                // Closing writes the archive's central directory, so onSuccess only follows a
                // finished file.
                zip.close();
            }
            listener.onSuccess();

        } catch (Exception e) {
            // Also a folder that cannot be listed (listFiles gives null). The partial archive goes.
            Logger.error("构建APK异常:" + e.getMessage());
            target.delete();
            listener.error();
        }
    }


    /**
     * 统计总字节数
     */
    private void countBytes(File source) {

        if (source.isDirectory()) {
            File[] files = source.listFiles();
            for (int i = 0; i < files.length; i++) {
                countBytes(files[i]);
            }
        } else {

            if (excludeSo && source.getName().contains(".so")) {
                //忽略文件
            } else {
                totalBytes += source.length();
            }

        }

    }


    /**
     * 添加ZipEntry
     */
    public void addEntry(ZipOutputStream zip, File source, String path) throws IOException {
        File[] files;//文件列表
        byte[] data;//临时字节
        int read;//已读字节
        ZipEntry entry;//Entry

        if (source.isDirectory()) {

            files = source.listFiles();//列出文件夹下所有文件

            // The root folder gets no entry of its own; each subfolder, even an empty one, gets a
            // "name/" entry so it is kept in the archive.
            if (path.length() != 0) {
                zip.putNextEntry(new ZipEntry(path + "/"));
            }

            String prePath;
            if (path.length() == 0) {
                prePath = "";
            } else {
                prePath = path + "/";
            }

            for (int i = 0; i < files.length; i++) {
                addEntry(zip, files[i], prePath + files[i].getName());
            }

        } else {
            data = new byte[1024];

            if (excludeSo && source.getName().contains(".so")) {
                //忽略文件
            } else {
                FileInputStream in = new FileInputStream(source);

                entry = new ZipEntry(path);
                zip.putNextEntry(entry);

                try {
                    // Stops on 0 or -1; a 3000-byte file is written as 1024, 1024 and 952 bytes,
                    // each followed by onProgress.
                    while ((read = in.read(data)) > 0) {
                        zip.write(data, 0, read);
                        writtenBytes += read;
                        listener.onProgress(writtenBytes, totalBytes);
                    }
                } finally {
                    in.close();
                }
            }

        }
    }


    @Override
    public void run() {
        pack();
    }
}
