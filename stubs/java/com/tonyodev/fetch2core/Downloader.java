/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2core;

import java.io.IOException;

import okhttp3.Response;

/**
 * Makes the HTTP requests of a download for Fetch.
 */
public interface Downloader {

    enum FileDownloaderType { SEQUENTIAL, PARALLEL }

    /**
     * Requests url from byte offset on; an offset above 0 is asked for with a Range header, which
     * the server may ignore.
     */
    Response execute(String url, long offset) throws IOException;
}
