package com.evbelia.pizzamaker.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

/**
 * Writes a finished pizza as a PNG file on external storage. Saved pizzas go to FOLDER, where the
 * "my pizzas" gallery finds them; a pizza saved for sharing goes to a file of its own there.
 */
public class ScreenshotSaver {
    public static final String FOLDER = "MyPizzas";

    /**
     * Returns the file's absolute path, or null when it could not be written.
     */
    public static String saveScreenshot(Pixmap pixmap, boolean forShare) {
        try {
            // The share file is overwritten each time. It lives in a subfolder, so the gallery,
            // which lists only files, skips it.
            FileHandle file = forShare ? Gdx.files.external(FOLDER + "/share/pizza.png")
                    : Gdx.files.external(FOLDER + "/pizza_" + System.currentTimeMillis() + ".png");
            PixmapIO.writePNG(file, pixmap);
            return file.file().getAbsolutePath();
        } catch (Exception e) {
            Gdx.app.error("ScreenshotSaver", "saving failed", e);
            return null;
        }
    }
}
