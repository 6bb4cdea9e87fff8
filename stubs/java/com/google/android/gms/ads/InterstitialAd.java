package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' interstitial. With no ad server it is never loaded: a load is
 * answered on the main thread with ERROR_CODE_NO_FILL, and show() has nothing to show. The ad unit
 * of each load request is kept where a test can read it.
 */
public class InterstitialAd {
    public static final List<String> requestedUnits = new ArrayList<String>();
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * Unlike the SDK, which throws, a load with no unit id goes ahead.
     */
    public void loadAd(AdRequest request) {
        requestedUnits.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
