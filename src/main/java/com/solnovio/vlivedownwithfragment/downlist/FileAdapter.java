/*
 * Holds one row per Fetch download and draws its name, status, progress, speed and time left, with
 * a checkbox and an action button whose label follows the status. Rows are added through
 * addDownload and refreshed or dropped through update, both matching on download id, so every call
 * for an id lands on that id's row. Button clicks are not acted on here; they hand the download id
 * to the ActionListener. Selection is kept in each DownloadData rather than in the CheckBox, since
 * holders are recycled across rows.
 */
package com.solnovio.vlivedownwithfragment.downlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnovio.vlivedownwithfragment.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the download list. Its downloads are what DownlistFragment walks and removes from.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    /**
     * Positions in this list are the adapter positions, so code that changes it outside the
     * methods here must also call the matching notify method.
     */
    @NonNull
    public final List<DownloadData> downloads = new ArrayList<>();
    @NonNull
    private final ActionListener actionListener;

    public FileAdapter(@NonNull ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Adds a row unless one with the same download id is there.
     */
    public void addDownload(@NonNull Download download) {
        // A linear scan by id, so a repeated add of the same download leaves one row.
        for (DownloadData downloadData : downloads) {
            if (downloadData.download.getId() == download.getId()) {
                return;
            }
        }
        DownloadData downloadData = new DownloadData();
        downloadData.download = download;
        downloads.add(downloadData);
        // New rows go at the end, so the inserted position is the last index.
        notifyItemInserted(downloads.size() - 1);
    }

    /**
     * Refreshes the row of that download, and drops it once the download is removed or deleted.
     */
    public void update(@NonNull Download download, long eta, long downloadedBytesPerSecond) {
        // An id with no row is ignored; update never adds one.
        for (int position = 0; position < downloads.size(); position++) {
            DownloadData downloadData = downloads.get(position);
            if (downloadData.download.getId() == download.getId()) {
                if (download.getStatus() == Status.REMOVED || download.getStatus() == Status.DELETED) {
                    // Rows after this one shift up by one, which notifyItemRemoved tells the view.
                    downloads.remove(position);
                    notifyItemRemoved(position);
                } else {
                    // The new Download object replaces the old one, so the next bind reads its
                    // status and progress.
                    downloadData.download = download;
                    downloadData.eta = eta;
                    downloadData.downloadedBytesPerSecond = downloadedBytesPerSecond;
                    notifyItemChanged(position);
                }
                return;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final DownloadData downloadData = downloads.get(position);
        final Download download = downloadData.download;
        final Status status = download.getStatus();
        // A negative progress is shown as 0%.
        int progress = Math.max(download.getProgress(), 0);

        holder.name.setText(Data.getNameFromUrl(download.getFile()));
        holder.status.setText(status.toString());
        holder.progressBar.setProgress(progress);
        String progressText = progress + "%";
        // eta stays -1 until an update supplies one; with 42% progress, eta 65500 ms and 51200
        // bytes per second the text reads "42%  65s left  50.0 KB/s", the milliseconds being
        // divided as integers.
        if (status == Status.DOWNLOADING && downloadData.eta >= 0) {
            progressText += String.format(Locale.US, "  %ds left  %.1f KB/s", downloadData.eta / 1000, downloadData.downloadedBytesPerSecond / 1024f);
        }
        holder.progressText.setText(progressText);

        // The listener is cleared first because a recycled holder still carries the previous row's
        // listener, and setChecked would fire it and write this row's state into that row's
        // DownloadData.
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(downloadData.isSelected());
        holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                downloadData.setSelected(isChecked);
            }
        });

        // Reset because a recycled holder may have been made invisible for a finished row.
        holder.action.setVisibility(View.VISIBLE);
        if (status == Status.DOWNLOADING || status == Status.QUEUED) {
            holder.action.setText("Pause");
        } else if (status == Status.PAUSED) {
            holder.action.setText("Resume");
        } else if (status == Status.FAILED) {
            holder.action.setText("Retry");
        } else {
            // Other statuses, such as a completed download, get no action; INVISIBLE keeps the
            // button's space, so the row layout does not shift.
            holder.action.setVisibility(View.INVISIBLE);
        }
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status was captured at bind time, so the click acts on what the button shows
                // until the next update rebinds the row.
                if (status == Status.DOWNLOADING || status == Status.QUEUED) {
                    actionListener.onPauseDownload(download.getId());
                } else if (status == Status.PAUSED) {
                    actionListener.onResumeDownload(download.getId());
                } else if (status == Status.FAILED) {
                    actionListener.onRetryDownload(download.getId());
                }
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onRemoveDownload(download.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox selected;
        final TextView name, status, progressText;
        final ProgressBar progressBar;
        final Button action, remove;

        ViewHolder(View itemView) {
            super(itemView);
            selected = itemView.findViewById(R.id.download_selected);
            name = itemView.findViewById(R.id.download_name);
            status = itemView.findViewById(R.id.download_status);
            progressBar = itemView.findViewById(R.id.download_progress);
            progressText = itemView.findViewById(R.id.download_progress_text);
            action = itemView.findViewById(R.id.download_action);
            remove = itemView.findViewById(R.id.download_remove);
        }
    }

    public static class DownloadData {
        public Download download;
        /**
         * -1 marks no estimate yet, which leaves the time and speed text out.
         */
        long eta = -1;
        long downloadedBytesPerSecond = 0;
        /**
         * Kept here, not in the CheckBox, so the choice survives recycling and can be read by
         * whatever walks downloads.
         */
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
