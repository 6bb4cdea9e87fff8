package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Unity Ads 3.x. There is no ad server: once initialised, the placements a new Unity
 * Ads project has ("video" and "rewardedVideo") are ready, and the listener is told so. show()
 * plays no ad and reports the placement finished as COMPLETED, as when a player watches it to the
 * end. Listener calls come on the main thread, as the SDK's do.
 */
public class UnityAds {
    private static final String[] PLACEMENTS = {"video", "rewardedVideo"};
    private static IUnityAdsListener listener;
    private static boolean initialized;

    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum UnityAdsError {NOT_INITIALIZED, SHOW_ERROR}

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        initialized = true;
        for (final String placement : PLACEMENTS) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsReady(placement);
                }
            });
        }
    }

    public static boolean isReady() {
        return initialized;
    }

    /**
     * True as soon as initialize returns, before onUnityAdsReady is posted; the SDK waits until
     * the placement has loaded.
     */
    public static boolean isReady(String placementId) {
        for (String placement : PLACEMENTS) {
            if (initialized && placement.equals(placementId)) {
                return true;
            }
        }
        return false;
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
