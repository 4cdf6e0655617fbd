// Stand-in for Facebook Audience Network (com.facebook.ads): ends every load, later on the main thread, with NO_FILL.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class NoFill {
    /** Posts the failure so that listeners set right after loadAd() still receive it. */
    static void post(final String what, Runnable reportError) {
        Log.d("FacebookAds", what + ": " + AdError.NO_FILL.getErrorMessage());
        new Handler(Looper.getMainLooper()).post(reportError);
    }
}
