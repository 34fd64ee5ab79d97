package com.fc.zhuanke.webview.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 文件相关工具类
 */
public final class FileUtils {
    private static final String lineSeparator = System.getProperty("line.separator");
    /**
     * 拷贝文件或文件夹
     * <p>srcFile为文件则destFile为目标文件</p>
     * <p>srcFile为文件夹则destFile为目标文件夹</p>
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @param listener 是否覆盖监听器
     * @return {@code true}: 拷贝成功<br>{@code false}: 拷贝失败
     */
    public static boolean copy(final File srcFile,
                               final File destFile,
                               final FileUtils.ReplaceListener listener) {
        if (srcFile == null) return false;
        // A null source returns false. A directory is copied recursively, a file singly. With no
        // listener, existing targets are overwritten.
        if (srcFile.isDirectory()) return copyDir(srcFile, destFile, listener);
        return copySingleFile(srcFile, destFile, listener);
    }
    public static boolean copyPath(final String srcPath,
                               final String destPath) {
        return copy(getFileByPath(srcPath), getFileByPath(destPath), null);
    }

    /**
     * 拷贝目录
     * @param srcDir   源目录
     * @param destDir  目标目录
     * @param listener 是否覆盖监听器
     * @return {@code true}: 拷贝成功<br>{@code false}: 拷贝失败
     */
    private static boolean copyDir(final File srcDir,
                                   final File destDir,
                                   final FileUtils.ReplaceListener listener) {
        return copyOrMoveDir(srcDir, destDir, listener, false);
    }

