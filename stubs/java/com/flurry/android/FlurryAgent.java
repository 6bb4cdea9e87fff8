package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flurry analytics SDK: it sends nothing, and keeps the key it was started with
 * (null until started) and the events logged, where a test can read them.
 */
public class FlurryAgent {
    public static String apiKey;
    public static final List<String> events = new ArrayList<String>();

    public static void logEvent(String event) {
        events.add(event);
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        /**
         * Starts no session, unlike Flurry; keeps the key.
         */
        public void build(Context context, String key) {
            apiKey = key;
        }
    }
}
