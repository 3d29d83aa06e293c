/*
 * Launches the app through Apps, waits for the home list to fill, then selects each bottom tab in
 * turn, draws the window into a bitmap and writes it as a PNG, printing where the file went and
 * how many rows that tab's list holds.
 */
package com.solnovio.vlivedownwithfragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnovio.vlivedownwithfragment.home.HomeRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric is its host: the site stand-in, then MainActivity, then
 * each tab in turn, saved as a picture under target/screens/. Run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (ActivityController<MainActivity> controller = Apps.launch()) {
            MainActivity activity = controller.get();
            RecyclerView homeList = activity.findViewById(R.id.home_rv);
            // The home list fills from a request to SiteServer, so the test polls the adapter
            // instead of assuming it is ready.
            Apps.waitFor("the Home list", () -> homeList.getAdapter() instanceof HomeRecyclerAdapter && homeList.getAdapter().getItemCount() > 0);
            // Extra time so the thumbnails finish before the first picture.
            Apps.idle(1500);
            int[] tabs = {R.id.nav_home, R.id.nav_link, R.id.nav_downlist, R.id.nav_storage};
            // 0 marks the link tab, which has no list to count.
            int[] lists = {R.id.home_rv, 0, R.id.recyclerView, R.id.storage_list};
            String[] names = {"home", "link", "downloads", "storage"};
            for (int i = 0; i < tabs.length; i++) {
                ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(tabs[i]);
                // The tab switch commits asynchronously, and idling runs it before drawing.
                Apps.idle(300);
                View decor = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                // Erasing to white first gives any transparent area a solid background in the PNG.
                bitmap.eraseColor(Color.WHITE);
                decor.draw(new Canvas(bitmap));
                // getAbsoluteFile makes getParentFile non-null, so mkdirs can create
                // target/screens.
                File file = new File("target/screens/" + names[i] + ".png").getAbsoluteFile();
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                String holds = lists[i] == 0 ? "the link form" : rows(activity.findViewById(lists[i])) + " rows";
                System.out.println("screen " + names[i] + ": " + file + " (" + holds + ")");
            }
        }
    }

    private static int rows(View list) {
        // Storage uses a ListView; the other lists are RecyclerViews.
        return list instanceof ListView ? ((ListView) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount();
    }
}
