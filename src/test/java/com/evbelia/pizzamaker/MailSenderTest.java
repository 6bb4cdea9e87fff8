/*
 * Checks that MailSender.send starts a chooser wrapping a mail intent. The intent's text and
 * attached file come from the arguments, while its subject is the fixed app name.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evbelia.pizzamaker.share.MailSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MailSenderTest {
    @Test
    public void mailChooserCarriesTheTextAndFile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MailSender().send(activity, "My pizza", "/sdcard/pizza.png");
        // Robolectric records started activities instead of launching them, so the chooser intent
        // can be read back here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My pizza", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Pizza Maker", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The path is attached as a file Uri built from the same path.
        assertEquals(Uri.fromFile(new File("/sdcard/pizza.png")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
