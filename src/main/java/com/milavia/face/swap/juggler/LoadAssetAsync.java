package com.milavia.face.swap.juggler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.milavia.face.swap.juggler.gallery.MImageDetectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Lists the masks of one tab and hands each to onItemLoaded, with tempCategory set to that tab:
 * a category reads the asset folder of its lower-case name ("name.png" mask, "name.txt"
 * coordinates, "name_thumb.png" thumbnail); the gallery tab reads the app folder's ".custom"
 * (an add tile first, then its masks newest first); "Favourite" rebuilds the stored mask paths.
 */
public class LoadAssetAsync extends AsyncTask<Void, RowItem, Void> {
    private static final String TAG = "LoadAssetAsync";
    public static final String THUMB_SUFFIX = "_thumb.png";
    private final Context context;
    private final LoadTaskFinishedCallback callback;
    private final String category;
    private final MImageDetectListener detectListener;

    public LoadAssetAsync(Context context, LoadTaskFinishedCallback callback, String category, MImageDetectListener detectListener) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.category = category;
        this.detectListener = detectListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (category.equals(LiveCameraActivity.galleryTab)) {
            publish(new RowItem(null, "add", null, false), category);
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_folder) + "/." + LiveCameraActivity.galleryTab);
            File[] thumbs = new File(dir, "thumb").listFiles();
            if (thumbs != null) {
                Arrays.sort(thumbs, Collections.reverseOrder());
                for (File thumb : thumbs) {
                    // Listed by its thumbnail: the mask and its coordinates are written after it.
                    publish(fileItem(new File(dir, thumb.getName()), category), category);
                }
            }
        } else if (category.equals("Favourite")) {
            SharedUtil sharedUtil = new SharedUtil(context);
            sharedUtil.checkShared();
            for (String path : new LinkedHashSet<String>(sharedUtil.list)) {
                RowItem item = path.startsWith("/") ? (new File(path).exists() ? fileItem(new File(path), LiveCameraActivity.galleryTab) : null)
                        : assetItem(path.substring(0, path.lastIndexOf('/') + 1), path.substring(path.lastIndexOf('/') + 1), path.substring(0, Math.max(path.indexOf('/'), 0)));
                if (item != null) {
                    publish(item, category);
                } else {
                    Log.w(TAG, "Favourite without a mask file: " + path);
                }
            }
        } else {
            String folder = category.toLowerCase();
            try {
                String[] names = context.getAssets().list(folder);
                Arrays.sort(names);
                for (String name : names) {
                    if (name.endsWith(".txt")) {
                        publish(assetItem(folder + "/", name.substring(0, name.length() - 4) + ".png", category), category);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "No assets for " + category, e);
            }
        }
        return null;
    }

    /** A mask PNG on storage with "name.txt" beside it and "thumb/name.png" below. */
    private RowItem fileItem(File maskFile, String itemCategory) {
        String name = maskFile.getName().substring(0, maskFile.getName().lastIndexOf('.'));
        File coords = new File(maskFile.getParentFile(), name + ".txt");
        RowItem item = new RowItem(new File(maskFile.getParentFile(), "thumb/" + maskFile.getName()).getAbsolutePath(), maskFile.getName(), name, true);
        item.setSource_path(maskFile.getAbsolutePath());
        item.setCoordinates_file(coords.getAbsolutePath());
        item.isDownloaded = true;
        item.category = itemCategory;
        return item;
    }

    /** An asset mask "folder/name.png" with its coordinates and thumbnail in the same folder. */
    private RowItem assetItem(String folder, String fileName, String itemCategory) {
        String name = fileName.substring(0, fileName.lastIndexOf('.'));
        try {
            context.getAssets().open(folder + name + ".txt").close();
        } catch (IOException e) {
            return null;
        }
        RowItem item = new RowItem(folder + name + THUMB_SUFFIX, fileName, name, false);
        item.setSource_path(folder + fileName);
        item.setCoordinates_file(folder + name + ".txt");
        item.isDownloaded = true;
        item.category = itemCategory;
        return item;
    }

    private void publish(RowItem item, String tab) {
        item.tempCategory = tab;
        publishProgress(item);
    }

    @Override
    protected void onProgressUpdate(RowItem... items) {
        callback.onItemLoaded(items[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        // The gallery tab's list is complete: the activity offers to choose a photo when it holds
        // only the add tile.
        if (detectListener != null) {
            callback.onTaskFinished(null, null, true, false);
        }
    }
}
