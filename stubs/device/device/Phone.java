package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.evbelia.pizzamaker.MainActivity;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.screens.AbstractScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

/**
 * Device stand-in for the phone around MainActivity: Android builds the activity, then this does
 * the GL thread's part (a 720x1280 surface, one frame each 16 ms of Robolectric's clock, with the
 * main thread's messages run between frames) and the touch screen's and BACK key's.
 */
public class Phone {
    public static final int WIDTH = 720, HEIGHT = 1280;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final AndroidGraphics graphics;
    private final GL10 gl = GLStandIn.gl10();

    public Phone() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    public Phone(Intent intent) {
        // The media player plays the game's short sound files as a phone's would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            graphics.onDrawFrame(gl);
        }
    }

    public AbstractScreen screen() {
        return PizzaMakerGame.mScreenChangeHelper == null ? null : PizzaMakerGame.mScreenChangeHelper.getCurrScreen();
    }

    public String screenName() {
        return screen() == null ? null : screen().getScreenName();
    }

    /**
     * Draws frames until the named screen shows, its atlas loaded in the background; false if it
     * does not within a minute.
     */
    public boolean waitFor(String screenName) {
        long end = System.currentTimeMillis() + 60000;
        while (!screenName.equals(screenName()) && System.currentTimeMillis() < end) {
            frames(1);
        }
        frames(2);
        return screenName.equals(screenName());
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int step = 1; step <= 20; step++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 20, y1 + (y2 - y1) * step / 20);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    public void back() {
        key(KeyEvent.ACTION_DOWN);
        frames(2);
        key(KeyEvent.ACTION_UP);
        frames(2);
    }

    private View view() {
        return graphics.getView();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view().dispatchTouchEvent(event);
        event.recycle();
    }

    private void key(int action) {
        view().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }
}
