/*
 * Maps each MovieItem to a row of title, runtime, play count and a thumbnail loaded through Glide,
 * choosing the view type by whether the entry at that position is null.
 */
package com.solnovio.vlivedownwithfragment.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.solnovio.vlivedownwithfragment.R;

import java.util.ArrayList;

/**
 * A row per video. A null entry is the loading row that HomeFragment.loadMore shows while the
 * next page comes.
 */
public class HomeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    /**
     * The list passed in is held, not copied, so the rows follow the caller's list as of its last
     * notify.
     */
    private final ArrayList<MovieItem> items;
    private final RequestManager glide;

    public HomeRecyclerAdapter(ArrayList<MovieItem> items, RequestManager glide) {
        this.items = items;
        this.glide = glide;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_LOADING) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass for the
            // loading layout.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading, parent, false)) { };
        }
        return new MovieViewHolder(inflater.inflate(R.layout.item_movie, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MovieItem item = items.get(position);
        // The loading row has no data to bind.
        if (item == null) {
            return;
        }
        // A non-null entry got VIEW_TYPE_ITEM, so this holder came from the MovieViewHolder
        // branch.
        MovieViewHolder movieHolder = (MovieViewHolder) holder;
        movieHolder.title.setText(item.getTextMovieTitle());
        movieHolder.runtime.setText(item.getTextMovieRuntime());
        movieHolder.playViews.setText(item.getTextMoviePlayViews());
        // Glide fetches the image off the main thread and sets it into the view; the
        // RequestManager passed in decides which lifecycle the load is tied to.
        glide.load(item.getTextMovieImgSrc()).into(movieHolder.thumb);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MovieViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title, runtime, playViews;

        MovieViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.movie_thumb);
            title = view.findViewById(R.id.movie_title);
            runtime = view.findViewById(R.id.movie_runtime);
            playViews = view.findViewById(R.id.movie_play_views);
        }
    }
}
