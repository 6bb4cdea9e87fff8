package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: each hit is kept with the screen name set at the time.
 */
public class Tracker {
    private String screenName;
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        kept.put("screenName", screenName);
        hits.add(kept);
    }
}
