/*
 * Stand-in for the Skeleton library (com.ethanhua.skeleton), which no reachable registry serves:
 * only what this app calls, written from its callers.
 */
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * While shown, the RecyclerView holds placeholder rows of one layout; hide() gives it back its
 * real adapter.
 */
public class RecyclerViewSkeletonScreen {
    private static final int ROWS = 10;

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter<?> actualAdapter;

    private RecyclerViewSkeletonScreen(RecyclerView recyclerView, RecyclerView.Adapter<?> actualAdapter, int layout) {
        this.recyclerView = recyclerView;
        this.actualAdapter = actualAdapter;
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) { };
            }

            // Placeholder rows are never bound or animated here, unlike the Skeleton library,
            // whose skeleton rows shimmer by default.
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return ROWS;
            }
        });
    }

    public void hide() {
        recyclerView.setAdapter(actualAdapter);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter<?> actualAdapter;
        private int layout;

        Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            actualAdapter = adapter;
            return this;
        }

        public Builder load(int layout) {
            this.layout = layout;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            return new RecyclerViewSkeletonScreen(recyclerView, actualAdapter, layout);
        }
    }
}
