/*
 * Runs a web image search inside the picker and turns a tapped result into a local file.
 * onCreateView builds the results grid and routes both the search button and the keyboard's search
 * action to search(). search() fetches the query's JSON on a pool thread and fills the grid
 * adapter. A tapped cell passes its URL to download(), which fetches the bytes through the same
 * fetch() helper, writes them under the cache folder and gives the file path to the host activity.
 * Both tasks share the progress bar and drop their result when the fragment is no longer added.
 */
package com.jallafen;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Web image search page of the picker: a query goes to the search service at R.string.server_url
 * ("search?q=", answered with a JSON array of image URLs); a tapped result is downloaded to the
 * app's cache and added to the picks as a file path.
 */
public class SearchFragment extends Fragment {

    private static final String ARG_NAME = "name";

    private EditText query;
    private TextView empty;
    private ProgressBar progress;
    private GalleryFragment.GridAdapter adapter;

    public static SearchFragment newInstance(String name) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_search_fragment, container, false);
        query = (EditText) view.findViewById(R.id.picker_query);
        empty = (TextView) view.findViewById(R.id.picker_search_empty);
        progress = (ProgressBar) view.findViewById(R.id.picker_progress);
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.picker_results);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.picker_columns)));
        adapter = new GalleryFragment.GridAdapter(getActivity(), new GalleryFragment.GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter's item at the tapped position is a result URL from the last search,
                // and that URL is what gets downloaded.
                download(adapter.items.get(position));
            }
        });
        grid.setAdapter(adapter);

        view.findViewById(R.id.picker_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(query.getText().toString().trim());
            }
        });
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; any other action returns false so the
                // keyboard keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(query.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    private void search(String term) {
        // The callers trim the input, so a query of only spaces arrives empty and stops here
        // before the progress bar appears.
        if (term.length() == 0)
            return;
        progress.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        // Read on the main thread before the task starts, because getString needs the fragment
        // attached while the background work may outlive it.
        final String base = getString(R.string.server_url);
        new AsyncTask<String, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(String... params) {
                try {
                    // URLEncoder encodes in form style, so the query red cat is sent as red+cat.
                    byte[] body = fetch(base + "search?q=" + URLEncoder.encode(params[0], "UTF-8"));
                    JSONArray array = new JSONArray(new String(body, "UTF-8"));
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++)
                        urls.add(array.getString(i));
                    return urls;
                } catch (Exception e) {
                    // Any failure (network, HTTP status or JSON) is logged and becomes null, which
                    // onPostExecute shows as the failure message.
                    Log.d("SearchFragment", "search failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<String> urls) {
                // The task can finish after the user has left the page, and without this check the
                // view calls below would touch a detached fragment.
                if (!isAdded())
                    return;
                progress.setVisibility(View.GONE);
                // A failed search clears the grid with an empty list rather than keeping the
                // previous results.
                adapter.setItems(urls == null ? new ArrayList<String>() : urls, null);
                empty.setText(urls == null ? R.string.picker_search_failed : R.string.picker_no_results);
                // A failure always shows picker_search_failed, an empty success shows
                // picker_no_results, and any results hide the message.
                empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, term);
    }

    private void download(String url) {
        progress.setVisibility(View.VISIBLE);
        // Resolved on the main thread, since getActivity can return null once the fragment is
        // detached during the download.
        final File dir = new File(getActivity().getCacheDir(), "search");
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... params) {
                try {
                    byte[] body = fetch(params[0]);
                    dir.mkdirs();
                    // The name joins the URL's hash in hex with its last path segment, so
                    // .../a/cat.jpg and .../b/cat.jpg usually get different files. Downloading the
                    // same URL again overwrites its earlier file.
                    File file = new File(dir, Integer.toHexString(params[0].hashCode()) + "_"
                            + Uri.parse(params[0]).getLastPathSegment());
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(body);
                    } finally {
                        // Closed in finally so a failed write does not leave the stream open; the
                        // exception still reaches the catch below and the download counts as
                        // failed.
                        out.close();
                    }
                    return file;
                } catch (Exception e) {
                    Log.d("SearchFragment", "download failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (!isAdded())
                    return;
                progress.setVisibility(View.GONE);
                // The host gets the cached file's absolute path, not the URL, and the cast
                // requires the host to be a JallaFenGalleryActivity.
                if (file != null)
                    ((JallaFenGalleryActivity) getActivity()).addImage(file.getAbsolutePath(), false);
                else
                    Toast.makeText(getActivity(), R.string.picker_download_failed, Toast.LENGTH_SHORT).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Blocking helper for both background tasks: it reads the whole response into memory in 8 KB
     * chunks and returns it only for status 200.
     */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any other status, for example 404, throws with the message HTTP 404, which the
            // calling task logs and turns into null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("HTTP " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs whether the read succeeds or throws, so each connection opened here is
            // released.
            connection.disconnect();
        }
    }

    /** Back clears a search that is shown; with none it closes the picker. */
    public void onBackPressed() {
        // Results or typed text both count as a shown search, and clearing both lets the next Back
        // reach the finish branch.
        if (adapter.getItemCount() > 0 || query.getText().length() > 0) {
            query.setText("");
            adapter.setItems(new ArrayList<String>(), null);
            empty.setVisibility(View.GONE);
        } else {
            getActivity().finish();
        }
    }
}
