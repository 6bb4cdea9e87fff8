/*
 * Plays the game through a Phone, which runs MainActivity under Robolectric and feeds it taps,
 * drags and frames, then checks the game's static state, screen actors and pixmap pixels. Each
 * test begins with start(), which waits for the main menu. Later steps either tap the right arrow
 * through next() or switch scenes directly with jumpTo(). next() also requires that no visible
 * GameObject on the new screen lacks its atlas region, found by walking the actor tree with
 * missingSkins(). The main test takes one wheat-dough pizza from dough choice to serving, and the
 * others each isolate one behaviour.
 */
package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evbelia.pizzamaker.helpers.ImageCache;
import com.evbelia.pizzamaker.screens.ToppingTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Phone;

/**
 * One pizza, screen by screen, as a player makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PizzaTest {
    private Phone phone;

    private void start() {
        phone = new Phone();
        // The boolean from waitFor is not asserted here, so a menu that fails to show turns up at
        // the test's first tap or assertion.
        phone.waitFor("main_menu");
    }

    /**
     * Changes scene through the game's own helper, skipping what a player would do on the way, so
     * the new screen starts with whatever static game state is already set.
     */
    private void jumpTo(String screen) {
        PizzaMakerGame.mScreenChangeHelper.changeScene(screen);
        assertTrue(phone.waitFor(screen));
    }

    private void next(String screen) {
        // Moves on as a player does, then requires an empty missingSkins result, since each found
        // entry adds text to the string.
        phone.tap("arrow-right");
        assertTrue(phone.waitFor(screen));
        assertEquals("", missingSkins(phone.screen().getRootGroup()));
    }

    /**
     * The visible objects that name a skin their atlas lacks, and so have no size.
     */
    private static String missingSkins(Group group) {
        // Entries are appended as "folder/skin " with a trailing space, so a failing assertion
        // lists every offending object at once.
        String missing = "";
        for (Actor actor : group.getChildren()) {
            // Only visible GameObjects are checked and descended into: an invisible one hides its
            // whole subtree, and children of plain Groups are never reached.
            if (actor instanceof GameObject && actor.isVisible()) {
                GameObject object = (GameObject) actor;
                // An object counts only if it names a skin, got no region and has zero width, so
                // objects with an empty skin name or a size set by other means pass.
                if (object.skinRegion == null && !object.skinName.isEmpty() && object.getWidth() == 0) {
                    missing += object.folderName + "/" + object.skinName + " ";
                }
                missing += missingSkins(object);
            }
        }
        return missing;
    }

    /**
     * Each stroke is a left-to-right drag at height y from x 100 to 400; the main test stirs 12
     * strokes at y 580 for the dough and 8 at y 630 for the sauce.
     */
    private void stir(float y, int times) {
        for (int i = 0; i < times; i++) {
            phone.drag(100, y, 400, y);
        }
    }

    /**
     * Tapping a locked item must open the unlock popup, which the screen reports as locked, and
     * its close button must shut it again; the item stays locked.
     */
    private void lockedOpensThePopup(String item) {
        phone.tap(item);
        assertTrue(phone.screen().isLocked());
        phone.tap("pizza_unlock_close_pressed");
        assertFalse(phone.screen().isLocked());
    }

    /**
     * The current screen's pixmap colour as a libGDX RGBA8888 int, alpha in the low byte, as in
     * 0xc8281eff.
     */
    private int pizzaPixel(int x, int y) {
        return phone.screen().getPixmap().getPixel(x, y);
    }

    @Test
    public void pizzaFromDoughToServing() {
        start();
        // The menu and dough screens are reached without next(), so their skins are checked here
        // instead.
        assertEquals("", missingSkins(phone.screen().getRootGroup()));
        phone.tap("btn-play02");
        phone.waitFor("choose_dough");
        assertEquals("", missingSkins(phone.screen().getRootGroup()));

        phone.tap("whatDoughOn");
        assertEquals(PizzaMakerGame.ChooseDough.WHEAT, PizzaMakerGame.activeDough);
        // Each ingredient gets 240 frames, about 3.8 s at 16 ms a frame, before the next one is
        // tapped.
        for (String ingredient : new String[]{"waterPitcher", "regularFlour", "saltpowder", "sugarpowder", "oliveOil"}) {
            phone.tap(ingredient);
            phone.frames(240);
        }
        phone.tap("spoon_container");
        phone.frames(90);
        stir(580, 12);
        next("stretch_dough");

        // Three round trips give six vertical strokes between y 860 and 300.
        for (int i = 0; i < 3; i++) {
            phone.drag(360, 860, 360, 300);
            phone.drag(360, 300, 360, 860);
        }
        next("make_sauce");

        for (String ingredient : new String[]{"cuttingBoard", "garlic", "pepper"}) {
            phone.tap(ingredient);
            phone.frames(60);
        }
        for (String ingredient : new String[]{"saltpowder", "oregano", "oil"}) {
            phone.tap(ingredient);
            phone.frames(240);
        }
        phone.tap("spoon_container");
        phone.frames(90);
        stir(630, 8);
        next("add_sauce");

        phone.tap("sauceCup");
        phone.drag(150, 500, 450, 500);
        // the drag passed over pixmap point (208, 260): sauce red
        assertEquals(0xc8281eff, pizzaPixel(208, 260));
        next("choose_cheese");

        // Going back and then forward again checks both arrows, and next() rechecks the cheese
        // screen's skins.
        phone.tap("arrow-left");
        assertTrue(phone.waitFor("add_sauce"));
        next("choose_cheese");
        phone.tap("mozarella");
        // A tap on the pizza places the selected cheese; the colour is then read at pixmap point
        // (250, 244).
        phone.tap(300, 500);
        assertEquals(0xfaf5d7ff, pizzaPixel(250, 244));
        lockedOpensThePopup("buratta");
        next("topping_time");

        phone.tap("meatGroup");
        // 40 frames let the meat group open before bacon is picked.
        phone.frames(40);
        phone.tap("bacon");
        phone.tap(300, 500);
        // One tap on the pizza must add exactly one topping actor.
        assertEquals(1, ((ToppingTime) phone.screen()).rootGroupToppings.getChildren().size);
        lockedOpensThePopup("salami");
        next("oven");

        // 150 frames let the oven screen settle before its controls at y 1032 are tapped.
        phone.frames(150);
        phone.tap(568, 1032);
        phone.tap(164, 1032);
        // The first particle effect on fire_bottom must have emitters, so its effect was loaded
        // with content.
        ParticleEffect fire = ((GameObject) phone.screen().getRootGroup().findActor("fire_bottom")).particleStack.values().next();
        assertTrue(fire.getEmitters().size > 0);
        phone.tap("arrowStartArea");
        phone.frames(60);
        phone.tap("arrowStopArea");
        phone.frames(60);
        next("add_seasoning");

        phone.tap("parmesan_cup");
        phone.tap(300, 500);
        assertEquals(0xfaf0c8ff, pizzaPixel(250, 244));
        lockedOpensThePopup("garlic_powder_cup");
        next("cut_it");

        phone.tap("halves_cut");
        // The chosen cut is read through reflection from the screen's cutObject field and its type
        // field.
        assertEquals(CutObject.CutType.TWO, ReflectionHelpers.getField(
                ReflectionHelpers.getField(phone.screen(), "cutObject"), "type"));
        lockedOpensThePopup("squares_cut");
        next("serve_it");
    }

    @Test
    public void regularDoughStretchesWithItsOwnFrames() {
        start();
        jumpTo("stretch_dough");
        // jumpTo skips dough choice, so the dough shows the frames for whatever activeDough
        // already holds.
        GameObject dough = (GameObject) phone.screen().getRootGroup().findActor("doughToStretch");
        assertEquals("regular-f01", dough.skinName);
        // Five strokes alternate down (860 to 300) and up (300 to 860), which must reach the final
        // frame and its region.
        for (int i = 0; i < 5; i++) {
            phone.drag(360, i % 2 == 0 ? 860 : 300, 360, i % 2 == 0 ? 300 : 860);
        }
        assertEquals("regularFinal", dough.skinName);
        assertTrue(dough.skinRegion != null);
    }

    @Test
    public void ovenForgetsABakeLeftForTheMenu() {
        start();
        for (String screen : new String[]{"add_sauce", "choose_cheese", "topping_time", "oven"}) {
            jumpTo(screen);
        }
        phone.frames(150);
        // the hottest setting with both fires: the shortest bake, 4 s
        for (int i = 0; i < 7; i++) {
            phone.tap(568, 1032);
        }
        phone.tap(164, 1032);
        phone.tap("arrowStartArea");
        // Home asks for confirmation, and Yes leaves for the menu while the bake is running.
        phone.tap("btn-home02");
        phone.press("Yes");
        assertTrue(phone.waitFor("main_menu"));

        // Back on the oven, the arrow must have no running actions, and after 300 frames, about
        // 4.8 s and longer than the 4 s bake, the next arrow must still be disabled.
        jumpTo("oven");
        Group oven = phone.screen().getRootGroup();
        assertFalse(((GameObject) oven.findActor("arrow")).hasActiveActions());
        phone.frames(300);
        assertEquals(Touchable.disabled, oven.findActor("arrow-right").getTouchable());
    }

    @Test
    public void cutPiecesKeepTheirSizeOnAnyTexture() {
        // start() brings up the graphics that the SpriteBatch and Texture below need.
        start();
        final List<Float> sizes = new ArrayList<Float>();
        // The overridden draw records each piece's width and height instead of drawing.
        SpriteBatch batch = new SpriteBatch() {
            @Override
            public void draw(TextureRegion region, float x, float y, float width, float height) {
                sizes.add(width);
                sizes.add(height);
            }
        };
        // On a 256x256 texture each of the two halves must still draw 256 wide and 512 high, so
        // piece sizes do not follow the texture's size.
        CutObject cut = new CutObject(new Texture(256, 256, Pixmap.Format.RGBA8888));
        cut.generateObjects(CutObject.CutType.TWO);
        cut.render(batch, 0, 0);
        assertEquals(Arrays.asList(256f, 512f, 256f, 512f), sizes);
    }

    @Test
    public void animationReloadsAllItsFramesAfterClear() {
        start();
        phone.tap("btn-play02");
        assertTrue(phone.waitFor("choose_dough"));
        GameObject flow = new GameObject("flow", false);
        // The animation frames are looked up under the choose_dough folder, which is why that
        // screen is opened first.
        flow.folderName = "choose_dough";
        flow.AddAnim(new GameObjectAnimation.AnimKey("waterFlow", 0.1f));
        flow.loadAnimationFrames();
        flow.clear();
        flow.loadAnimationFrames();
        // A duration of 0.3 s at 0.1 s a frame means the second load after clear found three
        // frames.
        assertEquals(0.3f, ImageCache.animations.get("waterFlow").animationDuration, 0.001f);
    }

    @Test
    public void textCentresOnThePointOrStartsThere() {
        start();
        TextGameObject text = new TextGameObject("label", false, "akaDora", 0);
        // With the last flag false the text is centred on x 150, starting at 150 minus half its
        // width, while the actor's x stays at 150.
        text.setTextCenteredOnPosition("Regular dough", 150, 16, false, false);
        float half = text.getTextBounds().width / 2;
        // the font cache keeps whole pixels
        assertEquals(150 - half, text.textCache.getX(), 1f);
        assertEquals(150, text.getX(), 0.01f);
        // With the last flag true the text starts at 150 and the actor's x moves to the text's
        // centre, 150 plus half.
        text.setTextCenteredOnPosition("Regular dough", 150, 16, false, true);
        assertEquals(150, text.textCache.getX(), 1f);
        assertEquals(150 + half, text.getX(), 0.01f);
    }
}
