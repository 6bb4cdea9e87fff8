/*
 * Builds the saved-pizza gallery in code, without a layout file. It lists the PNG files in
 * ScreenshotSaver.FOLDER on external storage, newest first, as images in a vertical list inside a
 * ScrollView. When no image is added, it shows the no-pizzas text instead.
 */
package com.evbelia.pizzamaker.mypizzas;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbelia.pizzamaker.helpers.ScreenshotSaver;
import com.tapblaze.mypizzashop.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * The "my pizzas" gallery: the pizzas that ScreenshotSaver saved, newest first.
 */
public class MyPizzasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);

        // listFiles returns null when the folder does not exist yet or cannot be read, so a player
        // who never saved a pizza gets the empty text rather than a crash.
        File[] files = new File(Environment.getExternalStorageDirectory(), ScreenshotSaver.FOLDER).listFiles();
        if (files != null) {
            // The names end in the time they were saved, so the newest sorts last.
            Arrays.sort(files, Collections.reverseOrder());
            // Files compare by path name, so pizza_2000.png comes before pizza_1000.png once the
            // order is reversed.
            for (File file : files) {
                // This skips the share subfolder, where a pizza saved for sharing goes, and any
                // file that is not a PNG.
                if (file.isFile() && file.getName().endsWith(".png")) {
                    ImageView image = new ImageView(this);
                    image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    image.setAdjustViewBounds(true);
                    list.addView(image);
                }
            }
        }
        // The list is empty both when the folder is missing and when it holds no PNG file.
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText(R.string.no_pizzas);
            list.addView(empty);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
