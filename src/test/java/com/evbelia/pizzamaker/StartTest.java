package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainMenuShows() {
        Phone phone = new Phone();
        phone.waitFor("main_menu");
        assertEquals("main_menu", phone.screenName());
    }
}
