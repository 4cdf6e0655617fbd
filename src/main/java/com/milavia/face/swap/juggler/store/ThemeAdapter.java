/*
 * Backs the store list with the ThemeCategory list shared with ThemeStoreActivity, which adds to
 * it and then calls notifyDataSetChanged. Each row's tick or download mark comes from looking up
 * the theme's package in the installed-package list, which the activity replaces on resume. The
 * public constants make up the intent that launches the activity that applies a theme.
 */
package com.milavia.face.swap.juggler.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.face.swap.juggler.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the theme store: thumbnail, name, and a tick for an installed theme or a download mark.
 * Also names the activity (and its action and extra) that applies an installed theme.
 */
public class ThemeAdapter extends BaseAdapter {

    public static final String MAIN_APP_PACKAGE_NAME = "com.milavia.face.swap.juggler";
    /**
     * The fully qualified class name, paired with MAIN_APP_PACKAGE_NAME to build an explicit
     * ComponentName.
     */
    public static final String FACESWAP_APPSODE_ACTIVITY = ApplyThemeActivity.class.getName();
    public static final String FS_ACTION_SET_THEME = "com.milavia.face.swap.juggler.SET_THEME";
    /**
     * The extra key under which the chosen theme's package name travels in that intent.
     */
    public static final String APPSODE_FS_PACKAGE_NAME = "appsode_fs_package_name";

    private final Context context;
    private final ArrayList<ThemeCategory> themes;
    private ArrayList<String> installedThemes;

    public ThemeAdapter(Context context, ArrayList<ThemeCategory> themes, ArrayList<String> installedThemes) {
        this.context = context;
        this.themes = themes;
        this.installedThemes = installedThemes;
    }

    public void setInstalledThemes(ArrayList<String> installedThemes) {
        this.installedThemes = installedThemes;
        notifyDataSetChanged();
    }

    public boolean isInstalled(ThemeCategory category) {
        // A linear search over the installed packages, run once for each row bound.
        return installedThemes.contains(category.getPackageName());
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public ThemeCategory getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.store_item, parent, false);
        ThemeCategory category = getItem(position);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.store_thumb);
        ImageView state = (ImageView) convertView.findViewById(R.id.store_state);
        ((TextView) convertView.findViewById(R.id.store_name)).setText(category.getName());
        // A new into() on a reused ImageView cancels its pending load, so a recycled row shows the
        // placeholder rather than its previous theme's thumbnail.
        Picasso.with(context).load(category.getSource_url()).placeholder(R.drawable.theme_thumb).into(thumb);
        state.setImageResource(isInstalled(category) ? R.drawable.tick_theme : R.drawable.download_theme);
        return convertView;
    }
}
