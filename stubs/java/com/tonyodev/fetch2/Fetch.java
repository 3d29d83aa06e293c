/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;

/**
 * Downloads requests over HTTP into their files, at most the configured number at once, the rest
 * waiting QUEUED. Records belong to the namespace (in the app's process), so an instance got again
 * after close() still has them; close() only drops its listeners.
 */
public class Fetch {

    private static final Map<List<Object>, Fetch> namespaces = new HashMap<>();

    private FetchConfiguration configuration;
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    /** The thread of each running download; a thread whose entry is gone stops. */
    private final Map<Integer, Thread> transfers = new HashMap<>();
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    private volatile NetworkType networkType = NetworkType.ALL;

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class Impl {
        public static synchronized Fetch getInstance(FetchConfiguration configuration) {
            List<Object> key = Arrays.<Object>asList(configuration.context, configuration.namespace);
            Fetch fetch = namespaces.get(key);
            if (fetch == null) {
                fetch = new Fetch(configuration);
                namespaces.put(key, fetch);
            }
            fetch.configuration = configuration;
            return fetch;
        }
    }

    /**
     * The error callback func2 is never called in this stub, unlike Fetch 2, which calls it when
     * the request cannot be enqueued.
     */
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        enqueue(Collections.singletonList(request), null);
        if (func != null) {
            post(() -> func.call(request));
        }
        return this;
    }

    /**
     * A url and file that already have a record keep it, with the new group id, instead of being
     * downloaded twice.
     */
    public synchronized Fetch enqueue(List<Request> requests, Func<List<Request>> func) {
        for (Request request : requests) {
            Download download = downloads.get(request.getId());
            if (download != null) {
                download.group = request.groupId;
                continue;
            }
            download = new Download(request);
            downloads.put(download.id, download);
            boolean waiting = !networkAllowed();
            tell(download, FetchListener::onAdded);
            tell(download, (listener, queued) -> listener.onQueued(queued, waiting));
        }
        schedule();
        if (func != null) {
            post(() -> func.call(requests));
        }
        return this;
    }

    public synchronized void pause(int id) {
        Download download = downloads.get(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING)) {
            transfers.remove(id);
            change(download, Status.PAUSED, FetchListener::onPaused);
        }
    }

    public synchronized void resume(int id) {
        Download download = downloads.get(id);
        if (download != null && download.status == Status.PAUSED) {
            change(download, Status.QUEUED, FetchListener::onResumed);
        }
    }

    public synchronized void retry(int id) {
        Download download = downloads.get(id);
        if (download != null && download.status == Status.FAILED) {
            boolean waiting = !networkAllowed();
            change(download, Status.QUEUED, (listener, queued) -> listener.onQueued(queued, waiting));
        }
    }

    /**
     * Drops the record and stops its transfer; the file stays.
     */
    public synchronized void remove(int id) {
        Download download = downloads.remove(id);
        if (download != null) {
            transfers.remove(id);
            change(download, Status.REMOVED, FetchListener::onRemoved);
        }
    }

    public synchronized void setGlobalNetworkType(NetworkType networkType) {
        this.networkType = networkType;
        schedule();
    }

    public synchronized Fetch getDownloadsInGroup(int group, Func<List<Download>> func) {
        List<Download> result = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (download.group == group) {
                result.add(download.copy());
            }
        }
        post(() -> func.call(result));
        return this;
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Only the listeners are dropped and the instance keeps working, unlike Fetch 2, where a
     * closed instance refuses further calls and a new one must be built.
     */
    public void close() {
        listeners.clear();
    }

    private interface Event {
        void send(FetchListener listener, Download download);
    }

    private synchronized void change(Download download, Status status, Event event) {
        download.status = status;
        tell(download, event);
        schedule();
    }

    /**
     * Hands the listeners, on the main thread, a copy of the download as it is now.
     */
    private void tell(Download download, Event event) {
        Download copy = download.copy();
        post(() -> {
            for (FetchListener listener : listeners) {
                event.send(listener, copy);
            }
        });
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private boolean networkAllowed() {
        if (networkType == NetworkType.ALL) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) configuration.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Starts queued downloads, higher priority first, while there is room under the limit.
     */
    private synchronized void schedule() {
        List<Download> queued = new ArrayList<>();
        for (Download download : downloads.values()) {
            if (download.status == Status.QUEUED && !transfers.containsKey(download.id)) {
                queued.add(download);
            }
        }
        Collections.sort(queued, (first, second) -> second.priority.compareTo(first.priority));
        for (Download download : queued) {
            if (transfers.size() >= configuration.concurrentLimit) {
                return;
            }
            Thread thread = new Thread(() -> transfer(download), "fetch-" + download.id);
            transfers.put(download.id, thread);
            thread.start();
        }
    }

    private synchronized boolean isMine(Download download) {
        return transfers.get(download.id) == Thread.currentThread();
    }

    private void transfer(Download download) {
        try {
            // With Wi-Fi only set, the download waits for a Wi-Fi network (or for ALL).
            while (!networkAllowed()) {
                Thread.sleep(300);
                if (!isMine(download)) {
                    return;
                }
            }
            File file = new File(download.file);
            file.getParentFile().mkdirs();
            try (Response response = configuration.downloader.execute(download.url, download.downloaded)) {
                if (!response.isSuccessful()) {
                    throw new HttpStatusException(response.code());
                }
                boolean append = response.code() == 206;
                long start = append ? download.downloaded : 0;
                long length = response.body().contentLength();
                synchronized (this) {
                    if (!isMine(download)) {
                        return;
                    }
                    download.downloaded = start;
                    download.total = length < 0 ? -1 : start + length;
                    download.status = Status.DOWNLOADING;
                }
                long began = System.currentTimeMillis(), reported = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (!isMine(download)) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        download.downloaded += read;
                        long now = System.currentTimeMillis();
                        if (now - reported >= 200) {
                            reported = now;
                            long speed = (download.downloaded - start) * 1000 / Math.max(now - began, 1);
                            long eta = download.total < 0 || speed == 0 ? -1 : (download.total - download.downloaded) * 1000 / speed;
                            tell(download, (listener, progress) -> listener.onProgress(progress, eta, speed));
                        }
                    }
                }
            }
            synchronized (this) {
                if (isMine(download)) {
                    change(download, Status.COMPLETED, FetchListener::onCompleted);
                }
            }
        } catch (InterruptedException ignored) {
        } catch (IOException e) {
            synchronized (this) {
                if (isMine(download)) {
                    Error error = e instanceof HttpStatusException ? Error.REQUEST_NOT_SUCCESSFUL : Error.UNKNOWN_IO_ERROR;
                    change(download, Status.FAILED, (listener, failed) -> listener.onError(failed, error, e));
                }
            }
        } finally {
            synchronized (this) {
                if (isMine(download)) {
                    transfers.remove(download.id);
                }
                schedule();
            }
        }
    }

    private static class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("HTTP " + code);
        }
    }
}
