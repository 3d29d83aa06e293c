/*
 * Stand-in for the Skeleton library (com.ethanhua.skeleton), which no reachable registry serves:
 * only what this app calls, written from its callers.
 */
package com.ethanhua.skeleton;

import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {
    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
