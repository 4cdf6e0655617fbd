// Stand-in for Flurry Analytics (com.flurry.android): keeps events, timed events and sessions in memory and logs them; sends nothing.
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Flurry, the API key is ignored and nothing is sent: each call only appends a line to a
 * static list, which is logged when logging is enabled at INFO or finer.
 */
public final class FlurryAgent {
    private static boolean logEnabled;
    private static int logLevel = Log.WARN;
    private static final List<String> events = new ArrayList<String>();
    private static final Map<String, Long> timedEventStarts = new HashMap<String, Long>();

    public static class Builder {
        private boolean logEnabled;
        private int logLevel = Log.WARN;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        /**
         * Ignored here, unlike Flurry, which reports uncaught exceptions when this is set.
         */
        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        /**
         * Ignored here, unlike Flurry, which uses it as the session timeout.
         */
        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
            record("init " + context.getPackageName());
        }
    }

    private static synchronized void record(String entry) {
        events.add(entry);
        if (logEnabled && logLevel <= Log.INFO) Log.i("FlurryAgent", entry);
    }

    public static void logEvent(String event) {
        record("event " + event);
    }

    /** A timed event stays open until endTimedEvent with the same name. */
    public static synchronized void logEvent(String event, boolean timed) {
        if (timed) timedEventStarts.put(event, SystemClock.elapsedRealtime());
        record((timed ? "timed event start " : "event ") + event);
    }

    public static synchronized void endTimedEvent(String event) {
        Long start = timedEventStarts.remove(event);
        if (start != null) record("timed event end " + event + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static void onStartSession(Context context) {
        record("session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        record("session end " + context.getClass().getSimpleName());
    }
}
