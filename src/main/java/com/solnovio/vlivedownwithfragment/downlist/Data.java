/*
 * Static state shared by the download screen: a list of queued video items and the context used to
 * find the save directory. The list is turned into Fetch requests whose target paths are built
 * under that directory. Any call that builds a path reads `context`, so `context` must be assigned
 * before such a call.
 */
package com.solnovio.vlivedownwithfragment.downlist;

import android.content.Context;
import android.net.Uri;

import com.solnovio.vlivedownwithfragment.home.DownloadVideoItem;
import com.solnovio.vlivedownwithfragment.utils.Utils;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class Data {

    /**
     * Shared, mutable list of items to download, which DownlistFragment also changes when it adds
     * or removes entries.
     */
    public static ArrayList<DownloadVideoItem> sampleUrls = new ArrayList<>();


    /**
     * Read by getSaveDir; stays null until a caller assigns it.
     */
    public static Context context;



    /**
     * Builds one request per item in sampleUrls, in list order, from the item's source and its
     * save path. An empty list gives an empty result.
     */
    private static List<Request> getFetchRequests() {
        final List<Request> requests = new ArrayList<>();
        for (DownloadVideoItem item : sampleUrls) {
            String filename = item.getFileNameFull();
            final String filePath = getFilePath(filename);
            Request request = new Request(item.getSource(), filePath);
            requests.add(request);
        }
        return requests;
    }

    public static String getFilePath(String filename) {
        final String dirPath = getSaveDir();
        // Joins directory and file name with '/', e.g. root "/x" and "a.mp4" give "/x/a.mp4".
        return dirPath+ '/' + filename;
    }

    /**
     * Tags every request from getFetchRequests with the same group id so callers can later query
     * them as one group.
     */
    public static List<Request> getFetchRequestWithGroupId(final int groupId) {
        final List<Request> requests = getFetchRequests();
        for (Request request : requests) {
            request.setGroupId(groupId);
        }
        return requests;
    }


    public static String getSaveDir() {
        return Utils.getRootDirPath(context);
    }

    /**
     * Returns the last path segment of the URL.
     */
    static String getNameFromUrl(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Builds ten high-priority requests from one fixed source, saved as asset_0 to asset_9 in a
     * gameAssets subfolder.
     */
    public static List<Request> getGameUpdates() {
        final List<Request> requestList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Request request = new Request("http://speedtest.ftp.otenet.gr/files/test100k.db", getSaveDir() + "/gameAssets/asset_" + i + ".asset");
            request.setPriority(Priority.HIGH);
            requestList.add(request);
        }
        return requestList;
    }
}
