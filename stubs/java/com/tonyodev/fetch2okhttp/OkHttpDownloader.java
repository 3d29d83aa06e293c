/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Either type downloads a file in one piece; PARALLEL does not split it into parts.
     */
    public OkHttpDownloader(Downloader.FileDownloaderType fileDownloaderType) {
    }

    @Override
    public Response execute(String url, long offset) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        return client.newCall(request.build()).execute();
    }
}
