/*
 * Starts Flurry analytics when the application is created and offers thin wrappers for logging
 * plain events and timed events, where a timed event must be started and stopped with the same
 * name.
 */
package com.wrapper;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class UtilApplication extends MultiDexApplication {

    boolean adremoved;

    @Override
    public void onCreate() {
       super.onCreate();
        //for Flurry Analytics
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).withContinueSessionMillis(10).withLogEnabled(true).withLogLevel(Log.VERBOSE).build(this, "YOUR_FLURRY_API_KEY");
    }


    public void logEvent(Activity activity, String event) {
        FlurryAgent.logEvent(event);
    }

    public void logStartEventSession(String event) {
        // Passing true makes this a timed event; its duration runs until logStopEventSession ends
        // it by the same name.
        FlurryAgent.logEvent(event, true);
    }

    public void logStopEventSession(String event) {
        FlurryAgent.endTimedEvent(event);
    }



}
