/*
 * Routes Unity Ads through static methods. Initialize stores the Activity and registers one shared
 * listener, show plays a placement through that stored Activity, and the listener forwards ready
 * and finish events to the screen currently held by PizzaMakerGame's screen helper. Initialize
 * must run before show, because show passes activity_ as it was stored.
 */
package com.belvelia.tools;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.screens.AbstractScreen;

public class UnityAdsWrapper {
    private final static UnityAdsListener myListener = new UnityAdsListener();
    private static Activity activity_;

    /**
     * Events that arrive while there is no helper or no current screen are dropped, and start and
     * error events do nothing.
     */
    private static class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placement) {
            if (PizzaMakerGame.mScreenChangeHelper != null) {
                AbstractScreen curScreen = PizzaMakerGame.mScreenChangeHelper.getCurrScreen();
                if (curScreen != null)
                    curScreen.onRewardedVideoReady(placement);
            }
        }

        @Override
        public void onUnityAdsStart(String placement) {

        }

        @Override
        public void onUnityAdsFinish(String placement, UnityAds.FinishState result) {
            if (PizzaMakerGame.mScreenChangeHelper != null) {
                AbstractScreen curScreen = PizzaMakerGame.mScreenChangeHelper.getCurrScreen();
                if (curScreen != null)
                    curScreen.onRewardedVideoWatched(result == UnityAds.FinishState.COMPLETED, placement);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }
    }

    public static boolean isReady(String placementId) {
        return UnityAds.isReady(placementId);
    }

    public static void show(String placementId) {
        if (UnityAds.isReady())
            UnityAds.show(activity_, placementId);
    }

    public static void Initialize(Activity activity, String appId) {
        activity_ = activity;

        // The final false is the SDK's test-mode flag, so real ads are requested.
        UnityAds.initialize(activity_, appId, myListener, false);
    }
}
