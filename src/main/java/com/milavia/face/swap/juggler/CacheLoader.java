package com.milavia.face.swap.juggler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap cache keyed by name, built once by the Application: a memory cache of an eighth of the
 * heap, backed by PNG files in the app folder's ".cache" so entries outlive the process.
 */
public class CacheLoader {

    private final LruCache<String, Bitmap> memoryCache;
    private final File cacheDir;

    public CacheLoader(Context context, String appFolder) {
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        cacheDir = new File(Environment.getExternalStorageDirectory(), appFolder + "/.cache");
    }

    /** A later bitmap under the same key replaces the earlier one, in memory and on disk. */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        cacheDir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(cacheDir, key + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.w("CacheLoader", "not stored on disk: " + key, e);
        }
    }

    /** Memory first, then the disk copy (which goes back into memory); null when neither has it. */
    public Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null) {
            File file = new File(cacheDir, key + ".png");
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) memoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
