/*
 * Exercises the shop screen: store prices on its labels, what a buy does, and owned products
 * outliving the activity. Each test opens the shop from the main menu before it runs. Without
 * BillingService.setPaidForTest a buy leaves every product unowned and shows no dialog. With it,
 * the named product becomes owned and unlocks its items, and buying it again only shows a dialog.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.BillingService;
import com.evbelia.pizzamaker.screens.ShopScreen;
import com.evbelia.pizzamaker.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private Phone phone;

    @Before
    public void openShop() {
        phone = new Phone();
        phone.waitFor("main_menu");
        phone.tap("btn-shop02");
        phone.waitFor("shop");
    }

    /**
     * Reads the text of a TextGameObject found in the shop's static root group.
     */
    private String label(String name) {
        return ((TextGameObject) ShopScreen.rootGroup.findActor(name)).getText();
    }

    @Test
    public void storePricesReachTheLabelsAndBuysEndUnpaid() {
        // Each price label must show the price of its product.
        assertEquals("$2.49", label("price_1"));
        assertEquals("$0.99", label("price_2"));
        assertEquals("$1.49", label("price_3"));

        phone.tap("unlockAll");
        phone.tap("moreToppings");
        phone.tap("moreDecorations");
        assertFalse(phone.activity.getUnlockAll(false));
        assertFalse(phone.activity.getMoreToppings(false));
        assertFalse(phone.activity.getMoreDecorations(false));
        assertNull(phone.dialog());
    }

    @Test
    public void paidProductIsKeptUnlocksItsItemsAndIsNotBoughtTwice() {
        BillingService.setPaidForTest(Const.SKU_UNLOCK_TOPPINGS);
        phone.tap("moreToppings");
        assertTrue(phone.activity.getMoreToppings(false));
        // Buying more toppings also grants the free cheese but not the decorations.
        assertTrue(phone.activity.getFreeCheese());
        assertFalse(phone.activity.getMoreDecorations(false));

        phone.tap("moreToppings");
        // A second buy of an owned product shows a dialog instead of starting a purchase.
        assertEquals("You already own this item", phone.dialogTexts().get(0));

        // A new Phone builds a new activity, which must still find the toppings owned and unlock
        // all not owned.
        Phone restarted = new Phone();
        assertTrue(restarted.activity.getMoreToppings(false));
        assertFalse(restarted.activity.getUnlockAll(false));
    }

    @Test
    public void unlockAllOwnsToppingsAndDecorations() {
        // Unlock all must grant both the toppings and the decorations.
        BillingService.setPaidForTest(Const.SKU_UNLOCK_ALL);
        phone.tap("unlockAll");
        assertTrue(phone.activity.getMoreToppings(false));
        assertTrue(phone.activity.getMoreDecorations(false));
    }

    @Test
    public void homeReturnsToTheMainMenu() {
        phone.tap("btn-home02");
        assertTrue(phone.waitFor("main_menu"));
    }
}
