/*
 * Runs the sauce-making step of the pizza game as a scene2d screen: the constructor builds every
 * actor once into a static group, and show resets them and activates the first ingredient. Steps
 * follow a fixed chain: tomatoes, garlic, pepper, salt, oregano, oil, spoon, then mixing. Each tap
 * listener disables its object, plays fades or a pour, and calls setActiveIngredientLater, whose
 * timer posts back to the render thread to enable and blink the next object. In the mixing step,
 * dragging on the bowl or the spoon handle turns the spoon around a pivot, and each crossing of
 * 180 degrees followed by a wrap past 0 advances the mixing picture through setNextDoughFrame. At
 * the fifth stage mixing stops and the right arrow appears, while render draws the group and
 * handles back keys and a scheduled exit.
 */
package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.GameObjectAnimation;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class MakeSauce extends AbstractScreen {

    /**
     * Shared static group holding every actor of this screen; the constructor adds it to the
     * shared stage, getRootGroup returns it and resetStaticFields nulls it.
     */
    public static Group rootGroup;
    /**
     * Background timer that fires the delayed ingredient switches; through ingredientChangeTask,
     * setActiveIngredientLater keeps at most one task pending on it.
     */
    private final Timer ingredientChangeTimer = new Timer();
    /**
     * True from show until a frame sees neither BACK nor CONTROL_LEFT held, so a key still held
     * when the screen appears does not navigate back at once.
     */
    private boolean firstEnterFrame = false;
    /**
     * Set at the end of the constructor; resetGameObjects does nothing until then because the
     * actor fields would still be null.
     */
    private boolean objectsInited = false;
    /**
     * Set by the first spoon tap and cleared in show, so further taps on the spoon container
     * before the next show are ignored.
     */
    private boolean isSpoonActivated = false;
    /**
     * Current mixing stage, from 1 to 5; 1 means no mixing picture is shown yet and 5 ends the
     * step.
     */
    private int mixingDoughAnimationFrame = 1;
    /**
     * Angle in degrees, kept in [0, 360), that both drag listeners compute before applying it to
     * spoon_container.
     */
    private float spoon_new_angle = 0;
    /**
     * Set when the spoon rotation crosses 180 and cleared when it wraps past 0, so a stage advance
     * needs a crossing of 180 followed by a wrap; both drag listeners share it, so turns made on
     * the bowl and on the handle count together.
     */
    private boolean passed180 = false;
    private SouceIngredients activeSouceIngredients = SouceIngredients.NONE;
    /**
     * Batch taken from the shared stage; render draws rootGroup with it directly.
     */
    private final SpriteBatch spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();
    /**
     * The single pending ingredient switch, cancelled before another one is scheduled.
     */
    private TimerTask ingredientChangeTask;
    private GameObject bowl;
    private GameObject choppedTomatos;
    private GameObject cuttingBoard;
    private GameObject choppedGarlick01;
    private GameObject choppedGarlick02;
    private GameObject choppedGarlick03;
    private GameObject blackPepper01;
    private GameObject blackPepper02;
    private GameObject blackPepper03;
    private GameObject garlic;
    private GameObject pepper;
    private GameObject pepperGrains;
    private GameObject saltPoured;
    private GameObject salt;
    private GameObject saltFlow;
    private GameObject oregano01;
    private GameObject oregano02;
    private GameObject oregano03;
    private GameObject oregano;
    private GameObject oreganoFlow;
    private GameObject oilMixing;
    private GameObject oil;
    private GameObject oilFlow;
    private GameObject spoon_container;
    private GameObject spoon;
    private GameObject spoon_handle;
    private GameObject mixingDough;
    private GameObject oreganoBagleaf;
    private GameObject makeSauceTxt;
    private GameObject home_button;
    private GameObject home_button_pressed;
    private GameObject left_button;
    private GameObject right_button;

    /**
     * Builds every actor once and wires a listener to each ingredient that plays its animation and
     * schedules the next step; children are drawn in the order they are added, so the add order
     * here sets what draws above what.
     */
    public MakeSauce(String screenName, ActionResolver actionResolver) {
        super(screenName, actionResolver);
        rootGroup = new Group();
        rootGroup.setName("makeSouceGroup");
        rootGroup.setTouchable(Touchable.disabled);
        GameObject bg = new GameObject("bg-choosedough", false, false);
        bg.setPositionXY(0, 0);
        bg.folderName = "main";
        rootGroup.addActor(bg);

        GameObject bottomNavBar = new GameObject("bottomNavBar", false, true);
        bottomNavBar.setPositionXY(0, 0);
        bottomNavBar.folderName = "main";
        rootGroup.addActor(bottomNavBar);

        // Stirring by dragging on the bowl: each move of at least one stage unit turns the spoon
        // 10 degrees clockwise, whatever direction the finger moves.
        ClickListener bowlClick = new ClickListener() {
            // Last stage position that counted as a move; it starts at (0, 0), so the first drag
            // event nearly always passes the threshold.
            Vector2 prevDragVec = new Vector2(0, 0);
            Vector2 dragVec = new Vector2(0, 0);
            Vector2 dragDist = new Vector2(0, 0);

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stops the endless blink on the spoon and restores full opacity while stirring.
                spoon_container.clearActions();
                spoon_container.getColor().a = 1f;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // The bowl is enabled only in the SPOON_MIXING step and is disabled again when
                // mixing finishes or on reset.
                if (bowl.getTouchable() != Touchable.enabled)
                    return;

                // Reads the raw pointer and converts it to stage coordinates, the same space as
                // prevDragVec.
                dragVec.x = Gdx.input.getX();
                dragVec.y = Gdx.input.getY();
                PizzaMakerGame.pizzaStage.screenToStageCoordinates(dragVec);
                dragDist.x = dragVec.x - prevDragVec.x;
                dragDist.y = dragVec.y - prevDragVec.y;
                // Moves under one unit are dropped without updating prevDragVec, so small jitters
                // add up against the last accepted point until they reach one unit.
                if (dragDist.len() >= 1) {
                    prevDragVec.x = dragVec.x;
                    prevDragVec.y = dragVec.y;
                } else
                    return;

                // Example: a rotation of 5 gives -5, which the next step wraps to 355.
                spoon_new_angle = spoon_container.getRotation() - 10; //rotate in a Clockwise direction;
                if (spoon_new_angle < 0)
                    spoon_new_angle += 360;

                // A stage advance fires when the old and new angles lie on opposite sides of 180
                // and are less than 90 apart, e.g. 185 to 175; the under-90 test keeps the wrap
                // between 0 and 360, where the angles are far apart, from counting.
                if ((passed180 == false) &&
                        ((spoon_container.getRotation() >= 180 && spoon_new_angle < 180) ||
                                (spoon_container.getRotation() < 180 && spoon_new_angle >= 180)) &&
                        Math.abs(spoon_new_angle - spoon_container.getRotation()) < 90) {
                    // pass in a Clockwise direction
                    passed180 = true;
                    // Advances the mixing picture one stage; the else branch below rearms
                    // passed180 only on a wrap past 0, where the middle clause holds for any
                    // angles in [0, 360) and the gap test decides, e.g. 5 to 355 gives a gap of
                    // 350, over 270.
                    setNextDoughFrame(PizzaMakerGame.activeDough);
                } else if ((passed180 == true) &&
                        ((spoon_container.getRotation() >= 0 && spoon_new_angle < 360) ||
                                (spoon_container.getRotation() < 360 && spoon_new_angle >= 0)) &&
                        Math.abs(spoon_new_angle - spoon_container.getRotation()) > 270) {
                    // wrapped around past 0
                    passed180 = false;
                }
                // Applied last so both tests above compare the old rotation with the new angle.
                spoon_container.setRotation(spoon_new_angle);
            }
        };
        // Carries the stirring drag listener; its touchability decides whether stirring on the
        // bowl works.
        bowl = new GameObject("bowl", false, true);
        bowl.setPositionXY(27, 565);
        bowl.folderName = "make_sauce";
        bowl.addListener(bowlClick);
        rootGroup.addActor(bowl);

        // Tomato overlay starts transparent and fades in when the cutting board is tapped.
        choppedTomatos = new GameObject("choppedTomatos", false, true);
        choppedTomatos.setPositionXY(94, 638);
        choppedTomatos.folderName = "make_sauce";
        choppedTomatos.getColor().a = 0;
        rootGroup.addActor(choppedTomatos);

        // Tomato step: tapping the board fades the tomatoes in over 0.25 s, fades the board out
        // over 0.75 s and queues the garlic step.
        ClickListener cuttBoardClick = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound1");
                // Disabled first so a second tap cannot replay the step.
                cuttingBoard.setTouchable(Touchable.disabled);
                // Clearing removes the endless blink from setActiveIngredient, and alpha is reset
                // to 1 so the fade-out starts from full opacity.
                cuttingBoard.clearActions();
                cuttingBoard.getColor().a = 1f;
                choppedTomatos.addAction(Actions.fadeIn(0.25f));
                cuttingBoard.addAction(Actions.fadeOut(0.75f));
                // Garlic becomes active 0.5 s after the tap, while the board is still fading out.
                setActiveIngredientLater(SouceIngredients.GARLIC, 0.5f);
                return true;
            }
        };
        cuttingBoard = new GameObject("cuttingBoard", false, true);
        cuttingBoard.setPositionXY(430, 729);
        cuttingBoard.addListener(cuttBoardClick);
        cuttingBoard.folderName = "make_sauce";
        rootGroup.addActor(cuttingBoard);

        // Three garlic pieces, transparent until the garlic bulb is tapped.
        choppedGarlick01 = new GameObject("choppedGarlic01", false, true);
        choppedGarlick01.setPositionXY(268, 692);
        choppedGarlick01.folderName = "make_sauce";
        choppedGarlick01.getColor().a = 0;
        rootGroup.addActor(choppedGarlick01);
        choppedGarlick02 = new GameObject("choppedGarlic02", false, true);
        choppedGarlick02.setPositionXY(132, 713);
        choppedGarlick02.getColor().a = 0;
        choppedGarlick02.folderName = "make_sauce";
        rootGroup.addActor(choppedGarlick02);
        choppedGarlick03 = new GameObject("choppedGarlic03", false, true);
        choppedGarlick03.setPositionXY(230, 795);
        choppedGarlick03.getColor().a = 0;
        choppedGarlick03.folderName = "make_sauce";
        rootGroup.addActor(choppedGarlick03);
        // Three pepper piles, transparent until the pepper is tapped.
        blackPepper01 = new GameObject("blackPepper01", false, true);
        blackPepper01.setPositionXY(252, 778);
        blackPepper01.folderName = "make_sauce";
        blackPepper01.getColor().a = 0;
        rootGroup.addActor(blackPepper01);
        blackPepper02 = new GameObject("blackPepper02", false, true);
        blackPepper02.setPositionXY(168, 797);
        blackPepper02.folderName = "make_sauce";
        blackPepper02.getColor().a = 0;
        rootGroup.addActor(blackPepper02);
        blackPepper03 = new GameObject("blackPepper03", false, true);
        blackPepper03.setPositionXY(171, 708);
        blackPepper03.folderName = "make_sauce";
        blackPepper03.getColor().a = 0;
        rootGroup.addActor(blackPepper03);

        // Garlic pieces appear at 0, 0.25 and 0.5 s, each fading in over 0.25 s, so the last is
        // fully shown at 0.75 s, when the bulb has also faded out.
        ClickListener garlicClick = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound1");
                garlic.setTouchable(Touchable.disabled);
                garlic.clearActions();
                garlic.getColor().a = 1f;
                choppedGarlick01.addAction(Actions.fadeIn(0.25f));
                choppedGarlick02.addAction(Actions.sequence(Actions.delay(0.25f), Actions.fadeIn(0.25f)));
                choppedGarlick03.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeIn(0.25f)));
                garlic.addAction(Actions.fadeOut(0.75f));
                // Pepper becomes tappable 0.5 s after the tap.
                setActiveIngredientLater(SouceIngredients.PEPPER, 0.5f);
                return true;
            }
        };
        garlic = new GameObject("garlic", false, true);
        garlic.setPositionXY(548, 568);
        garlic.addListener(garlicClick);
        garlic.folderName = "make_sauce";
        rootGroup.addActor(garlic);

        // Same pattern as garlic: three piles at 0, 0.25 and 0.5 s, the pepper fades over 0.75 s
        // and salt follows at 0.5 s.
        ClickListener pepperClick = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound1");
                pepper.setTouchable(Touchable.disabled);
                pepper.clearActions();
                pepper.getColor().a = 1f;
                blackPepper01.addAction(Actions.fadeIn(0.25f));
                blackPepper02.addAction(Actions.sequence(Actions.delay(0.25f), Actions.fadeIn(0.25f)));
                blackPepper03.addAction(Actions.sequence(Actions.delay(0.5f), Actions.fadeIn(0.25f)));
                pepper.addAction(Actions.fadeOut(0.75f));
                setActiveIngredientLater(SouceIngredients.SALT, 0.5f);
                return true;
            }
        };
        pepper = new GameObject("pepper", false, true);
        pepper.setPositionXY(424, 375);
        pepper.addListener(pepperClick);
        pepper.folderName = "make_sauce";
        rootGroup.addActor(pepper);
        // Drawn over the pepper; resetGameObjects appends it again to restore that place in the
        // draw order.
        pepperGrains = new GameObject("pepperGrains", false, true);
        pepperGrains.setPositionXY(411, 366);
        pepperGrains.folderName = "make_sauce";
        rootGroup.addActor(pepperGrains);

        // Salt heap in the bowl, transparent until the pour finishes.
        saltPoured = new GameObject("saltPoured", false, true);
        saltPoured.setPositionXY(199, 695);
        saltPoured.folderName = "make_sauce";
        saltPoured.getColor().a = 0;
        rootGroup.addActor(saltPoured);

        // Salt step: the shaker is raised to the top of the draw order, tilted over the bowl,
        // poured, then faded out.
        ClickListener saltClick = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound1");
                // Adding an actor to the group it is already in moves it to the end of the child
                // list, so the shaker draws above everything added earlier.
                rootGroup.addActor(salt);
                salt.setTouchable(Touchable.disabled);
                salt.clearActions();
                salt.getColor().a = 1f;
                // Moves to (430, 820) and tilts to 65 degrees in parallel over 1 s, both eased
                // with a sine curve.
                MoveToAction moveTo = Actions.moveTo(430, 820, 1f);
                moveTo.setInterpolation(Interpolation.sine);
                RotateToAction rotateTo = Actions.rotateTo(65, 1f);
                rotateTo.setInterpolation(Interpolation.sine);
                salt.addAction(moveTo);
                salt.addAction(rotateTo);
                // Starts the pour stream animation on the child saltFlow.
                saltFlow.AddAnim(new GameObjectAnimation.AnimKey("saltFlow", 0.1f, 1f, false, 2, false));
                // Timeline from the tap: the salt heap fades in from 3 s to 3.25 s, oregano
                // becomes active at 3.5 s, and the shaker fades out from 3.75 s to 4.5 s.
                saltPoured.addAction(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.25f)));
                salt.addAction(Actions.sequence(Actions.delay(3.75f), Actions.fadeOut(0.75f)));
                setActiveIngredientLater(SouceIngredients.OREGANO, 3.5f);
                return true;
            }
        };
        salt = new GameObject("saltpowder", false, true);
        salt.setPositionXY(564, 394);
        salt.addListener(saltClick);
        salt.folderName = "make_sauce";
        rootGroup.addActor(salt);

        // Pour stream child of the shaker; its -65 rotation cancels the shaker's 65-degree tilt,
        // so once tilted the stream hangs at 0 degrees in the group. It carries the same listener,
        // so a tap on the stream acts like a tap on the shaker.
        saltFlow = new GameObject("saltFlow", false, true);
        saltFlow.skinName = "";
        saltFlow.setRotation(-65);
        saltFlow.setPositionXY(-30, 21);
        saltFlow.setOrigin(55, 136);
        saltFlow.addListener(saltClick);
        saltFlow.folderName = "make_sauce";
        salt.addActor(saltFlow);

        // Three oregano piles, transparent until the oregano bag is poured.
        oregano01 = new GameObject("oregano01", false, true);
        oregano01.setPositionXY(283, 672);
        oregano01.folderName = "make_sauce";
        oregano01.getColor().a = 0;
        rootGroup.addActor(oregano01);

        oregano02 = new GameObject("oregano02", false, true);
        oregano02.setPositionXY(113, 676);
        oregano02.getColor().a = 0;
        oregano02.folderName = "make_sauce";
        rootGroup.addActor(oregano02);

        oregano03 = new GameObject("oregano03", false, true);
        oregano03.setPositionXY(195, 811);
        oregano03.getColor().a = 0;
        oregano03.folderName = "make_sauce";
        rootGroup.addActor(oregano03);

        // Same pour as salt, but the three piles appear at 1, 2 and 3 s after the tap, each over
        // 0.25 s; the bag fades out from 3.75 s, and the oil step starts at 3.5 s.
        ClickListener oreganoClick = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound1");
                rootGroup.addActor(oregano);
                oregano.setTouchable(Touchable.disabled);
                oregano.clearActions();
                oregano.getColor().a = 1f;
                MoveToAction moveTo = Actions.moveTo(430, 820, 1f);
                moveTo.setInterpolation(Interpolation.sine);
                RotateToAction rotateTo = Actions.rotateTo(65, 1f);
                rotateTo.setInterpolation(Interpolation.sine);
                oregano.addAction(moveTo);
                oregano.addAction(rotateTo);
                oreganoFlow.AddAnim(new GameObjectAnimation.AnimKey("oreganoFlow", 0.1f, 1f, false, 2f, false));
                oregano01.addAction(Actions.sequence(Actions.delay(1f), Actions.fadeIn(0.25f)));
                oregano02.addAction(Actions.sequence(Actions.delay(2f), Actions.fadeIn(0.25f)));
                oregano03.addAction(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.25f)));
                oregano.addAction(Actions.sequence(Actions.delay(3.75f), Actions.fadeOut(0.75f)));
                setActiveIngredientLater(SouceIngredients.OIL, 3.5f);
                return true;
            }
        };
        oregano = new GameObject("oregano", false, true);
        oregano.setPositionXY(181, 323);
        oregano.addListener(oreganoClick);
        oregano.folderName = "make_sauce";
        rootGroup.addActor(oregano);

        // Stream child with the same -65 rotation that offsets the bag's 65-degree tilt, and the
        // same tap listener as the bag.
        oreganoFlow = new GameObject("oreganoFlow", false, true);
        oreganoFlow.skinName = "";
        oreganoFlow.setRotation(-65);
        oreganoFlow.setPositionXY(-15, 25);
        oreganoFlow.setOrigin(53, 186);
        oreganoFlow.addListener(oreganoClick);
        oreganoFlow.folderName = "make_sauce";
        oregano.addActor(oreganoFlow);
        // Oil layer in the bowl, transparent until 3 s after the oil is tapped.
        oilMixing = new GameObject("oilMixing", false, true);
        oilMixing.setPositionXY(99, 647);
        oilMixing.folderName = "make_sauce";
        oilMixing.getColor().a = 0;
        rootGroup.addActor(oilMixing);

        // Oil step: same pour as salt but the bottle moves to (500, 820); the oil layer fades in
        // at 3 s and the spoon step starts at 3.5 s.
        ClickListener oilClick = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound1");
                rootGroup.addActor(oil);
                oil.setTouchable(Touchable.disabled);
                oil.clearActions();
                oil.getColor().a = 1f;
                MoveToAction moveTo = Actions.moveTo(500, 820, 1f);
                moveTo.setInterpolation(Interpolation.sine);
                RotateToAction rotateTo = Actions.rotateTo(65, 1f);
                rotateTo.setInterpolation(Interpolation.sine);
                oil.addAction(moveTo);
                oil.addAction(rotateTo);
                oilFlow.AddAnim(new GameObjectAnimation.AnimKey("oilFlow", 0.1f, 1f, false, 2f, false));
                oilMixing.addAction(Actions.sequence(Actions.delay(3f), Actions.fadeIn(0.25f)));
                oil.addAction(Actions.sequence(Actions.delay(3.75f), Actions.fadeOut(0.75f)));
                setActiveIngredientLater(SouceIngredients.SPOON, 3.5f);
                return true;
            }
        };
        oil = new GameObject("oil", false, true);
        oil.setPositionXY(15, 347);
        oil.addListener(oilClick);
        oil.folderName = "make_sauce";
        rootGroup.addActor(oil);

        // Stream child with the -65 rotation that offsets the bottle's tilt, and the same tap
        // listener as the bottle.
        oilFlow = new GameObject("oilFlow", false, true);
        oilFlow.skinName = "";
        oilFlow.setRotation(-65);
        oilFlow.setPositionXY(30, 195);
        oilFlow.setOrigin(33, 145);
        oilFlow.addListener(oilClick);
        oilFlow.folderName = "make_sauce";
        oil.addActor(oilFlow);

        // Picks up the spoon: the container moves over the bowl to (60, 995) while the spoon
        // inside turns to 88 degrees, both over 1 s; mixing input is enabled 1 s later, once the
        // move has ended.
        ClickListener spoonClick = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Once activated, the touch is still consumed but has no effect.
                if (isSpoonActivated)
                    return true;

                AudioPlayer.playSound("ButtonSound1");
                rootGroup.addActor(spoon_container);
                // childrenOnly stops the container itself from taking touches, so later touches
                // reach only its children, where the handle carries the drag listener.
                spoon_container.setTouchable(Touchable.childrenOnly);
                spoon_container.clearActions();
                spoon_container.getColor().a = 1f;
                MoveToAction moveTo = Actions.moveTo(60, 995, 1f);
                moveTo.setInterpolation(Interpolation.sine);
                RotateToAction rotateTo = Actions.rotateTo(88, 1f);
                rotateTo.setInterpolation(Interpolation.sine);
                spoon_container.addAction(moveTo);
                spoon.addAction(rotateTo);
                isSpoonActivated = true;
                setActiveIngredientLater(SouceIngredients.SPOON_MIXING, 1f);
                return true;
            }
        };

        // Dragging the handle points the spoon at the finger, measured around the container's
        // pivot, and applies the same stage-crossing rules as the bowl drag.
        ClickListener spoonDraggingClick = new ClickListener() {
            Vector2 dragVec = new Vector2(0, 0);

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                spoon_container.clearActions();
                spoon_container.getColor().a = 1f;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // The handle is enabled in SPOON_MIXING and disabled at stage 5 or on reset.
                if (spoon_handle.getTouchable() != Touchable.enabled)
                    return;

                dragVec.x = Gdx.input.getX();
                dragVec.y = Gdx.input.getY();
                PizzaMakerGame.pizzaStage.screenToStageCoordinates(dragVec);
                // Offsets the touch point by the container's pivot, its position plus origin, so
                // the vector runs from the pivot to the finger.
                dragVec.x = dragVec.x - (spoon_container.getX() + spoon_container.getOriginX());
                dragVec.y = dragVec.y - (spoon_container.getY() + spoon_container.getOriginY());

                // Vector2.angle gives degrees counterclockwise from +x in [0, 360), and
                // subtracting 90 makes straight up 0; e.g. a finger directly left of the pivot
                // gives 180 - 90 = 90, one directly below gives 270 - 90 = 180.
                spoon_new_angle = dragVec.angle() - 90;

                if (spoon_new_angle < 0)
                    spoon_new_angle += 360;

                // Here the angle follows the finger in either direction, so the test fires on any
                // crossing of 180 in one step with a gap under 90, while a single jump of 90 or
                // more across 180 does not count.
                if ((passed180 == false) &&
                        ((spoon_container.getRotation() >= 180 && spoon_new_angle < 180) ||
                                (spoon_container.getRotation() < 180 && spoon_new_angle >= 180)) &&
                        Math.abs(spoon_new_angle - spoon_container.getRotation()) < 90) {
                    // pass in a Clockwise direction
                    passed180 = true;
                    setNextDoughFrame(PizzaMakerGame.activeDough);
                } else if ((passed180 == true) &&
                        ((spoon_container.getRotation() >= 0 && spoon_new_angle < 360) ||
                                (spoon_container.getRotation() < 360 && spoon_new_angle >= 0)) &&
                        Math.abs(spoon_new_angle - spoon_container.getRotation()) > 270) {
                    // wrapped around past 0
                    passed180 = false;
                }

                // Applied last so the tests above compare the old rotation with the new angle.
                spoon_container.setRotation(spoon_new_angle);
            }
        };

        // Container that the spoon turns with; its origin (195, -200) lies 200 units below its
        // lower edge, so rotation swings the spoon on a circle around that point. After the
        // pick-up move to (60, 995) the pivot sits at (255, 795) in the group's coordinates.
        spoon_container = new GameObject("spoon_container", false, true);
        spoon_container.skinName = "";
        spoon_container.addListener(spoonClick);
        spoon_container.setPositionXY(21, 1033);
        spoon_container.setOrigin(195, -200);
        spoon_container.setWidth(386);
        spoon_container.setHeight(90);
        spoon_container.folderName = "make_sauce";
        rootGroup.addActor(spoon_container);

        // The spoon's origin (193, 46) is near the middle of the container's 386 by 90 box, so the
        // 88-degree pick-up turn spins it in place.
        spoon = new GameObject("spoon", false, true);
        spoon.setPositionXY(0, 0);
        spoon.setOrigin(193, 46);
        // childrenOnly lets only the handle child take touches.
        spoon.setTouchable(Touchable.childrenOnly);
        spoon.folderName = "make_sauce";
        spoon_container.addActor(spoon);

        // Handle hit area of 240 by 90 covering the spoon from x 146 to 386; it carries the drag
        // listener.
        spoon_handle = new GameObject("spoon_handle", false, true);
        spoon_handle.skinName = "";
        spoon_handle.setPositionXY(146, 0);
        spoon_handle.setWidth(240);
        spoon_handle.setHeight(90);
        spoon_handle.folderName = "make_sauce";
        spoon_handle.addListener(spoonDraggingClick);
        spoon.addActor(spoon_handle);

        // Shows the mixing stages; it stays hidden after a reset until the first stage advance
        // sets its skin and position.
        mixingDough = new GameObject("mixingDough", false, true);
        mixingDough.skinName = "";
        mixingDough.setPositionXY(92, 635);
        mixingDough.folderName = "make_sauce";
        rootGroup.addActor(mixingDough);
        // Drawn over the oregano bag; reset appends it again so it draws above the bag after the
        // bag was raised by a tap.
        oreganoBagleaf = new GameObject("oreganoBagleaf", false, true);
        oreganoBagleaf.setPositionXY(285, 294);
        oreganoBagleaf.folderName = "make_sauce";
        rootGroup.addActor(oreganoBagleaf);

        // The origin (179, 38) is the point the title grows around when show scales it.
        makeSauceTxt = new GameObject("makeSauce", false, true);
        makeSauceTxt.setPositionXY(175, 50);
        makeSauceTxt.setOrigin(179, 38);
        makeSauceTxt.folderName = "make_sauce";
        rootGroup.addActor(makeSauceTxt);
        //Bottom Nav Bar Buttons
        ClickListener homePressed = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Asks the action resolver to confirm exit and flashes the pressed overlay: alpha
                // to 1 over 0.25 s, then back to 0 over 0.25 s.
                AudioPlayer.playSound("ButtonSound2");
                mActionResolver.showConfirmExit();
                event.getTarget().clearActions();
                event.getTarget().addAction(Actions.sequence(Actions.alpha(1, 0.25f), Actions.alpha(0, 0.25f)));
                return true;
            }
        };
        home_button = new GameObject("btn-home01", false, true);
        home_button.setPositionXY(633, 1100);
        home_button.folderName = "main";
        rootGroup.addActor(home_button);
        // Pressed overlay at the same spot, starting transparent; it is added later and carries
        // the listener, so taps land on it rather than on the plain button below.
        home_button_pressed = new GameObject("btn-home02", false, true);
        home_button_pressed.setPositionXY(633, 1100);
        home_button_pressed.folderName = "main";
        home_button_pressed.setTouchable(Touchable.enabled);
        home_button_pressed.addListener(homePressed);
        home_button_pressed.getColor().a = 0;
        rootGroup.addActor(home_button_pressed);

        ClickListener leftPressed = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound2");
                // Disabling the group first blocks further taps while the scene changes.
                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("stretch_dough");
                return true;
            }
        };
        left_button = new GameObject("arrow-left", false, true);
        left_button.setPositionXY(30, 165);
        left_button.folderName = "main";
        left_button.setTouchable(Touchable.enabled);
        left_button.addListener(leftPressed);
        rootGroup.addActor(left_button);
        ClickListener rightPressed = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound2");
                // Disabling the group first blocks further taps while the scene changes.
                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("add_sauce");
                return true;
            }
        };
        // Transparent at start; after a reset it is also untouchable until mixing ends and
        // setFinishedState fades it in.
        right_button = new GameObject("arrow-right", false, true);
        right_button.setPositionXY(600, 165);
        right_button.folderName = "main";
        right_button.setTouchable(Touchable.enabled);
        right_button.addListener(rightPressed);
        right_button.getColor().a = 0;
        rootGroup.addActor(right_button);

        PizzaMakerGame.pizzaStage.addActor(rootGroup);
        objectsInited = true;
    }

    /**
     * Drops the static group reference; getRootGroup then returns null until a new instance is
     * constructed.
     */
    public static void resetStaticFields() {
        rootGroup = null;
    }

    @Override
    public Group getRootGroup() {
        return rootGroup;
    }

    /**
     * Called when mixing reaches stage 5: enables the right arrow and fades it in over 0.25 s.
     */
    private void setFinishedState() {
        right_button.setTouchable(Touchable.enabled);
        right_button.addAction(Actions.fadeIn(0.25f));
    }

    /**
     * Returns every actor to its start state for a new run: overlays transparent, tools opaque at
     * their start poses, and every ingredient and mixing input disabled; show then enables the
     * first step.
     */
    private void resetGameObjects() {
        if (!objectsInited)
            return;

        right_button.setTouchable(Touchable.disabled);
        right_button.getColor().a = 0;
        // Mixing restarts from stage 1.
        mixingDoughAnimationFrame = 1;
        choppedTomatos.clearActions();
        choppedTomatos.getColor().a = 0;
        cuttingBoard.clearActions();
        cuttingBoard.getColor().a = 1f;
        cuttingBoard.setTouchable(Touchable.disabled);
        choppedGarlick01.clearActions();
        choppedGarlick01.getColor().a = 0;
        choppedGarlick02.clearActions();
        choppedGarlick02.getColor().a = 0;
        choppedGarlick03.clearActions();
        choppedGarlick03.getColor().a = 0;
        garlic.clearActions();
        garlic.getColor().a = 1f;
        garlic.setTouchable(Touchable.disabled);
        blackPepper01.clearActions();
        blackPepper01.getColor().a = 0;
        blackPepper02.clearActions();
        blackPepper02.getColor().a = 0;
        blackPepper03.clearActions();
        blackPepper03.getColor().a = 0;
        pepper.clearActions();
        pepper.getColor().a = 1f;
        pepper.setTouchable(Touchable.disabled);
        salt.clearActions();
        salt.setTouchable(Touchable.disabled);
        salt.getColor().a = 1f;
        salt.setScale(1f);
        salt.setRotation(0);
        salt.setPositionXY(482, 300);
        // Resets the stream's animation fields, which the pour's AddAnim call set.
        saltFlow.haveAnimation = false;
        saltFlow.skinRegion = null;
        saltPoured.clearActions();
        saltPoured.getColor().a = 0;
        oregano.clearActions();
        oregano.setTouchable(Touchable.disabled);
        oregano.getColor().a = 1f;
        oregano.setScale(1f);
        oregano.setRotation(0);
        oregano.setPositionXY(181, 323);
        oreganoFlow.haveAnimation = false;
        oreganoFlow.skinRegion = null;
        oregano01.clearActions();
        oregano01.getColor().a = 0;
        oregano02.clearActions();
        oregano02.getColor().a = 0;
        oregano03.clearActions();
        oregano03.getColor().a = 0;
        oil.clearActions();
        oil.setTouchable(Touchable.disabled);
        oil.getColor().a = 1f;
        oil.setScale(1f);
        oil.setRotation(0);
        oil.setPositionXY(15, 347);
        oilFlow.haveAnimation = false;
        oilFlow.skinRegion = null;
        oilMixing.clearActions();
        oilMixing.getColor().a = 0;
        spoon_container.clearActions();
        spoon_container.setTouchable(Touchable.disabled);
        spoon_container.getColor().a = 1f;
        spoon_container.setScale(1f);
        spoon_container.setRotation(0);
        // Back at its start position off the bowl with rotation 0.
        spoon_container.setPositionXY(21, 1033);
        spoon.clearActions();
        spoon.getColor().a = 1f;
        spoon.setScale(1f);
        spoon.setRotation(0);
        spoon.setPositionXY(0, 0);
        spoon_handle.setTouchable(Touchable.disabled);
        bowl.setTouchable(Touchable.disabled);
        // Hidden until the first stage advance shows it again.
        mixingDough.setVisible(false);
        // Re-appending moves these three to the end of the child list, so they draw above actors
        // raised by earlier taps such as oregano and oil.
        rootGroup.addActor(oreganoBagleaf);
        rootGroup.addActor(pepperGrains);
        rootGroup.addActor(salt);
    }

    /**
     * Called on each counted crossing of 180: it raises the stage by one up to 5, hides all
     * ingredient overlays so the mixing picture replaces them, and loads that stage's skin.
     * Example: the first call goes from 1 to 2 and loads mixingStage-f02, and the fourth reaches 5
     * and ends the step.
     */
    private void setNextDoughFrame(PizzaMakerGame.ChooseDough dough) {
        // Stage 5 is final; later crossings change nothing.
        if (mixingDoughAnimationFrame >= 5)
            return;

        mixingDoughAnimationFrame++;
        choppedTomatos.getColor().a = 0;
        choppedGarlick01.getColor().a = 0;
        choppedGarlick02.getColor().a = 0;
        choppedGarlick03.getColor().a = 0;
        saltPoured.getColor().a = 0;
        blackPepper01.getColor().a = 0;
        blackPepper02.getColor().a = 0;
        blackPepper03.getColor().a = 0;
        oregano01.getColor().a = 0;
        oregano02.getColor().a = 0;
        oregano03.getColor().a = 0;
        oilMixing.getColor().a = 0;
        // Finishing turns off both drag inputs, fades the spoon out over 0.75 s and offers the
        // right arrow.
        if (mixingDoughAnimationFrame == 5) {
            spoon_handle.setTouchable(Touchable.disabled);
            bowl.setTouchable(Touchable.disabled);
            spoon_container.addAction(Actions.fadeOut(0.75f));
            setFinishedState();
        }

        // Each stage picture has its own position offset.
        if (mixingDoughAnimationFrame == 2) {
            mixingDough.setPositionXY(94, 638);
        }
        if (mixingDoughAnimationFrame == 3) {
            mixingDough.setPositionXY(74, 629);
        }
        if (mixingDoughAnimationFrame == 4) {
            mixingDough.setPositionXY(79, 625);
        }
        if (mixingDoughAnimationFrame == 5) {
            mixingDough.setPositionXY(76, 621);
        }
        mixingDough.skinName = "mixingStage-f0" + mixingDoughAnimationFrame;
        // Size is zeroed before setSkin loads the new stage image.
        mixingDough.setWidth(0);
        mixingDough.setHeight(0);
        mixingDough.setSkin();
        mixingDough.setVisible(true);
    }

    @Override
    public void onScenePlaced() {
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Each frame draws the group, then advances its actions, then handles the back keys and a
     * scheduled exit.
     */
    @Override
    public void render(float delta) {
        spriteBatch.begin();
        rootGroup.draw(spriteBatch, 1);
        spriteBatch.end();
        rootGroup.act(delta);

        // Once the entry guard has cleared, holding BACK or CONTROL_LEFT returns to the
        // stretch_dough screen.
        if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.BACK))
            PizzaMakerGame.mScreenChangeHelper.changeScene("stretch_dough");
        if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
            PizzaMakerGame.mScreenChangeHelper.changeScene("stretch_dough");
        if (firstEnterFrame && !Gdx.input.isKeyPressed(Input.Keys.BACK) && !Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
            firstEnterFrame = false; //cur key pressed no more

        // exitScheduled is an inherited flag; it is cleared before the scene change so the switch
        // to main_menu is requested once.
        if (exitScheduled) {
            exitScheduled = false;
            rootGroup.setTouchable(Touchable.disabled);
            PizzaMakerGame.mScreenChangeHelper.changeScene("main_menu");
        }
    }

    /**
     * Schedules setActiveIngredient after delay seconds. The TimerTask runs on the Timer's own
     * thread, so it only posts a Runnable with Gdx.app.postRunnable, which then runs
     * setActiveIngredient on the render thread where actors are changed. Example: 3.5 s becomes
     * 3500 ms.
     */
    private void setActiveIngredientLater(final SouceIngredients ingr, float delay){
        //cancel already scheduled task for ingredient change
        if(ingredientChangeTask != null) {
            ingredientChangeTask.cancel();
            // purge removes cancelled tasks from the timer queue.
            ingredientChangeTimer.purge();
        }
        ingredientChangeTask = new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        setActiveIngredient(ingr);
                    }
                });
            }
        };
        ingredientChangeTimer.schedule(ingredientChangeTask, (long) (delay * 1000));
    }

    /**
     * Enables the given step's object and makes it blink forever, alpha to 0.2 and back to 1 over
     * 0.4 s each, until a tap clears its actions; NONE only cancels the pending task.
     */
    private void setActiveIngredient(SouceIngredients ingredients) {
        //cancel next scheduled ingredient change, if any
        if(ingredientChangeTask != null){
            ingredientChangeTask.cancel();
            ingredientChangeTimer.purge();
        }
        if (activeSouceIngredients == ingredients)
            return;

        if (ingredients == SouceIngredients.TOMATOES) {
            cuttingBoard.setTouchable(Touchable.enabled);
            cuttingBoard.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1f, 0.4f))));
        } else if (ingredients == SouceIngredients.GARLIC) {
            garlic.setTouchable(Touchable.enabled);
            garlic.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1f, 0.4f))));
        } else if (ingredients == SouceIngredients.PEPPER) {
            pepper.setTouchable(Touchable.enabled);
            pepper.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1f, 0.4f))));
        } else if (ingredients == SouceIngredients.SALT) {
            salt.setTouchable(Touchable.enabled);
            salt.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1f, 0.4f))));
        } else if (ingredients == SouceIngredients.OREGANO) {
            oregano.setTouchable(Touchable.enabled);
            oregano.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1f, 0.4f))));
        } else if (ingredients == SouceIngredients.OIL) {
            oil.setTouchable(Touchable.enabled);
            oil.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1f, 0.4f))));
        }

        // SPOON only enables the container, whose spoonClick listener starts the pick-up.
        if (ingredients == SouceIngredients.SPOON) {
            spoon_container.setTouchable(Touchable.enabled);
            spoon_container.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1f, 0.4f))));
        }

        // SPOON_MIXING enables both drag inputs and blinks the whole container until a drag's
        // touchDown clears it.
        if (ingredients == SouceIngredients.SPOON_MIXING) {
            spoon_handle.setTouchable(Touchable.enabled);
            bowl.setTouchable(Touchable.enabled);
            spoon_container.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.2f, 0.4f), Actions.alpha(1f, 0.4f))));
        }
    }

    /**
     * Starts a run: plays music, hides the pressed home overlay, arms the entry guard, moves the
     * home buttons once the ads report their height, animates the title, resets all objects and
     * activates the first step.
     */
    @Override
    public void show() {
        AudioPlayer.playMusic("main_music", 0.25f);
        Actor homeBt = rootGroup.findActor("btn-home02");
        homeBt.clearActions();
        homeBt.getColor().a = 0;
        firstEnterFrame = true;
        isSpoonActivated = false;

        showAds(new Runnable() {
            @Override
            public void run() {
                // The buttons sit at y = min(1030, 1200 - ad height): with no resolver this is
                // 1200, capped to 1030, while an ad of 250 gives 950.
                int adsHeight = mActionResolver != null ? mActionResolver.getAdMobHeight() : 0;
                int yPos = 1200 - adsHeight;
                home_button.setPositionY(Math.min(1030, yPos));
                home_button_pressed.setPositionY(Math.min(1030, yPos));
            }
        });

        makeSauceTxt.clearActions();
        makeSauceTxt.setScale(1f);
        makeSauceTxt.getColor().a = 1f;
        // Both actions run together: the text holds for 1 s and then fades over 0.5 s, while it
        // grows to 1.5 times its size over 1.5 s.
        makeSauceTxt.addAction(Actions.sequence(Actions.delay(1), Actions.alpha(0, 0.5f)));
        makeSauceTxt.addAction(Actions.scaleTo(1.5f, 1.5f, 1.5f));

        // The reset must come before activating TOMATOES, because it disables the cutting board
        // that the activation then enables.
        resetGameObjects();
        setActiveIngredient(SouceIngredients.TOMATOES);
    }

    @Override
    public void hide() {
        // Blocks touches on the group and hides the pressed home overlay when the screen is left.
        rootGroup.setTouchable(Touchable.disabled);
        Actor homeBt = rootGroup.findActor("btn-home02");
        homeBt.clearActions();
        homeBt.getColor().a = 0;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onPreUnLoad() {
    }

    @Override
    public void onItemUnlocked() {

    }

    @Override
    public int getScreenNumb() {
        return 4;
    }


    /**
     * Steps in play order; each tap listener schedules the next one, SPOON_MIXING is the drag
     * stage and NONE is the starting value of activeSouceIngredients.
     */
    private enum SouceIngredients {
        TOMATOES,
        GARLIC,
        PEPPER,
        SALT,
        OREGANO,
        OIL,
        SPOON,
        SPOON_MIXING,
        NONE
    }
}
