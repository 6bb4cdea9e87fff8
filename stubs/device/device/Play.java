/*
 * Replays a touch script against the game under Robolectric, one step per line, and reports what
 * changed after each step. play() drives a Phone through the steps, then keeps drawing frames
 * while the screen-change helper shows its loading text. report() compares the current state with
 * the fields it last saw (open activity, screen name, unlock popup, dialog texts, latest toast,
 * started intents and saved screenshot files) and prints only what differs. For that reason it
 * runs once before the first step, to record the starting state.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.helpers.ScreenshotSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * The start: plays the game on the phone stand-in from a touch script (-Dscript=FILE), one step a
 * line: tap X Y, drag X1 Y1 X2 Y2 (screen pixels, y from the top), back, wait N (frames),
 * press TEXT (a button of the open dialog), type TEXT (into the open dialog's field).
 * After each step it prints what a player would see change, and what an activity of the game's
 * own opened over the game shows; back closes that activity and the game resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private Phone phone;
    private String screen;
    private boolean popup;
    private String dialog = "";
    private Toast toast;
    private Activity over;
    private final Set<String> files = new HashSet<String>();

    @Test
    public void play() throws Exception {
        phone = new Phone();
        phone.waitFor("main_menu");
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            String[] words = line.trim().split(" ");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            String text = line.trim().substring(words[0].length()).trim();
            switch (words[0]) {
                case "tap":
                    phone.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                    break;
                case "drag":
                    phone.drag(Float.parseFloat(words[1]), Float.parseFloat(words[2]),
                            Float.parseFloat(words[3]), Float.parseFloat(words[4]));
                    break;
                case "back":
                    phone.back();
                    break;
                case "wait":
                    phone.frames(Integer.parseInt(words[1]));
                    break;
                case "press":
                    phone.press(text);
                    break;
                case "type":
                    phone.type(text);
                    break;
                default:
                    System.out.println("  unknown step");
            }
            // a screen change waits for its atlas
            while (PizzaMakerGame.mScreenChangeHelper.showLoadingTxt && !phone.activity.isFinishing()) {
                phone.frames(1);
            }
            report();
        }
    }

    private void report() {
        if (phone.over() != over) {
            if (phone.over() == null) {
                System.out.println("  " + over.getClass().getSimpleName() + " closed, the game resumed on " + phone.screenName());
            } else {
                System.out.println("  opened over the game: " + phone.over().getClass().getSimpleName());
                show(phone.over().getWindow().getDecorView());
            }
            over = phone.over();
        }
        if (phone.screenName() != null && !phone.screenName().equals(screen)) {
            screen = phone.screenName();
            System.out.println("  screen: " + screen);
        }
        if (phone.screen() != null && phone.screen().isLocked() != popup) {
            popup = !popup;
            System.out.println("  unlock popup " + (popup ? "shown" : "closed"));
        }
        String shown = phone.dialog() == null ? "" : String.join(" | ", phone.dialogTexts());
        if (!shown.equals(dialog)) {
            dialog = shown;
            System.out.println(shown.isEmpty() ? "  dialog closed" : "  dialog: " + shown);
        }
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        while ((started = shadowOf(phone.activity).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  chooser: " + started.getStringExtra(Intent.EXTRA_TITLE) + " for " + inner.getType()
                        + " " + inner.getParcelableExtra(Intent.EXTRA_STREAM));
            } else {
                System.out.println("  activity started: " + (started.getComponent() != null
                        ? started.getComponent().getShortClassName() : started.getAction() + " " + started.getData()));
            }
        }
        File[] saved = new File(Environment.getExternalStorageDirectory(), ScreenshotSaver.FOLDER).listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            if (file.isFile() && files.add(file.getName())) {
                System.out.println("  file saved: " + file.getName());
            }
        }
        if (phone.activity.isDestroyed()) {
            System.out.println("  the game closed");
        }
    }

    private static void show(View view) {
        if (view instanceof TextView) {
            System.out.println("    " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("    a pizza picture, " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            show(((ViewGroup) view).getChildAt(i));
        }
    }
}
