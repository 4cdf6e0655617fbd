/*
 * Shows the store. onCreate wires a ThemeAdapter to the shared theme list and starts
 * LoadThemeAsync, whose callbacks fill the list and then hide the spinner or show the empty text.
 * The installed-package list is built on create and again on each resume, so the row marks follow
 * installs and removals made outside the app. A tap either sends the apply intent for an installed
 * package or opens its market listing.
 */
package com.milavia.face.swap.juggler.store;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavia.face.swap.juggler.R;

import java.util.ArrayList;

/**
 * The theme store: lists every catalogue theme as installed (tick) or to download; an installed
 * one is applied through ApplyThemeActivity, another opens its market page.
 */
public class ThemeStoreActivity extends Activity implements LoadThemeCallback {

    /**
     * Shared with the adapter by reference; only onThemeLoaded adds to it, on the UI thread.
     */
    private final ArrayList<ThemeCategory> themes = new ArrayList<ThemeCategory>();
    private ThemeAdapter adapter;
    private ProgressBar progress;
    private TextView empty;

    /**
     * Packages of the installed theme apps: every app installed by the user, other than this one.
     */
    public static ArrayList<String> getInstalledThemeList(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.equals(context.getPackageName())) continue;
            // System apps are skipped, and a package without application info is kept. The list
            // can hold non-theme packages, but only catalogue packages are looked up in it.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            list.add(info.packageName);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity);
        progress = (ProgressBar) findViewById(R.id.store_progress);
        empty = (TextView) findViewById(R.id.store_empty);
        ListView list = (ListView) findViewById(R.id.store_list);
        adapter = new ThemeAdapter(this, themes, getInstalledThemeList(this));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTheme(adapter.getItem(position));
            }
        });
        // The thread pool lets the catalogue load run beside other AsyncTasks instead of queuing
        // on the default serial thread.
        new LoadThemeAsync(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme installed from its market page shows its tick on return.
        adapter.setInstalledThemes(getInstalledThemeList(this));
    }

    private void openTheme(ThemeCategory category) {
        // Asks the package manager at tap time, not the adapter's list, which is refreshed only on
        // resume.
        if (GetThemeResourses.isPackageInstalled(category.getPackageName(), this)) {
            Intent intent = new Intent(ThemeAdapter.FS_ACTION_SET_THEME);
            // An explicit component inside the main app package, carrying the theme's package name
            // as the extra.
            intent.setComponent(new ComponentName(ThemeAdapter.MAIN_APP_PACKAGE_NAME, ThemeAdapter.FACESWAP_APPSODE_ACTIVITY));
            intent.putExtra(ThemeAdapter.APPSODE_FS_PACKAGE_NAME, category.getPackageName());
            startActivity(intent);
        } else {
            // Opens the theme's listing through the market: scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + category.getPackageName())));
        }
    }

    @Override
    public void onThemeLoaded(ThemeCategory category) {
        themes.add(category);
        // Rebinds the visible rows for each entry, so themes appear as they arrive.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onThemeLoadFinish() {
        progress.setVisibility(View.GONE);
        // The empty text shows only when nothing was published, which includes a failed fetch.
        if (themes.isEmpty()) empty.setVisibility(View.VISIBLE);
    }
}
