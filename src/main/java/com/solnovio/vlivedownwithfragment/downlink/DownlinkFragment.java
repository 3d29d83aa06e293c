/*
 * Lets the user paste a link to a video or a post on one web service, turns it into a list of
 * downloadable video streams and caption files through a chain of JSON requests, and passes the
 * chosen item to MainActivity.sendToDownList. The Run button checks storage permission and then
 * calls run_exucute. That method sets the url_loading flag and starts a worker thread, which
 * resolves the video id and key and calls getMovieInfo. getMovieInfo starts a second thread to
 * parse the streams and captions, and waits on a latch until it is done. Results go into the
 * shared downloadVideoItems list, whose order is matched by the spinner keys and the menu labels.
 * UI changes are posted with runOnUiThread, and disableShowing clears the flag when a request
 * ends.
 */
package com.solnovio.vlivedownwithfragment.downlink;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.CircularEffect;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.solnovio.vlivedownwithfragment.MainActivity;
import com.solnovio.vlivedownwithfragment.R;
import com.solnovio.vlivedownwithfragment.downlist.FileAdapter;
import com.solnovio.vlivedownwithfragment.home.CenterMenuAdapter;
import com.solnovio.vlivedownwithfragment.home.DownloadVideoItem;
import com.solnovio.vlivedownwithfragment.storage.StorageFragment;
import com.tonyodev.fetch2.Fetch;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DownlinkFragment extends Fragment {
    private View view, mainView;
    private static final long UNKNOWN_REMAINING_TIME  = -1;
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0;
    /**
     * Header views filled by getMovieInfo with the title, the formatted play time and the
     * thumbnail, and put back to placeholders by the Clear button.
     */
    ImageView icon_profile;
    TextView movieTitleName, playTimeName;
    private Spinner Spinner01, Spinner02;
    /**
     * Spinner01 lists video resolutions and Spinner02 lists caption labels. In both maps each key
     * is the index, as a decimal string, of the matching entry in downloadVideoItems, and each
     * value is the label shown.
     */
    private LinkedHashMapAdapter adapterSpinner01, adapterSpinner02;
    private LinkedHashMap<String, String> mapDataSpinner01, mapDataSpinner02;
    RequestManager glide;
    private Context mContext;
    private Fetch fetch;
    private FileAdapter fileAdapter;
    /**
     * Set to true by run_exucute before its worker thread starts and set back to false only by
     * disableShowing. While it is true, another Run press is turned away with a toast, so only one
     * lookup runs at a time.
     */
    boolean url_loading = false;

    private Button run, clear, downloadIt,pastefromclipboard;
    private CheckBox chk_select_all;

    private EditText edit_url;
    public BottomNavigationView bottomNavigationView;

    private final static String FETCH_NAMESPACE = "DownlinkFragment";
    /**
     * Holds the menu built at the end of getMovieInfo, so that the item-click handler can dismiss
     * it and release it.
     */
    CustomPowerMenu cpm = null;
    LifecycleOwner lifecycleOwner = null;
    ColorDrawable drawable = null;

    /**
     * Clipboard service, taken in onCreateView and read by the paste button.
     */
    ClipboardManager board;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Only logs the string it receives. It touches no fragment state, so it can be called without
     * an instance.
     */
    public static void updateArticleView(String articleData) {
        Log.d("entrv", "updateArticleView ===" + articleData);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Finds every view before setUpViews runs, because setUpViews attaches listeners to run,
        // clear and downloadIt and would fail on fields that are still null.
        view = inflater.inflate(R.layout.fragment_downlink, container, false);
        glide = Glide.with(this);
        icon_profile = view.findViewById(R.id.icon_profile);
        movieTitleName = view.findViewById(R.id.movieTitleName);
        playTimeName = view.findViewById(R.id.playTimeName);
        Spinner01 = view.findViewById(R.id.Spinner01);

        Spinner02 = view.findViewById(R.id.Spinner02);

        downloadIt = view.findViewById(R.id.downloadIt);
        // An empty listener. setUpViews, called a few lines below, sets another listener on the
        // same button, and a view keeps only its latest click listener.
        downloadIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        run = view.findViewById(R.id.run);
        clear = view.findViewById(R.id.clear);

        pastefromclipboard = view.findViewById(R.id.pastefromclipboard);


        edit_url = view.findViewById(R.id.edit_url);
        setUpViews();

        board = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        pastefromclipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clip = board.getPrimaryClip();
                // Leaves the text box unchanged when the clipboard is empty or its first item has
                // no text, for example a clip that holds only a URI. Only the first item is used,
                // and it is trimmed.
                if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                    return;
                }
                String pasteData = clip.getItemAt(0).getText().toString().trim();
                edit_url.setText(pasteData);
            }
        });
        Log.d("entrv", "downliadFragment oncreateview");
        // The a1 and a2 arguments are only logged and are not used anywhere else.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Log.d("entrv", "bundle is not null 1." + bundle.getString("a1", "") + "===" + bundle.getString("a2", ""));
        }

        // A LifecycleOwner that reports the host activity's lifecycle. The power menu is bound to
        // it, so the menu follows the activity rather than this fragment. getActivity is called
        // each time the lifecycle is asked for.
        lifecycleOwner = new LifecycleOwner() {
            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return getActivity().getLifecycle();
            }

        };
        // Color of the one-pixel dividers between the items of the resolution menu.
        drawable = new ColorDrawable(getContext().getResources().getColor(R.color.md_blue_grey_300));
        return view;
    }

    private static final int GROUP_ID = -1246295935;
    private static final int STORAGE_PERMISSION_CODE = 200;



    public void checkStoragePermissions() {

    }

    /**
     * Ignores requestCode and looks only at the first result. If that result is a grant, it calls
     * showFilesPre on a newly created StorageFragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new StorageFragment().showFilesPre();
        }

    }

    private void setUpViews() {

        run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A result other than PERMISSION_GRANTED triggers the request. The download runs
                // only when permission is already held.
                if (ContextCompat.checkSelfPermission(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
                }else {
                    run_exucute();
                }
            }
        });

        // Resets the input, the header views and the thumbnail, and gives both spinners new empty
        // maps. downloadVideoItems keeps its contents, but with no selection the Download button
        // ends in its error toast.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_url.setText("");
                movieTitleName.setText("movieTitleName");
                playTimeName.setText("timestamp");
                glide.load(R.drawable.bg_circle).into(icon_profile);
                mapDataSpinner01 = new LinkedHashMap<String, String>();
                adapterSpinner01 = new LinkedHashMapAdapter<String, String>(getContext(), android.R.layout.simple_spinner_item, mapDataSpinner01);
                adapterSpinner01.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner01.setAdapter(adapterSpinner01);
                mapDataSpinner02 = new LinkedHashMap<String, String>();
                adapterSpinner02 = new LinkedHashMapAdapter<String, String>(getContext(), android.R.layout.simple_spinner_item, mapDataSpinner02);
                adapterSpinner02.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner02.setAdapter(adapterSpinner02);


            }
        });

        // Sends the selected resolution and the selected caption to the download list, each on its
        // own. The spinner's selected item is cast to Map.Entry, and its key is parsed back into
        // an index into downloadVideoItems.
        downloadIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Map.Entry<String, String> entry1 = (Map.Entry<String, String>) Spinner01.getSelectedItem();
                    int pos01 = Integer.parseInt(entry1.getKey());

                    // The key is the position in downloadVideoItems after sorting. Because video
                    // keys start at "0", key "2" selects the third stream in the sorted list.
                    DownloadVideoItem dvm01 = downloadVideoItems.get(pos01);
                    ((MainActivity) getActivity()).sendToDownList(dvm01);
                } catch (Exception e1) {
                    // A failure in the video part, such as no selection or nothing loaded yet,
                    // shows a toast but does not stop the caption part below. The handler returns
                    // early only if that toast itself throws.
                    try { e1.printStackTrace();  Toast.makeText(mContext, "check url and make url button first, !!!!", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e2) { Toast.makeText(mContext, "check it button, first !!!!", Toast.LENGTH_SHORT).show(); return; }
                }
                // Failures in the caption part are only logged. A video can therefore be queued
                // without a caption, and the reverse is also possible.
                try {
                    Map.Entry<String, String> entry2 = (Map.Entry<String, String>) Spinner02.getSelectedItem();
                    int pos02 = Integer.parseInt(entry2.getKey());

                    DownloadVideoItem dvm02 = downloadVideoItems.get(pos02);
                    ((MainActivity) getActivity()).sendToDownList(dvm02);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
             }
        });
    }

    private final static int PERMISSION_REQUEST_CODE = 1000;
    /**
     * Checks the input on the UI thread, then moves all network work to a background thread. Jsoup
     * calls block, and Android does not allow network access on the main thread.
     */
    public void run_exucute() {
        if (url_loading == true) {
            Toast.makeText(mContext, "check previous item !!!!", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = edit_url.getText().toString().trim();
        // Only links that contain a video path or a post path are accepted. Anything else gets a
        // toast, and url_loading is left unset.
        if (url.contains("vlive.tv/video/") == false && url.contains("vlive.tv/post/") == false) {
            Toast.makeText(mContext, "check Url!!!!", Toast.LENGTH_SHORT).show();
            return;
        }
        url_loading = true;
        movieUrl = "";
        try {
            movieUrl = "https://www.vlive.tv/video/" + url.split("/video/")[1].split("\\?")[0].trim();
        } catch (Exception e) {
            // a post link: movieUrl stays empty and the worker reads its video from the post
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String movieTitle = "", videoID = "", key = "", thumb = "", playtime = "";
                // movieUrl is written before start() is called, and Thread.start makes that write
                // visible to the new thread.
                String requestUrl = movieUrl;
                Log.d("entrv", "urlConnect getMovieUrl ==" + requestUrl);
                try {
                    if (movieUrl.equals("")) {
                        // Post branch: the post id is cut from the link in the same way as the
                        // video id, and the post's JSON is requested. Its officialVideo object
                        // supplies the numeric videoSeq used as videoID.
                        requestUrl = "https://www.vlive.tv/globalv-web/vam-web/post/v1.0/post-" + url.split("/post/")[1].split("\\?")[0] + "?appId=APP_ID_PLACEHOLDER&gcc=KR&locale=ko_KR&platformType=PC&fields=attachments,author,authorId,availableActions,board{boardId,title,boardType,readAllowedLabel,payRequired,includedCountries,excludedCountries},boardId,body,channel{channelName,channelCode},channelCode,commentCount,contentType,createdAt,emotionCount,excludedCountries,includedCountries,isViewerBookmarked,isCommentEnabled,isHiddenFromStar,lastModifierMember,notice,officialVideo,originPost,plainBody,postId,postVersion,reservation,starReactions,targetMember,targetMemberId,thumbnail,title,url,smartEditorAsHtml,viewerEmotionId,writtenIn";
                        String content = Jsoup.connect(requestUrl).header("Referer","https://www.vlive.tv/video/"+"")
                                .userAgent("Chrome/87.0.4280.88").ignoreContentType(true).execute().body();
                        JSONObject jsonObj = new JSONObject(content); jsonObj = jsonObj.getJSONObject("officialVideo");
                        // Cleans the title: removes ':', '[' and ']', turns each run of non-word
                        // characters into one space, and trims. "[LIVE] Hello: World!" becomes
                        // "LIVE Hello World". Java's \W matches every non-ASCII letter, so a title
                        // written only in another script becomes empty.
                        videoID = String.valueOf(jsonObj.optInt("videoSeq")); movieTitle = jsonObj.optString("title").replace(":","").replace("[","").replace("]","").replaceAll("\\W+"," ").trim();
                        if (movieTitle.equals("")) {
                            // An empty title is replaced by the current time, such as
                            // 2024_01_31_13_05_09 in the yyyy_MM_dd_HH_mm_ss pattern, so later
                            // steps always have a non-empty subject.
                            movieTitle = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.KOREA).format(new Date()); }
                    } else {
                        Document doc = Jsoup.connect(movieUrl)
                                .header("content-type", "application/json;charset=UTF-8")
                                .header("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                                .header("accept-encoding", "gzip, deflate, br")
                                .header("accept-language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7")
                                .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
                                .get();
                        // Video branch: the HTML page title is used as the movie title and cleaned
                        // in the same way as the post title above.
                        movieTitle = doc.title().replace(":","").replace("[","").replace("]","").replaceAll("\\W+"," ").trim();
                        if (movieTitle.equals("")) { movieTitle = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.KOREA).format(new Date()); }
                        videoID = movieUrl.replace("https://www.vlive.tv/video/","").replace("video/","");
                    }
                    // Both branches meet here. The official video post for videoID provides vodId,
                    // the thumbnail URL and playTime in seconds. Each request sends a Referer
                    // pointing at that video's page.
                    requestUrl = "https://www.vlive.tv/globalv-web/vam-web/post/v1.0/officialVideoPost-" + videoID + "?appId=APP_ID_PLACEHOLDER&gcc=KR&locale=ko_KR&platformType=PC&fields=attachments,author,authorId,availableActions,board{boardId,title,boardType,readAllowedLabel,payRequired,includedCountries,excludedCountries},boardId,body,channel{channelName,channelCode},channelCode,commentCount,contentType,createdAt,emotionCount,excludedCountries,includedCountries,isViewerBookmarked,isCommentEnabled,isHiddenFromStar,lastModifierMember,notice,officialVideo,originPost,plainBody,postId,postVersion,reservation,starReactions,targetMember,targetMemberId,thumbnail,title,url,smartEditorAsHtml,viewerEmotionId,writtenIn";
                    Log.d("entrv", "urlConnect getMovieUrl ==" + requestUrl);
                    String content = Jsoup.connect(requestUrl).header("Referer","https://www.vlive.tv/video/"+videoID)
                            .userAgent("Chrome/87.0.4280.88").ignoreContentType(true).execute().body();
                    JSONObject jsonObj = new JSONObject(content); jsonObj = jsonObj.getJSONObject("officialVideo"); String vodId = jsonObj.optString("vodId");
                    try{ thumb = jsonObj.optString("thumb"); }catch (Exception e){}
                    try{ playtime = String.valueOf(jsonObj.optInt("playTime")); }catch (Exception e){}
                    requestUrl = "https://www.vlive.tv/globalv-web/vam-web/video/v1.0/vod/" + videoID + "/inkey?appId=APP_ID_PLACEHOLDER&gcc=KR&locale=ko_KR&platformType=PC&fields=attachments,author,authorId,availableActions,board{boardId,title,boardType,readAllowedLabel,payRequired,includedCountries,excludedCountries},boardId,body,channel{channelName,channelCode},channelCode,commentCount,contentType,createdAt,emotionCount,excludedCountries,includedCountries,isViewerBookmarked,isCommentEnabled,isHiddenFromStar,lastModifierMember,notice,officialVideo,originPost,plainBody,postId,postVersion,reservation,starReactions,targetMember,targetMemberId,thumbnail,title,url,smartEditorAsHtml,viewerEmotionId,writtenIn";
                    content = Jsoup.connect(requestUrl).header("Referer","https://www.vlive.tv/video/"+videoID)
                            .userAgent("Chrome/87.0.4280.88").ignoreContentType(true).execute().body();
                    jsonObj = new JSONObject(content);
                    // The inkey response supplies the key that getMovieInfo passes, together with
                    // vodId, to the video info request.
                    key = jsonObj.optString("inkey");
                    Log.d("entrv", "get videoid and key ==" + vodId + "==" + key);
                    // Runs on this worker thread and blocks it until streams and captions are
                    // parsed. The loading flag is cleared inside getMovieInfo.
                    getMovieInfo(vodId, key, movieTitle, thumb, playtime);
                } catch (IOException e) {
                    disableShowing();
                    Log.d("entrv", "urlConnect IOException ==" + e.toString());
                    if( getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Opps! internet error! [1002]", Toast.LENGTH_SHORT).show();
                        }
                        });
                    }
                } catch (Exception e) {
                    disableShowing();
                    Log.d("entrv", "urlConnect Exception ==" + e.toString());
                    e.printStackTrace();
                    if( getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Opps! retry! [1003]",  Toast.LENGTH_SHORT).show();
                        }
                    });
                    }
                }
            }
        }).start();
    }

    String movieUrl = "";
    /**
     * Filled again on every getMovieInfo call: sorted video streams first, then captions in
     * response order. The Download button and the menu both turn positions into items with this
     * list, so its order must match the spinner keys and menuItems.
     */
    ArrayList<DownloadVideoItem> downloadVideoItems ;
    private void getMovieInfo(String videoId, String key, String movieTitle, String videoThumb, String videoTime) {
        // Runs on the worker thread started by run_exucute and blocks it on this latch until the
        // parser thread below has filled downloadVideoItems and menuItems. Calling it from the UI
        // thread would freeze the UI for the whole network request.
        CountDownLatch latch = new CountDownLatch(1);
        ArrayList<String> menuItems = new ArrayList<String>();
        downloadVideoItems = new ArrayList<DownloadVideoItem>();
        // Fills the header while the streams load. For a playTime of 3725 seconds, h=1, 125
        // seconds remain, m=2 and sec=5, which shows "01: 02: 05".
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int totalSeconds = (int) Long.parseLong(videoTime);
                int h = totalSeconds / 3600;
                totalSeconds = totalSeconds - h * 3600;
                int m = totalSeconds / 60;
                int sec = totalSeconds - m * 60;
                movieTitleName.setText(movieTitle);
                playTimeName.setText(String.format("%02d", h) + ": " + String.format("%02d", m) + ": " + String.format("%02d", sec));
                glide.load(videoThumb).into(icon_profile);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                String movieInfoUrl = "";
                String content = "";
                String subject = ""; //movieTitle
                // Video info request built from vodId and the inkey. Both values are trimmed
                // before they are formatted into the query.
                movieInfoUrl = String.format("https://global.apis.naver.com/rmcnmv/rmcnmv/vod_play_videoInfo.json?videoId=%s&key=%s", videoId.trim(), key.trim());
                Log.d("entrv", "urlConnect getMovieInfo==" + movieInfoUrl);
                try {
                    content = Jsoup.connect(movieInfoUrl)
                            .header("content-type", "application/json;charset=UTF-8")
                            .header("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                            .header("accept-encoding", "gzip, deflate, br")
                            .header("accept-language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7")
                            .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
                            .ignoreContentType(true)
                            .execute().body();
                } catch (IOException e) {
                    // On a network failure content becomes empty. new JSONObject("") then throws
                    // JSONException in both parsing blocks, so no items are added and the
                    // empty-list branch after the latch runs.
                    disableShowing();
                    Log.d("entrv", " getMovieInfo  IOException" + e.toString());
                    e.printStackTrace();
                    content = "";
                }
                // caption keys continue after the video entries so they index downloadVideoItems
                int itemIndex = 0;
                try {
                    JSONObject jsonObj = new JSONObject(content); // for getting subject
                    subject = jsonObj.getJSONObject("meta").optString("subject");
                    // The meta subject is read but then replaced by movieTitle, so every item is
                    // named after the title found in run_exucute.
                    subject = movieTitle;
                    Log.d("entrv", "run: " + subject);
                    // Each entry of videos.list gives a source URL, a size and a resolution name
                    // from encodingOption. An entry without encodingOption throws JSONException
                    // and ends this whole block, and streams added before it stay in the list.
                    JSONArray jMessageArray = new JSONObject(content).getJSONObject("videos").getJSONArray("list");
                    mapDataSpinner01 = new LinkedHashMap<String, String>();
                    for (int i = 0; i < jMessageArray.length(); i++) {
                        JSONObject object = jMessageArray.getJSONObject(i);
                        String videoUrl = object.optString("source");
                        String sizeData = object.optString("size");
                        String resoulution = object.getJSONObject("encodingOption").optString("name");
                        DownloadVideoItem dvm2 = new DownloadVideoItem("", videoUrl, subject, resoulution, sizeData);
                        downloadVideoItems.add(dvm2);
                        menuItems.add(resoulution);
                        Log.d("entrv", "[video]" + resoulution);
                    }
                    // Sorts labels by length and then reverses them, so longer labels come first:
                    // "1080P" comes before "720P". Both sorts are stable, so labels of equal
                    // length end up in reverse of their response order.
                    Collections.sort(menuItems, new AscendingString());
                    Collections.reverse(menuItems);
                    System.out.print("power " + "오름차순 - ");
                    Iterator iter = menuItems.iterator();
                    while (iter.hasNext()) {
                        System.out.print(iter.next());
                    }
                    System.out.println();
                    // Same ordering rule as the sort of menuItems above. Changing only one of the
                    // two breaks the position-to-item mapping used by the menu.
                    Collections.sort(downloadVideoItems, new AscendingObj());
                    Collections.reverse(downloadVideoItems);
                    System.out.print("downloadVideoItems " + "오름차순 - ");
                    itemIndex = 0;
                    Iterator iter2 = downloadVideoItems.iterator();
                    while (iter2.hasNext()) {
                        DownloadVideoItem dvm02 = (DownloadVideoItem) iter2.next();
                        System.out.print(dvm02.getResoulution());
                        // Keys start at "0" and follow the sorted list, so each Spinner01 key is
                        // the index of its stream in downloadVideoItems.
                        mapDataSpinner01.put(String.valueOf(itemIndex), dvm02.getResoulution());
                        itemIndex++;
                    }
                    // The adapter is built on this parser thread, and only setAdapter is posted to
                    // the UI thread.
                    adapterSpinner01 = new LinkedHashMapAdapter<String, String>(getContext(), android.R.layout.simple_spinner_item, mapDataSpinner01);
                    adapterSpinner01.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Spinner01.setAdapter(adapterSpinner01);
                        }
                    });
                    System.out.println();
                } catch (JSONException e) {
                    // A JSON or null failure here clears the loading flag but still lets the
                    // caption block try its own parse. itemIndex keeps whatever count it had
                    // reached.
                    disableShowing();
                    Log.d("entrv", " getMovieInfo  JSONException" + e.toString());
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    disableShowing();
                    e.printStackTrace();
                    Log.d("entrv", " getMovieInfo  NullPointerException" + e.toString());
                }

                try {
                    JSONObject jsonObj = new JSONObject(content); // for getting subject
                    subject = jsonObj.getJSONObject("meta").optString("subject");
                    subject = movieTitle;
                    // captions.list is parsed separately, so a response without captions still
                    // leaves the video streams usable.
                    JSONArray jMessageArray1 = new JSONObject(content).getJSONObject("captions").getJSONArray("list");
                    mapDataSpinner02 = new LinkedHashMap<String, String>();
                    String label = "";
                    String captionUrl = "";
                    // Each caption is given a fixed size of 1048576 bytes (1024 * 1024) as text,
                    // because the response gives no size for captions.
                    String sizeData = String.valueOf(1024 * 1024);
                    for (int i = 0; i < jMessageArray1.length(); i++) {
                        JSONObject object1 = jMessageArray1.getJSONObject(i);
                        captionUrl = object1.optString("source");
                        label = object1.optString("label");
                        // The "[caption]" first argument sets caption items apart from video
                        // items, which pass an empty string.
                        DownloadVideoItem dvm3 = new DownloadVideoItem("[caption]", captionUrl, subject, label, sizeData);
                        downloadVideoItems.add(dvm3);
                        menuItems.add("[caption]" + label);
                        Log.d("entrv", "[caption]-" + itemIndex + "==" + label + "==" + captionUrl);
                        // itemIndex carries on from the video loop. With three videos, the first
                        // caption gets key "3" and is the fourth entry of downloadVideoItems.
                        mapDataSpinner02.put(String.valueOf(itemIndex), label);
                        itemIndex++;
                    }
                    adapterSpinner02 = new LinkedHashMapAdapter<String, String>(getContext(), android.R.layout.simple_spinner_item, mapDataSpinner02);
                    adapterSpinner02.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Spinner02.setAdapter(adapterSpinner02);
                        }
                    });
                } catch (JSONException e) {
                    disableShowing();
                    Log.d("entrv", " getMovieInfo captions JSONException" + e.toString());
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    disableShowing();
                    e.printStackTrace();
                    Log.d("entrv", " getMovieInfo captions JSONException" + e.toString());
                }
                // Releases the waiting worker thread after both parsing blocks have run, whether
                // they parsed anything or not.
                latch.countDown();
            }
        }).start();
        // If the wait is interrupted, the loading flag is cleared and no menu is built.
        try { latch.await();
        } catch (Exception e) { Toast.makeText(getContext(), "retry!",  Toast.LENGTH_SHORT).show();  disableShowing(); return; }
        // An empty menuItems means neither videos nor captions were parsed. The user gets a toast
        // and no menu is built.
        if (menuItems.size() == 0) {
            if( getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(getContext(), "no download list",  Toast.LENGTH_SHORT).show(); }
                });
            }
            disableShowing();
            return; }
        //select menu
        disableShowing();
        OnMenuItemClickListener<String> onMenuItemClickListener = new OnMenuItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String item) {
                try {
                    // Dismisses the menu and clears the field before the item is sent, so a later
                    // lookup builds a new menu instead of reusing this one.
                    if (cpm != null) { cpm.dismiss(); cpm = null; }
                    // The menu position is used directly as an index into downloadVideoItems. This
                    // works because menuItems and downloadVideoItems are sorted by the same rule:
                    // label length, then reversed. Both are stable sorts over lists built in the
                    // same order, and captions are appended to both in the same order afterwards.
                    DownloadVideoItem dvm =downloadVideoItems.get(position);
                    Log.d("entrv", "dvm getResoulution: " + dvm.getResoulution());
                    ((MainActivity)getActivity()).sendToDownList(dvm);
                } catch (Exception e) { e.printStackTrace(); Toast.makeText(getContext(), "Opps! no item !",  Toast.LENGTH_SHORT).show(); }
            }
        };
        // If the fragment was detached while the parse ran, it returns here, because there is no
        // activity to build the menu in.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread with the sorted labels, which appear in the same order as
                // downloadVideoItems. Its lifetime is bound to the activity through
                // lifecycleOwner.
                cpm = new CustomPowerMenu.Builder<>(getContext(), new CenterMenuAdapter())
                        .addItemList(menuItems)
                        .setLifecycleOwner(lifecycleOwner)
                        .setAnimation(MenuAnimation.FADE)
                        .setCircularEffect(CircularEffect.BODY)
                        .setMenuRadius(10f)
                        .setMenuShadow(10f)
                        .setDivider(drawable)
                        .setDividerHeight(1)
                        .build();
                cpm.setOnMenuItemClickListener(onMenuItemClickListener);
            }
        });
    }


    /**
     * Clears the loading flag so that Run is accepted again. Every outcome of run_exucute and
     * getMovieInfo ends by calling this.
     */
    private void disableShowing() {
        url_loading = false;
    }

    /**
     * These lifecycle callbacks only log and defer to the superclass. None of them saves or clears
     * any lookup state.
     */
    @Override public void onStart() { Log.d("entrv", "onStart");  super.onStart();    }
    @Override public void onResume() { super.onResume(); Log.d("entrv", "onResume"); }
    @Override public void onPause() { super.onPause();  Log.d("entrv", "downlinkfragment onPause"); }
    @Override public void onStop() { Log.d("entrv", "downlinkfragment onStop"); super.onStop(); }
    @Override public void onDestroy() { Log.d("entrv", "downlinkfragment onDestroy"); super.onDestroy();  }


    @Override
    public void onAttach(@NonNull Context context) { super.onAttach(context); mContext = context; }

    public void addDownLoadList(DownloadVideoItem downloadFileInfo) { }


    /**
     * Orders items by the length of their resolution label only: "720P" (4) against "1080P" (5)
     * gives -1, so "720P" sorts first. Equal lengths give 0, and the stable sort keeps their input
     * order.
     */
    class AscendingObj implements Comparator<DownloadVideoItem> {
        public int compare(DownloadVideoItem obj1, DownloadVideoItem obj2) {
            return obj1.getResoulution().length() - obj2.getResoulution().length(); }
    }
    /**
     * Same length rule as AscendingObj, applied to the menu labels. The two must agree.
     */
    class AscendingString implements Comparator<String> {
        public int compare(String obj1, String obj2) {
            return obj1.length() - obj2.length();
        }
    }

}
