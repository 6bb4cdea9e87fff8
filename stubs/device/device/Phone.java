package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evbelia.pizzamaker.MainActivity;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.screens.AbstractScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Device stand-in for the phone around MainActivity: Android builds the activity, then this does
 * the GL thread's part (a 720x1280 surface, one frame each 16 ms of Robolectric's clock, with the
 * main thread's messages run between frames) and the touch screen's and BACK key's. Like Android,
 * it opens the game's own activities over the game, which pauses until BACK closes them, and takes
 * a finishing game through pause, stop and destroy.
 */
public class Phone {
    public static final int WIDTH = 720, HEIGHT = 1280;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final AndroidGraphics graphics;
    private final GL10 gl = GLStandIn.gl10();
    private long lastFrame;
    private ActivityController<? extends Activity> over;

    public Phone() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    public Phone(Intent intent) {
        // The media player takes any sound file; a track lasts an hour, so looping music does not
        // flood the main thread with Robolectric's simulated playback events.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    /**
     * Frames come at a phone's pace, one each 16 ms, since the game also keeps time with timers.
     */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            long wait = lastFrame + 16 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            lastFrame = System.currentTimeMillis();
            // The clock moves exactly 16 ms a frame and main-thread messages run only here. On
            // Android the GL thread draws on its own, apart from the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (activity.isFinishing()) {
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                return;
            }
            openStartedActivity();
            if (over == null) {
                graphics.onDrawFrame(gl);
            }
        }
    }

    /**
     * The game's own activity shown over the game, or null.
     */
    public Activity over() {
        return over == null ? null : over.get();
    }

    private void openStartedActivity() {
        Intent started = shadowOf(activity).peekNextStartedActivity();
        if (over != null || started == null || started.getComponent() == null
                || !started.getComponent().getPackageName().equals(activity.getPackageName())) {
            return;
        }
        shadowOf(activity).getNextStartedActivity();
        controller.pause();
        try {
            over = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.stop();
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

    /**
     * Taps the middle of the shown screen's actor with this name.
     */
    public void tap(String actorName) {
        Actor actor = screen().getRootGroup().findActor(actorName);
        Vector2 middle = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tap(middle.x, HEIGHT - middle.y);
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
        if (over != null) {
            over.get().onBackPressed();
            if (over.get().isFinishing()) {
                over.pause();
                controller.restart().resume();
                over.stop().destroy();
                over = null;
            }
            frames(2);
            return;
        }
        key(KeyEvent.ACTION_DOWN);
        frames(2);
        key(KeyEvent.ACTION_UP);
        frames(2);
    }

    /**
     * The dialog on screen, or null.
     */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The texts the open dialog shows: title, message, fields and buttons.
     */
    public List<String> dialogTexts() {
        List<TextView> views = new ArrayList<TextView>();
        collect(dialog().getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<String>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the open dialog's button, or clickable text, that shows this text.
     */
    public void press(String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(dialog().getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (view.getText().toString().equals(text) && view.performClick()) {
                frames(2);
                return;
            }
        }
        throw new IllegalArgumentException("No button " + text + " in the dialog");
    }

    public void type(String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(dialog().getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (view instanceof EditText) {
                view.setText(text);
                return;
            }
        }
        throw new IllegalArgumentException("No text field in the dialog");
    }

    private static void collect(View view, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 || view instanceof EditText) {
            views.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private View view() {
        return graphics.getView();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets its own down time, one pointer and no meta state. On Android, every
        // event of a gesture carries the down time of its ACTION_DOWN.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view().dispatchTouchEvent(event);
        event.recycle();
    }

    private void key(int action) {
        view().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }
}
