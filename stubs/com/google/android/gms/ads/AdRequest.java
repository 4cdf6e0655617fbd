// Stand-in for AdMob (com.google.android.gms.ads): an ad request; no request is ever filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Posts the failure on the main thread, so a listener set right after loadAd() still hears it. */
    static void failLater(final String what, final AdListenerHolder holder) {
        Log.d("AdMob", what + ": no fill, no ads are served");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = holder.getAdListener();
                if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    interface AdListenerHolder {
        AdListener getAdListener();
    }
}
