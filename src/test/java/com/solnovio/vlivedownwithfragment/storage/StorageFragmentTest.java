/*
 * Robolectric test showing that finished downloads reach the Storage list only when a storage
 * permission result comes in. The Storage tab is opened first so its ListView can be held, then
 * Home is shown and two files are queued through MainActivity.sendToDownList. The test waits until
 * the downlist fragment's FileAdapter reports both as COMPLETED, checks that the list is still
 * empty, delivers a granted result for request code 1000 and expects both files with their sizes.
 */
package com.solnovio.vlivedownwithfragment.storage;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnovio.vlivedownwithfragment.Apps;
import com.solnovio.vlivedownwithfragment.MainActivity;
import com.solnovio.vlivedownwithfragment.R;
import com.solnovio.vlivedownwithfragment.downlist.FileAdapter;
import com.solnovio.vlivedownwithfragment.home.DownloadVideoItem;
import com.tonyodev.fetch2.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StorageFragmentTest {

    @Test
    public void storageListsTheDownloadedFilesAndGrantingStorageRefreshesIt() throws Exception {
        // try-with-resources closes the controller even when an assertion fails.
        try (ActivityController<MainActivity> controller = Apps.launch()) {
            MainActivity activity = controller.get();
            // The same ListView is kept and read after switching to Home, so the later count of 2
            // shows the list was refreshed while Home was on screen.
            ListView files = Apps.<StorageFragment>show(activity, R.id.nav_storage, "storage").getView().findViewById(R.id.storage_list);
            assertEquals(0, files.getCount());

            Apps.show(activity, R.id.nav_home, "home");
            activity.sendToDownList(new DownloadVideoItem("", "https://www.vlive.tv/media/12/360P.mp4", "Anniversary Special", "360P", "100000"));
            // The "[caption]" first argument reappears as the prefix of the caption's file name
            // below.
            activity.sendToDownList(new DownloadVideoItem("[caption]", "https://www.vlive.tv/media/12/en.vtt", "Anniversary Special", "English", "1048576"));
            RecyclerView rows = activity.getSupportFragmentManager().findFragmentByTag("downlist").getView().findViewById(R.id.recyclerView);
            Apps.waitFor("both downloads", () -> {
                int completed = 0;
                for (FileAdapter.DownloadData data : ((FileAdapter) rows.getAdapter()).downloads) {
                    completed += data.download.getStatus() == Status.COMPLETED ? 1 : 0;
                }
                return completed == 2;
            });
            // Completed downloads alone leave the Storage list unchanged.
            assertEquals(0, files.getCount());

            // Home asked for storage, so the answer goes to Home, which refreshes the Storage list
            activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(2, files.getCount());
            // 100000 bytes / 1024 = 97.66, shown with one decimal as 97.7 KB.
            assertEquals("Anniversary Special_360P.mp4  97.7 KB", files.getItemAtPosition(0));
            // The size passed for this file, 1048576, would read 1024.0 KB, so the 0.1 KB shown
            // does not come from that argument.
            assertEquals("[caption]Anniversary Special_English.vtt  0.1 KB", files.getItemAtPosition(1));
        }
    }
}
