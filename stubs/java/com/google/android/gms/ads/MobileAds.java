package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's entry point: it keeps the app id it was started with.
 */
public class MobileAds {
    public static String appId;

    public static void initialize(Context context, String id) {
        appId = id;
    }
}
