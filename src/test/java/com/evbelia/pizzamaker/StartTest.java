package com.evbelia.pizzamaker;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import com.tapblaze.mypizzashop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void gameLoadsToTheMainMenu() {
        Phone phone = new Phone();
        // The game's view is the first child of gameLayout.
        assertTrue(((FrameLayout) phone.activity.findViewById(R.id.gameLayout)).getChildAt(0) instanceof GLSurfaceView);
        assertTrue(phone.waitFor("main_menu"));
    }

    @Test
    public void deepLinkOpensTheDoughScreen() {
        // The deep link skips the main menu.
        Phone phone = new Phone(new Intent(Intent.ACTION_VIEW, Uri.parse("pizzamaker://make")));
        assertTrue(phone.waitFor("choose_dough"));
    }
}
