/*
 * Robolectric tests of ad placement, driven through a simulated Phone. Banners appear only on the
 * pizza-making screens and never once unlock-all is owned. The AdMob interstitial unit is
 * requested at start, and interstitial locations are turned into Chartboost location names. The
 * Chartboost and InterstitialAd classes used here keep static lists of shown locations and
 * requested units.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.android.vending.billing.BillingService;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evbelia.pizzamaker.utils.Const;
import com.tapblaze.mypizzashop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Phone phone;

    @Before
    public void start() {
        // Statics outlive a single test, so both recording lists are cleared before each one.
        Chartboost.shownLocations.clear();
        InterstitialAd.requestedUnits.clear();
        phone = new Phone();
        phone.waitFor("main_menu");
    }

    /**
     * Counts the views inside the host's ad container; zero means no banner is shown.
     */
    private int banners() {
        return ((FrameLayout) phone.activity.findViewById(R.id.adView)).getChildCount();
    }

    @Test
    public void bannerOnPizzaScreensOnly() {
        assertEquals(0, banners());
        phone.tap("btn-play02");
        phone.waitFor("choose_dough");
        assertTrue(((FrameLayout) phone.activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        // Checks the banner height the host reports to the game while the banner is up.
        assertEquals(130, phone.activity.getAdMobHeight());

        phone.tap("btn-home02");
        // Leaving a pizza in progress asks for confirmation first, as ExitDialogTest checks.
        phone.press("Yes");
        phone.waitFor("main_menu");
        assertEquals(0, banners());
        phone.tap("btn-shop02");
        phone.waitFor("shop");
        assertEquals(0, banners());
    }

    @Test
    public void noAdsOnceEverythingIsBought() {
        // Makes the billing service report this product as paid, so tapping unlockAll completes
        // the purchase without a real store.
        BillingService.setPaidForTest(Const.SKU_UNLOCK_ALL);
        phone.tap("btn-shop02");
        phone.waitFor("shop");
        phone.tap("unlockAll");
        phone.tap("btn-home02");
        phone.waitFor("main_menu");
        phone.tap("btn-play02");
        phone.waitFor("choose_dough");
        assertEquals(0, banners());
        // With unlock-all owned, an interstitial request records no Chartboost location.
        phone.activity.showInterstitial("Eat Screen");
        assertTrue(Chartboost.shownLocations.isEmpty());
    }

    @Test
    public void interstitialRequestedAtStart() {
        assertEquals(Arrays.asList(phone.activity.getString(R.string.admob_interstitial)), InterstitialAd.requestedUnits);
    }

    @Test
    public void interstitialLocationsAreMapped() {
        for (String location : new String[]{"After Pizza Baking", "Eat Screen", "Splash Screen", "Exit Popup", "Elsewhere"}) {
            phone.activity.showInterstitial(location);
        }
        // Five calls record only four names, in this order, so one location maps to nothing and
        // two share "Quit".
        assertEquals(Arrays.asList("Level Complete", "Game Over", "Quit", "Quit"), Chartboost.shownLocations);
    }
}
