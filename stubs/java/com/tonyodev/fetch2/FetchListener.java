/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2;

/**
 * Every call comes on the main thread.
 */
public interface FetchListener {
    /**
     * The library's onStarted, onWaitingNetwork and onDownloadBlockUpdated are absent.
     */
    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onPaused(Download download);

    void onResumed(Download download);

    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
