/*
 * Robolectric tests that drive HomeFragment inside MainActivity through its fields and views, then
 * check the list, toasts, dialogs and popup that result. Before each test, launch gets a
 * controller from Apps.begin and finds the fragment by the tag "home", and close releases the
 * controller afterwards. Most tests then call waitForList, which finishes the activity lifecycle
 * and waits for skeletonScreen to be cleared. The helpers read titles from rowsArrayList and
 * compare them inside Apps.waitFor conditions, tap the first row with a synthetic touch, rebuild
 * the view by detaching and attaching the fragment, and make a URL unreachable by swapping its
 * host.
 */
package com.solnovio.vlivedownwithfragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.solnovio.vlivedownwithfragment.Apps;
import com.solnovio.vlivedownwithfragment.MainActivity;
import com.solnovio.vlivedownwithfragment.R;
import com.solnovio.vlivedownwithfragment.downlist.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set afresh by launch before every test and shared by all helpers; home is the same fragment
     * instance for the whole test, even across recreateView.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void launch() throws Exception {
        controller = Apps.begin();
        activity = controller.get();
        // A missing "home" fragment leaves home null, so the first helper that reads it throws; a
        // fragment of another class under that tag fails the cast here.
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
    }

    private void waitForList() throws Exception {
        // postCreate gets no saved state, so the fragment starts as on a first launch. The first
        // test reads the skeleton adapter before this call, which is why the lifecycle is finished
        // here and not in launch.
        controller.postCreate(null).resume().visible();
        // The list counts as shown once skeletonScreen is null, which the tests take to mean the
        // placeholder rows were replaced.
        Apps.waitFor("the list", () -> home.skeletonScreen == null);
    }

    @After
    public void close() {
        // Closing the controller after each test means the next @Before builds a new activity and
        // fragment.
        controller.close();
    }

    /** The titles of the rows, less the loading row. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MovieItem item : home.rowsArrayList) {
            // A null entry is the loading row added while a next page is fetched; the paging test
            // finds it at index 23.
            if (item != null) {
                titles.add(item.getTextMovieTitle());
            }
        }
        return titles;
    }

    private void waitForTitles(String... expected) throws InterruptedException {
        // Exact match, order included: waitForTitles("MV Golden Hour") fails while any other row
        // is still listed.
        Apps.waitFor(Arrays.toString(expected), () -> titles().equals(Arrays.asList(expected)));
    }

    private void waitForFirst(String... expected) throws InterruptedException {
        // Needs strictly more rows than expected, so four expected titles need at least five rows,
        // and the listed ones must be the first four in order.
        Apps.waitFor(Arrays.toString(expected), () -> titles().size() > expected.length
                && titles().subList(0, expected.length).equals(Arrays.asList(expected)));
    }

    /** The site's host names as a dead network would leave them: unknown. */
    private static String offline(String url) {
        return url.replace("www.vlive.tv", "offline.invalid");
    }

    private void recreateView() {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detaching destroys the fragment's view while the fragment object and its fields stay;
        // attaching builds a new view. commitNow runs each step at once, so the view is rebuilt
        // before this method returns.
        fm.beginTransaction().detach(home).commitNow();
        fm.beginTransaction().attach(home).commitNow();
    }

    private void tapFirstRow() {
        View row = home.recyclerView.getChildAt(0);
        // The centre of the first visible row in the RecyclerView's own coordinates; a row with
        // top 0 and height 200 gives y = 100.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no meta state, make a tap that the
        // RecyclerView passes to its row.
        home.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        home.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void startShowsSkeletonRowsThenTheRecentListWithoutLivePlaylistPaidOrUntitledEntries() throws Exception {
        // the first page has come by now, and waits for the main thread
        Thread.sleep(1000);
        // Before the list is shown, the RecyclerView holds the skeleton's own adapter, whose 10
        // placeholder rows are the count checked next.
        assertNotSame(home.mAdapter, home.recyclerView.getAdapter());
        assertEquals(10, home.recyclerView.getAdapter().getItemCount());
        waitForList();
        // Once the skeleton is hidden the real adapter is put back, so the same mAdapter object is
        // expected.
        assertSame(home.mAdapter, home.recyclerView.getAdapter());
        List<String> titles = titles();
        // ids 42 down to 13, less two live, two playlists, two paid and one with no title left
        assertEquals(23, titles.size());
        assertEquals("Variety Show Episode 3", titles.get(0));
        // Each skipped title doubles as the assertion message, so a failure names the entry that
        // slipped through; "" is the entry with no title.
        for (String skipped : new String[]{"Countdown Live", "Rooftop Live", "Weekly Log Collection", "Tour Diary Collection", "Fan Club Exclusive", "Members Only Vlog", ""}) {
            assertFalse(skipped, titles.contains(skipped));
        }
        assertEquals(Arrays.asList("Variety Show Episode 3", "Christmas Greeting", "MV Night Drive"), titles.subList(0, 3));
    }

    @Test
    public void chartAndRecentFromTheOptionsMenuSwitchTheList() throws Exception {
        waitForList();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(shadow.clickMenuItem(R.id.menu_chart));
        // waitForFirst is used because the chart feed has more rows than the four titles checked.
        waitForFirst("MV Starlight", "MV Golden Hour", "MV Blue Night", "MV Red Sunset");
        assertTrue(shadow.clickMenuItem(R.id.menu_recent));
        waitForFirst("Variety Show Episode 3", "Christmas Greeting");
    }

    @Test
    public void aFeedPickedWhileAnotherLoadsShowsThatFeedAlone() throws Exception {
        waitForList();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(shadow.clickMenuItem(R.id.menu_chart));
        assertTrue(shadow.clickMenuItem(R.id.menu_recent));
        // Chart and then recent are picked back to back, so the chart request may still be running
        // when recent is asked for.
        Apps.waitFor("the recent list", () -> !home.isLoading);
        // The check comes after this extra Apps.idle so that a chart page arriving late would
        // already have reached the list; it must not have added or replaced any rows.
        Apps.idle(1000);
        assertEquals(23, titles().size());
        assertFalse(titles().contains("MV Starlight"));
    }

    @Test
    public void searchRunsFromTheButtonAndTheKeyboardAndRefusesBlankText() throws Exception {
        waitForList();
        home.searchWord.setText("variety");
        home.searchButton.performClick();
        // "variety" matches titles that start with "Variety", so matching ignores case; "GOLDEN"
        // below shows the same.
        waitForTitles("Variety Show Episode 1", "Variety Show Episode 2", "Variety Show Episode 3");
        Apps.idle(1500);

        home.searchWord.setText("GOLDEN");
        // Sends the keyboard's search action, the second way a search is started.
        home.searchWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTitles("MV Golden Hour");

        // Text of spaces only counts as blank: a toast is shown and the previous results stay.
        home.searchWord.setText("   ");
        home.searchButton.performClick();
        assertEquals("Searchtext is blank !", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("MV Golden Hour"), titles());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAnEmptyOne() throws Exception {
        waitForList();
        // Row 22 is the last of the 23 rows; reaching it asks for page 2, and a null loading row
        // is appended at index 23.
        home.recyclerView.scrollToPosition(22);
        Apps.idle(100);
        assertNull(home.rowsArrayList.get(23));
        // page 2 (ids 12 down to 1) has 8 rows left after the skip rules, and no loading row
        Apps.waitFor("page 2", () -> home.rowsArrayList.size() == 31 && !home.isLoading);
        assertEquals("Anniversary Special", titles().get(23));

        // Row 30 is the last of 31; the page after it comes back empty, which ends the paging with
        // a toast and no new rows.
        home.recyclerView.scrollToPosition(30);
        Apps.waitFor("the last page", () -> "this is last".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(31, titles().size());
    }

    @Test
    public void aNextPageThatCannotBeReachedIsToldAndTheNextScrollLoadsIt() throws Exception {
        waitForList();
        String recentUrl = home.recentUrl;
        // Only the next page's request uses this URL, so the rows already shown stay while that
        // fetch fails.
        home.recentUrl = offline(recentUrl);
        home.recyclerView.scrollToPosition(22);
        Apps.waitFor("the error", () -> "Opps! internet error! [1002]".equals(ShadowToast.getTextOfLatestToast()));
        // isLoading must be reset on failure, or no later scroll could request the page again.
        assertFalse(home.isLoading);

        home.recentUrl = recentUrl;
        // The list is scrolled to the top first so that going back to row 22 is a new move to the
        // end.
        home.recyclerView.scrollToPosition(0);
        Apps.idle(100);
        home.recyclerView.scrollToPosition(22);
        Apps.waitFor("page 2", () -> titles().size() == 31);
        assertEquals("Anniversary Special", titles().get(23));
    }

    @Test
    public void aRecreatedViewSearchesAgainAndASearchThatCannotReachTheSiteIsToldSo() throws Exception {
        waitForList();
        home.searchWord.setText("variety");
        home.searchButton.performClick();
        waitForTitles("Variety Show Episode 1", "Variety Show Episode 2", "Variety Show Episode 3");
        Apps.idle(1500);
        // The rebuilt view shows the skeleton again and then the same three results, so the search
        // word outlives the view and is run again.
        recreateView();
        Apps.waitFor("the list", () -> home.skeletonScreen == null);
        waitForTitles("Variety Show Episode 1", "Variety Show Episode 2", "Variety Show Episode 3");

        // Makes the search that the next rebuild runs again unreachable.
        home.searchUrl = offline(home.searchUrl);
        recreateView();
        Apps.waitFor("the error", () -> "Opps! internet error! [1002]".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the skeleton, the loading flag and the spinner must all be cleared, or the
        // screen would keep looking busy.
        assertNull(home.skeletonScreen);
        assertFalse(home.isLoading);
        assertEquals(View.INVISIBLE, home.spinKitView.getVisibility());
    }

    @Test
    public void voiceSearchShowsTheMatchesAndSearchesThePickedOne() throws Exception {
        waitForList();
        home.mic_button.performClick();
        // The mic button starts speech recognition for a result; the test reads that intent and
        // answers it with two matches through receiveResult.
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("ocean waves", "ocean ways")));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, result);
        ListView matches = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, matches.getCount());
        // Picking position 0 searches "ocean waves", which yields the single row "MV Ocean Waves".
        matches.performItemClick(null, 0, 0);
        waitForTitles("MV Ocean Waves");

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the mic only shows a toast and starts no recognizer.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.mic_button.performClick();
        assertEquals("Plese Connect to Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void tappingARowAsksForStorageThenOffersQualitiesAndCaptionsWhosePickIsQueued() throws Exception {
        waitForList();
        tapFirstRow();
        // Without storage permission a tap only asks for WRITE_EXTERNAL_STORAGE and opens no
        // popup.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(home.cpm);

        Apps.grantStorage();
        tapFirstRow();
        Apps.waitFor("the popup", () -> home.cpm != null && home.cpm.isShowing());
        // The four qualities come first and the captions after them, each with the "[caption]"
        // prefix; position 4 is "[caption]English".
        assertEquals(Arrays.asList("1080P", "720P", "480P", "360P", "[caption]English", "[caption]Korean"), home.cpm.getItemList());
        home.cpm.getMenuListView().performItemClick(null, 4, 0);
        // Picking an item clears cpm and queues the pick as the first entry of Data.sampleUrls.
        assertNull(home.cpm);
        // The name is "[caption]" + title + "_" + language + ".vtt", and the source path carries
        // 42, the id of the first row.
        assertEquals("[caption]Variety Show Episode 3_English.vtt", Data.sampleUrls.get(0).getFileNameFull());
        assertTrue(Data.sampleUrls.get(0).getSource().endsWith("/media/42/en.vtt"));
    }

    @Test
    public void aVideoWithNothingToDownloadSaysSoAndFreesTheNextTap() throws Exception {
        waitForList();
        Apps.grantStorage();
        // The live entry hidden from the recent list can still be found by search.
        home.searchWord.setText("rooftop");
        home.searchButton.performClick();
        waitForTitles("Rooftop Live");
        tapFirstRow();
        Apps.waitFor("the toast", () -> "no download list".equals(ShadowToast.getTextOfLatestToast()));
        Apps.idle(100);
        // url_loading and the spinner must both be reset after "no download list", or the next tap
        // would be blocked.
        assertFalse(home.url_loading);
        assertEquals(View.INVISIBLE, home.spinKitView.getVisibility());
    }

    @Test
    public void backClosesTheOpenPopupAndOtherwiseLeaves() throws Exception {
        waitForList();
        Apps.grantStorage();
        tapFirstRow();
        Apps.waitFor("the popup", () -> home.cpm != null && home.cpm.isShowing());
        activity.onBackPressed();
        // Back only dismisses the popup: cpm stays set, unlike when an item is picked, and the
        // activity keeps running.
        assertFalse(home.cpm.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
