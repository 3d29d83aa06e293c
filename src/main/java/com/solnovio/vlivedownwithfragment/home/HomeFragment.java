package com.solnovio.vlivedownwithfragment.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.github.ybq.android.spinkit.SpinKitView;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.CircularEffect;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.solnovio.vlivedownwithfragment.IOnBackPressed;
import com.solnovio.vlivedownwithfragment.MainActivity;
import com.solnovio.vlivedownwithfragment.R;
import com.solnovio.vlivedownwithfragment.storage.StorageFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HomeFragment extends Fragment implements IOnBackPressed {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private GestureDetector gestureDetector;
    HomeRecyclerAdapter mAdapter;
    private static final int REQUEST_CODE = 1234;
    private static final int PERMISSION_REQUEST_CODE = 1000;
    private String mParam1;
    private String mParam2;
    Dialog match_text_dialog;
    ListView textlist;
    ArrayList<String> matches_text;
    public Button button1;
    ImageButton mic_button;


    EditText searchWord;
    Button searchButton;

    SpinKitView spinKitView;

    ArrayList<MovieItem> rowsArrayList;
    RecyclerView recyclerView;
    String searchUrl = "https://www.vlive.tv/search/videos/more?pageNo=2&searchOffset=%s&query=%s";

    String mainUrl = "https://www.vlive.tv/home/chart/more?pageNo=%s&sub=VIDEO&period=HOUR_24&country=ALL";
    String recentUrl = "https://www.vlive.tv/home/video/more?pageNo=%s&pageSize=30&viewType=recent&_=1556236408172";


    String searchWordValue = "";

    Integer pageNumber = 1;
    Integer pageNumberMain = 1;
    Integer pageNumberRecent = 1;
    Integer main = 2;


    private int loadmorecount = 0;

    boolean url_loading = false;
    boolean isLoading = false;

    CustomPowerMenu cpm = null;

    Handler delayHandler = new Handler();

    View view;


    public HomeFragment() {
        // Required empty public constructor
    }

    RecyclerViewSkeletonScreen skeletonScreen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }


    LifecycleOwner lifecycleOwner = null;
    ColorDrawable drawable = null;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);
        spinKitView = view.findViewById(R.id.spin_kit);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        lifecycleOwner = new LifecycleOwner() {
            @NonNull
            @Override
            public Lifecycle getLifecycle() {
                return getActivity().getLifecycle();
            }
        };


        drawable = new ColorDrawable(getContext().getResources().getColor(R.color.md_blue_grey_300));


        rowsArrayList = new ArrayList<>();

        mic_button = view.findViewById(R.id.mic_button);


        mic_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isConnected()) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    startActivityForResult(intent, REQUEST_CODE);

                } else {
                    Toast.makeText(getContext(), "Plese Connect to Internet", Toast.LENGTH_LONG).show();
                }
            }
        });


        searchWord = view.findViewById(R.id.search_word);
        searchButton = view.findViewById(R.id.search_button);


        searchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (searchWord.getText().toString().trim().length() == 0) {
                    Toast.makeText(getContext(), "Searchtext is blank !", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    searchWordValue = searchWord.getText().toString().trim();
                }

                main = 1;


                isLoading = true;
                rowsArrayList.clear();
                pageNumber = 1;
                recyclerView.scrollToPosition(0);


                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        spinKitView.setVisibility(View.VISIBLE);
                    }
                });
                getWebsite(0);

                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });


        initScrollListener(view);


        Log.d("entrv11", "rrrrrr");

        pageNumber = 1;
        pageNumberMain = 1;
        pageNumberRecent = 1;

        if (main == 0) {
            Log.d("entrv11", "rrrrrr");


            getMainSite(0);


        } else if (main == 2) {


            getRecentSite(0);


        } else if (main == 1) {

            getWebsite(0);
        }


        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


            new StorageFragment().showFilesPre();


        }
    }

    private void initScrollListener(View view) {
        recyclerView = view.findViewById(R.id.home_rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), new LinearLayoutManager(getContext()).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        mAdapter = new HomeRecyclerAdapter(rowsArrayList, Glide.with(this));

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, final MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && gestureDetector.onTouchEvent(e)) {

                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {


                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_CODE);
                        return false;
                    }


                    try {

                        int position = recyclerView.getChildAdapterPosition(child);
                        MovieItem movieItem = rowsArrayList.get(position);

                        String textMoviePlayViews = movieItem.getTextMoviePlayViews();
                        if (textMoviePlayViews.equals("")) {
                            Toast.makeText(getContext(), "It shows that contents is paid!!!", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        getMovieUrl(
                                movieItem.getTexthref(),
                                child,
                                movieItem.getTextMovieTitle());
                    } catch (Exception ne) {
                        ne.printStackTrace();
                    }

                    return true;
                }
                return false;

            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });

        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    if (linearLayoutManager != null && rowsArrayList != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == rowsArrayList.size() - 1) {
                        loadMore();

                        isLoading = true;
                    }
                }
            }
        });

        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(mAdapter)
                .load(R.layout.item_skeleton_movies)
                .show();


    }


    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    private void loadMore() {
        Log.d("entrv", "loadMore function");
        rowsArrayList.add(null);
        recyclerView.post(new Runnable() {
            public void run() {
                //there is no need to use notifyDataSetChanged()
                mAdapter.notifyItemInserted(rowsArrayList.size() - 1);
            }
        });

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {


                        public void run() {
                            rowsArrayList.remove(rowsArrayList.size() - 1);
                            int scrollPosition = rowsArrayList.size();
                            mAdapter.notifyItemRemoved(scrollPosition);


                            if (main == 2) {
                                getRecentSite(1);
                            } else if (main == 1) {


                                getWebsite(1);
                            } else {

                                getMainSite(1);
                            }

                        }
                    });
                } catch (NullPointerException ne) {

                    Toast.makeText(getContext(), "Opps! retry! [1001]", Toast.LENGTH_SHORT).show();

                }
            }
        }, 1 * 1000); // 1 second delay
    }


    private void getMovieInfo(final String videoId, final String key, final View child, String textMovieTitle) {

        CountDownLatch counterLatch = new CountDownLatch(1);

        final ArrayList<String> menuItems = new ArrayList<String>();

        final ArrayList<DownloadVideoItem> downloadVideoItems = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {


                final String url = String.format("https://global.apis.naver.com/rmcnmv/rmcnmv/vod_play_videoInfo.json?videoId=%s&key=%s", videoId.trim(),
                        key.trim());


                Log.d("entrv", "urlConnect getMovieInfo==" + url);

                String body = "";
                try {

                    Connection conn = Jsoup.connect(url)
                            .header("content-type", "application/json;charset=UTF-8")
                            .header("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8") // String headers
                            .header("accept-encoding", "gzip, deflate, br") // String headers
                            .header("accept-language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7") // String headers
                            .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
                            .ignoreContentType(true);
                    Connection.Response resp = conn.execute();
                    body = resp.body();
                } catch (IOException io) {
                    disableShowing();
                    Log.d("entrv", " getMovieInfo  IOException" + io.toString());
                    io.printStackTrace();
                }


                try {


                    String title = new JSONObject(body).getJSONObject("meta").optString("subject");
                    title = textMovieTitle;
                    JSONArray jsonObjectVideos = new JSONObject(body).getJSONObject("videos").getJSONArray("list");
                    for (int i = 0; i < jsonObjectVideos.length(); i++) {


                        JSONObject jsonData = jsonObjectVideos.getJSONObject(i);

                        String videoUrl = jsonData.optString("source");
                        String videoSize = jsonData.optString("size");

                        String resoulution = jsonData.getJSONObject("encodingOption").optString("name");


                        DownloadVideoItem dvm = new DownloadVideoItem("", videoUrl, title, resoulution, videoSize);

                        downloadVideoItems.add(dvm);
                        menuItems.add(resoulution);


                    }

                    Collections.sort(menuItems, new AscendingString());


                    Collections.reverse(menuItems);


                    System.out.print("power 오름차순 - ");
                    for (String i : menuItems) {
                        System.out.print(i);
                    }

                    System.out.println();


                    Collections.sort(downloadVideoItems, new AscendingObj());

                    Collections.reverse(downloadVideoItems);


                    System.out.print("downloadVideoItems 오름차순 - ");
                    for (DownloadVideoItem i : downloadVideoItems) {
                        System.out.print(i.getResoulution());
                    }

                    System.out.println();


                } catch (JSONException jex) {
                    disableShowing();
                    Log.d("entrv", " getMovieInfo  JSONException" + jex.toString());

                    jex.printStackTrace();
                } catch (NullPointerException ne) {
                    disableShowing();
                    ne.printStackTrace();
                    Log.d("entrv", " getMovieInfo  NullPointerException" + ne.toString());
                }


                try {


                    String title = new JSONObject(body).getJSONObject("meta").optString("subject");
                    title = textMovieTitle;
                    JSONArray jsonObjectcaptions = new JSONObject(body).getJSONObject("captions").getJSONArray("list");
                    for (int i = 0; i < jsonObjectcaptions.length(); i++) {


                        JSONObject jsonData = jsonObjectcaptions.getJSONObject(i);

                        String videoUrl = jsonData.optString("source");

                        String resoulution = jsonData.optString("label");
                        String videoSize = String.valueOf(1 * 1024 * 1024);


                        DownloadVideoItem dvm = new DownloadVideoItem("[caption]", videoUrl, title, resoulution, videoSize);

                        downloadVideoItems.add(dvm);
                        menuItems.add("[caption]" + resoulution);


                    }


                } catch (JSONException jex) {
                    disableShowing();
                    Log.d("entrv", " getMovieInfo captions JSONException" + jex.toString());

                    jex.printStackTrace();
                } catch (NullPointerException ne) {
                    disableShowing();
                    ne.printStackTrace();
                    Log.d("entrv", " getMovieInfo captions JSONException" + ne.toString());
                }
                counterLatch.countDown();
            }
        }).start();


        try {
            counterLatch.await();
        } catch (Exception ex) {
            Toast.makeText(getContext(), "retry!", Toast.LENGTH_SHORT).show();
            disableShowing();
            return;
        }

        if (menuItems.size() == 0) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getContext(), "no download list", Toast.LENGTH_SHORT).show();
                }
            });
            disableShowing();
            return;
        }


        disableShowing();


        OnMenuItemClickListener<String> menuClickListener = new OnMenuItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String item) {


                try {


                    DownloadVideoItem dvm = downloadVideoItems.get(position);

                    Log.d("entrv", "dvm getResoulution: " + dvm.getResoulution());


                    if (cpm != null) {
                        cpm.dismiss();
                        cpm = null;
                    }

                    ((MainActivity) getActivity()).sendToDownList(dvm);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Opps! no item !", Toast.LENGTH_SHORT).show();
                }


            }
        };


        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                cpm = new CustomPowerMenu.Builder<>(getContext(), new CenterMenuAdapter())
                        .addItemList(menuItems)
                        .setLifecycleOwner(lifecycleOwner)
                        .setAnimation(MenuAnimation.FADE)
                        .setCircularEffect(CircularEffect.BODY)
                        .setMenuRadius(10f) // sets the corner radius.
                        .setMenuShadow(10f) // sets the shadow.
                        .setDivider(drawable) // sets the divider.
                        .setDividerHeight(1) // sets the divider size.
                        .build();


                cpm.setOnMenuItemClickListener(menuClickListener);


                View viewFragment = view.findViewById(R.id.layout_main);

                if (cpm != null) {
                    if (cpm.isShowing()) {
                        Toast.makeText(getContext(), "Check Previous Popup!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    cpm.showAtCenter(viewFragment);
                }
            }
        });


    }

    class AscendingObj implements Comparator<DownloadVideoItem> {
        public int compare(DownloadVideoItem t1, DownloadVideoItem t2) {
            return (t1.getResoulution().length()) - (t2.getResoulution().length());
        }
    }

    private void disableShowing() {
        url_loading = false;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                spinKitView.setVisibility(View.INVISIBLE);
            }
        });

    }

    private void showLoadError() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), "Opps! internet error! [1002]", Toast.LENGTH_SHORT).show();
                isLoading = false;
                spinKitView.setVisibility(View.INVISIBLE);
                if (skeletonScreen != null) {
                    skeletonScreen.hide();
                    skeletonScreen = null;
                }
            }
        });
    }

    private void getMovieUrl(final String href, final View child, final String textMovieTitle) {


        if (cpm != null) {
            if (cpm.isShowing()) {
                Toast.makeText(getContext(), "Opps! Check Privious Popup !", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        if (url_loading) {

            Toast.makeText(getContext(), "Opps! Check Privious Popup !", Toast.LENGTH_SHORT).show();
            return;
        }

        url_loading = true;

        spinKitView.setVisibility(View.VISIBLE);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final String videoId = href.replace("/video/", "");

                String url2 = "https://www.vlive.tv/globalv-web/vam-web/post/v1.0/officialVideoPost-" + videoId + "?appId=YOUR_APP_ID&gcc=KR&locale=ko_KR&platformType=PC&fields=attachments,author,authorId,availableActions,board{boardId,title,boardType,readAllowedLabel,payRequired,includedCountries,excludedCountries},boardId,body,channel{channelName,channelCode},channelCode,commentCount,contentType,createdAt,emotionCount,excludedCountries,includedCountries,isViewerBookmarked,isCommentEnabled,isHiddenFromStar,lastModifierMember,notice,officialVideo,originPost,plainBody,postId,postVersion,reservation,starReactions,targetMember,targetMemberId,thumbnail,title,url,smartEditorAsHtml,viewerEmotionId,writtenIn";
                Log.d("entrv", "urlConnect getMovieUrl ==" + url2);

                try {

                    Connection conn2 = Jsoup.connect(url2)
                            .header("Referer", "https://www.vlive.tv/video/" + videoId) // String headers
                            .userAgent("Chrome/87.0.4280.88")
                            .ignoreContentType(true);
                    Connection.Response resp2 = conn2.execute();
                    String body2 = resp2.body();

                    String vodId = new JSONObject(body2).getJSONObject("officialVideo").optString("vodId");


                    String url = "https://www.vlive.tv/globalv-web/vam-web/video/v1.0/vod/" + videoId + "/inkey?appId=YOUR_APP_ID&gcc=KR&locale=ko_KR&platformType=PC&fields=attachments,author,authorId,availableActions,board{boardId,title,boardType,readAllowedLabel,payRequired,includedCountries,excludedCountries},boardId,body,channel{channelName,channelCode},channelCode,commentCount,contentType,createdAt,emotionCount,excludedCountries,includedCountries,isViewerBookmarked,isCommentEnabled,isHiddenFromStar,lastModifierMember,notice,officialVideo,originPost,plainBody,postId,postVersion,reservation,starReactions,targetMember,targetMemberId,thumbnail,title,url,smartEditorAsHtml,viewerEmotionId,writtenIn";


                    Connection conn = Jsoup.connect(url)
                            .header("Referer", "https://www.vlive.tv/video/" + videoId) // String headers
                            .userAgent("Chrome/87.0.4280.88")
                            .ignoreContentType(true);
                    Connection.Response resp = conn.execute();
                    final String body = resp.body();

                    String key = new JSONObject(body).optString("inkey");

                    Log.d("entrv", "get videoid and key ==" + vodId + "==" + key);


                    getMovieInfo(vodId, key, child, textMovieTitle);


                } catch (IOException io) {
                    disableShowing();
                    Log.d("entrv", "urlConnect IOException ==" + io.toString());

                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), "Opps! internet error! [1002]", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    disableShowing();
                    Log.d("entrv", "urlConnect Exception ==" + e.toString());

                    e.printStackTrace();

                    if (getActivity() == null) {
                        return;
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), "Opps! retry! [1003]", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        thread.start();

    }

    public void getRecentSitePre() {

        isLoading = true;
        rowsArrayList.clear();
        recyclerView.scrollToPosition(0);

        main = 2;
        pageNumberRecent = 1;

        getRecentSite(0);

    }

    public void getRecentSite(int loadmore) {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                if (loadmore == 1) {
                    pageNumberRecent = pageNumberRecent + 1;
                }


                String pageNoString = pageNumberRecent + "";

                String urlRecent = String.format(recentUrl, pageNoString);

                Log.d("entrv", "urlConnect getRecentSite ===" + urlRecent);


                loadmorecount = 0;
                ArrayList<MovieItem> items = new ArrayList<>();

                try {


                    Document document = Jsoup.connect(urlRecent)
                            .header("content-type", "application/json;charset=UTF-8") // String headers
                            .header("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8") // String headers
                            .header("accept-encoding", "gzip, deflate, br") // String headers
                            .header("accept-language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7") // String headers
                            .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
                            .get();




                    Elements imgElements = document.select("li.video_list_cont");

                    for (Element element : imgElements) {

                        Elements wrap = element.select("a:first-child");

                        String hrefText = wrap.attr("href");
                        String textMovieTitle = wrap.attr("data-ga-name").replace(":", "").replace("[", "").replace("]", "").replaceAll("\\W+", " ").trim();

                        if (textMovieTitle.equals("")) continue;

                        if (hrefText.contains("playlist")) {
                            continue;
                        }

                        String textMovieLive = wrap.select("span.icon_live").text();
                        if (!textMovieLive.equals("")) continue;

                        String textMovieRuntime = wrap.select("span.time").text().replace("재생시간", "").trim();

                        String textMoviePlayViews = element.select("span.play").text().replace("재생수", "").trim();

                        String textMovieImgSrc = element.select("img").attr("src");


                        if (textMoviePlayViews.equals("")) { // if it does require paying, that check
                            continue;
                        }

                        MovieItem movieItem = new MovieItem(textMoviePlayViews, textMovieRuntime, textMovieTitle, textMovieImgSrc, hrefText);

                        items.add(movieItem);
                        loadmorecount++;


                        Log.d("entrv", hrefText + "==" + textMovieTitle + "==" + textMovieRuntime + "==" + textMoviePlayViews);
                    }


                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (main != 2) {
                                return;
                            }
                            rowsArrayList.addAll(items);

                            if (loadmorecount == 0) {
                                Toast.makeText(getContext(), "this is last", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            mAdapter.notifyDataSetChanged();
                            isLoading = false;

                            // hide skeleton
                            if (skeletonScreen != null) {
                                skeletonScreen.hide();
                                skeletonScreen = null;
                            }
                        }
                    });
                } catch (IOException io) {

                    Log.d("entrv", "error15===" + io.toString());
                    if (loadmore == 1) {
                        pageNumberRecent = pageNumberRecent - 1;
                    }
                    showLoadError();

                } catch (Exception e) {

                    e.printStackTrace();
                    Log.d("entrv", "error14===" + e.toString());

                }

            }
        });

        thread.start();
    }

    public void getMainSitePre() {

        isLoading = true;
        rowsArrayList.clear();

        recyclerView.scrollToPosition(0);

        main = 0;
        pageNumberMain = 1;

        getMainSite(0);

    }

    public void getMainSite(int loadmore) {


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                if (loadmore == 1) {
                    pageNumberMain = pageNumberMain + 1;
                }


                String pageNoString = pageNumberMain + "";

                String urlMain = String.format(mainUrl, pageNoString);

                Log.d("entrv", "urlConnect getMainSite ===" + urlMain);


                loadmorecount = 0;
                ArrayList<MovieItem> items = new ArrayList<>();


                try {


                    Document document = Jsoup.connect(urlMain)
                            .header("content-type", "application/json;charset=UTF-8") // String headers
                            .header("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8") // String headers
                            .header("accept-encoding", "gzip, deflate, br") // String headers
                            .header("accept-language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7") // String headers
                            .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
                            .get();




                    Elements imgElements = document.select("li.video_list_cont");

                    for (Element element : imgElements) {

                        Elements wrap = element.select("a:first-child");

                        String hrefText = wrap.attr("href");
                        String textMovieTitle = wrap.attr("data-ga-name").replace(":", "").replace("[", "").replace("]", "").replaceAll("\\W+", " ").trim();

                        if (textMovieTitle.equals("")) continue;

                        String textMovieRuntime = wrap.select("span.time").text().replace("재생시간", "").trim();

                        String textMoviePlayViews = element.select("span.play").text().replace("재생수", "").trim();

                        String textMovieImgSrc = element.select("img").attr("src");


                        if (textMoviePlayViews.equals("")) { // if it does require paying, that check
                            continue;
                        }

                        MovieItem movieItem = new MovieItem(textMoviePlayViews, textMovieRuntime, textMovieTitle, textMovieImgSrc, hrefText);

                        items.add(movieItem);
                        loadmorecount++;


                        Log.d("entrv11", hrefText + "==" + textMovieTitle + "==" + textMovieRuntime + "==" + textMoviePlayViews);
                    }

                } catch (IOException io) {
                    if (loadmore == 1) {
                        pageNumberMain = pageNumberMain - 1;
                    }
                    showLoadError();
                    return;
                }


                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (main != 0) {
                            return;
                        }
                        rowsArrayList.addAll(items);

                        if (loadmorecount == 0) {
                            Toast.makeText(getContext(), "this is last", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        mAdapter.notifyDataSetChanged();
                        isLoading = false;

                        // hide skeleton
                        if (skeletonScreen != null) {
                            skeletonScreen.hide();
                            skeletonScreen = null;
                        }
                    }
                });

            }
        });

        thread.start();
    }

    private void getWebsite(int loadmore) {


        Log.d("entrv11", "getWebsite Start ===" + loadmore);
        final String query = searchWordValue;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                if (loadmore == 1) {
                    pageNumber = pageNumber + 15;
                }


                String pageNoString = "NL" + pageNumber;

                String urlSearch = String.format(searchUrl, pageNoString, Uri.encode(query));


                Log.d("entrv", "urlConnect ===" + urlSearch);

                loadmorecount = 0;
                ArrayList<MovieItem> items = new ArrayList<>();


                try {

                    Document document_main = Jsoup.connect(urlSearch)
                            .header("content-type", "application/json;charset=UTF-8") // String headers
                            .header("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8") // String headers
                            .header("accept-encoding", "gzip, deflate, br") // String headers
                            .header("accept-language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7") // String headers
                            .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36")
                            .get();



                    Elements imgElements = document_main.select("li.video_list_cont");

                    for (Element element : imgElements) {

                        Elements wrap = element.select("a:first-child");

                        String hrefText = wrap.attr("href");
                        String textMovieTitle = wrap.attr("title").replace(":", "").replace("[", "").replace("]", "").replaceAll("\\W+", " ").trim();

                        if (textMovieTitle.equals("")) continue;

                        String textMovieRuntime = wrap.select("span.time").text().replace("재생시간", "").trim();

                        String textMoviePlayViews = element.select("span.play").text().replace("재생수", "").trim();

                        String textMovieImgSrc = element.select("img").attr("src");


                        if (textMoviePlayViews.equals("")) { // if it does require paying, that check
                            continue;
                        }

                        MovieItem movieItem = new MovieItem(textMoviePlayViews, textMovieRuntime, textMovieTitle, textMovieImgSrc, hrefText);

                        items.add(movieItem);
                        loadmorecount++;
                    }

                } catch (IOException io) {
                    if (loadmore == 1) {
                        pageNumber = pageNumber - 15;
                    }
                    showLoadError();
                    return;
                }


                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (main != 1 || !query.equals(searchWordValue)) {
                            return;
                        }
                        rowsArrayList.addAll(items);
                        if (loadmore == 0) {
                            spinKitView.setVisibility(View.INVISIBLE);
                        }

                        // hide skeleton
                        if (skeletonScreen != null) {
                            skeletonScreen.hide();
                            skeletonScreen = null;
                        }


                        if (loadmorecount == 0) {
                            Toast.makeText(getContext(), "this is last", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        mAdapter.notifyDataSetChanged();
                        isLoading = false;
                    }
                });


            }
        });

        thread.start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                match_text_dialog = new Dialog(getContext());
                match_text_dialog.setContentView(R.layout.dialog_matches_frag);
                match_text_dialog.setTitle("Select Matching Text");
                textlist = match_text_dialog.findViewById(R.id.list);
                matches_text = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_list_item_1, matches_text);
                textlist.setAdapter(adapter);
                textlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        searchWord.setText(matches_text.get(position));
                        searchButton.performClick();
                        match_text_dialog.dismiss();
                        match_text_dialog.hide();
                    }
                });

                match_text_dialog.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        if (cpm != null) {
            if (cpm.isShowing()) {

                cpm.dismiss();

                return true;
            }
        }

        return false;

    }

    public void goToMainActivity() {


    }

    class AscendingString implements Comparator<String> {
        public int compare(String t1, String t2) {
            return t1.length() - t2.length();
        }
    }

}
