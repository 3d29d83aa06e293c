/*
 * A fragment showing the downloads run by one Fetch instance in a RecyclerView through
 * FileAdapter; it also receives the adapter's pause, resume, remove and retry actions. On view
 * creation it gets the Fetch instance, enqueues a request under GROUP_ID for every item in
 * Data.sampleUrls, and wires up the network switch and the select-all and delete controls. On
 * resume it loads that group's downloads into the adapter and attaches fetchListener, which copies
 * each Fetch event into the adapter and into a progress notification. On pause it drops completed
 * downloads from the adapter, from Fetch and from Data.sampleUrls. As a result, Data.sampleUrls
 * and the adapter's list change together.
 */
package com.solnovio.vlivedownwithfragment.downlist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.solnovio.vlivedownwithfragment.MainActivity;
import com.solnovio.vlivedownwithfragment.R;
import com.solnovio.vlivedownwithfragment.home.DownloadVideoItem;
import com.solnovio.vlivedownwithfragment.utils.Utils;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DownlistFragment extends Fragment implements ActionListener {


    /**
     * enqueueDownloads applies this group id to its requests, and onResume uses it to query those
     * downloads back.
     */
    private static final int GROUP_ID = -1246295935;

    /**
     * Namespace set in the Fetch configuration built in onCreateView.
     */
    private static final String FETCH_NAMESPACE = "DownlistFragment";

    private FileAdapter fileAdapter;
    private Fetch fetch;
    /**
     * Placeholder ETA and speed values passed to FileAdapter.update for events that carry no
     * progress figures.
     */
    private static final long UNKNOWN_REMAINING_TIME = -1;
    private static final long UNKNOWN_DOWNLOADED_BYTES_PER_SECOND = 0;
    /**
     * Request code that onRequestPermissionsResult expects before it enqueues.
     */
    private static final int STORAGE_PERMISSION_CODE = 200;
    private View view;
    private View mainView;

    /**
     * Set in onAttach. onCreateView uses it to build the Fetch configuration, which relies on
     * attach happening before view creation.
     */
    private Context mContext;


    public BottomNavigationView bottomNavigationView;


    /**
     * Removes every completed download in three places: the adapter list through the iterator,
     * Fetch through its id, and Data.sampleUrls wherever an item's source equals the download URL.
     * Removing through the iterator lets the adapter list shrink while it is being walked.
     */
    public void resetFileAdapter() {
        Iterator<FileAdapter.DownloadData> iterator = fileAdapter.downloads.iterator();
        while (iterator.hasNext()) {
            FileAdapter.DownloadData downloadData = iterator.next();
            if (downloadData.download.getStatus() == Status.COMPLETED){
                Log.d("entrv","getid===" +downloadData.download.getId() );
                for (int i=0;i<Data.sampleUrls.size();i++){
                    if (Data.sampleUrls.get(i).getSource().equals(downloadData.download.getUrl())) {
                        // Stepping back keeps the item that shifts into slot i from being skipped.
                        // For example, with matches at indexes 2 and 3, removing index 2 moves the
                        // second match to 2, and i-- followed by i++ checks index 2 again.
                        Data.sampleUrls.remove(i--);
                    }
                }
                fetch.remove(downloadData.download.getId());
                iterator.remove();
            }
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds an item only if no item in Data.sampleUrls already has the same full file name. A
     * duplicate name does nothing at all, not even enqueue. The new request gets no group id and
     * no callbacks, so the row appears when Fetch reports onAdded to fetchListener.
     */
    public void addDownLoadList(DownloadVideoItem item) {
        boolean flag = false;
        for (int i=0;i<Data.sampleUrls.size();i++){
            DownloadVideoItem item1 = Data.sampleUrls.get(i);
            Log.d("entrv", "ddd77=="+item.getFileNameFull()+"=="+item1.getFileNameFull()+"=="+item1.getFileSize());
            if (item.getFileNameFull().equals(item1.getFileNameFull())){
                flag = true;
                break;
            }
        }
        if (!flag){
            Log.d("entrv", "ddd88=="+item.getTitle()+"=="+item.getSource()+"==");
            Data.sampleUrls.add(item);
            // Must come before Data.getFilePath, because getSaveDir reads Data.context.
            Data.context = getContext();
            String filename = item.getFileNameFull();
            final String filePath = Data.getFilePath(filename);
            Request request = new Request(item.getSource(), filePath);
            fetch.enqueue(request, null, null);
        }
    }

    private CheckBox chk_select_all;
    private Button btn_delete_all;

    public DownlistFragment() {
        // Required empty public constructor
    }


    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("entrv", "downlistfragment onCreate");


    }


    public static void updateArticleView(String component) {
        Log.d("entrv", "updateArticleView ===" +component);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: fetch must exist before checkStoragePermissions enqueues, and
        // setUpViews must create fileAdapter before the click handlers below use it.
        view =  inflater.inflate(R.layout.fragment_downlist, container, false);


        // No more than two downloads run at once, each through OkHttp's parallel downloader type.
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(mContext)
                .setDownloadConcurrentLimit(2)
                .setHttpDownloader(new OkHttpDownloader(Downloader.FileDownloaderType.PARALLEL))
                .setNamespace(FETCH_NAMESPACE)
                .build();
        // Reuses the existing instance when the view is rebuilt for the same fragment. The
        // instance is closed only in onDestroy.
        if (fetch == null) {
            fetch = Fetch.Impl.getInstance(fetchConfiguration);
        }
        // Enqueues every item in Data.sampleUrls again each time the view is created.
        checkStoragePermissions();
        setUpViews();
        
        chk_select_all = view.findViewById(R.id.chk_select_all);
        btn_delete_all = view.findViewById(R.id.btn_delete_all);

        // Copies the checkbox state into the selected flag of every adapter entry, then redraws
        // every row.
        chk_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chk_select_all.isChecked()) {
                    for (FileAdapter.DownloadData downloadData : fileAdapter.downloads) {
                        downloadData.setSelected(true);
                    }

                } else {
                    for (FileAdapter.DownloadData downloadData : fileAdapter.downloads) {
                        downloadData.setSelected(false);
                    }
                }
                fileAdapter.notifyDataSetChanged();

            }
        });
        
        // Whether or not select-all is checked, the same loop runs. Each selected entry is removed
        // from Data.sampleUrls by URL, from Fetch by id, and from the adapter list.
        btn_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (chk_select_all.isChecked()) {
                    Iterator<FileAdapter.DownloadData> iterator = fileAdapter.downloads.iterator();
                    while (iterator.hasNext()) {
                        FileAdapter.DownloadData downloadData = iterator.next();

                        if (downloadData.isSelected()){
                            Log.d("entrv","getid===" +downloadData.download.getId() );
                            for (int i=0;i<Data.sampleUrls.size();i++){
                                if (Data.sampleUrls.get(i).getSource().equals(downloadData.download.getUrl())) {
                                    // Steps back after a removal so the next item, which has
                                    // shifted into slot i, is still checked.
                                    Data.sampleUrls.remove(i--);
                                }
                            }

                            fetch.remove(downloadData.download.getId());
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException on the adapter's list.
                            iterator.remove();
                        }

                    }
                }
                else {
                    Iterator<FileAdapter.DownloadData> iterator = fileAdapter.downloads.iterator();
                    while (iterator.hasNext()) {
                        FileAdapter.DownloadData downloadData = iterator.next();

                        if (downloadData.isSelected()){
                            Log.d("entrv","getid===" +downloadData.download.getId() );
                            for (int i=0;i<Data.sampleUrls.size();i++){
                                if (Data.sampleUrls.get(i).getSource().equals(downloadData.download.getUrl())) {
                                    Data.sampleUrls.remove(i--);
                                }
                            }

                            fetch.remove(downloadData.download.getId());
                            iterator.remove();
                        }

                    }
                }


                fileAdapter.notifyDataSetChanged();
                // Clears select-all so the next delete does not start from a stale checked state.
                chk_select_all.setChecked(false);

            }
        });
        Log.d("entrv", "downlistfragment oncreateview");
        // Arguments, if any, are only logged.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Log.d("entrv", "bundle is not null 1."+arguments.getString("a1","")+"==="+arguments.getString("a2",""));
        }
        return view;
    }
    
    private void setUpViews() {
        // Turning the switch on limits all of this instance's downloads to Wi-Fi; turning it off
        // allows any network.
        SwitchCompat networkSwitch = view.findViewById(R.id.networkSwitch);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        networkSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                fetch.setGlobalNetworkType(NetworkType.WIFI_ONLY);
            } else {
                fetch.setGlobalNetworkType(NetworkType.ALL);
            }
        });
        // The adapter receives this fragment as its ActionListener, so row buttons call the
        // onXxxDownload methods below.
        fileAdapter = new FileAdapter(this);
        recyclerView.setAdapter(fileAdapter);
    }
    
    public void checkStoragePermissions() {
        // Both branches enqueue straight away; no runtime permission is requested here.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            enqueueDownloads();
        } else {
            enqueueDownloads();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, falls through to the Snackbar
        // branch.
        if (requestCode == STORAGE_PERMISSION_CODE && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enqueueDownloads();

        } else {
            // getActivity() is null once the fragment is detached, so this line then throws.
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.permission_not_enabled, Snackbar.LENGTH_SHORT).show();
        }
    }


    
    /**
     * Batch-enqueues the group-tagged requests for Data.sampleUrls. The success callback only
     * logs, and rows are added through fetchListener.onAdded.
     */
    private void enqueueDownloads() {
        final List<Request> requests = Data.getFetchRequestWithGroupId(GROUP_ID);
        fetch.enqueue(requests, updatedRequests -> {
            //Request successfully enqueued for download.
            Log.d("entrv", updatedRequests.toArray().toString());
        });
    }




    /**
     * Each action only forwards the id to Fetch. The row changes when Fetch reports the new state
     * to fetchListener.
     */
    @Override
    public void onPauseDownload(int id) {
        fetch.pause(id);


    }

    @Override
    public void onResumeDownload(int id) {
        fetch.resume(id);
    }

    @Override
    public void onRemoveDownload(int id) {
        fetch.remove(id);
    }

    @Override
    public void onRetryDownload(int id) {
        fetch.retry(id);
    }
    
    @Override
    public void onStart() {
        Log.d("entrv", "downlistfragment onStart");
        super.onStart();

    }

    @Override
    public void onResume() {
        // Removes the listener before adding it again because onPause never removes it; without
        // this, each pause and resume would register one more copy. The group query runs
        // asynchronously, and addListener is chained onto the Fetch it returns.
        super.onResume();
        Log.d("entrv", "downlistfragment onResume");
        fetch.removeListener(fetchListener);
        fetch.getDownloadsInGroup(GROUP_ID, downloads -> {
            ArrayList<Download> list = new ArrayList<>(downloads);
            // Sorts oldest first. For example, creation times 300, 100 and 200 are added as 100,
            // 200, 300.
            Collections.sort(list, (first, second) -> Long.compare(first.getCreated(), second.getCreated()));
            for (Download download : list) {
                fileAdapter.addDownload(download);
            }
        }).addListener(fetchListener);


    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("entrv", "downlistfragment onPause");
        // Completed downloads disappear from the list each time the fragment leaves the
        // foreground.
        resetFileAdapter();


    }
    
    @Override
    public void onStop() {
        Log.d("entrv", "downlistfragment onStop");
        super.onStop();


    }

    @Override
    public void onDestroy() {
        Log.d("entrv", "downlistfragment onDestroy");
        super.onDestroy();
        // After this the field still holds the closed instance.
        fetch.close();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        Log.d("entrv", "downlistfragment onAttach");
        super.onAttach(context);
        mContext = context;
        
    }




    /**
     * A single builder and manager are shared by every download. mBuilder is replaced on each
     * onAdded, so progress and completion for any download id are drawn from the builder of the
     * most recently added download.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {

        // Stays null until the first onAdded. The progress and completion paths skip notification
        // work while it is null.
        NotificationCompat.Builder mBuilder;
        private NotificationManagerCompat nmc;

        @Override
        public void onAdded(Download download) {
            // Posts the notification under the download's id, so later notify and cancel calls
            // with that id replace or remove it.
            fileAdapter.addDownload(download);
            showNotification(download.getId());
        }

        // Builds a determinate 0/100 progress notification that alerts only once; tapping it opens
        // MainActivity with CLEAR_TOP through a parent back stack. On API 26 and above the channel
        // is registered before the notification is built. Older versions get the same channel id,
        // which they do not use. Any exception is printed and swallowed, including one from
        // getContext() returning null after detach.
        public void showNotification(int id){


            try {


                Intent notificationIntent;
                PendingIntent pendingIntent;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Create the NotificationChannel, but only on API 26+ because
                    // the NotificationChannel class is new and not in the support library.
                    String CHANNEL_ID = "channel-01";
                    String CHANNEL_NAME = "Channel Name";

                    NotificationChannel notificationChannel = new NotificationChannel
                            (CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setDescription("This is description");
                    NotificationManager mNotificationManager = (NotificationManager)
                            getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    mBuilder = new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setAutoCancel(true)
                            .setProgress(100, 0, false)
                            .setOnlyAlertOnce(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setContentTitle("Downloading File")
                            .setContentText("");
                    notificationIntent = new Intent(getContext(), MainActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(notificationIntent);
                    // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                    // PendingIntent, which is updated in place.
                    pendingIntent = stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                    mBuilder.setContentIntent(pendingIntent);
                    nmc = NotificationManagerCompat.from(getContext());
                    nmc.notify(id, mBuilder.build());
                }
                else {
                    mBuilder = new NotificationCompat.Builder(getContext(), "channel-01")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setAutoCancel(true)
                            .setProgress(100, 0, false)
                            .setOnlyAlertOnce(true)
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setContentTitle("Downloading File")
                            .setContentText("");

                    notificationIntent = new Intent(getContext(), MainActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(notificationIntent);
                    pendingIntent = stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                    mBuilder.setContentIntent(pendingIntent);
                    nmc = NotificationManagerCompat.from(getContext());
                    nmc.notify(id, mBuilder.build());
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            // Queued, paused, resumed, cancelled and error events carry no rate figures, so they
            // pass the placeholder ETA and speed.
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCompleted(Download download) {
            // Refreshes the row first. The Snackbar is wrapped because getActivity() may be null
            // here, and the gallery insert then receives that same activity.
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            try {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Download Finished!", Snackbar.LENGTH_SHORT).show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            Utils.insertGallery(getActivity(),download);

            // nmc is assigned alongside mBuilder in showNotification, so it is non-null whenever
            // this branch runs.
            if(mBuilder != null) {
                mBuilder.setContentText("Download Finished");
                mBuilder.setProgress(0, 0, false);
                // Posts "Download Finished" with the progress bar removed and then cancels that
                // notification at once. Resetting the text keeps the message from carrying over to
                // the shared builder's next use.
                nmc.notify(download.getId(), mBuilder.build());
                nmc.cancel(download.getId());
                mBuilder.setContentText("");
            }

        }

        @Override
        public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
            // Calls the base listener first, then shows the download's new state in the row.
            super.onError(download, error, throwable);
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);

        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            // Forwards Fetch's real ETA and speed to the row.
            fileAdapter.update(download, etaInMilliSeconds, downloadedBytesPerSecond);

            int progress = download.getProgress();
            if(mBuilder != null) {
                // Maximum 100, with the download's progress value as the current position; a
                // failing notify is caught so the row update above still stands.
                mBuilder.setProgress(100, progress, false);
                try {
                    nmc.notify(download.getId(), mBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPaused(Download download) {
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);

        }

        @Override
        public void onResumed(Download download) {
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCancelled(Download download) {
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);

        }

        // Removal and deletion also only refresh the row with the download as Fetch reports it.
        @Override
        public void onRemoved(Download download) {
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onDeleted(Download download) {
            fileAdapter.update(download, UNKNOWN_REMAINING_TIME, UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }
    };
}
