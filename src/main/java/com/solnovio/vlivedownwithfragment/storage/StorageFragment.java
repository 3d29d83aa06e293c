/*
 * Lists the plain files in the download folder, sorted by name with each size in KB, and lists
 * them again whenever the tab is shown. The adapter and the folder path are static and set in
 * onCreateView, so showFilesPre works from any instance but does nothing until a view has been
 * created.
 */
package com.solnovio.vlivedownwithfragment.storage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solnovio.vlivedownwithfragment.R;
import com.solnovio.vlivedownwithfragment.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The files in the save folder, with their sizes.
 */
public class StorageFragment extends Fragment {

    /**
     * The list on screen. showFilesPre is called on new instances that are never attached, so it
     * reaches the shown list through here.
     */
    private static ArrayAdapter<String> filesAdapter;
    private static String rootDirPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView view = (ListView) inflater.inflate(R.layout.fragment_storage, container, false);
        // getRootDirPath creates the folder if it is missing.
        rootDirPath = Utils.getRootDirPath(getContext());
        filesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        view.setAdapter(filesAdapter);
        showFilesPre();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showFilesPre();
        }
    }

    public void showFilesPre() {
        if (filesAdapter == null) {
            return;
        }
        // listFiles gives null when the path is not a readable directory, which leaves the list
        // empty.
        File[] files = new File(rootDirPath).listFiles();
        filesAdapter.clear();
        if (files != null) {
            // File compares by path, so the files come in name order.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    // A 1536-byte file reads "name  1.5 KB"; folders were skipped just above.
                    filesAdapter.add(file.getName() + "  " + String.format(Locale.US, "%.1f KB", file.length() / 1024f));
                }
            }
        }
    }
}
