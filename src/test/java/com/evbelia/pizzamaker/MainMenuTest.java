/*
 * Drives the main menu's buttons through a Phone that is on main_menu before each test. Play opens
 * the dough screen, counts a play and switches the music track. Shop opens the shop. My pizzas
 * opens the gallery activity and silences the game until back is pressed. Back on the menu ends
 * the activity.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.badlogic.gdx.audio.Music;
import com.evbelia.pizzamaker.helpers.ImageCache;
import com.evbelia.pizzamaker.mypizzas.MyPizzasActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
        phone.waitFor("main_menu");
    }

    /**
     * Reads the track from ImageCache's AssetManager by the same data/sounds/<name>.wav path that
     * AudioPlayer uses. get fails if the track is not loaded.
     */
    private static boolean playing(String track) {
        return ImageCache.getManager().get("data/sounds/" + track + ".wav", Music.class).isPlaying();
    }

    @Test
    public void playOpensTheDoughScreenAndCountsAPlay() {
        assertTrue(playing("home_screen_music"));
        phone.tap("btn-play02");
        assertTrue(phone.waitFor("choose_dough"));
        // The play counter lives in the default shared preferences under plays_count, and one tap
        // on play makes it 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(phone.activity).getInt("plays_count", 0));
        // one track at a time
        assertTrue(playing("main_music"));
        assertFalse(playing("home_screen_music"));
    }

    @Test
    public void shopOpensTheShop() {
        phone.tap("btn-shop02");
        assertTrue(phone.waitFor("shop"));
    }

    @Test
    public void myPizzasOpensTheGalleryOverThePausedGame() {
        phone.tap("btn-mypizza02");
        // over() is the activity shown above the game; the gallery is a separate Android activity.
        assertTrue(phone.over() instanceof MyPizzasActivity);
        // The music stops while the gallery covers the game and plays again after back.
        assertFalse(playing("home_screen_music"));
        phone.back();
        assertNull(phone.over());
        assertTrue(playing("home_screen_music"));
        // Tapping play again shows the game still takes touches after the gallery closes.
        phone.tap("btn-play02");
        assertTrue(phone.waitFor("choose_dough"));
    }

    @Test
    public void backLeavesTheGame() {
        phone.back();
        assertTrue(phone.activity.isDestroyed());
    }
}
