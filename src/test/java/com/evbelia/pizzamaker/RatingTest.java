/*
 * Checks the rate-the-app prompt and the counters it keeps in the default shared preferences.
 * Before each test the activity is marked as a fresh process start, so building a Phone counts one
 * app start in app_count. Here a start that makes the count 2 asks while one that makes it 1 does
 * not, and show_rate set to false stops the asking. Plays are counted separately in plays_count
 * and ask at most once per play.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    private SharedPreferences preferences;

    @Before
    public void freshProcess() {
        // Marks the coming activity creation as a new process start, the case in which an app
        // start is counted.
        MainActivity.newStart = true;
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private Phone start() {
        Phone phone = new Phone();
        phone.waitFor("main_menu");
        return phone;
    }

    @Test
    public void secondAppStartAsksAndRatingOpensTheStore() {
        // Seeded with 1 so this start makes the count 2, which asks.
        preferences.edit().putInt("app_count", 1).commit();
        Phone phone = start();
        assertEquals(2, preferences.getInt("app_count", 0));
        phone.press("Rate it now");
        // Rating starts a market intent for the store page and then turns show_rate off.
        assertEquals("market://details?id=com.tapblaze.mypizzashop",
                shadowOf(phone.activity).getNextStartedActivity().getDataString());
        assertFalse(preferences.getBoolean("show_rate", true));
    }

    @Test
    public void oddAppStartDoesNotAsk() {
        Phone phone = start();
        assertEquals(1, preferences.getInt("app_count", 0));
        assertNull(phone.dialog());
    }

    @Test
    public void laterKeepsAskingAndNoStops() {
        Phone phone = start();
        // showRateApp is called directly, outside the start counting, to bring the prompt up
        // again.
        phone.activity.showRateApp(null);
        phone.press("Later");
        assertTrue(preferences.getBoolean("show_rate", true));
        phone.activity.showRateApp(null);
        phone.press("No, thanks");
        assertFalse(preferences.getBoolean("show_rate", true));
    }

    @Test
    public void playsAskOnEvenCountsOncePerPlay() {
        Phone phone = start();
        phone.tap("btn-play02");
        phone.waitFor("choose_dough");
        // One play is counted by now, as incrementPlays below brings the count to 2, and an odd
        // count shows nothing.
        phone.activity.showRateForPlays(null);
        assertNull(phone.dialog());

        phone.activity.incrementPlays();
        assertEquals(2, preferences.getInt("plays_count", 0));
        phone.activity.showRateForPlays(null);
        phone.press("Later");
        // After Later, asking again within the same play shows no dialog.
        phone.activity.showRateForPlays(null);
        assertNull(phone.dialog());
    }
}
