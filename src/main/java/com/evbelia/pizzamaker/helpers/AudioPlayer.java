package com.evbelia.pizzamaker.helpers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays the sounds and music that ImageCache loaded. One music track plays at a time; a sound or
 * track that has not finished loading is skipped.
 */
public class AudioPlayer {
    private static Music music;
    private static String musicName;

    public static void playSound(String name) {
        AssetManager manager = ImageCache.getManager();
        // The manager is null before ImageCache.create and after its reset. A sound that is
        // unloaded or still loading is skipped silently.
        if (manager != null && manager.isLoaded(ImageCache.soundPath(name))) {
            manager.get(ImageCache.soundPath(name), Sound.class).play();
        }
    }

    /**
     * The track already playing keeps playing, with the new volume.
     */
    public static void playMusic(String name, float volume) {
        // musicName is set only together with a non-null music, so a name match means music is not
        // null. The name must not be null.
        if (name.equals(musicName) && music.isPlaying()) {
            music.setVolume(volume);
            return;
        }
        // Stopped before the lookup, so asking for a track that has not loaded leaves silence
        // rather than the old track.
        stopMusic();
        AssetManager manager = ImageCache.getManager();
        if (manager != null && manager.isLoaded(ImageCache.soundPath(name))) {
            music = manager.get(ImageCache.soundPath(name), Music.class);
            musicName = name;
            // Tracks repeat until stopMusic or another playMusic call.
            music.setLooping(true);
            music.setVolume(volume);
            music.play();
        }
    }

    public static void stopAllSound() {
        stopMusic();
        AssetManager manager = ImageCache.getManager();
        // Only the SOUNDS effects are stopped here; the music was stopped by stopMusic above.
        for (String name : ImageCache.SOUNDS) {
            if (manager != null && manager.isLoaded(ImageCache.soundPath(name))) {
                manager.get(ImageCache.soundPath(name), Sound.class).stop();
            }
        }
    }

    private static void stopMusic() {
        if (music != null) {
            music.stop();
        }
        music = null;
        musicName = null;
    }

    /**
     * Forgets the track without stopping it.
     */
    public static void resetStaticFields() {
        music = null;
        musicName = null;
    }
}
