/*
 * Builds and runs the topping screen: a scene2d group holding the dough, three category buttons
 * that each open a draggable slider of toppings, and navigation buttons. Tapping inside the dough
 * circle while an item is selected adds a randomly rotated and scaled copy of that item to a
 * separate group, which is redrawn into a frame buffer that render lays over the pizza texture.
 * show copies the cheese screen's pizza pixmap into this screen's pixmap and clears the frame
 * buffer. hide reads the frame-buffer square under the pizza back, composites it over that pixmap,
 * then drops the topping actors. onPreLoad must create the read-back pixmap before hide runs, and
 * onPreUnLoad frees the GPU objects on the render thread.
 */
package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Logger;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.ListItem;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.Slider;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

import java.nio.ByteBuffer;
import java.util.Random;

public class ToppingTime extends AbstractScreen {

    /**
     * Set by show and cleared in render only once neither BACK nor CONTROL_LEFT is held, so a key
     * still held from the previous screen does not trigger navigation at once.
     */
    private boolean firstEnterFrame = false;
    private final Logger log = new Logger("ToppingTime: ");
    /**
     * Holds every topping placed during this visit; drawMeat draws it only into the frame buffer,
     * and hide empties it.
     */
    public Group rootGroupToppings;
    /**
     * Static so resetStaticFields can drop the reference; getRootGroup returns this same instance.
     */
    public static Group rootGroup = null;
    /**
     * 512×512 RGBA target for the glReadPixels call in hide; created in onPreLoad and disposed in
     * onPreUnLoad.
     */
    private Pixmap pixmapBuffer;
    private ByteBuffer pixels;
    private final SpriteBatch spriteBatch;
    /**
     * GPU copy of the pizza pixmap, drawn at rootGroup's x plus 45 and y 527 each frame; rebuilt
     * in show and resume.
     */
    private Texture texture;
    /**
     * 720×1280 off-screen buffer holding the placed toppings on a transparent background; created
     * lazily in show and set to null on unload so the next show recreates it.
     */
    private FrameBuffer fbo;

    public static void resetStaticFields() {
        rootGroup = null;
    }

    @Override
    public Group getRootGroup() {
        return rootGroup;
    }

    /**
     * Slider whose selected item drawMeat copies; null after resetGameObjects until a category
     * button is tapped.
     */
    private Slider activeSlider;

    /**
     * Source of each topping's random rotation and scale.
     */
    private Random mGenerator = new Random();

    public ToppingTime(String name, ActionResolver acres) {
        super(name, acres);
        spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();

        rootGroup = new Group();
        rootGroup.setName("toppingTimeGroup");
        rootGroup.setTouchable(Touchable.disabled);

        rootGroupToppings = new Group();
        rootGroupToppings.setName("toppingTimeGroupToppings");
        rootGroupToppings.setTouchable(Touchable.disabled);

        background = new GameObject("bg-choosedough", false, false);
        background.setPositionXY(0, 0);
        background.folderName = "main";
        rootGroup.addActor(background);

        GameObject bottomNavBar = new GameObject("bottomNavBar", false, true);
        bottomNavBar.setPositionXY(0, 0);
        bottomNavBar.folderName = "main";
        rootGroup.addActor(bottomNavBar);

        silverPlate = new GameObject("silverPlate", false, true);
        silverPlate.setPositionXY(47, 525);
        silverPlate.folderName = "main";
        rootGroup.addActor(silverPlate);

        //<editor-fold defaultstate="collapsed" desc="flatDough">
        flatDough = new GameObject("flatDough", false, true);
        flatDough.skinName = "";
        flatDough.setPositionXY(50, 540);
        flatDough.setWidth(502);
        flatDough.setHeight(484);
        flatDough.folderName = "main";
        // Adds a topping under the finger, but only when the active slider has a selected item and
        // the tap lies inside the dough circle.
        ClickListener doughListener = new ClickListener() {
            Vector2 dragVec = new Vector2(0, 0);

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                // Uses the raw pointer position rather than the local x, y. After conversion to
                // stage coordinates the y is flipped against VIRTUAL_GAME_HEIGHT, giving the
                // top-down coordinates drawMeat draws in. The frame buffer's texture appears
                // upside down when drawn in render, which cancels that flip.
                dragVec.x = Gdx.input.getX();
                dragVec.y = Gdx.input.getY();
                PizzaMakerGame.pizzaStage.screenToStageCoordinates(dragVec);
                dragVec.y = PizzaMakerGame.VIRTUAL_GAME_HEIGHT - dragVec.y;
                if (activeSlider != null && activeSlider.getSelectedImage() != null) {
                    // only place toppings within the dough circle
                    Vector2 fromCenter = new Vector2(x - (event.getTarget().getWidth() / 2 + 10), y - (event.getTarget().getHeight() / 2));
                    if (fromCenter.len() < 175) {
                        drawMeat((int) dragVec.x, (int) dragVec.y);
                    }
                    return true;
                }
                return true;
            }
        };
        flatDough.setTouchable(Touchable.enabled);
        flatDough.addListener(doughListener);
        rootGroup.addActor(flatDough);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="meatGroup">
        ClickListener meatGroupListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound1");
                meatSlider.setVisible(true);
                vegetableSlider.setVisible(false);
                seadfoodSlider.setVisible(false);

