/*
 * A dough-stretching step of the pizza game, where the player drags a roller up and down to move
 * the dough through a series of images before a forward arrow appears. The constructor builds
 * every actor once into a static group and adds it to the shared stage. Each time the screen is
 * entered, show() resets the roller, the frame counter and the dough image. The roller's drag
 * listener calls nextAnimFrame, which swaps dough images and, after the last one, fades the roller
 * and calls setFinishedState. render draws and updates the group and handles the back keys and an
 * inherited exit flag.
 */
package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

public class StretchDough extends AbstractScreen {

    /**
     * Static so other code can reach it; resetStaticFields clears it and getRootGroup returns it.
     */
    public static Group rootGroup;

    private GameObject right_button;

    private GameObject stretchDoughTxt;
    private GameObject doughRoller;
    private GameObject doughToStretch;
    private GameObject doughToRoll;

    private GameObject home_button;
    private GameObject home_button_pressed;

    /**
     * Set in show(); the back keys are ignored until both are released, so a key still held when
     * the screen opens does not send the player straight back.
     */
    private boolean firstEnterFrame = false;

    /**
     * Counts frame advances: values 1 to 4 use numbered images, 5 uses the final image, and 6 ends
     * the step.
     */
    private int currFrame = 0;

    private final SpriteBatch spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();

    /**
     * Vec1 is the stage Y where the last frame advanced and Vec2 is the current pointer in stage
     * coordinates; both are created in show(), so drags work only after show() has run.
     */
    private Vector2 rollerDragVec1;
    private Vector2 rollerDragVec2;


    public StretchDough(String name, ActionResolver ar) {
        super(name, ar);

        rootGroup = new Group();
        rootGroup.setName("stretchDoughGroup");
        rootGroup.setTouchable(Touchable.disabled);

        GameObject background = new GameObject("bg-choosedough", false, false);
        background.setPositionXY(0, 0);
        background.folderName = "main";
        rootGroup.addActor(background);

        GameObject botNavBar = new GameObject("bottomNavBar", false, true);
        botNavBar.setPositionXY(0, 0);
        botNavBar.folderName = "main";

        rootGroup.addActor(botNavBar);


        stretchDoughTxt = new GameObject("stretchdough", false, true);
        stretchDoughTxt.setPositionXY(175, 45);
        stretchDoughTxt.setOrigin(185f, 35f);
        stretchDoughTxt.folderName = "stretch_dough";

        rootGroup.addActor(stretchDoughTxt);




        GameObject flourMix = new GameObject("flour_mix", false, true);
        flourMix.setPositionXY(50, 400);
        flourMix.folderName = "stretch_dough";

        rootGroup.addActor(flourMix);

        doughToStretch = new GameObject("doughToStretch", false, true);

        // Any dough type other than REGULAR or WHEAT falls through to the gluten images.
        if(PizzaMakerGame.activeDough == PizzaMakerGame.ChooseDough.REGULAR) {
            doughToStretch.skinName = "regular-f01";
        } else if(PizzaMakerGame.activeDough == PizzaMakerGame.ChooseDough.WHEAT) {
            doughToStretch.skinName = "wheat-f01";
        } else {
            doughToStretch.skinName = "gluten-f01";
        }


        doughToStretch.folderName = "stretch_dough";
        rootGroup.addActor(doughToStretch);


        ClickListener doughRollerDragListener = new ClickListener() {
            // resVec holds the distance moved since the last advance; dragY keeps the touch
            // point's local Y so the roller keeps its offset under the finger instead of jumping.
            Vector2 resVec = new Vector2(0, 0);
            Vector2 dragY = new Vector2(0, 0);

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dragY.y = y;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                // After the last frame the roller is made untouchable, so later drag events do
                // nothing here.
                if (event.getTarget().getTouchable() == Touchable.enabled) {
                    // Raw screen Y is converted to stage coordinates; X is pinned at 65 so the
                    // roller moves only vertically.
                    rollerDragVec2.y = Gdx.input.getY();

                    PizzaMakerGame.pizzaStage.screenToStageCoordinates(rollerDragVec2);
                    rollerDragVec2.x = 65;

                    doughRoller.setY(rollerDragVec2.y - dragY.y);

                    resVec.y = rollerDragVec2.y - rollerDragVec1.y;

                    // The pointer is clamped to stage Y 380 to 1000. For example, a pointer at
                    // 1100 places the roller at 1000 minus dragY and returns before the frame
                    // check, so no frame advances while the pointer is out of range.
                    if (rollerDragVec2.y > 380 + 620) {
                        rollerDragVec2.y = 380 + 620;
                        doughRoller.setY(rollerDragVec2.y - dragY.y);
                        return;
                    }

                    if (rollerDragVec2.y < 380) {
                        rollerDragVec2.y = 380;
                        doughRoller.setY(rollerDragVec2.y - dragY.y);
                        return;
                    }

                    // advance a frame once the roller has travelled far enough; the last frame needs less
                    if (resVec.len() >= 200) {
                        // For example, with the last advance at 500 and the pointer now at 710,
                        // the distance is 210, so the frame advances and the anchor moves to 710.
                        // Because len() ignores sign, dragging either way counts.
                        rollerDragVec1.y = rollerDragVec2.y;
                        nextAnimFrame();

                    } else if (currFrame >= 5 && resVec.len() >= 100) {
                        rollerDragVec1.y = rollerDragVec2.y;
                        nextAnimFrame();
                    }

                }
            }

        };


