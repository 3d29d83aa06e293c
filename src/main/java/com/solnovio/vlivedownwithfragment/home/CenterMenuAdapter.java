/*
 * Draws each popup entry as a single platform list row showing its label string.
 */
package com.solnovio.vlivedownwithfragment.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skydoves.powermenu.MenuBaseAdapter;

/**
 * The rows of the quality and caption popup: one label each.
 */
public class CenterMenuAdapter extends MenuBaseAdapter<String> {

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        // A recycled view already has text1, so a new row is inflated only when none is passed in.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText((String) getItem(index));
        return super.getView(index, view, viewGroup);
    }
}
