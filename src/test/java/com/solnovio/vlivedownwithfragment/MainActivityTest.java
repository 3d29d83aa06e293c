/*
 * Checks that each bottom tab shows only its own fragment, and that a download pick sent while
 * home is showing lands as a row in the hidden download list without switching tabs.
 */
package com.solnovio.vlivedownwithfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solnovio.vlivedownwithfragment.home.DownloadVideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabShowsItsScreenAndAPickReachesTheHiddenDownloadList() throws Exception {
        try (ActivityController<MainActivity> controller = Apps.launch()) {
            MainActivity activity = controller.get();
            int[] tabs = {R.id.nav_home, R.id.nav_link, R.id.nav_downlist, R.id.nav_storage};
            String[] tags = {"home", "downlink", "downlist", "storage"};
            // Going from storage back to home means every tab is entered from another one, and
            // home ends up visible.
            for (int tab = tabs.length - 1; tab >= 0; tab--) {
                Apps.show(activity, tabs[tab], tags[tab]);
                for (int i = 0; i < tags.length; i++) {
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
                    // isShown is true only when the view and all its parents are visible, so only
                    // the selected tab passes.
                    assertEquals(tags[i], i == tab, fragment.getView().isShown());
                }
            }

            activity.sendToDownList(new DownloadVideoItem("", "https://www.vlive.tv/media/19/360P.mp4", "MV Ocean Waves", "360P", "100000"));
            RecyclerView downloads = activity.getSupportFragmentManager().findFragmentByTag("downlist").getView().findViewById(R.id.recyclerView);
            // The row comes in later, so the count is polled.
            Apps.waitFor("the pick's row", () -> downloads.getAdapter().getItemCount() == 1);
            // Sending a pick must not change the visible tab.
            assertTrue(activity.findViewById(R.id.home_rv).isShown());
        }
    }
}
