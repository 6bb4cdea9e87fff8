/*
 * Runs the oven step of the pizza game as a scene2d group of GameObjects driven by a small state
 * machine in onOvenStateChange. After the screen is placed, the peel slides the pizza in and out.
 * The player is then prompted in turn to set the temperature dial, set the gas dial and tap the
 * timer arrow; the arrow's full turn, or a tap on the same area, ends the bake. While baking,
 * render paints scorch masks into a frame buffer, with a strength that grows as the arrow turns.
 * hide reads that buffer back and blends it onto the pixmap field that show copied from the
 * topping screen. Delayed steps run on java.util.Timer threads and are posted back to the render
 * thread before they touch actors.
 */
package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.ObjectMap;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;
import com.evbelia.pizzamaker.helpers.ImageCache;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class OvenScreen extends AbstractScreen {

    private final Logger log = new Logger("Oven: ");

    /**
     * Shared statically and cleared by resetStaticFields; the constructor, hide and both scene
     * changes disable touch on it.
     */
    public static Group rootGroup;

    /**
     * Degrees the temperature dial turns per step: steps 0 to 7 give rotations from 0 down to
     * -315, and an eighth tap wraps back to 0.
     */
    private final float ANGLE_PER_STATE = 45.0f;
    /**
     * Degrees per gas-dial step; the four modes, from a base of -45, give -45, -135, -225 and
     * -315.
     */
    private final float GAS_ANGLE_PER_STATE = 90.0f;

    /**
     * Template effects loaded once in onPreLoad; each temperature step stores a new copy of them
     * in the fire objects' particle stacks.
     */
    private ParticleEffect fire_effect_bottom;
    private ParticleEffect fire_effect_top;

    /**
     * Scorch masks loaded from files in show and resume and drawn into fbo by drawFriedMask; which
     * one is the main layer depends on the gas mode.
     */
    private Texture friedMask;
    private Texture doubleFriedMask;

    /**
     * GPU copy of the pizza image from the pixmap field, drawn at y 444 on the peel or in the
     * oven.
     */
    private Texture texture;
    /**
     * 720x1280 off-screen target holding the current scorch layer; it is drawn over the whole
     * scene each frame and read back in hide.
     */
    private FrameBuffer fbo;
    /**
     * 512x512 CPU buffer that receives the scorch pixels read from fbo in hide; it is allocated in
     * onPreLoad and freed in onPreUnLoad.
     */
    private Pixmap pixmapBuffer;
    private ByteBuffer pixels;

    /**
     * Each Timer runs its tasks on its own background thread. ovenChangeTimer holds the single
     * pending delayed state change, and rotationEndTimer holds the bake-end and warning-sound
     * tasks.
     */
    private final Timer ovenChangeTimer = new Timer();
    private final Timer rotationEndTimer = new Timer();
    private TimerTask ovenChangeTask;
    private TimerTask rotationEndTask;
    private TimerTask rotationSoundTask;

    int progress = 0;

    /**
     * Set in show and cleared by render on the first frame in which neither BACK nor CONTROL_LEFT
     * is held.
     */
    private boolean firstEnterFrame = false;

    /**
     * Temperature step from 0 to 7 set by the right dial, with 0 meaning off; it sets the bake
     * time.
     */
    private int currState = 0;
    /**
     * Gas mode from 0 to 3 set by the left dial: 0 no flame, 1 both flames, 2 bottom only, 3 top
     * only.
     */
    private int currGasState = 0;

    private OvenStates activeOvenState = OvenStates.NONE;

    /**
     * Seconds for the arrow's full turn, set when baking starts.
     */
    private float angleChangeTime = 10.0f;

    /**
     * Stages run in declaration order from PICK_PIZZA_IN to BAKED; show sets NONE before the pizza
     * arrives.
     */
    private enum OvenStates {
        PICK_PIZZA_IN,
        PICK_PIZZA_OUT,
        CHECK_TEMPERATURE,
        CHECK_BAKING_MODE,
        START_BAKING,
        IS_BAKING,
        BAKED,
        NONE
    }

    /**
     * The stage's own batch, so any color or blend change must be undone before the stage draws
     * again.
     */
    private final SpriteBatch spriteBatch;

    private GameObject ovenTop;

    private GameObject ovenBottom;

    private GameObject tapTimerToStart;

    private GameObject tapTimerToStop;

    private GameObject rack;

    private GameObject pizzaPeel;

    private GameObject silverPlate;

    private GameObject settingLeft;

    private GameObject settingRight;

    private GameObject arrow;

    private GameObject arrowStartArea;

    private GameObject arrowStopArea;

    private GameObject fire_bottom;

    private GameObject fire_top;

    private GameObject right_button;

    private GameObject home_button;

    private GameObject home_button_pressed;

    private PizzaMakerGame game;

    @Override
    public int getScreenNumb() {
        return 8;
    }

    /**
     * Only this constructor sets game, which show reads to reach the topping screen's pixmap.
     */
    public OvenScreen(String name, ActionResolver actionResolver, PizzaMakerGame game) {

        this(name, actionResolver);
        this.game = game;
    }

    public OvenScreen(String name, ActionResolver actionResolver) {

        super(name, actionResolver);

        spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();

        rootGroup = new Group();
        rootGroup.setName("ovenGroup");
        rootGroup.setTouchable(Touchable.disabled);

        ovenTop = new GameObject("ovenTop", false, true);
        ovenTop.setPositionXY(0, 1080);
        ovenTop.folderName = "oven";
        rootGroup.addActor(ovenTop);

        ovenBottom = new GameObject("ovenBottom", false, true);
        ovenBottom.setPositionXY(0, 150);
        ovenBottom.folderName = "oven";
        rootGroup.addActor(ovenBottom);

        tapTimerToStart = new GameObject("tapToStart", false, true);
        tapTimerToStart.setPositionXY(80, 50);
        tapTimerToStart.folderName = "oven";
        tapTimerToStart.setOrigin(280, 46);
        // The hint starts fully transparent; CHECK_TEMPERATURE fades it in and grows it around its
        // set origin.
        tapTimerToStart.getColor().a = 0.0f;
        rootGroup.addActor(tapTimerToStart);

        tapTimerToStop = new GameObject("tapToStop", false, true);
        tapTimerToStop.setPositionXY(85, 50);
        tapTimerToStop.folderName = "oven";
        tapTimerToStop.setOrigin(275, 46);
        tapTimerToStop.getColor().a = 0.0f;
        rootGroup.addActor(tapTimerToStop);

        rack = new GameObject("rack", false, true);
        rack.setPositionXY(0, 500);
        rack.folderName = "oven";
        rootGroup.addActor(rack);

        pizzaPeel = new GameObject("pizzaPeel", false, true);
        pizzaPeel.setPositionXY(0, 244);
        pizzaPeel.folderName = "oven";
        rootGroup.addActor(pizzaPeel);

        silverPlate = new GameObject("silverPlate", false, true);
        silverPlate.setPositionXY(84, 200);
        silverPlate.folderName = "main";
        // The plate is a child of the peel so it rides in with it; PICK_PIZZA_OUT moves it to the
        // root group at the same screen spot.
        pizzaPeel.addActor(silverPlate);

        // Each tap advances the gas mode, wrapping 3 back to 0, and shows the flame images that
        // mode uses. A tap during CHECK_BAKING_MODE first ends the dial's pulsing and moves on to
        // START_BAKING.
        ClickListener cl_settingLeft = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                AudioPlayer.playSound("ButtonSound2");

                if (activeOvenState == OvenStates.CHECK_BAKING_MODE) {
                    settingLeft.clearActions();
                    settingLeft.setScale(1.0f);
                    onOvenStateChange(OvenStates.START_BAKING);
                }

                currGasState++;
                if (currGasState > 3) currGasState = 0;

                // Example: mode 2 gives -45 + 2 * 90 * -1 = -225 degrees.
                settingLeft.setRotation(-45.0f + currGasState * GAS_ANGLE_PER_STATE * (-1));

                if (currGasState == 0) {
                    fire_bottom.setVisible(false);
                    fire_top.setVisible(false);
                } else if (currGasState == 1) {
                    fire_bottom.setVisible(true);
                    fire_top.setVisible(true);
                } else if (currGasState == 2) {
                    fire_bottom.setVisible(true);
                    fire_top.setVisible(false);
                } else {
                    fire_bottom.setVisible(false);
                    fire_top.setVisible(true);
                }
                return true;
            }
        };

        // The base rotation of -45 matches mode 0 in the listener's formula.
        settingLeft = new GameObject("setting", false, true);
        settingLeft.setPositionXY(134, 218);
        settingLeft.folderName = "oven";
        settingLeft.setRotation(-45.0f);
        settingLeft.setOrigin(29, 30);
        settingLeft.addListener(cl_settingLeft);
        rootGroup.addActor(settingLeft);


        // Each tap advances the temperature step and adds fresh fire effects at both burners,
        // keyed by the step number; a put with an existing key replaces that entry. Past step 7 it
        // wraps to 0, sets every stored effect's duration to 0, resets the dial and adds no
        // effects.
        ClickListener cl_settingRight = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                AudioPlayer.playSound("ButtonSound2");

                if (activeOvenState == OvenStates.CHECK_TEMPERATURE) {
                    settingRight.clearActions();
                    settingRight.setScale(1.0f);
                    onOvenStateChange(OvenStates.CHECK_BAKING_MODE);
                }

                // The stacks are created on first use. The BAKED branch relies on them, and baking
                // cannot start before a tap here has made them.
                if (fire_bottom.particleStack == null)
                    fire_bottom.particleStack = new ObjectMap<String, ParticleEffect>();
                if (fire_top.particleStack == null)
                    fire_top.particleStack = new ObjectMap<String, ParticleEffect>();

                currState++;
                if (currState > 7) {
                    currState = 0;
                    for (ObjectMap.Entry<String, ParticleEffect> entry : fire_bottom.particleStack.entries()) {
                        entry.value.setDuration(0);
                    }
                    for (ObjectMap.Entry<String, ParticleEffect> entry : fire_top.particleStack.entries()) {
                        entry.value.setDuration(0);
                    }
                    settingRight.setRotation(0.0f);
                    return true;
                }
                settingRight.setRotation(currState * ANGLE_PER_STATE * (-1));

                String key = String.valueOf(currState);
                fire_bottom.particleStack.put(key, new ParticleEffect(fire_effect_bottom));

                // Effects sit at the fire object's position plus its origin.
                fire_bottom.particleStack.get(key).setPosition(fire_bottom.getPositionX() + fire_bottom.getOriginX(),
                        fire_bottom.getPositionY() + fire_bottom.getOriginY());
                fire_top.particleStack.put(key, new ParticleEffect(fire_effect_top));
                fire_top.particleStack.get(key).setPosition(fire_top.getPositionX() + fire_top.getOriginX(),
                        fire_top.getPositionY() + fire_top.getOriginY());

                return true;
            }
        };

        settingRight = new GameObject("setting", false, true);
        settingRight.setPositionXY(538, 218);
        settingRight.setOrigin(29, 30);
        settingRight.folderName = "oven";
        settingRight.addListener(cl_settingRight);
        rootGroup.addActor(settingRight);

        arrow = new GameObject("arrow", false, true);
        arrow.setPositionXY(348, 238);
        arrow.folderName = "oven";
        arrow.setOrigin(12, 12);
        rootGroup.addActor(arrow);


        // Taps are ignored, with no sound, unless both the temperature step and the gas mode are
        // above 0. A tap starts the bake only in START_BAKING.
        ClickListener cl_arrowStart = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (currState == 0 || currGasState == 0) return true;

                AudioPlayer.playSound("ButtonSound1");

                if (activeOvenState == OvenStates.START_BAKING) {
                    arrow.clearActions();
                    arrow.setScale(1.0f);
                    onOvenStateChange(OvenStates.IS_BAKING);
                }

                return true;
            }
        };

        // Same rectangle as arrowStopArea. The states enable only one of the two at a time: the
        // start area in START_BAKING and the stop area in IS_BAKING.
        arrowStartArea = new GameObject("arrowStartArea", false, true);
        arrowStartArea.skinName = "";
        arrowStartArea.setPositionXY(270, 160);
        arrowStartArea.setWidth(185);
        arrowStartArea.setHeight(170);
        arrowStartArea.addListener(cl_arrowStart);
        rootGroup.addActor(arrowStartArea);


        // Ends the bake early. It cancels the end and warning tasks so they cannot fire later, and
        // clears the arrow's actions so the arrow freezes at its current angle; fbo keeps the last
        // scorch level drawn into it.
        ClickListener cl_arrowStop = new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                AudioPlayer.playSound("ButtonSound2");

                if (rotationEndTask != null) {
                    rotationEndTask.cancel();
                    rotationEndTimer.purge();
                }
                if (rotationSoundTask != null) {
                    rotationSoundTask.cancel();
                    rotationEndTimer.purge();
                }

                arrow.clearActions();
                arrowStopArea.setTouchable(Touchable.disabled);

                onOvenStateChange(OvenStates.BAKED);

                return true;
            }
        };

        arrowStopArea = new GameObject("arrowStopArea", false, true);
        arrowStopArea.skinName = "";
        arrowStopArea.setPositionXY(270, 160);
        arrowStopArea.setWidth(185);
        arrowStopArea.setHeight(170);
        arrowStopArea.addListener(cl_arrowStop);
        rootGroup.addActor(arrowStopArea);

        fire_bottom = new GameObject("fire_bottom", false, true);
        fire_bottom.setPositionXY(110, 25);
        // Hidden until the gas dial picks a mode that uses this flame.
        fire_bottom.setVisible(false);
        fire_bottom.folderName = "oven";
        rootGroup.addActor(fire_bottom);

        fire_top = new GameObject("fire_top", false, true);
        fire_top.setPositionXY(110, 1100);
        fire_top.setVisible(false);
        fire_top.folderName = "oven";
        rootGroup.addActor(fire_top);

        // Leaves for the seasoning scene, disabling the group first so no further taps land during
        // the change.
        ClickListener cl_rightButton = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound2");
                // Disable group.
                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("add_seasoning");
                return true;
            }
        };

        right_button = new GameObject("arrow-right", false, true);
        right_button.setPositionXY(625, 330);
        right_button.folderName = "main";
        right_button.setTouchable(Touchable.enabled);
        right_button.addListener(cl_rightButton);
        // Invisible until setFinishedState fades it in; resetGameObjects also makes it
        // untouchable.
        right_button.getColor().a = 0;
        rootGroup.addActor(right_button);

        // The pressed image sits transparent over btn-home01. A tap flashes it to full alpha and
        // back over half a second while the resolver shows the exit confirmation.
        ClickListener cl_homeBtnPressed = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                AudioPlayer.playSound("ButtonSound2");
                mActionResolver.showConfirmExit();
                event.getTarget().clearActions();
                event.getTarget().addAction(sequence(alpha(1, 0.25f), alpha(0, 0.25f)));

                return true;
            }
        };

        home_button = new GameObject("btn-home01", false, true);
        home_button.setPositionXY(633, 1100);
        home_button.folderName = "main";
        rootGroup.addActor(home_button);

        home_button_pressed = new GameObject("btn-home02", false, true);
        home_button_pressed.setPositionXY(633, 1100);
        home_button_pressed.folderName = "main";
        home_button_pressed.setTouchable(Touchable.enabled);
        home_button_pressed.addListener(cl_homeBtnPressed);
        home_button_pressed.getColor().a = 0;
        rootGroup.addActor(home_button_pressed);

        PizzaMakerGame.pizzaStage.addActor(rootGroup);
    }

    /**
     * Drops the static reference to the group.
     */
    public static void resetStaticFields() {
        rootGroup = null;
    }

    @Override
    public Group getRootGroup() {
        return rootGroup;
    }

    /**
     * Fades the next-step button in after half a second but makes it tappable at once.
     */
    private void setFinishedState() {
        right_button.addAction(delay(0.5f, fadeIn(0.25f)));
        right_button.setTouchable(Touchable.enabled);
    }

    /**
     * Draws the group, then the pizza image, then the scorch layer from fbo on top, and only then
     * advances actions.
     */
    @Override
    public void render(float delta) {

        spriteBatch.begin();
        rootGroup.draw(spriteBatch, 1);
        spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (texture != null) {
            // While the peel carries the pizza in, the image follows the peel's x plus 78 + 3 =
            // 81. Afterwards it stays fixed relative to the group.
            if ((activeOvenState == OvenStates.PICK_PIZZA_IN) || (activeOvenState == OvenStates.NONE))
                spriteBatch.draw(texture, pizzaPeel.getX() + 78 + 3, 444);
            else
                spriteBatch.draw(texture, rootGroup.getX() + 78 + 3, 444);
        }
        // The scorch layer is drawn before drawFriedMask updates it below, so each frame shows the
        // previous frame's mask.
        spriteBatch.draw(fbo.getColorBufferTexture(), rootGroup.getX(), 0);
        spriteBatch.end();

        rootGroup.act(delta);

        // The arrow starts at 22 degrees and turns by -360 to -338, so masking waits until it
        // passes 0. Example: at -180 the alpha is 1 - 158/360 ≈ 0.56, and at -338 it is 1.
        if ((activeOvenState == OvenStates.IS_BAKING) && (arrow.getRotation() < 0.0f))
            drawFriedMask(1.0f - (338.0f - Math.abs(arrow.getRotation())) / 360.0f);

        if (firstEnterFrame && !Gdx.input.isKeyPressed(Input.Keys.BACK) && !Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
            firstEnterFrame = false;

        // exitScheduled is consumed at once, so the change to the main menu is requested a single
        // time.
        if (exitScheduled) {
            exitScheduled = false;
            rootGroup.setTouchable(Touchable.disabled);
            PizzaMakerGame.mScreenChangeHelper.changeScene("main_menu");
        }
    }

    /**
     * Replaces any pending delayed change with one to newState after delay seconds. The timer
     * thread only posts the change, so the state and the actors are modified on the render thread.
     */
    private void onOvenStateChange(final OvenStates newState, float delay) {

        if (ovenChangeTask != null) {
            ovenChangeTask.cancel();
            ovenChangeTimer.purge();
        }
        ovenChangeTask = new TimerTask() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onOvenStateChange(newState);
                    }
                });
            }
        };
        ovenChangeTimer.schedule(ovenChangeTask, (long) (delay * 1000));
    }

    /**
     * Redraws the whole scorch layer into fbo at the given strength. It clears fbo, draws the main
     * mask at full alpha and a second mask additively at a fraction, then restores the shared
     * batch's blend and color.
     */
    private void drawFriedMask(float alpha) {

        // Scaled so full strength arrives before the turn ends: an input of 0.56 becomes 0.70, and
        // anything from 0.8 up is capped at 1.
        alpha *= 1.25f;
        if (alpha > 1.0f) alpha = 1.0f;

        fbo.begin();
        spriteBatch.begin();

        Gdx.graphics.getGL20().glClearColor(1, 0.35f, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Gas mode 1, both flames, swaps the roles: the double mask leads, and the single mask
        // adds alpha / 6 instead of alpha / 12.
        if (currGasState != 1) {
            spriteBatch.setColor(1.0f, 1.0f, 1.0f, alpha);
            spriteBatch.draw(friedMask, 82, 323, 512, 512, 0, 0, 512, 512, false, true);

            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            spriteBatch.setColor(1.0f, 1.0f, 1.0f, alpha / 12);
            spriteBatch.draw(doubleFriedMask, 82, 323, 512, 512, 0, 0, 512, 512, false, true);
        } else {
            spriteBatch.setColor(1.0f, 1.0f, 1.0f, alpha);
            spriteBatch.draw(doubleFriedMask, 82, 323, 512, 512, 0, 0, 512, 512, false, true);

            spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            spriteBatch.setColor(1.0f, 1.0f, 1.0f, alpha / 6);
            spriteBatch.draw(friedMask, 82, 323, 512, 512, 0, 0, 512, 512, false, true);
        }

        // Restores default alpha blending and a white tint; the batch belongs to the stage, so
        // leaving them changed would tint and blend everything drawn next.
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        spriteBatch.end();

        fbo.end();
    }

    /**
     * Sets the active state and starts that stage's effects. Some stages chain to the next through
     * the delayed overload; others wait for a tap.
     */
    private void onOvenStateChange(OvenStates newState) {

        activeOvenState = newState;

        if (activeOvenState == OvenStates.PICK_PIZZA_IN) {

            // The plate returns to the peel at (84, 200). With the peel ending at y 244, that puts
            // it at 444 on screen, the same spot it takes in the group at PICK_PIZZA_OUT.
            silverPlate.setPositionXY(84, 200);
            pizzaPeel.addActor(silverPlate);

            pizzaPeel.setVisible(true);
            pizzaPeel.clearActions();
            // The peel starts 647 units off to the left and slides in over one second, after which
            // the pizza is handed off.
            pizzaPeel.setPositionXY(-647, 244);
            pizzaPeel.addAction(moveTo(0, 244, 1f, Interpolation.sineOut));

            onOvenStateChange(OvenStates.PICK_PIZZA_OUT, 1f);
        } else if (activeOvenState == OvenStates.PICK_PIZZA_OUT) {

            silverPlate.setPositionXY(84, 444);
            rootGroup.addActor(silverPlate);

            pizzaPeel.clearActions();
            pizzaPeel.setPositionXY(0, 244);
            pizzaPeel.addAction(moveTo(-647, 244, 1f, Interpolation.sineIn));

            onOvenStateChange(OvenStates.CHECK_TEMPERATURE, 1f);
        } else if (activeOvenState == OvenStates.CHECK_TEMPERATURE) {

            // Fades the hint in, grows it to 1.35 over two seconds, then fades it out after a
            // two-second delay; the three actions run in parallel.
            tapTimerToStart.addAction(fadeIn(0.1f));
            tapTimerToStart.addAction(scaleTo(1.35f, 1.35f, 2));
            tapTimerToStart.addAction(sequence(delay(2), fadeOut(0.5f)));

            settingRight.setTouchable(Touchable.enabled);
            // Pulses until the player taps the dial, whose listener clears the action.
            settingRight.addAction(forever(sequence(scaleTo(1.25f, 1.25f, 0.5f, Interpolation.sine), scaleTo(1, 1, 0.5f, Interpolation.sine))));

        } else if (activeOvenState == OvenStates.CHECK_BAKING_MODE) {

            settingLeft.setTouchable(Touchable.enabled);
            settingLeft.addAction(forever(sequence(scaleTo(1.25f, 1.25f, 0.5f, Interpolation.sine), scaleTo(1, 1, 0.5f, Interpolation.sine))));

        } else if (activeOvenState == OvenStates.START_BAKING) {

            arrowStartArea.setTouchable(Touchable.enabled);
            arrow.addAction(forever(sequence(scaleTo(1.25f, 1.25f, 0.5f, Interpolation.sine), scaleTo(1, 1, 0.5f, Interpolation.sine))));

        } else if (activeOvenState == OvenStates.IS_BAKING) {

            // The start hint is cut off here even if its fade has not finished.
            tapTimerToStart.clearActions();
            tapTimerToStart.getColor().a = 0.0f;

            tapTimerToStop.addAction(fadeIn(0.1f));
            tapTimerToStop.addAction(scaleTo(1.35f, 1.35f, 2));
            tapTimerToStop.addAction(sequence(delay(2), fadeOut(0.5f)));

            settingLeft.setTouchable(Touchable.disabled);
            settingRight.setTouchable(Touchable.disabled);
            arrowStartArea.setTouchable(Touchable.disabled);

            // Integer steps of 3 seconds down from 24: step 2 gives 18 seconds, halved to 9 with
            // both flames. Step 7 gives 3, which is raised to the minimum of 4.
            angleChangeTime = 24 - currState * 3;
            if (currGasState == 1) angleChangeTime /= 2.0f;
            // The minimum of 4 also keeps the warning sound's delay of angleChangeTime - 4 from
            // going negative, which Timer.schedule rejects.
            if (angleChangeTime < 4.0f) angleChangeTime = 4.0f;

            arrow.addAction(rotateBy(-360, angleChangeTime));
            arrowStopArea.setTouchable(Touchable.enabled);

            // Old tasks are cancelled so a previous bake cannot end this one or play its sound.
            if (rotationEndTask != null) {
                rotationEndTask.cancel();
                rotationEndTimer.purge();
            }
            if (rotationSoundTask != null) {
                rotationSoundTask.cancel();
                rotationEndTimer.purge();
            }
            // Fires when the full turn is done and ends the bake the same way a stop tap does, on
            // the render thread.
            rotationEndTask = new TimerTask() {
                @Override
                public void run() {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            arrowStopArea.setTouchable(Touchable.disabled);
                            onOvenStateChange(OvenStates.BAKED);
                        }
                    });
                }
            };

            // Plays the timer sound four seconds before the end; it runs on the timer thread
            // without posting.
            rotationSoundTask = new TimerTask() {
                @Override
                public void run() {
                    AudioPlayer.playSound("BakingTimer");
                }
            };

            rotationEndTimer.schedule(rotationEndTask, (long) (angleChangeTime * 1000));
            rotationEndTimer.schedule(rotationSoundTask, (long) ((angleChangeTime - 4.0f) * 1000));

        } else if (activeOvenState == OvenStates.BAKED) {

            // Stops the fire effects by setting their duration to 0. The stacks exist because this
            // state is reached only after a bake, which needed a right-dial tap.
            setFinishedState();

            for (ObjectMap.Entry<String, ParticleEffect> entry : fire_bottom.particleStack.entries()) {
                entry.value.setDuration(0);
            }
            for (ObjectMap.Entry<String, ParticleEffect> entry : fire_top.particleStack.entries()) {
                entry.value.setDuration(0);
            }
        }

    }

    /**
     * Returns the dials, flames, peel, plate, hints, arrow and buttons to their start values; show
     * calls it before each visit. Touch is disabled on every stage control so the state machine
     * can enable them in order.
     */
    private void resetGameObjects() {

        currState = 0;
        settingRight.setRotation(0.0f);

        currGasState = 0;

        fire_bottom.setVisible(false);
        fire_top.setVisible(false);
        settingLeft.setRotation(-45.0f);

        pizzaPeel.setPositionXY(-647, 244);
        pizzaPeel.setVisible(false);

        silverPlate.setPositionXY(84, 200);
        pizzaPeel.addActor(silverPlate);

        tapTimerToStart.clearActions();
        tapTimerToStart.setScale(1.0f);
        tapTimerToStart.getColor().a = 0.0f;

        tapTimerToStop.clearActions();
        tapTimerToStop.setScale(1.0f);
        tapTimerToStop.getColor().a = 0.0f;

        settingRight.clearActions();
        settingRight.setScale(1.0f);
        settingRight.setTouchable(Touchable.disabled);

        settingLeft.clearActions();
        settingLeft.setScale(1.0f);
        settingLeft.setTouchable(Touchable.disabled);

        arrow.clearActions();
        arrow.setScale(1.0f);
        // The start angle of 22 matches the render formula, which waits for the rotation to pass
        // below 0.
        arrow.setRotation(22.0f);
        arrowStartArea.setTouchable(Touchable.disabled);
        arrowStopArea.setTouchable(Touchable.disabled);

        right_button.getColor().a = 0;
        right_button.setTouchable(Touchable.disabled);
    }

    @Override
    public void dispose() {
    }

    /**
     * Prepares each visit: copies the topping screen's image into the pixmap field, rebuilds the
     * pizza texture, resets the actors and clears fbo so no scorch from an earlier bake remains.
     * The bake itself starts from onScenePlaced.
     */
    @Override
    public void show() {
        AudioPlayer.playMusic("main_music", 0.25f);

        Actor home = rootGroup.findActor("btn-home02");
        home.clearActions();
        home.getColor().a = 0;

        firstEnterFrame = true;
        hideAds();

        // Blending is off, so drawPixmap copies the source pixels instead of mixing them with the
        // old ones; hide turns SourceOver back on for its merge.
        Pixmap.setBlending(Pixmap.Blending.None);
        AbstractScreen destinationScene = game.toppingTime;
        if (pixmap == null) {
            pixmap = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
        }
        pixmap.drawPixmap(destinationScene.getPixmap(), 0, 0);
        // On the first visit texture is still null, so the exception is caught and logged.
        try {
            texture.dispose();
        } catch (Exception e) {
            log.error("texture dispose failed");
        }
        texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        resetGameObjects();

        onOvenStateChange(OvenStates.NONE);

        // Created once and kept across visits until onPreUnLoad disposes of it.
        if (fbo == null) fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 720, 1280, false);

        try {
            friedMask.dispose();
        } catch (Exception e) {
            log.error("friedMask dispose failed");
        }
        try {
            doubleFriedMask.dispose();
        } catch (Exception e) {
            log.error("doubleFriedMask dispose failed");
        }
        friedMask = new Texture(Gdx.files.internal("data/atlas/oven/mask1.png"));
        doubleFriedMask = new Texture(Gdx.files.internal("data/atlas/oven/mask2.png"));

        fbo.begin();
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        fbo.end();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {

    }

    /**
     * Stops sound and pending tasks, then merges the result into the pizza: the 512x512 scorch
     * area is read from fbo into pixmapBuffer and blended over the pixmap field.
     */
    @Override
    public void hide() {
        AudioPlayer.stopAllSound();
        // A bake left unfinished must not end, or sound its timer, after the oven is gone.
        if (ovenChangeTask != null) ovenChangeTask.cancel();
        if (rotationEndTask != null) rotationEndTask.cancel();
        if (rotationSoundTask != null) rotationSoundTask.cancel();
        rootGroup.setTouchable(Touchable.disabled);
        Actor home = rootGroup.findActor("btn-home02");
        home.clearActions();
        home.getColor().a = 0;

        fbo.begin();
        // Rows are packed with no padding, 512 pixels of 4 bytes each, which is the layout of the
        // RGBA8888 buffer.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

        // Reads straight into the buffer's pixel memory, so pixmapBuffer holds the fbo pixels with
        // no further copy.
        pixels = pixmapBuffer.getPixels();
        Gdx.gl.glReadPixels(82, 324, 512, 512, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
        fbo.end();
        // SourceOver lets the transparent parts of the scorch layer leave the pizza unchanged.
        Pixmap.setBlending(Pixmap.Blending.SourceOver);
        pixmap.drawPixmap(pixmapBuffer, 0, 0);
    }

    /**
     * Rebuilds the pizza texture from the pixmap field and reloads both masks, disposing of the
     * old ones first and logging any failure.
     */
    @Override
    public void resume() {
        try {
            texture.dispose();
        } catch (Exception e) {
            log.error("texture dispose failed");
        }
        try {
            friedMask.dispose();
        } catch (Exception e) {
            log.error("friedMask dispose failed");
        }
        try {
            doubleFriedMask.dispose();
        } catch (Exception e) {
            log.error("doubleFriedMask dispose failed");
        }
        texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        friedMask = new Texture(Gdx.files.internal("data/atlas/oven/mask1.png"));
        doubleFriedMask = new Texture(Gdx.files.internal("data/atlas/oven/mask2.png"));
    }

    /**
     * The particle templates load only once, from the particle atlas held by the asset manager;
     * the read-back buffer is allocated on every preload.
     */
    @Override
    public void onPreLoad() {
        if ((fire_effect_bottom == null) || (fire_effect_top == null)) {
            fire_effect_bottom = new ParticleEffect();
            fire_effect_bottom.load(Gdx.files.internal("data/particles/fire50.txt"), ImageCache.getManager().get("data/atlas/particles/pack", TextureAtlas.class));

            fire_effect_top = new ParticleEffect();
            fire_effect_top.load(Gdx.files.internal("data/particles/fire-rotated50.txt"), ImageCache.getManager().get("data/atlas/particles/pack", TextureAtlas.class));
        }
        pixmapBuffer = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
    }

    /**
     * GL objects are disposed of through postRunnable on the render thread, while the CPU-side
     * pixmapBuffer is freed at once. fbo is set to null so the next show creates a new one.
     */
    @Override
    public void onPreUnLoad() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    fbo.dispose();
                    fbo = null;
                } catch (Exception e) {
                    log.error("fbo dispose failed");
                }
                try {
                    texture.dispose();
                } catch (Exception e) {
                    log.error("texture dispose failed");
                }
                try {
                    friedMask.dispose();
                } catch (Exception e) {
                    log.error("friedMask dispose failed");
                }
                try {
                    doubleFriedMask.dispose();
                } catch (Exception e) {
                    log.error("doubleFriedMask dispose failed");
                }
            }
        });
        try {
            pixmapBuffer.dispose();
        } catch (Exception e) {
            log.error("pixmapBuffer dispose failed");
        }
    }

    /**
     * Starts the bake sequence on the render thread by moving to PICK_PIZZA_IN.
     */
    @Override
    public void onScenePlaced() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                onOvenStateChange(OvenStates.PICK_PIZZA_IN);
            }
        });
    }

    @Override
    public void onItemUnlocked() {

    }
}
