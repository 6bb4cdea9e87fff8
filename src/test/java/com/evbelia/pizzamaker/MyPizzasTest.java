/*
 * Writes PNG files straight into ScreenshotSaver.FOLDER on Robolectric's external storage, then
 * builds MyPizzasActivity to check its gallery. The saved files must appear newest first, and with
 * no file the empty text must show.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbelia.pizzamaker.helpers.ScreenshotSaver;
import com.evbelia.pizzamaker.mypizzas.MyPizzasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MyPizzasTest {
    private LinearLayout gallery() {
        MyPizzasActivity activity = Robolectric.buildActivity(MyPizzasActivity.class).setup().get();
        // The activity's content is a ScrollView holding one vertical LinearLayout; this digs out
        // that list.
        ScrollView scroll = (ScrollView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (LinearLayout) scroll.getChildAt(0);
    }

    /**
     * Each image is size by size pixels, so the gallery entries can be told apart by drawable
     * width.
     */
    private void save(String name, int size) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), ScreenshotSaver.FOLDER);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void listsTheSavedPizzasNewestFirst() throws IOException {
        // The names sort the way save times do, so pizza_2000.png counts as the newer pizza.
        save("pizza_1000.png", 1);
        save("pizza_2000.png", 2);
        LinearLayout gallery = gallery();
        assertEquals(2, gallery.getChildCount());
        // Width 2 comes first, then width 1, because the reversed name order puts pizza_2000.png
        // at the top.
        assertEquals(2, ((ImageView) gallery.getChildAt(0)).getDrawable().getIntrinsicWidth());
        assertEquals(1, ((ImageView) gallery.getChildAt(1)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void saysSoWhenThereAreNone() {
        // This test saves nothing, so the gallery shows only the no_pizzas text.
        assertEquals("You have not saved any pizzas yet", ((TextView) gallery().getChildAt(0)).getText().toString());
    }
}
