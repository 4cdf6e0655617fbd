package com.milavia.face.swap.juggler.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

/**
 * Keeps the package whose masks the camera shows (a theme app, or this app in the gallery and
 * default modes) in the context's preferences, and opens that package's resources and assets.
 */
public class GetThemeResourses {

    private static final String PREFS = "theme_resources";
    private static final String KEY_PACKAGE = "package_name";

    public static void setPackageName(String packageName, Context context) {
        prefs(context).edit().putString(KEY_PACKAGE, packageName).apply();
    }

    /** The package last set; this app's own package when none was set. */
    public static String getPackageName(Context context) {
        return prefs(context).getString(KEY_PACKAGE, context.getPackageName());
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A context of the current package (see getPackageName), through which its resources and
     * assets are read; this app's own context when that is the current package or when the theme
     * can no longer be opened.
     */
    public static Context getThemeContext(Context context) {
        String packageName = getPackageName(context);
        if (packageName.equals(context.getPackageName())) return context;
        try {
            return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("GetThemeResourses", "theme package not found: " + packageName, e);
            return context;
        }
    }

    public static Resources getResources(Context context) {
        return getThemeContext(context).getResources();
    }

    public static AssetManager getAssets(Context context) {
        return getThemeContext(context).getAssets();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
