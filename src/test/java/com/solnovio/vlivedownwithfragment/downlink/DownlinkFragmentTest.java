/*
 * Drives the link screen through its buttons: pasting from the clipboard, looking up a video or
 * post link, refusing other hosts and repeated or failing lookups, sending the chosen quality and
 * caption to the download list, and clearing the form. Each test starts a fresh app with the link
 * tab shown and closes it afterwards. Results come from SiteServer on worker threads, so checks
 * that depend on them poll through Apps.waitFor.
 */
package com.solnovio.vlivedownwithfragment.downlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownlinkFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DownlinkFragment link;

    @Before
    public void launch() throws Exception {
        controller = Apps.launch();
        activity = controller.get();
        link = Apps.show(activity, R.id.nav_link, "downlink");
    }

    @After
    public void close() {
        controller.close();
    }

    /**
     * Searching from the fragment's own view keeps the lookup inside the link screen.
     */
    private <T extends android.view.View> T view(int id) {
        return link.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<String> labels(int spinner) {
        List<String> labels = new ArrayList<>();
        Spinner view = view(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            labels.add(((Map.Entry<String, String>) view.getItemAtPosition(i)).getValue());
        }
        return labels;
    }

    /**
     * A lookup counts as done when the title matches and the caption spinner holds its two
     * entries; callers must have granted storage first.
     */
    private void lookUp(String url, String title) throws InterruptedException {
        ((EditText) view(R.id.edit_url)).setText(url);
        view(R.id.run).performClick();
        Apps.waitFor(title, () -> text(R.id.movieTitleName).equals(title) && ((Spinner) view(R.id.Spinner02)).getCount() == 2);
    }

    @Test
    public void pasteFillsTheLinkFromTheClipboardAndAnEmptyClipboardLeavesIt() {
        ClipboardManager board = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The spaces around the clipboard text are trimmed off.
        board.setPrimaryClip(ClipData.newPlainText("link", "  https://www.vlive.tv/video/19  "));
        view(R.id.pastefromclipboard).performClick();
        assertEquals("https://www.vlive.tv/video/19", text(R.id.edit_url));

        // An empty clipboard leaves the field as it was.
        board.clearPrimaryClip();
        view(R.id.pastefromclipboard).performClick();
        assertEquals("https://www.vlive.tv/video/19", text(R.id.edit_url));
    }

    @Test
    public void runLooksUpVideoAndPostLinksAndRefusesOtherText() throws Exception {
        ((EditText) view(R.id.edit_url)).setText("https://www.vlive.tv/video/12");
        view(R.id.run).performClick();
        // Without the storage grant, Run asks for the permission instead of looking up.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Apps.grantStorage();
        // Kept to see when the loaded thumbnail replaces it.
        Drawable placeholder = ((ImageView) view(R.id.icon_profile)).getDrawable();
        // A query string after the video number is accepted.
        lookUp("https://www.vlive.tv/video/12?channel=x", "Anniversary Special");
        // The runtime is shown as hours, minutes and seconds with a space after each colon.
        assertEquals("01: 02: 05", text(R.id.playTimeName));
        assertEquals(Arrays.asList("1080P", "720P", "480P", "360P"), labels(R.id.Spinner01));
        assertEquals(Arrays.asList("English", "Korean"), labels(R.id.Spinner02));
        Apps.waitFor("the thumbnail", () -> ((ImageView) view(R.id.icon_profile)).getDrawable() != placeholder);

        // Post links are looked up as well.
        lookUp("https://www.vlive.tv/post/0-20000029", "Choreography Video");
        assertEquals("00: 03: 30", text(R.id.playTimeName));

        ((EditText) view(R.id.edit_url)).setText("https://www.example.com/watch?v=12");
        view(R.id.run).performClick();
        // A link from another host is refused with a toast.
        assertEquals("check Url!!!!", ShadowToast.getTextOfLatestToast());

        ((EditText) view(R.id.edit_url)).setText("https://www.vlive.tv/video/999");
        view(R.id.run).performClick();
        // The second click comes while the first lookup is still running, so it is refused.
        view(R.id.run).performClick();
        assertEquals("check previous item !!!!", ShadowToast.getTextOfLatestToast());
        // That lookup then fails, and the title from the last good lookup stays on screen.
        Apps.waitFor("the error", () -> "Opps! internet error! [1002]".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Choreography Video", text(R.id.movieTitleName));

        // a live video has nothing to download yet, and the next link still runs
        ((EditText) view(R.id.edit_url)).setText("https://www.vlive.tv/video/13");
        view(R.id.run).performClick();
        Apps.waitFor("the toast", () -> "no download list".equals(ShadowToast.getTextOfLatestToast()));
        lookUp("https://www.vlive.tv/video/12", "Anniversary Special");
    }

    @Test
    public void downloadSendsTheSelectedQualityAndCaptionOrAsksForALookUpFirst() throws Exception {
        // Download before any lookup is refused and sends nothing.
        view(R.id.downloadIt).performClick();
        assertEquals("check url and make url button first, !!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(Data.sampleUrls.isEmpty());

        Apps.grantStorage();
        lookUp("https://www.vlive.tv/video/12", "Anniversary Special");
        ((Spinner) view(R.id.Spinner01)).setSelection(3);
        ((Spinner) view(R.id.Spinner02)).setSelection(1);
        // Quality index 3 is 360P and caption index 1 is Korean, in the order the lookup listed
        // them.
        view(R.id.downloadIt).performClick();
        // One video and one caption are sent.
        assertEquals(2, Data.sampleUrls.size());
        assertEquals("Anniversary Special_360P.mp4", Data.sampleUrls.get(0).getFileNameFull());
        assertTrue(Data.sampleUrls.get(0).getSource().endsWith("/media/12/360P.mp4"));
        // the caption's key goes on after the four videos, so it points past them
        assertEquals("[caption]Anniversary Special_Korean.vtt", Data.sampleUrls.get(1).getFileNameFull());
        assertTrue(Data.sampleUrls.get(1).getSource().endsWith("/media/12/ko.vtt"));
    }

    @Test
    public void clearEmptiesTheScreen() throws Exception {
        Apps.grantStorage();
        lookUp("https://www.vlive.tv/video/12", "Anniversary Special");
        // Clear puts back the texts the screen starts with and empties both spinners.
        view(R.id.clear).performClick();
        assertEquals("", text(R.id.edit_url));
        assertEquals("movieTitleName", text(R.id.movieTitleName));
        assertEquals("timestamp", text(R.id.playTimeName));
        assertEquals(0, ((Spinner) view(R.id.Spinner01)).getCount());
        assertNull(((Spinner) view(R.id.Spinner02)).getSelectedItem());
    }
}
