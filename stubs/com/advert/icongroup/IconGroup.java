// Stand-in for the cross-promotion module (com.advert.icongroup): loads the list of promoted apps; the load always fails.
package com.advert.icongroup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IconGroup {

    public interface AdListener {
        void onLoaded();

        void onError();
    }

    /** One promoted app: its name and the package its market page shows. */
    public static class AdInfo {
        public final String name;
        public final String packageName;

        public AdInfo(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }
    }

    private static IconGroup instance;
    // Filled by a successful load, which this stand-in never has.
    private static final List<AdInfo> adInfoList = new ArrayList<AdInfo>();
    private AdListener listener;

    private IconGroup() {
    }

    public static IconGroup getInstance(Context context) {
        if (instance == null) instance = new IconGroup();
        return instance;
    }

    public static List<AdInfo> getAdInfoList() {
        return adInfoList;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Ends, on the main thread, in onError of the listener set at that time. */
    public void load() {
        Log.d("advert", "icon group: no promoted apps are served");
        final AdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) target.onError();
            }
        });
    }
}