                vegetableSlider.setPositionX(0);
                seadfoodSlider.setPositionX(0);

                vegetableSlider.setSelectedObject(null);
                seadfoodSlider.setSelectedObject(null);

                activeSlider = meatSlider;
                activeSlider.PresentItems();
                return true;
            }
        };
        meatGroup = new GameObject("meatGroup", false, true);
        meatGroup.setPositionXY(0, 333);
        meatGroup.folderName = "topping_time";
        meatGroup.setTouchable(Touchable.enabled);
        meatGroup.addListener(meatGroupListener);
        rootGroup.addActor(meatGroup);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="vegetableGroup">
        ClickListener vegetableGroupListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound1");
                vegetableSlider.setVisible(true);
                meatSlider.setVisible(false);
                seadfoodSlider.setVisible(false);

                meatSlider.setPositionX(0);
                seadfoodSlider.setPositionX(0);

                meatSlider.setSelectedObject(null);
                seadfoodSlider.setSelectedObject(null);

                activeSlider = vegetableSlider;
                activeSlider.PresentItems();
                return true;
            }
        };
        vegetableGroup = new GameObject("vegetableGroup", false, true);
        vegetableGroup.setPositionXY(375, 308);
        vegetableGroup.folderName = "topping_time";
        vegetableGroup.setTouchable(Touchable.enabled);
        vegetableGroup.addListener(vegetableGroupListener);
        rootGroup.addActor(vegetableGroup);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="seadfoodGroup">
        ClickListener seafoodGroupListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound1");
                seadfoodSlider.setVisible(true);
                meatSlider.setVisible(false);
                vegetableSlider.setVisible(false);

                meatSlider.setPositionX(0);
                vegetableSlider.setPositionX(0);

                meatSlider.setSelectedObject(null);
                vegetableSlider.setSelectedObject(null);

                activeSlider = seadfoodSlider;
                activeSlider.PresentItems();
                return true;
            }
        };
        seafoodGroup = new GameObject("seafoodGroup", false, true);
        seafoodGroup.setPositionXY(536, 542);
        seafoodGroup.folderName = "topping_time";
        seafoodGroup.setTouchable(Touchable.enabled);
        seafoodGroup.addListener(seafoodGroupListener);
        rootGroup.addActor(seafoodGroup);
        //</editor-fold>

        ClickListener sliderDragListener = new ClickListener() {
            // One listener instance is shared by all three sliders, so firstRun and prevX are
            // shared drag state; touchUp resets firstRun so each drag starts from its own first
            // pointer x.
            private Slider slider;
            private boolean firstRun = true;
            private int prevX = 0;

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (popupShown) {
                    return;
                }
                slider = (Slider) event.getListenerActor();
                int currentX = Gdx.input.getX();
                // On the first drag event item clicks are switched off, so lifting the finger over
                // an item after a swipe does not select it; touchUp switches them back on.
                if (firstRun) {
                    firstRun = false;
                    prevX = currentX;
                    slider.setItemsClickable(false);
                }
                float speedFactor = 1.2f;
                // Pointer movement in screen pixels is scaled by 1.2 and inverted. Moving from x
                // 300 to x 280 gives deltaX = (300 − 280) × 1.2 = 24, and the slider moves 24
                // units left, following the finger.
                int deltaX = (int) ((prevX - currentX) * speedFactor);
                prevX = currentX;
                slider.setPositionX(slider.getPositionX() - deltaX);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (popupShown) {
                    return;
                }
                firstRun = true;
                slider = (Slider) event.getListenerActor();
                slider.setItemsClickable(true);
                // Springs the slider back with a 0.2 s swingOut move when it was dragged past an
                // edge. Past the left edge it returns to 0. If its right edge ends left of the
                // game width, it realigns that edge: a 1500-wide slider in a 720-wide game returns
                // to −780, while a slider narrower than the game returns to 0.
                if (slider.getPositionX() > 0) {
                    MoveToAction action = Actions.action(MoveToAction.class);
                    action.setPosition(0, slider.getPositionY());
                    action.setDuration(0.2f);
                    action.setInterpolation(Interpolation.swingOut);
                    slider.addAction(action);
                } else if (slider.getPositionX() + slider.getWidth() < PizzaMakerGame.VIRTUAL_GAME_WIDTH) {
                    MoveToAction action = Actions.action(MoveToAction.class);
                    float posX = PizzaMakerGame.VIRTUAL_GAME_WIDTH - slider.getWidth();
                    if (slider.getWidth() < PizzaMakerGame.VIRTUAL_GAME_WIDTH) {
                        posX = 0;
                    }
                    action.setPosition(posX, slider.getPositionY());
                    action.setDuration(0.2f);
                    action.setInterpolation(Interpolation.swingOut);
                    slider.addAction(action);
                }
            }
        };

        meatSlider = new Slider(this);
        meatSlider.setPositionXY(0, 0);
        meatSlider.folderName = "topping_time";
        meatSlider.setVisible(false);
        meatSlider.setTouchable(Touchable.enabled);
        meatSlider.addListener(sliderDragListener);
        rootGroup.addActor(meatSlider);
        bacon = meatSlider.addItem("bacon");
        chicken = meatSlider.addItem("chicken");
        pepperoni = meatSlider.addItem("pepperoni");
        salami = meatSlider.addItem("salami", true);
        sausage = meatSlider.addItem("sausage", true);
        meatballs = meatSlider.addItem("meatballs", true);
        ham = meatSlider.addItem("ham", true);
        egg = meatSlider.addItem("egg", true);

        vegetableSlider = new Slider(this);
        vegetableSlider.setPositionXY(0, 0);
        vegetableSlider.folderName = "topping_time";
        vegetableSlider.setVisible(false);
        vegetableSlider.setTouchable(Touchable.enabled);
        vegetableSlider.addListener(sliderDragListener);
        rootGroup.addActor(vegetableSlider);
        artichokehearts = vegetableSlider.addItem("artichokehearts");
        tomatoes = vegetableSlider.addItem("tomatoes");
        eggplant = vegetableSlider.addItem("eggplant");
        mushrooms = vegetableSlider.addItem("mushrooms");
        roastedgarlic = vegetableSlider.addItem("roastedgarlic");
        onions = vegetableSlider.addItem("onions", true);
        redonions = vegetableSlider.addItem("redonions", true);
        greenolives = vegetableSlider.addItem("greenolives", true);
        blackolives = vegetableSlider.addItem("blackolives", true);
        greenpeppers = vegetableSlider.addItem("greenpeppers", true);
        yellowpeppers = vegetableSlider.addItem("yellowpeppers", true);
        redpeppers = vegetableSlider.addItem("redpeppers", true);
        orangepeppers = vegetableSlider.addItem("orangepeppers", true);
        broccoli = vegetableSlider.addItem("broccoli", true);
        pineapple = vegetableSlider.addItem("pineapple", true);
        spinach = vegetableSlider.addItem("spinach", true);
        zuchinis = vegetableSlider.addItem("zuchinis", true);
        basil = vegetableSlider.addItem("basil", true);

        seadfoodSlider = new Slider(this);
        seadfoodSlider.setPositionXY(0, 0);
        seadfoodSlider.folderName = "topping_time";
        seadfoodSlider.setVisible(false);
        seadfoodSlider.setTouchable(Touchable.enabled);
        seadfoodSlider.addListener(sliderDragListener);
        rootGroup.addActor(seadfoodSlider);
        anchovies = seadfoodSlider.addItem("anchovies", true);
        shrimp = seadfoodSlider.addItem("shrimp", true);

        //<editor-fold defaultstate="collapsed" desc="toppingTimeTxt">
        toppingTimeTxt = new GameObject("toppingtimeText", false, true);
        toppingTimeTxt.setPositionXY(170, 28);
        // Pivot that the scaleTo started in show grows the title around.
        toppingTimeTxt.setOrigin(192, 46);
        toppingTimeTxt.folderName = "topping_time";
        rootGroup.addActor(toppingTimeTxt);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="right_button">
        ClickListener rightButtonListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound2");
                // Disabling the whole root ignores further taps on this screen while the change to
                // the oven scene runs.
                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("oven");
                return true;
            }
        };
        right_button = new GameObject("arrow-right", false, true);
        right_button.setPositionXY(600, 165);
        right_button.folderName = "main";
        right_button.setTouchable(Touchable.enabled);
        right_button.addListener(rightButtonListener);
        rootGroup.addActor(right_button);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="home_button">
        ClickListener homeButtonListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound2");
                mActionResolver.showConfirmExit();

                // The pressed image lies over the normal one at alpha 0 and receives the touch. It
                // fades in over 0.25 s and out over 0.25 s as a brief flash. Clearing actions
                // first makes a repeated tap restart the flash instead of stacking sequences.
                Actor actor = event.getTarget();
                actor.clearActions();
                SequenceAction action = Actions.sequence(
                        Actions.alpha(1, 0.25f),
                        Actions.alpha(0, 0.25f)
                );
                actor.addAction(action);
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
        home_button_pressed.addListener(homeButtonListener);
        // Starts invisible; only the flash in its listener shows it, and show and hide reset it to
        // 0.
        home_button_pressed.getColor().a = 0f;
        rootGroup.addActor(home_button_pressed);
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="left_button">
        ClickListener leftButtonListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                    int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound2");
                // Disabling the root ignores further taps while the change back to the cheese
                // scene runs.
                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("choose_cheese");
                return true;
            }
        };
        left_button = new GameObject("arrow-left", false, true);
        left_button.setPositionXY(30, 165);
        left_button.folderName = "main";
        left_button.setTouchable(Touchable.enabled);
        left_button.addListener(leftButtonListener);
        rootGroup.addActor(left_button);
        //</editor-fold>  

        createPopupView(rootGroup);

        PizzaMakerGame.pizzaStage.addActor(rootGroup);
    }

    /**
     * Copies the selected item's skin region into a new actor centred on (x, y). The actor gets a
     * rotation of 1 to 361 degrees (nextInt(361) gives 0–360) and a scale in [0.9, 1.1). After
     * adding it to rootGroupToppings, the method clears the frame buffer to transparent and
     * redraws every placed topping. The buffer is rebuilt from all actors on each tap, so the work
     * grows with the number of toppings placed this visit.
     */
    private void drawMeat(int x, int y) {
        GameObject selectedImage = activeSlider.getSelectedImage();
        GameObject obj = new GameObject();
        obj.setName("tmpToppingObject");
        obj.skinName = selectedImage.skinName;
        obj.skinRegion = selectedImage.skinRegion;
        obj.setWidth(obj.skinRegion.getRegionWidth());
        obj.setHeight(obj.skinRegion.getRegionHeight());
        float rotation = 1 + mGenerator.nextInt(361);
        obj.setScale(0.9f + mGenerator.nextFloat() * 0.2f);
        obj.setRotation(rotation);
        // Centre origin makes rotation and scale pivot there rather than at the bottom-left
        // corner.
        obj.setOrigin(obj.getWidth() / 2, obj.getHeight() / 2);
        obj.setPosition(x - obj.getWidth() / 2, y - obj.getHeight() / 2);
        rootGroupToppings.addActor(obj);

        // The buffer is bound before the batch begins and unbound after it ends, so the batch
        // flushes its draws into the buffer and not onto the screen.
        fbo.begin();
        spriteBatch.begin();
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        rootGroupToppings.draw(spriteBatch, 1);
        spriteBatch.end();
        fbo.end();
    }

    /**
     * Draw order is screen group, then pizza texture over the dough, then topping buffer over
     * both. The popup view follows in its own batch pass, so it covers everything.
     */
    @Override
    public void render(float delta) {

        spriteBatch.begin();      

        rootGroup.draw(spriteBatch, 1);

        if (texture != null) spriteBatch.draw(texture, rootGroup.getX() + 45, 527);
                
        // The buffer texture spans the screen from y 0 and is drawn at rootGroup's x, so the
        // toppings stay aligned with the pizza texture when the group moves sideways.
        spriteBatch.draw(fbo.getColorBufferTexture(), rootGroup.getX(), 0);
        spriteBatch.end();
        
        spriteBatch.begin();
        unlockView.render(spriteBatch, 1);
        spriteBatch.end();

        rootGroup.act(delta);

        // backPressedLastTime is cleared whenever BACK is up, so one press of BACK acts at most
        // once.
        if (!Gdx.input.isKeyPressed(Keys.BACK)) {
            backPressedLastTime = false;
        }

        if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.BACK) && !backPressedLastTime) {
            backPressedLastTime = true;
            if (popupShown) {
                hidePopup();
            } else {
                PizzaMakerGame.mScreenChangeHelper.changeScene("choose_cheese");
            }
        }

        // Keyboard counterpart of the BACK handling: hides the popup if shown, otherwise returns
        // to the cheese screen.
        if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
            if (popupShown) {
                hidePopup();
            } else {
                PizzaMakerGame.mScreenChangeHelper.changeScene("choose_cheese");
            }
        }
        if (firstEnterFrame && (!Gdx.input.isKeyPressed(Keys.BACK) && !Gdx.input.isKeyPressed(Keys.CONTROL_LEFT))) {
            firstEnterFrame = false;
        }

        // exitScheduled is set outside this method; clearing it before the scene change makes the
        // switch to the main menu happen once.
        if (exitScheduled == true) {
            exitScheduled = false;
            rootGroup.setTouchable(Touchable.disabled);
            PizzaMakerGame.mScreenChangeHelper.changeScene("main_menu");
        }
    }

    @Override
    public void show() {
        AudioPlayer.playMusic("main_music", 0.2500F);

        Actor homeBtn = rootGroup.findActor("btn-home02");
        homeBtn.clearActions();
        homeBtn.getColor().a = 0;
        this.resetGameObjects();

        toppingTimeTxt.clearActions();
        toppingTimeTxt.setScale(1);
        toppingTimeTxt.getColor().a = 1;
        // The title stays fully visible for 1 s, then fades over 0.5 s. A parallel scaleTo grows
        // it to 1.5× over 1.5 s. Clearing its actions and resetting scale and alpha first lets the
        // animation replay on every visit.
        SequenceAction action1 = Actions.sequence(Actions.delay(1),
                Actions.alpha(0, 0.5f));
        toppingTimeTxt.addAction(action1);
        toppingTimeTxt.addAction(Actions.scaleTo(1.5f, 1.5f, 1.5f));
        firstEnterFrame = true;

        // Items are initialised before onItemUnlocked applies the lock state to them.
        seadfoodSlider.initItems();
        meatSlider.initItems();
        vegetableSlider.initItems();

        this.onItemUnlocked();

        showAds(new Runnable() {
            @Override
            public void run() {
                // Places both home images at y = min(1030, 1200 − ad height). With no resolver the
                // height is 0 and y is 1030. A 250-unit ad gives 950.
                Integer adMobHeight =  mActionResolver != null ? mActionResolver.getAdMobHeight() : 0;
                home_button.setPositionY(Math.min(1030, 1200 - adMobHeight));
                home_button_pressed.setPositionY(Math.min(1030, 1200 - adMobHeight));
            }
        });

        // Blending None makes drawPixmap copy source pixels, alpha included, instead of blending
        // them, so the pizza pixmap becomes an exact copy of the cheese screen's. The setting is
        // static, which is why hide switches it to SourceOver before compositing.
        Pixmap.setBlending(Pixmap.Blending.None);

        // game is set only by the three-argument constructor.
        AbstractScreen chooseCheese = game.chooseCheese;

        if (pixmap == null) {
            pixmap = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
        }
        pixmap.drawPixmap(chooseCheese.getPixmap(), 0, 0);

        try {
            // On the first show texture is still null; the resulting exception is caught and
            // logged, and a new texture is built anyway.
            texture.dispose();
        } catch (Exception e) {
            log.error("texture dispose failed");
        }
        texture = new Texture(pixmap);
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        if (fbo == null) {
            fbo = new FrameBuffer(Pixmap.Format.RGBA8888,
                    720, 1280, false);
        }

        // Clearing the buffer to transparent on every show keeps toppings from an earlier visit
        // from reappearing; only the copy baked into the pixmap in hide keeps them.
        fbo.begin();
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        fbo.end();
    }

    @Override
    public int getScreenNumb() {
        return 7;
    }

    @Override
    public void hide() {
        // Input is disabled and the home flash reset before the toppings are baked into the pizza
        // pixmap.
        rootGroup.setTouchable(Touchable.disabled);

        Actor homeBtn = rootGroup.findActor("btn-home02");
        homeBtn.clearActions();
        homeBtn.getColor().a = 0;

        // copy the toppings drawn over the dough back into the pizza pixmap
        fbo.begin();
        // Pack alignment 1 makes glReadPixels write tightly packed rows, the layout the pixmap
        // buffer uses.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        pixels = pixmapBuffer.getPixels();
        // Reads the 512×512 square under the pizza texture. x 45 matches the texture's offset from
        // rootGroup's x, and y 241 is 1280 − 527 − 512, the same area top-down in the 1280-high
        // buffer. Because the buffer holds the toppings top-down, the first row read is the
        // pizza's top row, which is also the pixmap's first row.
        Gdx.gl.glReadPixels(45, 241, 512, 512, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
        fbo.end();
        // SourceOver lays the toppings' transparent background over the cheese pizza instead of
        // overwriting it.
        Pixmap.setBlending(Pixmap.Blending.SourceOver);
        pixmap.drawPixmap(pixmapBuffer, 0, 0);

        // Removes from the front until empty, so the next visit starts with no topping actors.
        while (rootGroupToppings.getChildren().size > 0) {
            rootGroupToppings.getChildren().get(0).remove();
        }
    }

    @Override
    public void onPreLoad() {
        // Must exist before hide reads the frame buffer into it.
        pixmapBuffer = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
    }

    @Override
    public void onPreUnLoad() {
        // GL objects are disposed in a runnable posted to the render thread, where the GL context
        // is current; the CPU-side pixmap is freed at once. Setting fbo to null lets show recreate
        // it.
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
            }
        });
        try {
            pixmapBuffer.dispose();
        } catch (Exception e) {
            log.error("pixmapBuffer dispose failed");
        }
    }    

    @Override
    public void onScenePlaced() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
        // Rebuilds the GPU texture from the pizza pixmap, which holds the latest pizza image, when
        // the application resumes.
        try {
            texture.dispose();
        } catch (Exception e) {
            log.error("texture dispose failed");
        }
        texture = new Texture(pixmap);
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
    }

    @Override
    public void dispose() {
    }

    /**
     * Hides all sliders, scrolls them back to 0, clears their selections and drops activeSlider,
     * so no topping can be placed until a category is picked again.
     */
    private void resetGameObjects() {        
        meatSlider.setVisible(false);
        vegetableSlider.setVisible(false);
        seadfoodSlider.setVisible(false);
        meatSlider.setPositionX(0);
        vegetableSlider.setPositionX(0);
        seadfoodSlider.setPositionX(0);
        meatSlider.setSelectedObject(null);
        vegetableSlider.setSelectedObject(null);
        seadfoodSlider.setSelectedObject(null);
        activeSlider = null;                       
    }

    GameObject background;
    private GameObject left_button;
    private GameObject right_button;
    private GameObject home_button;
    private GameObject silverPlate;
    private GameObject flatDough;
    //  meat group
    private GameObject meatGroup;
    private GameObject vegetableGroup;
    private GameObject seafoodGroup;

    private Slider meatSlider;
    private ListItem bacon;
    private ListItem chicken;
    private ListItem pepperoni;
    private ListItem salami;
    private ListItem sausage;
    private ListItem meatballs;
    private ListItem ham;
    private ListItem egg;

    private Slider vegetableSlider;
    private ListItem artichokehearts;
    private ListItem tomatoes;
    private ListItem eggplant;
    private ListItem mushrooms;
    private ListItem roastedgarlic;
    private ListItem onions;
    private ListItem redonions;
    private ListItem greenolives;
    private ListItem blackolives;
    private ListItem greenpeppers;
    private ListItem yellowpeppers;
    private ListItem redpeppers;
    private ListItem orangepeppers;
    private ListItem broccoli;
    private ListItem pineapple;
    private ListItem spinach;
    private ListItem zuchinis;
    private ListItem basil;

    private Slider seadfoodSlider;
    private ListItem anchovies;
    private ListItem shrimp;

    private GameObject toppingTimeTxt;
    
    private GameObject home_button_pressed;
    private PizzaMakerGame game;
    /**
     * Only constructor that sets game, which show reads to reach the cheese screen's pixmap.
     */
    public ToppingTime(String name, ActionResolver acres, PizzaMakerGame game) {
        this(name, acres);
        this.game = game;
    }

    @Override
    public void onItemUnlocked() {
        // When getMoreToppings(false) reports true, every slider item is unlocked and the lock
        // refresh is skipped; otherwise each slider refreshes its own locks.
        if (mActionResolver != null && mActionResolver.getMoreToppings(false)) {
            meatSlider.unlockItems();
            vegetableSlider.unlockItems();
            seadfoodSlider.unlockItems();
            return;
        }
        
        meatSlider.refreshLocks();
        vegetableSlider.refreshLocks();
        seadfoodSlider.refreshLocks();
    }
}