        doughRoller = new GameObject("doughRoller", false, true);
        doughRoller.setPositionXY(65, 350);
        doughRoller.folderName = "stretch_dough";
        doughRoller.setTouchable(Touchable.enabled);

        doughRoller.addListener(doughRollerDragListener);
        rootGroup.addActor(doughRoller);


        // Turning off touch on the whole group stops any further taps while the scene changes.
        ClickListener rightArrowClickListener = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound2");

                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("make_sauce");
                return true;
            }
        };

        // The arrow stays hidden and untouchable until setFinishedState fades it in.
        right_button = new GameObject("arrow-right", false, true);
        right_button.setPositionXY(600, 165);
        right_button.folderName = "main";
        right_button.setTouchable(Touchable.disabled);
        right_button.addListener(rightArrowClickListener);
        right_button.getColor().a = 0.0f;

        rootGroup.addActor(right_button);



        // Besides asking to confirm the exit, the listener flashes the pressed image from clear to
        // opaque and back over 0.5 s as press feedback.
        ClickListener homeButtonListener = new ClickListener() {


            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound2");
                mActionResolver.showConfirmExit();
                event.getTarget().clearActions();
                event.getTarget().addAction(Actions.sequence(Actions.alpha(1.0f, .25f), Actions.alpha(0.0f, .25f)));
                return true;
            }
        };

        home_button = new GameObject("btn-home01", false, true);
        home_button.setPositionXY(633, 1050);
        home_button.folderName = "main";
        rootGroup.addActor(home_button);

        // The pressed image sits transparent on top of the normal one at the same position and is
        // the one that takes the touches.
        home_button_pressed = new GameObject("btn-home02", false, true);
        home_button_pressed.setPositionXY(633, 1050);
        home_button_pressed.folderName = "main";
        home_button_pressed.setTouchable(Touchable.enabled);
        home_button_pressed.addListener(homeButtonListener);
        home_button_pressed.getColor().a = 0.0f;

        rootGroup.addActor(home_button_pressed);

        ClickListener leftArrowClickListener = new ClickListener() {


            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound2");

                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("choose_dough");
                return true;
            }
        };

        GameObject leftArrowButton = new GameObject("arrow-left", false, true);
        leftArrowButton.setPositionXY(30, 165);
        leftArrowButton.folderName = "main";
        leftArrowButton.setTouchable(Touchable.enabled);
        leftArrowButton.addListener(leftArrowClickListener);
        rootGroup.addActor(leftArrowButton);


        // The group sits on the shared stage, but render also draws it directly with the stage's
        // sprite batch.
        PizzaMakerGame.pizzaStage.addActor(rootGroup);
    }

    public static void resetStaticFields() {
        rootGroup = null;
    }

    @Override
    public void dispose() {

    }

    @Override
    public Group getRootGroup() {
        return rootGroup;
    }

    /**
     * A dough name is built from the active type, so currFrame 2 with wheat gives "wheat-f02" and
     * currFrame 5 gives "wheatFinal". The size is zeroed before setSkin, and the image is then
     * centred on (367, 683) using the width and height it has after setSkin.
     */
    private void nextAnimFrame() {
        currFrame++;
        // Reached when currFrame becomes 6; the roller then becomes untouchable, so the drag
        // listener stops calling this method.
        if (currFrame > 5) {

            doughRoller.setTouchable(Touchable.disabled);
            doughRoller.addAction(Actions.fadeOut(0.75f));


            setFinishedState();


            return;
        }

        String doughName;
        if (PizzaMakerGame.activeDough == PizzaMakerGame.ChooseDough.WHEAT) {
            doughName = "wheat";


        } else if (PizzaMakerGame.activeDough == PizzaMakerGame.ChooseDough.REGULAR) {
            doughName = "regular";
        } else {
            doughName = "gluten";
        }

        if (currFrame < 5) {

            doughToStretch.skinName = doughName + "-f0" + currFrame;

        } else {
            doughToStretch.skinName = doughName + "Final";
        }

        doughToStretch.setWidth(0);
        doughToStretch.setHeight(0);

        doughToStretch.setSkin();

        doughToStretch.setPositionXY(367 - doughToStretch.getWidth() / 2f, 683 - doughToStretch.getHeight() / 2f);
    }

    /**
     * Makes the right arrow usable and fades it in over 0.25 s; show() hides it again on the next
     * visit.
     */
    private void setFinishedState() {

        right_button.setTouchable(Touchable.enabled);
        right_button.addAction(Actions.fadeIn(0.25f));
    }

    @Override
    public int getScreenNumb() {
        return 3;
    }

    @Override
    public void onScenePlaced() {

    }

    @Override
    public void onItemUnlocked() {

    }

    @Override
    public void onPreLoad() {

    }

    @Override
    public void onPreUnLoad() {

    }


    @Override
    public void render(float delta) {
        // The group is drawn with the current state before act applies this frame's delta.
        spriteBatch.begin();
        rootGroup.draw(spriteBatch, 1f);
        spriteBatch.end();
        rootGroup.act(delta);

        // Both the back key and left control return to the dough choice, but only once
        // firstEnterFrame has been cleared.
        if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.BACK)) {
            PizzaMakerGame.mScreenChangeHelper.changeScene("choose_dough");
        }
        if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
            PizzaMakerGame.mScreenChangeHelper.changeScene("choose_dough");
        }
        if (firstEnterFrame && !Gdx.input.isKeyPressed(Keys.BACK) && !Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
            firstEnterFrame = false;

        }

        // The flag is cleared as it is handled, so the change to the main menu is requested only
        // once.
        if (exitScheduled) {
            exitScheduled = false;

            rootGroup.setTouchable(Touchable.disabled);
            PizzaMakerGame.mScreenChangeHelper.changeScene("main_menu");
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        // Everything below resets the screen to its starting state, because the constructor runs
        // only once but the screen can be entered many times.
        AudioPlayer.playMusic("main_music", 0.25f);

        Actor homeBtn = rootGroup.findActor("btn-home02");

        homeBtn.clearActions();

        homeBtn.getColor().a = 0.0f;

        firstEnterFrame = true;

        showAds(new Runnable() {
            @Override
            public void run() {

                // With no resolver the ad height counts as 0. For example, a 200-unit ad places
                // the home buttons at min(1030, 1000) = 1000, and no ad places them at 1030.
                int adHeight = mActionResolver != null ? mActionResolver.getAdMobHeight() : 0;

                home_button.setPositionY(Math.min(1030, 1200 - adHeight));
                home_button_pressed.setPositionY(Math.min(1030, 1200 - adHeight));

            }
        });

        stretchDoughTxt.clearActions();
        stretchDoughTxt.setScale(1);
        stretchDoughTxt.getColor().a = 1.0f;
        // The two actions run together: a fade over 0.5 s after a 1 s delay, and a scale to 1.5
        // over 1.5 s.
        stretchDoughTxt.addAction(Actions.sequence(Actions.delay(1f), Actions.alpha(0f, .5f)));
        stretchDoughTxt.addAction(Actions.scaleTo(1.5f, 1.5f, 1.5f));

        doughRoller.setPositionXY(65, 350);
        doughRoller.setTouchable(Touchable.enabled);
        doughRoller.getColor().a = 1.0f;

        // The anchor starts at 350, below the 380 clamp, so the first drag measures from 350.
        rollerDragVec1 = new Vector2(65, 350);
        rollerDragVec2 = new Vector2(65, 350);
        currFrame = 0;
        if(PizzaMakerGame.activeDough == PizzaMakerGame.ChooseDough.REGULAR) {
            doughToStretch.skinName = "regular-f01";
        } else if(PizzaMakerGame.activeDough == PizzaMakerGame.ChooseDough.WHEAT) {
            doughToStretch.skinName = "wheat-f01";
        } else {
            doughToStretch.skinName = "gluten-f01";
        }
        doughToStretch.setWidth(0);
        doughToStretch.setHeight(0);
        doughToStretch.setSkin();

        doughToStretch.setPositionXY(367 - doughToStretch.getWidth() / 2f, 683 - doughToStretch.getHeight() / 2f);

        // Hides and disables the arrow again in case an earlier visit finished the step.
        right_button.setTouchable(Touchable.disabled);
        right_button.getColor().a = 0.0f;
    }

    @Override
    public void hide() {
        // Stops touches to the group while the screen is hidden, and clears any half-finished
        // flash on the pressed home image.
        rootGroup.setTouchable(Touchable.disabled);
        Actor homeBtn = rootGroup.findActor("btn-home02");

        homeBtn.clearActions();
        homeBtn.getColor().a = 0.0f;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

}