    /**
     * 拷贝文件
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @param listener 是否覆盖监听器
     * @return {@code true}: 拷贝成功<br>{@code false}: 拷贝失败
     */
    private static boolean copySingleFile(final File srcFile,
                                          final File destFile,
                                          final FileUtils.ReplaceListener listener) {
        return copyOrMoveFile(srcFile, destFile, listener, false);
    }
    /**
     * 移动或拷贝目录
     * @param srcDir   源目录
     * @param destDir  目标目录
     * @param listener 是否覆盖监听器
     * @param isMove   是否移动
     * @return {@code true}: 移动或拷贝成功<br>{@code false}: 移动或拷贝失败
     */
    private static boolean copyOrMoveDir(final File srcDir,
                                         final File destDir,
                                         final FileUtils.ReplaceListener listener,
                                         final boolean isMove) {
        if (srcDir == null || destDir == null) return false;
        // 如果目标目录在源目录中则返回false
        // 为防止路径前缀相同造成误判，须分别在后面加个路径分隔符
        String srcPath = srcDir.getPath() + File.separator;
        String destPath = destDir.getPath() + File.separator;
        // Source "/a/b" and target "/a/bc" become "/a/b/" and "/a/bc/", which are not nested.
        // Target "/a/b/c" becomes "/a/b/c/", which starts with "/a/b/" and is refused, since
        // copying into itself would recurse into the new copies.
        if (destPath.startsWith(srcPath)) return false;
        if (!srcDir.exists() || !srcDir.isDirectory()) return false;
        // 目标目录不存在且创建失败返回false
        if (!createOrExistsDir(destDir)) return false;
        // Stops at the first failing entry, and entries handled before it stay copied or moved. In
        // a move, the source directory is deleted only after every entry succeeded.
        File[] files = srcDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                File oneDestFile = new File(destPath + file.getName());
                if (file.isFile()) {
                    // 如果操作失败返回false
                    if (!copyOrMoveFile(file, oneDestFile, listener, isMove)) return false;
                } else if (file.isDirectory()) {
                    // 如果操作失败返回false
                    if (!copyOrMoveDir(file, oneDestFile, listener, isMove)) return false;
                }
            }
        }
        return !isMove || deleteDir(srcDir);
    }

    /**
     * 移动或拷贝文件
     * @param srcFile  源文件
     * @param destFile 目标文件
     * @param listener 是否覆盖监听器
     * @param isMove   是否移动
     * @return {@code true}: 移动或拷贝成功<br>{@code false}: 移动或拷贝失败
     */
    private static boolean copyOrMoveFile(final File srcFile,
                                          final File destFile,
                                          final FileUtils.ReplaceListener listener,
                                          final boolean isMove) {
        if (srcFile == null || destFile == null) return false;
        // 源文件与目标文件相同则返回false
        if (srcFile.equals(destFile)) return false;
        // 源文件不存在或者不是文件则返回false
        if (!srcFile.exists() || !srcFile.isFile()) return false;
        // 目标文件已存在时，不覆盖则直接返回
        if (destFile.exists()) {
            // With no listener the target is replaced. If the listener declines, the method
            // returns true, counting as success without copying.
            if (listener == null || listener.shouldOverwrite(srcFile, destFile)) {
                // 删除失败则返回false
                if (!destFile.delete()) return false;
            } else {
                return true;
            }
        }
        // 目标目录不存在且创建失败返回false
        if (!createOrExistsDir(destFile.getParentFile())) return false;
        try {
            // writeStream closes the FileInputStream. In a move, the source is deleted only after
            // the copy was written successfully.
            return StreamFileUtil.writeStreamToPath(destFile.getAbsolutePath(), new FileInputStream(srcFile)) && (!isMove || deleteFile(srcFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 判断文件夹是否存在，如果不存在则判断是否创建成功
     * @param file 文件夹
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsDir(final File file) {
        // 如果存在，是目录则返回true，是文件则返回false，不存在则返回是否创建成功
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * 判断文件是否存在，不存在则判断是否创建成功
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        // 如果存在，是文件则返回true，是目录则返回false
        if (file.exists()) return file.isFile();
        // Parent directories are created first. createNewFile returns false if the file came into
        // existence in the meantime.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 删除目录
     * @param dir 目录
     * @return {@code true}: 删除成功<br>{@code false}: 删除失败
     */
    private static boolean deleteDir(final File dir) {
        // Children are deleted before the directory itself. The first failure stops the walk and
        // leaves the remaining entries in place.
        if (dir == null) return false;
        // 目录不存在返回true
        if (!dir.exists()) return true;
        // 不是目录返回false
        if (!dir.isDirectory()) return false;
        // 现在文件存在且是文件夹
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) return false;
                } else if (file.isDirectory()) {
                    if (!deleteDir(file)) return false;
                }
            }
        }
        return dir.delete();
    }
    /**
     * 删除文件
     * @param file 文件
     * @return {@code true}: 删除成功<br>{@code false}: 删除失败
     */
    private static boolean deleteFile(final File file) {
        // A missing file counts as deleted, while an existing directory gives false.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }
    /**
     * 根据文件路径获取文件
     * @param filePath 文件路径
     * @return 文件
     */
    public static File getFileByPath(final String filePath) {
        // A null or whitespace-only path gives null, which callers treat as failure.
        return isSpace(filePath) ? null : new File(filePath);
    }
    /**
     * 获取文件拓展名
     * @param file 文件
     * @return 文件拓展名
     */
    public static String getFileExtension(final File file) {
        if (file == null) {
            return "";
        }
        return getFileExtensionFromPath(file.getPath());
    }
    /**
     * 根据文件路径获取文件拓展名
     * @param filePath 文件路径
     * @return 文件拓展名
     */
    public static String getFileExtensionFromPath(final String filePath) {
        if (isSpace(filePath)) return "";
        // "a.tar.gz" gives "gz". "dir.v2/readme" gives "" because the last dot comes before the
        // last separator. "name." also gives "".
        int lastPoi = filePath.lastIndexOf('.');
        int lastSep = filePath.lastIndexOf(File.separator);
        if (lastPoi == -1 || lastSep >= lastPoi) return "";
        return filePath.substring(lastPoi + 1);
    }
    /**
     * 获取文件名（不带拓展名）
     * @param file 文件
     * @return 文件名（不带拓展名）
     */
    public static String getFileNameNoExtension(final File file) {
        if (file == null) return "";
        return getFileNameNoExtensionFromPath(file.getPath());
    }
    /**
     * 根据文件路径获取文件名（不带拓展名）
     * @param filePath 文件路径
     * @return 文件名（不带拓展名）
     */
    public static String getFileNameNoExtensionFromPath(final String filePath) {
        if (isSpace(filePath)) return "";
        // "/x/a.tar.gz" gives "a.tar", "/x.d/readme" gives "readme", and "a.txt" gives "a".
        int lastPoi = filePath.lastIndexOf('.');
        int lastSep = filePath.lastIndexOf(File.separator);
        if (lastSep == -1) {
            return (lastPoi == -1 ? filePath : filePath.substring(0, lastPoi));
        }
        if (lastPoi == -1 || lastSep > lastPoi) {
            return filePath.substring(lastSep + 1);
        }
        return filePath.substring(lastSep + 1, lastPoi);
    }

    /**
     * 判断字符串是否为null或全为空白字符
     * @param s 待校验字符串
     * @return {@code true}: null或全空白<br> {@code false}: 不为null且不全空白
     */
    public static boolean isSpace(final String s) {
        // The empty string counts as blank, the same as null.
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否覆盖监听器
     */
    public interface ReplaceListener {

        /**
         * 是否覆盖
         * @return {@code true}: 覆盖<br>{@code false}: 不覆盖
         */
        boolean shouldOverwrite(File srcFile, File destFile);
    }

}
