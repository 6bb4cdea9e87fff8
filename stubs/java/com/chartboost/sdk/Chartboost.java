package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Chartboost interstitial SDK. There is no ad server: it shows no ad, and keeps
 * what it was asked (the app id, the data restriction, cached and shown locations) where a test
 * can read it.
 */
public class Chartboost {
    public static String appId;
    public static boolean dataCollectionRestricted;
    public static final List<String> shownLocations = new ArrayList<String>();
    private static final Set<String> cached = new HashSet<String>();

    public static void restrictDataCollection(Context context, boolean restrict) {
        dataCollectionRestricted = restrict;
    }

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * True as soon as cached, unlike Chartboost, which first has to fetch an ad.
     */
    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void cacheInterstitial(String location) {
        cached.add(location);
    }

    public static void showInterstitial(String location) {
        shownLocations.add(location);
    }

    /**
     * No ad is ever on screen, so BACK is never taken.
     */
    public static boolean onBackPressed() {
        return false;
    }
}
