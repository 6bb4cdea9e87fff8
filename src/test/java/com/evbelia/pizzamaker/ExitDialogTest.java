/*
 * Checks that tapping home while making a pizza asks for confirmation. "No" keeps the dough
 * screen, and "Yes" returns to the main menu.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    @Test
    public void homeAsksBeforeLeavingThePizza() {
        Phone phone = new Phone();
        phone.waitFor("main_menu");
        phone.tap("btn-play02");
        phone.waitFor("choose_dough");

        phone.tap("btn-home02");
        assertEquals("Are you sure you want to exit?", phone.dialogTexts().get(1));
        phone.press("No");
        // Ten frames give any pending screen change time to happen, so still being on choose_dough
        // shows that "No" cancelled the exit.
        phone.frames(10);
        assertEquals("choose_dough", phone.screenName());

        phone.tap("btn-home02");
        phone.press("Yes");
        assertTrue(phone.waitFor("main_menu"));
    }
}
