package com.milavia.face.swap.juggler.store;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.milavia.face.swap.juggler.LoadModelCallback;
import com.milavia.face.swap.juggler.LoadTaskFinishedCallback;
import com.milavia.face.swap.juggler.RowItem;
import com.milavia.face.swap.juggler.png2gif.GifDrawer;
import com.milavia.face.swap.juggler.png2gif.GifProperties;

import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Reads an animated theme from the assets of its package (through GetThemeResourses): run
 * without an item it lists the item folders under "theme/" as RowItems of the "Animation"
 * category (thumbnail thumb.png) through onItemLoaded; run with a RowItem it reads that item's
 * frames and layers and hands them over through onGifLoaded.
 */
public class LoadThemeAssetsAsync extends AsyncTask<RowItem, RowItem, GifProperties> {
    public static final String THEME_FOLDER = "theme";
    public static final String CATEGORY = "Animation";
    private static final String TAG = "LoadThemeAssetsAsync";
    private final Context context;
    private final LoadTaskFinishedCallback taskCallback;
    private final String packageName;
    private final LoadModelCallback modelCallback;

    public LoadThemeAssetsAsync(Context context, LoadTaskFinishedCallback taskCallback, String packageName, LoadModelCallback modelCallback) {
        this.context = context;
        this.taskCallback = taskCallback;
        this.packageName = packageName;
        this.modelCallback = modelCallback;
    }

    @Override
    protected GifProperties doInBackground(RowItem... items) {
        AssetManager assets = GetThemeResourses.getAssets(context);
        try {
            if (items.length == 0) {
                // Item folders; some asset managers list the files below them as "item/file".
                TreeSet<String> names = new TreeSet<String>();
                for (String entry : assets.list(THEME_FOLDER)) {
                    names.add(entry.split("/")[0]);
                }
                for (String name : names) {
                    String folder = THEME_FOLDER + "/" + name;
                    if (!Arrays.asList(assets.list(folder)).contains("thumb.png")) continue;
                    RowItem item = new RowItem(folder + "/thumb.png", name, name, false);
                    item.setSource_path(folder);
                    item.category = CATEGORY;
                    item.tempCategory = CATEGORY;
                    item.isDownloaded = true;
                    publishProgress(item);
                }
                return null;
            }
            String folder = items[0].getSource_path();
            return GifProperties.load(assets, folder, packageName + "/" + folder);
        } catch (IOException e) {
            Log.e(TAG, "theme assets of " + packageName + " not read", e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(RowItem... items) {
        taskCallback.onItemLoaded(items[0]);
    }

    @Override
    protected void onPostExecute(GifProperties properties) {
        if (properties != null) {
            modelCallback.onGifLoaded(new GifDrawer(), properties, properties.hasOpenMouthAnim());
        }
    }
}
