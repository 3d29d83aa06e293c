/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2;

/**
 * A download's record. Listeners get a copy taken when the event happened.
 */
public class Download implements Cloneable {
    final int id;
    final String url;
    final String file;
    final Priority priority;
    final long created = System.currentTimeMillis();
    int group;
    volatile Status status = Status.QUEUED;
    volatile long downloaded;
    volatile long total = -1;

    Download(Request request) {
        id = request.getId();
        url = request.url;
        file = request.file;
        priority = request.priority;
        group = request.groupId;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public Status getStatus() {
        return status;
    }

    public long getCreated() {
        return created;
    }

    /**
     * Percent done, or -1 while the size is unknown.
     */
    public int getProgress() {
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    Download copy() {
        try {
            return (Download) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
