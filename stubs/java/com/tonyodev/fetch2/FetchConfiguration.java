/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;

public class FetchConfiguration {
    final Context context;
    final int concurrentLimit;
    final Downloader downloader;
    final String namespace;

    private FetchConfiguration(Builder builder) {
        context = builder.context.getApplicationContext();
        concurrentLimit = builder.concurrentLimit;
        downloader = builder.downloader;
        namespace = builder.namespace;
    }

    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        /**
         * No downloader is set by default in this stub, so it stays null, unlike Fetch 2, which
         * defaults to its HttpURLConnection-based downloader.
         */
        private Downloader downloader;
        private String namespace = "default";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
