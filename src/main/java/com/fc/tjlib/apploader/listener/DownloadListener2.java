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

    default void onTaskAdded(DownloadTask task) {
    }

    default void onWaiting(DownloadTask task) {
    }

    default void onDownloadStart(DownloadTask task) {
    }

    default void onConnecting(DownloadTask task) {
    }

    /**
     * Bytes of the whole file and bytes on disk so far.
     */
    default void onProgress(DownloadTask task, long total, long current) {
    }

    default void onDownloadComplete(DownloadTask task, boolean success) {
    }

    /**
     * The file is ready: ask the user to install.
     */
    default void onDownloadSuccess(DownloadTask task) {
    }

    default void onInstalling(DownloadTask task) {
    }

    default void onInstalled(DownloadTask task, String packageName) {
    }

    default void onError(DownloadTask task, DownloadError error) {
    }

    /**
     * State 5: paused or failed; starting again continues the file.
     */
    default void onDownloadPaused(DownloadTask task) {
    }

    /**
     * State 0: nothing downloaded.
     */
    default void onDownloadReset(DownloadTask task) {
    }

    /**
     * State 8: the package of the task is installed and can be opened.
     */
    default void onAppReady(DownloadTask task) {
    }

    default void onAppLaunched(DownloadTask task) {
    }

    default void onTaskRemoved(DownloadTask task) {
    }

    default void onUninstalled(DownloadTask task) {
    }

    default void onInstallFailed(DownloadTask task) {
    }
}
