package com.jallafen;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's image albums (MediaStore buckets, newest image first) in the background and
 * keeps the last list for GalleryFragment.
 */
public class AlbumLoader {

    public static class Album {
        public final String id;
        public final String name;
        public final ArrayList<String> images = new ArrayList<>();

        Album(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public interface Callback {
        void onAlbumsLoaded(List<Album> albums);
    }

    private static AlbumLoader instance;

    private Context context;
    private List<Album> albums;
    private final ArrayList<Callback> callbacks = new ArrayList<>();

    public static synchronized AlbumLoader getInstance(Context context) {
        if (instance == null)
            instance = new AlbumLoader();
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The last loaded albums, or null before the first load has finished. */
    public List<Album> getAlbums() {
        return albums;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load() {
        final Context ctx = context;
        new AsyncTask<Void, Void, List<Album>>() {
            @Override
            protected List<Album> doInBackground(Void... params) {
                return query(ctx);
            }

            @Override
            protected void onPostExecute(List<Album> result) {
                albums = result;
                for (Callback callback : new ArrayList<>(callbacks))
                    callback.onAlbumsLoaded(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static List<Album> query(Context ctx) {
        LinkedHashMap<String, Album> map = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String path = cursor.getString(2);
                    if (path == null)
                        continue;
                    Album album = map.get(id);
                    if (album == null) {
                        album = new Album(id, cursor.getString(1));
                        map.put(id, album);
                    }
                    album.images.add(path);
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(map.values());
    }
}
