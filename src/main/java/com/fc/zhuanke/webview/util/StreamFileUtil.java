/*
 * Writes an InputStream to a file through a buffer, first creating the file and its parent
 * directories with FileUtils.createOrExistsFile. The file can be truncated or appended to, and a
 * listener can receive progress as a fraction. writeStreamToPath is the truncating shortcut
 * without progress that FileUtils uses to copy files. Both streams are closed in the finally
 * block.
 */
package com.fc.zhuanke.webview.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流和文件相关工具类
 */
public final class StreamFileUtil {
    /**
     * The same 512 KiB value sets both the BufferedOutputStream size and the read chunk size.
     */
    private static int bufferSize = 512 * 1024;

    /**
     * 写入流到文件
     * @param file      文件
     * @param is        输入流
     * @param append    是否追加在文件末
     * @param listener  进度监听器
     * @return {@code true}: 写入成功<br>{@code false}: 写入失败
     */
    public static boolean writeStream(final File file,
                                      final InputStream is,
                                      final boolean append,
                                      final StreamFileUtil.ProgressListener listener) {
        if (is == null || !FileUtils.createOrExistsFile(file)) return false;
        OutputStream os = null;
        try {
            // With append false, an existing file is truncated.
            os = new BufferedOutputStream(new FileOutputStream(file, append), bufferSize);
            if (listener == null) {
                byte[] data = new byte[bufferSize];
                int len;
                while ((len = is.read(data)) != -1) {
                    os.write(data, 0, len);
                }
            } else {
                // Progress is bytes written divided by available() taken at the start; e.g. 1 MiB
                // available with 512 KiB written reports 0.5.
                double totalSize = is.available();
                double curSize = 0;
                listener.onProgress(curSize);
                byte[] data = new byte[bufferSize];
                int len;
                while ((len = is.read(data)) != -1) {
                    os.write(data, 0, len);
                    curSize += len;
                    listener.onProgress(curSize / totalSize);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close failures are printed and do not change the value already being returned.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static boolean writeStreamToPath(String filePath, InputStream is) {
        return writeStream(FileUtils.getFileByPath(filePath), is, false, null);
    }

    /**
     * 监听进度的接口
     */
    public interface ProgressListener {

        /**
         * The value passed is bytes written so far divided by the starting available() count, and
         * it starts at 0.
         */
        void onProgress(double progress);
    }
}
