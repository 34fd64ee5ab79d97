package com.fc.tjlib.apploader.task;

/**
 * One apk download, keyed by its URL. packageName is the package of the apk at the URL and
 * credentialId the app the task is about; the two differ when the apk is an app market.
 */
public class DownloadTask {
    private String url;
    private String taskId;
    private String packageName;
    private String credentialId;
    private boolean autoInstall;
    private boolean verify;

    public DownloadTask(String url) {
        this.url = url;
    }

    public DownloadTask setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public DownloadTask setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DownloadTask setCredentialId(String credentialId) {
        this.credentialId = credentialId;
        return this;
    }

    /**
     * When set, a finished download asks the listeners to install (onDownloadSuccess).
     */
    public DownloadTask setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    /**
     * When set, a finished apk must carry packageName; it then ends in state 7 instead of 6.
     */
    public DownloadTask setVerify(boolean verify) {
        this.verify = verify;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCredentialId() {
        return credentialId;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isVerify() {
        return verify;
    }
}
