package device;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Device stand-in for the phone's EGL and GLES 2: the device has GLES 2, and when the surface is
 * created the renderer gets the GL stand-in where it would ask EGL for the context. It also does
 * the GL thread's part in a pause or destroy: where the main thread would wait for the GL thread's
 * next frame to carry it out, that frame is drawn in place.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @RealObject
    private AndroidGraphics real;

    /**
     * Always reports GLES 2 support, unlike libGDX, which asks EGL.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GL20 gl20 = GLStandIn.gl20();
        ReflectionHelpers.setField(real, "gl20", gl20);
        ReflectionHelpers.setField(real, "gl", gl20);
        Gdx.gl = gl20;
        Gdx.gl20 = gl20;
        // The renderer's clock is Robolectric's, which the frames advance.
        ReflectionHelpers.setField(real, "lastFrameTime", ShadowSystem.nanoTime());
    }

    @Implementation
    protected void pause() {
        if (!ReflectionHelpers.<Boolean>getField(real, "running")) {
            return;
        }
        ReflectionHelpers.setField(real, "running", false);
        ReflectionHelpers.setField(real, "pause", true);
        real.onDrawFrame(GLStandIn.gl10());
    }

    @Implementation
    protected void destroy() {
        ReflectionHelpers.setField(real, "running", false);
        ReflectionHelpers.setField(real, "destroy", true);
        real.onDrawFrame(GLStandIn.gl10());
    }
}
