/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2;

/**
 * The library's onStarted and onWaitingNetwork callbacks are missing here.
 */
public abstract class AbstractFetchListener implements FetchListener {
    @Override public void onAdded(Download download) { }
    @Override public void onQueued(Download download, boolean waitingOnNetwork) { }
    @Override public void onCompleted(Download download) { }
    @Override public void onError(Download download, Error error, Throwable throwable) { }
    @Override public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) { }
    @Override public void onPaused(Download download) { }
    @Override public void onResumed(Download download) { }
    @Override public void onCancelled(Download download) { }
    @Override public void onRemoved(Download download) { }
    @Override public void onDeleted(Download download) { }
}
