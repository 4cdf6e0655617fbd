/*
 * Sets up the app process: it installs MultiDex, then builds a face tracker and a cache loader
 * rooted at the app folder, and keeps both for other code to fetch through getters. Android calls
 * attachBaseContext before onCreate, so MultiDex is in place before either object is constructed.
 */
package com.milavia.face.swap.juggler;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.wrapper.UtilApplication;

public class FaceSwapApplication extends UtilApplication {
    /**
     * Only filled by setContext; onCreate does not set it.
     */
    public Context context;
    CacheLoader cacheLoader;
    CGFaceTracker cgFaceTracker;

    Context getContext() {
        return context;
    }

    void setContext(Context c) {
        context = c;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeFaceTracker();
        cacheLoader = new CacheLoader(getApplicationContext(),
                getString(R.string.app_folder));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Each call replaces the stored tracker with a newly initialised one and returns it.
     */
    public CGFaceTracker initializeFaceTracker() {
        cgFaceTracker = new CGFaceTracker();
        cgFaceTracker.initialiseTracker(this);
        return cgFaceTracker;
    }

    public CacheLoader getCacheLoader() {
        return cacheLoader;
    }

    public void setCacheLoader(CacheLoader cacheLoader) {
        this.cacheLoader = cacheLoader;
    }

    public CGFaceTracker getCgFaceTracker() {
        return cgFaceTracker;
    }

    public void setCgFaceTracker(CGFaceTracker cgFaceTracker) {
        this.cgFaceTracker = cgFaceTracker;
    }
}
