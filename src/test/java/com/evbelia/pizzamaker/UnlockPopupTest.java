/*
 * Checks that a rewarded video unlocks a locked cheese only until the player leaves for the menu.
 * Closing the unlock popup leaves the item locked, and the watched callback alone keeps the popup
 * open with the item still locked. Only the panel's video button, then a few frames, unlock it,
 * after which tapping the item opens no popup. Going home with Yes locks it again.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class UnlockPopupTest {
    @Test
    public void watchedVideoUnlocksTheItemForTheSessionOnly() {
        Phone phone = new Phone();
        phone.waitFor("main_menu");
        PizzaMakerGame.mScreenChangeHelper.changeScene("add_sauce");
        phone.waitFor("add_sauce");
        phone.tap("arrow-right");
        phone.waitFor("choose_cheese");

        phone.tap("buratta");
        assertTrue(phone.screen().isLocked());
        phone.tap("pizza_unlock_close_pressed");
        assertFalse(phone.screen().isLocked());
        assertFalse(PizzaMakerGame.isItemUnlocked("buratta"));

        phone.tap("buratta");
        // The callback is called directly, as if a video had been watched.
        phone.screen().onRewardedVideoWatched(false, "rewardedVideo");
        assertTrue(phone.screen().isLocked());
        assertFalse(PizzaMakerGame.isItemUnlocked("buratta"));
        // the video button of the item panel
        phone.tap(362, 709);
        // Five frames give the unlock time to take effect before the checks.
        phone.frames(5);
        assertTrue(PizzaMakerGame.isItemUnlocked("buratta"));
        assertFalse(phone.screen().isLocked());
        phone.tap("buratta");
        assertFalse(phone.screen().isLocked());

        // Leaving for the menu clears the unlock made in this session.
        phone.tap("btn-home02");
        phone.press("Yes");
        phone.waitFor("main_menu");
        assertFalse(PizzaMakerGame.isItemUnlocked("buratta"));
    }
}
