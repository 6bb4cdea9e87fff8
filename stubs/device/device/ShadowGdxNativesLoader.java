package device;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in: libGDX's native library has no build that loads here; the other shadows in
 * this folder are its native methods, so there is nothing to load.
 */
@Implements(GdxNativesLoader.class)
public class ShadowGdxNativesLoader {
    /**
     * Loads nothing, unlike libGDX.
     */
    @Implementation
    public static void load() {
    }
}
