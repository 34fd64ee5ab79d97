package com.fc.tjlib.apploader.listener;

/**
 * Why a download stopped. Types: 2 storage (detail 22 no space left, 23 the file cannot be
 * written); 3 the URL is unusable (detail: the HTTP status, or 0 for a malformed URL); 4 network
 * (detail 1 the transfer broke off, 2 mobile data while downloads are Wi-Fi only); 9 the server
 * or the file is wrong (detail: the HTTP status, or 1 for an apk that fails verification).
 */
public class DownloadError {
    private final int errorType;
    private final int errorDetail;

    public DownloadError(int errorType, int errorDetail) {
        this.errorType = errorType;
        this.errorDetail = errorDetail;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorDetail() {
        return errorDetail;
    }
}
