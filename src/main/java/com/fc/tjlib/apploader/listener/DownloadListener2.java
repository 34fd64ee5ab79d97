package com.fc.tjlib.apploader.listener;

import com.fc.tjlib.apploader.task.DownloadTask;

/**
 * Download events, always on the main thread. A download goes onTaskAdded, onWaiting,
 * onDownloadStart, onConnecting, onProgress..., onDownloadComplete, onDownloadSuccess (tasks set
 * to auto-install), then on install onInstalling, onInstalled and onAppReady. A failure fires
 * onError then onDownloadPaused (state 5). onAppLaunched and onUninstalled are never fired by
 * AppLoader. Every method does nothing unless overridden.
 */
public interface DownloadListener2 {

    default void onTaskAdded(DownloadTask t) {
    }

    default void onWaiting(DownloadTask t) {
    }

    default void onDownloadStart(DownloadTask t) {
    }

    default void onConnecting(DownloadTask t) {
    }

    /**
     * Bytes of the whole file and bytes on disk so far.
     */
    default void onProgress(DownloadTask t, long total, long current) {
    }

    default void onDownloadComplete(DownloadTask t, boolean success) {
    }

    /**
     * The file is ready: ask the user to install.
     */
    default void onDownloadSuccess(DownloadTask t) {
    }

    default void onInstalling(DownloadTask t) {
    }

    default void onInstalled(DownloadTask t, String packageName) {
    }

    default void onError(DownloadTask t, DownloadError e) {
    }

    /**
     * State 5: paused or failed; starting again continues the file.
     */
    default void onDownloadPaused(DownloadTask t) {
    }

    /**
     * State 0: nothing downloaded.
     */
    default void onDownloadReset(DownloadTask t) {
    }

    /**
     * State 8: the package of the task is installed and can be opened.
     */
    default void onAppReady(DownloadTask t) {
    }

    default void onAppLaunched(DownloadTask t) {
    }

    default void onTaskRemoved(DownloadTask t) {
    }

    default void onUninstalled(DownloadTask t) {
    }

    default void onInstallFailed(DownloadTask t) {
    }
}
