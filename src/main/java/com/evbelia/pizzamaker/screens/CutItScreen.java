/*
 * Shows the pizza-cutting step as one scene2d group of background, plate, slicer, five cut
 * buttons, navigation arrows and a home button, drawn on the shared pizza stage. On show, the
 * pizza image from the add-seasoning screen is copied into a 512x512 pixmap, turned into a
 * texture, wrapped in a CutObject and drawn into a 720x1280 frame buffer. Each cut button gives
 * the CutObject a cut type and redraws the frame buffer, and render draws that buffer over the
 * group every frame. On hide, a 512x512 region of the buffer is read back into pixmapBuffer and
 * copied into pixmap for later screens. onPreLoad must run before hide, and the three-argument
 * constructor must set game before show.
 */
package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Logger;
import com.evbelia.pizzamaker.CutObject;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

import java.nio.ByteBuffer;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class CutItScreen extends AbstractScreen {


// Variables
  private final Logger log = new Logger("CutItScreen: ");
  /**
   * Static and shared by every instance: each constructor call replaces it, and resetStaticFields
   * clears it.
   */
  public static Group rootGroup;
  /**
   * Set in show and cleared in render only after BACK and CONTROL_LEFT are both released, so a key
   * still held from the previous screen cannot navigate away at once.
   */
  private boolean firstEnterFrame = false;
  /**
   * Cached from the resolver in onItemUnlocked. Either this flag or isItemUnlocked("squares_cut")
   * lets the squares cut run.
   */
  private boolean squaresUnlocked = false;
  private CutObject cutObject;

  // Global objects
  private final SpriteBatch spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();
  /**
   * A 512x512 RGBA8888 pixmap created in onPreLoad and disposed in onPreUnLoad. hide reads the
   * frame buffer straight into its pixel storage, so it must exist before hide.
   */
  private Pixmap pixmapBuffer;
  /**
   * The buffer returned by pixmapBuffer.getPixels(), which glReadPixels fills in place.
   */
  private ByteBuffer pixels;
  private Texture texture;
  /**
   * Created lazily in show and kept across shows until onPreUnLoad disposes it and sets it to
   * null.
   */
  private FrameBuffer fbo;
  /**
   * Set only by the three-argument constructor. show reads game.addSeasoning, so it must be
   * non-null before show.
   */
  private PizzaMakerGame game;


// Game objects
  private GameObject
    pizzaSlicer,
    whole, wholeTxt,
    halves, halvesTxt,
    quarters, quartersTxt,
    eighths, eighthsTxt,
    squares, squaresTxt,
    squaresLock,
    cutItTxt,
    right_button,
    home_button, home_button_pressed,
    left_button;

  /**
   * Actors are added in paint order, so the background and nav bar go in first and later buttons
   * draw above them.
   */
  public CutItScreen(String screenName, ActionResolver resolver) {
    super(screenName, resolver);

    // Cut it group
    rootGroup = new Group();
    rootGroup.setName("cutItGroup");
    // A group with disabled touch is skipped by hit detection along with its children, so the
    // buttons below get no input until the group itself is made touchable.
    rootGroup.setTouchable(Touchable.disabled);

    // Background
    GameObject bg = new GameObject("bg-choosedough", false, false);
    bg.setPositionXY(0, 0);
    bg.folderName = "main";
    rootGroup.addActor(bg);

    //Navigation bar
    GameObject bottomNavBar = new GameObject("bottomNavBar", false, true);
    bottomNavBar.setPositionXY(0, 0);
    bottomNavBar.folderName = "main";
    rootGroup.addActor(bottomNavBar);

    // Silver Plate
    GameObject silverPlate = new GameObject("silverPlate", false, true);
    silverPlate.setPositionXY(47, 525);
    silverPlate.folderName  ="main";
    rootGroup.addActor(silverPlate );

    // Pizza Slicer
    pizzaSlicer = new GameObject("pizza_slicer", false, true);
    pizzaSlicer.setPositionXY(450, 824);
    // The origin is the bottom-left corner, so any scale or rotation pivots there.
    pizzaSlicer.setOrigin(0, 0);
    pizzaSlicer.folderName = "cut_it";
    rootGroup.addActor(pizzaSlicer);

    // Every cut listener follows the same steps: ignore taps while a popup is up, play a sound,
    // give the cut object a cut type, then clear the frame buffer and redraw the pieces at the
    // group's x plus 43 and y 525.
    ClickListener wholeListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

        // Returning true still consumes the touch, so while a popup is shown it reaches nothing
        // else.
        if (popupShown) {
          return true;
        }

        AudioPlayer.playSound("ButtonSound2");
        // Cut Type
        cutObject.generateObjects(CutObject.CutType.FULL);
        // Drawing Stuff
        fbo.begin();
        // Clearing to alpha 0 leaves the rest of the buffer transparent, so when render draws it
        // over the group only the pizza pieces cover anything.
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The batch begins after fbo.begin so its draws land in the frame buffer, and ending it
        // before fbo.end flushes them there.
        spriteBatch.begin();
        spriteBatch.setColor(1,1,1,1);
        cutObject.render(spriteBatch, rootGroup.getX()+43, 525);
        spriteBatch.end();
        fbo.end();

        return true;
      }
    };

    //Whole Button
    whole = new GameObject("whole_cut", false, true);
    whole.setPositionXY(25, 423);
    whole.setOrigin(0, 0);
    whole.folderName = "cut_it";
    whole.addListener(wholeListener);
    whole.setTouchable(Touchable.enabled);
    rootGroup.addActor(whole);

    wholeTxt = new GameObject("whole_text", false, true);
    wholeTxt.setPositionXY(50, 394);
    wholeTxt.setOrigin(0, 0);
    wholeTxt.folderName = "cut_it";
    rootGroup.addActor(wholeTxt);

    ClickListener halvesListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (popupShown) {
          return true;
        }

        // Create two models
        AudioPlayer.playSound("ButtonSound2");
        // Cut Type
        cutObject.generateObjects(CutObject.CutType.TWO);
        // Drawing Stuff
        fbo.begin();
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        spriteBatch.begin();
        spriteBatch.setColor(1,1,1,1);
        cutObject.render(spriteBatch, rootGroup.getX()+43, 525);
        spriteBatch.end();
        fbo.end();

        return true;
      }
    };

    // Halves Button
    halves = new GameObject("halves_cut", false, true);
    halves.setPositionXY(203, 357);
    halves.setOrigin(0, 0);
    halves.folderName = "cut_it";
    halves.addListener(halvesListener);
    halves.setTouchable(Touchable.enabled);
    rootGroup.addActor(halves);

    halvesTxt = new GameObject("halves_text", false, true);
    halvesTxt.setPositionXY(227, 319);
    halvesTxt.setOrigin(0, 0);
    halvesTxt.folderName = "cut_it";
    rootGroup.addActor(halvesTxt);

    ClickListener quartersListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (popupShown) {
          return true;
        }

        // Create four models for this button
        AudioPlayer.playSound("ButtonSound2");
        // Cut Type
        cutObject.generateObjects(CutObject.CutType.FOUR);
        // Drawing Stuff
        fbo.begin();
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        spriteBatch.begin();
        spriteBatch.setColor(1,1,1,1);
        cutObject.render(spriteBatch, rootGroup.getX()+43, 525);
        spriteBatch.end();
        fbo.end();

        return true;
      }
    };

    // Quarters Button
    quarters = new GameObject("quarters_cut", false, true);
    quarters.setPositionXY(390, 367);
    quarters.setOrigin(0, 0);
    quarters.folderName = "cut_it";
    quarters.addListener(quartersListener);
    quarters.setTouchable(Touchable.enabled);
    rootGroup.addActor(quarters);

    quartersTxt = new GameObject("quarters_text", false, true);
    quartersTxt.setPositionXY(400, 319);
    quartersTxt.setOrigin(0, 0);
    quartersTxt.folderName = "cut_it";
    rootGroup.addActor(quartersTxt);

    // Eights Button
    ClickListener eighthsListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (popupShown) {
          return true;
        }


        AudioPlayer.playSound("ButtonSound2");
        // Cut Type
        cutObject.setMeshXY(rootGroup.getX()+43,525);
        cutObject.generateObjects(CutObject.CutType.EIGHT);
        // Drawing Stuff
        fbo.begin();
        Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        spriteBatch.begin();
        spriteBatch.setColor(1,1,1,1);
        cutObject.render(spriteBatch, rootGroup.getX()+43,525);
        spriteBatch.end();
        fbo.end();

        return true;
      }
    };

    eighths = new GameObject("eighths_cut", false, true);
    eighths.setPositionXY(536, 481);
    eighths.setOrigin(0, 0);
    eighths.folderName = "cut_it";
    eighths.addListener(eighthsListener);
    eighths.setTouchable(Touchable.enabled);
    rootGroup.addActor(eighths);

    eighthsTxt = new GameObject("eighths_text", false, true);
    eighthsTxt.setPositionXY(554, 432);
    eighthsTxt.setOrigin(0, 0);
    eighthsTxt.folderName = "cut_it";
    rootGroup.addActor(eighthsTxt);

    // Squares Button
    ClickListener squaresListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (popupShown) {
          return true;
        }

        // The padlock state decides the tap: a locked tap plays a different sound and opens the
        // unlock view for the squares item instead of cutting.
        if (!squaresUnlocked && !PizzaMakerGame.isItemUnlocked("squares_cut")) {
          AudioPlayer.playSound("ButtonSound1");
          showUnlockScreen("squares_cut", "squares_text", "cut_it");

        } else {

          AudioPlayer.playSound("ButtonSound2");

          // Create Sixteen Models for this button
          cutObject.generateObjects(CutObject.CutType.SIXTEEN);
          // Drawing Stuff
          fbo.begin();
          Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
          Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
          spriteBatch.begin();
          spriteBatch.setColor(1, 1, 1, 1);
          cutObject.render(spriteBatch, rootGroup.getX() + 43, 525);
          spriteBatch.end();
          fbo.end();

        }

        return true;
      }
    };

    squares = new GameObject("squares_cut", false, true);
    squares.setPositionXY(580, 659);
    squares.setOrigin(0, 0);
    squares.folderName = "cut_it";
    squares.addListener(squaresListener);
    squares.setTouchable(Touchable.enabled);
    rootGroup.addActor(squares);

    squaresTxt = new GameObject("squares_text", false, true);
    squaresTxt.setPositionXY(595, 616);
    squaresTxt.setOrigin(0, 0);
    squaresTxt.folderName = "cut_it";
    rootGroup.addActor(squaresTxt);

    // Shown or hidden by onItemUnlocked each time the screen is shown.
    squaresLock = new GameObject("padlock", false, true);
    squaresLock.setPositionXY(670, 670);
    squaresLock.folderName = "main";
    rootGroup.addActor(squaresLock);

    // Cut it Text
    cutItTxt = new GameObject("cutit_text", false, true);
    cutItTxt.setPositionXY(250, 40);
    // This origin makes the 1.5 scale started in show grow from that point rather than from the
    // corner.
    cutItTxt.setOrigin(105, 46);
    cutItTxt.folderName = "cut_it";
    rootGroup.addActor(cutItTxt);

    // Next Button (right)
    ClickListener right_listener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (popupShown) {
          return true;
        }
        AudioPlayer.playSound("ButtonSound2");
        // Go to serve it screen
        rootGroup.setTouchable(Touchable.disabled);
        PizzaMakerGame.mScreenChangeHelper.changeScene("serve_it");

        return true;
      }
    };

    right_button = new GameObject("arrow-right", false, true);
    right_button.setPositionXY(600, 165);
    right_button.folderName = "main";
    right_button.setTouchable(Touchable.enabled);
    right_button.addListener(right_listener);
    rootGroup.addActor(right_button);

    // Home Button
    ClickListener homeListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (popupShown) {
          return true;
        }

        AudioPlayer.playSound("ButtonSound2");
        mActionResolver.showConfirmExit();
        event.getTarget().clearActions();
        // The faded-out pressed image flashes to full alpha and back over 0.5 seconds in total.
        // Earlier actions are cleared first, so repeated taps restart the flash.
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
    home_button_pressed.addListener(homeListener);
    // Alpha 0 hides the pressed image, but scene2d hit tests ignore alpha, so this invisible copy
    // is the touch target for home.
    home_button_pressed.getColor().a = 0;
    rootGroup.addActor(home_button_pressed);

    // Back Button
    ClickListener left_listener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

        if (popupShown) {
          return true;
        }

        AudioPlayer.playSound("ButtonSound2");
        // Go back to add seasoning screen
        rootGroup.setTouchable(Touchable.disabled);
        PizzaMakerGame.mScreenChangeHelper.changeScene("add_seasoning");

        return true;
      }
    };

    left_button = new GameObject("arrow-left", false, true);
    left_button.setPositionXY(30, 165);
    left_button.folderName = "main";
    left_button.setTouchable(Touchable.enabled);
    left_button.addListener(left_listener);
    rootGroup.addActor(left_button);

    // popup group
    createPopupView(rootGroup);

    // set cutItGroup to pizzaStageScreen
    PizzaMakerGame.pizzaStage.addActor(rootGroup);
  }

  public CutItScreen(String screenName, ActionResolver resolver, PizzaMakerGame game) {
    this(screenName, resolver);
    this.game = game;
  }

  @Override
  public int getScreenNumb() {
    return 10;
  }

  @Override
  public Group getRootGroup() {
    return rootGroup;
  }

  @Override
  public void render(float delta) {

    spriteBatch.begin();

    rootGroup.draw(spriteBatch, 1f);
    // The buffer is full-screen size, so drawing it at the group's x and y 0 places the pieces
    // where they were rendered. It is drawn after the group so it lies on top of the plate.
    spriteBatch.draw(fbo.getColorBufferTexture(), rootGroup.getX(), 0);

    spriteBatch.end();

    // The unlock view gets its own batch pass after the pizza, so it covers both the group and the
    // frame buffer.
    spriteBatch.begin();

    // unlock view
    unlockView.render(spriteBatch, 1f);

    spriteBatch.end();

    rootGroup.act(delta);

    // Change screens
    if (!Gdx.input.isKeyPressed(Input.Keys.BACK)) {
      // Releasing BACK re-arms the latch, so one press triggers one action even though the key
      // stays down over many frames.
      backPressedLastTime = false;
    }

    if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.BACK) && !backPressedLastTime) {
      backPressedLastTime = true;

      // A BACK press first closes any open popup, and only without one does it return to
      // add_seasoning.
      if (popupShown) {
        hidePopup();
      } else {
        PizzaMakerGame.mScreenChangeHelper.changeScene("add_seasoning");
      }
    }

    // CONTROL_LEFT is not latched, so holding it triggers on every frame once firstEnterFrame
    // clears.
    if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
      if (popupShown) {
        hidePopup();
      } else {
        PizzaMakerGame.mScreenChangeHelper.changeScene("add_seasoning");
      }
    }

    if (firstEnterFrame) {
      if (!Gdx.input.isKeyPressed(Input.Keys.BACK) && !Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
        firstEnterFrame = false;
      }
    }

    if (exitScheduled) {
      // The flag is cleared before acting, so the change to main_menu is requested once.
      exitScheduled = false;
      rootGroup.setTouchable(Touchable.disabled);
      PizzaMakerGame.mScreenChangeHelper.changeScene("main_menu");
    }
  }

  @Override
  public void show() {

    AudioPlayer.playMusic("main_music", 0.25f);

    // Home button
    Actor homeActor = rootGroup.findActor("btn-home02");
    // Resets the pressed home image in case its flash was mid-way when the screen was last left.
    homeActor.clearActions();
    homeActor.getColor().a = 0;

    // Cut it text
    cutItTxt.clearActions();
    // Text is reset to scale 1 and full alpha, then two actions run in parallel. It grows to 1.5
    // over 1.5 seconds while fading out between 1 and 1.5 seconds, so it is gone exactly when the
    // growth ends.
    cutItTxt.setScale(1);
    cutItTxt.getColor().a = 1;
    cutItTxt.addAction(sequence(delay(1f), alpha(0, 0.5f)));
    cutItTxt.addAction(scaleTo(1.5f, 1.5f, 1.5f));

    firstEnterFrame = true;

    // Show banner
    showAds(new Runnable() {
      @Override
      public void run() {
        // Position Adjustment
        int offset = (mActionResolver != null) ? mActionResolver.getAdMobHeight() : 0;
        home_button.setPositionY(Math.min(1030, 1200 - offset));
        home_button_pressed.setPositionY(Math.min(1030, 1200 - offset));
      }
    });


    // Sets overlay image visible/invisible
    onItemUnlocked();

    // Draw AddSeasoning result
    AbstractScreen addSeasoning = game.addSeasoning;

    // Creating pixmap
    if (pixmap == null)
      pixmap = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
    // Pixmap is created once and reused. The previous screen's image is drawn over it at the
    // origin.
    pixmap.drawPixmap(addSeasoning.getPixmap(), 0, 0);

    // texture
    try {
      // On the first show texture is still null, so dispose throws and the catch logs it. On later
      // shows this frees the old texture before it is replaced.
      texture.dispose();
    } catch (Exception e) {
      log.error("texture dispose failed");
    }
    texture = new Texture(pixmap);
    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

    // FBO
    if (fbo == null) {
      fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 720, 1280, false);
    }

    // A new cut object is built each show from the fresh texture; hide disposes it.
    cutObject = new CutObject(texture);

    // Drawing Stuff
    fbo.begin();
    Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    spriteBatch.begin();
    spriteBatch.setColor(1, 1, 1, 1);
    cutObject.render(spriteBatch, 43, 525);
    spriteBatch.end();
    fbo.end();

  }

  @Override
  public void hide() {

    rootGroup.setTouchable(Touchable.disabled);

    // Home button will disappear & invisible.
    Actor homeActor = rootGroup.findActor("btn-home02");
    homeActor.clearActions();
    homeActor.getColor().a = 0;

    // Dispose model
    cutObject.dispose();


    // Read pixels from cut result for next screens
    fbo.begin();
    // Alignment 1 packs the read rows with no padding, matching the pixmap's tightly packed 512 *
    // 4 = 2048-byte rows.
    Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
    pixels = pixmapBuffer.getPixels();

    // glReadPixels counts y from the bottom. 243 = 1280 - 525 - 512, the y 525 draw position
    // mirrored in the 1280-high buffer for a 512-high region. x 43 matches the draw x when the
    // group sits at x 0.
    Gdx.gl.glReadPixels(43, 243, 512, 512, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

    // fbo end.
    fbo.end();

    // Blending is a static setting, so None stays in effect for later pixmap draws. Here it makes
    // the copy replace pixmap's pixels, transparent ones included, rather than blending over the
    // earlier image.
    Pixmap.setBlending(Pixmap.Blending.None);
    pixmap.drawPixmap(pixmapBuffer, 0, 0);

  }

  @Override
  public void pause() {

  }

  @Override
  public void resume() {

    // reload texture
    try {
      // Rebuilds the texture from pixmap. An existing cut object receives it through
      // updateObjects; otherwise a new one is created.
      texture.dispose();
    } catch (Exception e) {
      log.error("texture dispose failed");
    }
    texture = new Texture(pixmap);
    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

    if(cutObject == null){
      cutObject = new CutObject(texture);
    } else {
      cutObject.updateObjects(texture);
    }

  }

  @Override
  public void resize(int width, int height) {
  }

  @Override
  public void dispose() {
  }

  public static void resetStaticFields() {
    rootGroup = null;
  }

  @Override
  public void onScenePlaced() {

  }

  @Override
  public void onPreLoad() {
    pixmapBuffer = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
  }

  @Override
  public void onPreUnLoad() {
    // Frame buffer and texture are GL objects, so their disposal is posted to the render thread.
    // pixmapBuffer holds native memory, not GL state, so it is freed here at once.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        try {
          fbo.dispose();
          // Nulled so the next show creates a new frame buffer.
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
  public void onItemUnlocked() {

    // The resolver's answer is tried first: if it reports the item unlocked, the padlock is hidden
    // and the flag kept. Otherwise the game's unlocked-item check decides.
    if (mActionResolver != null) {
      squaresUnlocked = mActionResolver.getMoreDecorations(false);
      if (squaresUnlocked) {
        squaresLock.setVisible(false);
        return;
      }
    }
    squaresLock.setVisible(!PizzaMakerGame.isItemUnlocked("squares_cut"));
  }


}
