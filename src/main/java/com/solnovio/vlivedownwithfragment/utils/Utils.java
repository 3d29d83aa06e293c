package com.solnovio.vlivedownwithfragment.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.tonyodev.fetch2.Download;

import java.io.File;

public class Utils {

    /**
     * The folder downloads are saved in, made when missing. The Storage screen lists it.
     */
    public static String getRootDirPath(Context context) {
        File dir = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The result is ignored. mkdirs also returns false when the folder is already there.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Has the media scanner add a completed file, so that the gallery shows it.
     */
    public static void insertGallery(Activity activity, Download download) {
        // The scan runs asynchronously with no callback, so the gallery may show the file only
        // later.
        MediaScannerConnection.scanFile(activity, new String[]{download.getFile()}, null, null);
    }
}
