/*
 * Takes a pizza from seasoning to serving with the right arrow, then checks the serve screen's
 * message card, saving and sharing. The message dialog takes text longer than the card holds, and
 * only the first 50 characters reach the card's label. A save must show a toast and write a PNG
 * into the screenshot folder on external storage. ShadowGdx2DPixmap's count of allocated pixmaps
 * shows whether a save and a share free the pixmaps of their screenshots.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.evbelia.pizzamaker.helpers.ScreenshotSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import device.Phone;
import device.ShadowGdx2DPixmap;

@RunWith(RobolectricTestRunner.class)
public class ServeItTest {
    @Test
    public void messageSaveAndShare() {
        Phone phone = new Phone();
        phone.waitFor("main_menu");
        PizzaMakerGame.mScreenChangeHelper.changeScene("add_seasoning");
        phone.waitFor("add_seasoning");
        phone.tap("arrow-right");
        phone.waitFor("cut_it");
        phone.tap("arrow-right");
        phone.waitFor("serve_it");

        phone.tap("arrow-right");
        phone.tap("btn_addmessage_on");
        phone.tap("sample01");
        // The dialog's first text is its title.
        assertEquals("Add a message", phone.dialogTexts().get(0));
        // 59 characters, more than the 50 the card keeps.
        String message = "Sixty characters are more than this little card can hold!!!";
        phone.type(message);
        phone.press("OK");
        Label card = ReflectionHelpers.getField(phone.screen(), "messageLabel");
        assertEquals(message.substring(0, 50), card.getText().toString());

        phone.tap("arrow-right");
        // no play counted yet: zero is even, so the rating prompt shows
        phone.press("Later");
        phone.tap("btn_save_on");
        assertEquals("Your pizza was saved", ShadowToast.getTextOfLatestToast());
        // Only files are counted, so any folders inside the screenshot folder are ignored.
        File[] saved = new File(Environment.getExternalStorageDirectory(), ScreenshotSaver.FOLDER).listFiles(File::isFile);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));

        // the buttons come back after the screenshot: save again, then share, in the same state;
        // each screenshot's pixmap is freed once it is written
        int pixmaps = ShadowGdx2DPixmap.allocated();
        phone.tap("btn_save_on");
        // A second save adds a file instead of overwriting the first.
        assertEquals(2, saved[0].getParentFile().listFiles(File::isFile).length);
        phone.tap("btn_share_on");
        // The count equals the one taken before the second save, so neither the save nor the share
        // left a pixmap allocated.
        assertEquals(pixmaps, ShadowGdx2DPixmap.allocated());
        Intent chooser = shadowOf(phone.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes out as a chooser around a send intent whose stream URI points at a file
        // that exists.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).isFile());
    }
}
