/*
 * Renders the filter strip's thumbnails on a background thread. The sample is shrunk to 72 dp
 * wide, and one GPUImage instance is reused with each filter from filterFor in turn. Each result
 * goes through publishProgress, so onProgressUpdate hands it to the callback on the main thread
 * together with its position. Position 0 uses a plain GPUImageFilter, position 1 the beauty
 * filter, and positions 2-18 the FilterHelper looks 1-17.
 */
package com.milavia.face.swap.juggler.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.milavia.face.swap.juggler.utils.GPUImageFilterTools;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * Draws the sample image through the filter of each strip position (0 normal, 1 beautify, 2-18
 * the insta filters, then the adjustable filters at their start value) off screen, and hands
 * each thumbnail to onThumbLoaded.
 */
public class LoadThumbAsync extends AsyncTask<Void, Object, Void> {
    private static final String TAG = "LoadThumbAsync";
    private final Context context;
    private final ThumbCallback callback;
    private final Bitmap sample;

    public LoadThumbAsync(Context context, ThumbCallback callback, Bitmap sample) {
        // The application context, so the running task holds no activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.sample = sample;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // 72 dp in pixels, 216 at density 3. The height keeps the aspect, so a 1000x800 sample
        // becomes 216x172.
        int width = (int) (72 * context.getResources().getDisplayMetrics().density);
        Bitmap small = Bitmap.createScaledBitmap(sample, width, width * sample.getHeight() / sample.getWidth(), true);
        GPUImageFilterTools.FilterList fl = GPUImageFilterTools.showDialog(context, null);
        try {
            GPUImage gpuImage = new GPUImage(context);
            // There are 19 fixed slots (normal, beauty, 17 looks) before the adjustable filters of
            // fl. If one filter throws, the loop ends there and the thumbnails already published
            // stay.
            for (int position = 0; position < fl.filters.size() + 19; position++) {
                gpuImage.setFilter(filterFor(position, fl));
                // Bitmap and position travel together, which is why the progress type is Object.
                publishProgress(gpuImage.getBitmapWithFilterApplied(small), position);
            }
        } catch (RuntimeException e) {
            // Without OpenGL ES 2.0 the strip keeps its placeholder thumbnails.
            Log.e(TAG, "Filter thumbnails need OpenGL ES 2.0", e);
        }
        return null;
    }

    private GPUImageFilter filterFor(int position, GPUImageFilterTools.FilterList fl) {
        if (position == 0) {
            return new GPUImageFilter();
        } else if (position == 1) {
            List<GPUImageFilter> beauty = new ArrayList<GPUImageFilter>();
            beauty.add(new GPUImageBeautyFilter());
            return new GPUImageFilterGroup(beauty);
        } else if (position < 19) {
            // Positions 2-18 map to looks 1-17.
            return FilterHelper.getFilter(context, position - 1);
        }
        // Position 19 takes the first entry of fl.filters.
        GPUImageFilter filter = GPUImageFilterTools.createFilterForType(context, fl.filters.get(position - 19));
        // The value the preview starts each filter with.
        new GPUImageFilterTools.FilterAdjuster(filter).adjust(40);
        return filter;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Runs on the main thread, in publish order.
        callback.onThumbLoaded((Bitmap) values[0], (Integer) values[1]);
    }
}
