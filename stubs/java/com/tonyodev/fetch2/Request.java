/*
 * Stand-in for the Fetch 2 download library, which no reachable registry serves: only what this app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;
    int groupId;
    Priority priority = Priority.NORMAL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public String getFile() {
        return file;
    }

    public Priority getPriority() {
        return priority;
    }

    /**
     * The same url and file always give the same id.
     */
    int getId() {
        return url.hashCode() * 31 + file.hashCode();
    }
}
