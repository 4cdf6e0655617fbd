package com.milavia.face.swap.juggler.store;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.milavia.face.swap.juggler.LiveCameraActivity;

/**
 * Started with FS_ACTION_SET_THEME (from home, the store or a theme app) and the theme's package:
 * opens the camera with that theme, telling it whether the theme animates pupils.
 */
public class ApplyThemeActivity extends Activity {

    public static final String IS_PUPIL = "is_pupil";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String packageName = intent.getStringExtra(ThemeAdapter.APPSODE_FS_PACKAGE_NAME);
        if (packageName != null && GetThemeResourses.isPackageInstalled(packageName, this)) {
            GetThemeResourses.setPackageName(packageName, this);
            Intent camera = new Intent(this, LiveCameraActivity.class);
            camera.putExtra(LiveCameraActivity.THEME_PACKAGE, packageName);
            camera.putExtra(IS_PUPIL, intent.getBooleanExtra(IS_PUPIL, hasPupils()));
            camera.putExtra("FromMain", intent.getBooleanExtra("FromMain", false));
            startActivity(camera);
        }
        finish();
    }

    /** A theme animates pupils when its package sets the bool resource is_pupil. */
    private boolean hasPupils() {
        Resources res = GetThemeResourses.getResources(this);
        int id = res.getIdentifier(IS_PUPIL, "bool", GetThemeResourses.getPackageName(this));
        return id != 0 && res.getBoolean(id);
    }
}
