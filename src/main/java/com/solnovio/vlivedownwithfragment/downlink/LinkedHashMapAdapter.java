/*
 * Backs a spinner with a LinkedHashMap's entries in insertion order, labelling each row with the
 * value while the item itself stays the whole entry, so a caller can still read its key.
 */
package com.solnovio.vlivedownwithfragment.downlink;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Spinner adapter over a map's entries in their order. Each item is the Map.Entry itself, and its
 * row shows the value.
 */
public class LinkedHashMapAdapter<K, V> extends ArrayAdapter<Map.Entry<K, V>> {

    public LinkedHashMapAdapter(Context context, int resource, LinkedHashMap<K, V> data) {
        // The entries are put in a new list once, so later puts to the map add no rows.
        super(context, resource, new ArrayList<Map.Entry<K, V>>(data.entrySet()));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // super fills the TextView with the entry's toString, which reads like key=value; the text
        // is then replaced by the value alone.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(String.valueOf(getItem(position).getValue()));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(String.valueOf(getItem(position).getValue()));
        return view;
    }
}
