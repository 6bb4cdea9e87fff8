package com.evbelia.pizzamaker.helpers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * One AssetManager for the atlases, sounds and music. Atlases load asynchronously: load() only
 * queues data/atlas/<folder>/pack, and update() advances the loading once per frame.
 */
public class ImageCache {
    /**
     * Each name becomes data/sounds/<name>.wav through soundPath. AudioPlayer.stopAllSound stops
     * only these.
     */
    static final String[] SOUNDS = {"ButtonSound1", "ButtonSound2", "BakingTimer"};
    /**
     * Loaded as Music rather than Sound, so AudioPlayer plays them one at a time and looping.
     */
    static final String[] MUSIC = {"main_music", "home_screen_music"};

    /**
     * Animations by texture name, shared by every GameObject that plays the same one.
     */
    public static final ObjectMap<String, Animation> animations = new ObjectMap<String, Animation>();
    private static AssetManager manager;

    /**
     * Must run before load, loadSounds or update, which use the manager without a null check.
     */
    public static void create() {
        manager = new AssetManager();
    }

    public static AssetManager getManager() {
        return manager;
    }

    /**
     * The path must stay the same as the one ScreenChangeHelper.think checks with isLoaded, or the
     * screen never swaps.
     */
    public static void load(String folder) {
        manager.load("data/atlas/" + folder + "/pack", TextureAtlas.class);
    }

    /**
     * Loading only advances when this runs, so it must be called every frame.
     */
    public static void update() {
        manager.update();
    }

    static String soundPath(String name) {
        return "data/sounds/" + name + ".wav";
    }

    public static void loadSounds() {
        for (String name : SOUNDS) {
            manager.load(soundPath(name), Sound.class);
        }
        for (String name : MUSIC) {
            manager.load(soundPath(name), Music.class);
        }
    }

    /**
     * Afterwards create() must run again before anything loads.
     */
    public static void resetStaticFields() {
        animations.clear();
        manager = null;
    }
}
