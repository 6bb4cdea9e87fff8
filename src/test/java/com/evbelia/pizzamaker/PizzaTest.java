package com.evbelia.pizzamaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.evbelia.pizzamaker.screens.ToppingTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import device.Phone;

/**
 * One pizza, screen by screen, as a player makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PizzaTest {
    private Phone phone;

    private void next(String screen) {
        phone.tap("arrow-right");
        assertTrue(phone.waitFor(screen));
        assertEquals("", missingSkins(phone.screen().getRootGroup()));
    }

    /**
     * The visible objects that name a skin their atlas lacks, and so have no size.
     */
    private static String missingSkins(Group group) {
        String missing = "";
        for (Actor actor : group.getChildren()) {
            if (actor instanceof GameObject && actor.isVisible()) {
                GameObject object = (GameObject) actor;
                if (object.skinRegion == null && !object.skinName.isEmpty() && object.getWidth() == 0) {
                    missing += object.folderName + "/" + object.skinName + " ";
                }
                missing += missingSkins(object);
            }
        }
        return missing;
    }

    private void stir(float y, int times) {
        for (int i = 0; i < times; i++) {
            phone.drag(100, y, 400, y);
        }
    }

    private void lockedOpensThePopup(String item) {
        phone.tap(item);
        assertTrue(phone.screen().isLocked());
        phone.tap("pizza_unlock_close_pressed");
        assertFalse(phone.screen().isLocked());
    }

    private int pizzaPixel(int x, int y) {
        return phone.screen().getPixmap().getPixel(x, y);
    }

    @Test
    public void pizzaFromDoughToServing() {
        phone = new Phone();
        phone.waitFor("main_menu");
        assertEquals("", missingSkins(phone.screen().getRootGroup()));
        phone.tap("btn-play02");
        phone.waitFor("choose_dough");
        assertEquals("", missingSkins(phone.screen().getRootGroup()));

        phone.tap("whatDoughOn");
        assertEquals(PizzaMakerGame.ChooseDough.WHEAT, PizzaMakerGame.activeDough);
        for (String ingredient : new String[]{"waterPitcher", "regularFlour", "saltpowder", "sugarpowder", "oliveOil"}) {
            phone.tap(ingredient);
            phone.frames(240);
        }
        phone.tap("spoon_container");
        phone.frames(90);
        stir(580, 12);
        next("stretch_dough");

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

        phone.tap("arrow-left");
        assertTrue(phone.waitFor("add_sauce"));
        next("choose_cheese");
        phone.tap("mozarella");
        phone.tap(300, 500);
        assertEquals(0xfaf5d7ff, pizzaPixel(250, 244));
        lockedOpensThePopup("buratta");
        next("topping_time");

        phone.tap("meatGroup");
        phone.frames(40);
        phone.tap("bacon");
        phone.tap(300, 500);
        assertEquals(1, ((ToppingTime) phone.screen()).rootGroupToppings.getChildren().size);
        lockedOpensThePopup("salami");
        next("oven");

        phone.frames(150);
        phone.tap(568, 1032);
        phone.tap(164, 1032);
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
        assertEquals(CutObject.CutType.TWO, ReflectionHelpers.getField(
                ReflectionHelpers.getField(phone.screen(), "cutObject"), "type"));
        lockedOpensThePopup("squares_cut");
        next("serve_it");
    }
}
