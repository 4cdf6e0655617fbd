/*
 * Builds the catalogue URL from the server_url string in the background, downloads it and parses
 * it as a JSON array. Each entry is published as a ThemeCategory, which onProgressUpdate passes to
 * the callback on the UI thread, and onPostExecute then reports the end. A failure at any step
 * stops publishing but keeps the themes already sent.
 */
package com.milavia.face.swap.juggler.store;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.milavia.face.swap.juggler.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the theme catalogue (themes.json under the server_url resource) and hands each theme
 * to the callback on the UI thread, then calls onThemeLoadFinish; a failed fetch only finishes.
 */
public class LoadThemeAsync extends AsyncTask<Void, ThemeCategory, Void> {

    static final String CATALOGUE = "themes.json";

    private final LoadThemeCallback callback;
    private final String serverUrl;

    public LoadThemeAsync(Context context, LoadThemeCallback callback) {
        this.callback = callback;
        this.serverUrl = context.getString(R.string.server_url);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL base = new URL(serverUrl);
            // The name is resolved against the base, so a base without a trailing slash loses its
            // last segment: a base of .../api/v1 gives .../api/themes.json.
            JSONArray themes = new JSONArray(fetch(new URL(base, CATALOGUE)));
            for (int i = 0; i < themes.length(); i++) {
                JSONObject theme = themes.getJSONObject(i);
                // Thumbnail paths are relative to the server, so the catalogue works at any base.
                String thumb = new URL(base, theme.getString("thumbnail")).toString();
                // Each entry needs package, name and thumbnail strings; a missing one throws
                // JSONException, and the loop stops at that entry.
                publishProgress(new ThemeCategory(theme.getString("package"), theme.getString("name"), thumb));
            }
        } catch (IOException | JSONException e) {
            Log.e("LoadThemeAsync", "theme catalogue not loaded", e);
        }
        return null;
    }

    private static String fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect and each read wait at most five seconds before failing with an IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // Any status other than 200 becomes an IOException, which doInBackground catches and
            // logs.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            in.close();
            // The whole body is buffered in memory and then decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            // Runs on both the success and the error path, releasing the connection.
            connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(ThemeCategory... values) {
        for (ThemeCategory category : values) callback.onThemeLoaded(category);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Also reached after a failed fetch, so the caller can end its loading state either way.
        callback.onThemeLoadFinish();
    }
}
