/*
 * One test walks through three host features in turn on a single Phone. These are the locked-item
 * dialog with its texts and buttons, the progress dialog, and the toast shown when a screenshot
 * fails to save.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.evbelia.pizzamaker.callbacks.ActionResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Phone;

/**
 * The host's dialogs that the game asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void wantToBuyRunsOnlyOnYesProgressAndFailedSave() {
        Phone phone = new Phone();
        final List<String> answers = new ArrayList<String>();
        ActionResolver.IWantToBuy wantToBuy = new ActionResolver.IWantToBuy() {
            @Override
            public void onYes() {
                answers.add("yes");
            }
        };
        phone.activity.showWantToBuyDialog(wantToBuy);
        // The expected order is title, message, positive button, then negative button.
        assertEquals(Arrays.asList("Pizza Maker", "This item is locked. Would you like to unlock it in the shop?",
                "Yes, please", "No, thanks"), phone.dialogTexts());
        // Declining adds nothing to answers, so the final list holds the single "yes" from the
        // second dialog.
        phone.press("No, thanks");
        phone.activity.showWantToBuyDialog(wantToBuy);
        phone.press("Yes, please");
        assertEquals(Arrays.asList("yes"), answers);

        phone.activity.showProgress();
        // After hideProgress, dialog() returns null, so the progress dialog is dismissed rather
        // than left behind.
        assertTrue(phone.dialog() instanceof ProgressDialog);
        phone.activity.hideProgress();
        assertNull(phone.dialog());

        // Passing false is the failure case, which shows the could-not-save text.
        phone.activity.showScreenshotToast(false);
        assertEquals("Your pizza could not be saved", ShadowToast.getTextOfLatestToast());
    }
}
