/*
 * Carries the directory and file name of one download's file, nested in a FileInfo and fixed at
 * construction. AppLoader.getDownloadInfo builds it from the base path and the record's file name.
 */
package com.fc.tjlib.apploader.info;

/**
 * Where the file of a download lives.
 */
public class DownloadInfo {
    private final FileInfo fileInfo;

    public DownloadInfo(String dir, String fileName) {
        fileInfo = new FileInfo(dir, fileName);
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public static class FileInfo {
        private final String dir;
        private final String fileName;

        /**
         * Package-private, so only code in this package builds a FileInfo.
         */
        FileInfo(String dir, String fileName) {
            this.dir = dir;
            this.fileName = fileName;
        }

        public String getDir() {
            return dir;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
