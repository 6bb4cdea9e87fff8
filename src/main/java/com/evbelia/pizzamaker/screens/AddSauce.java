/*
 * Runs the sauce-spreading step of the pizza game as a scene2d screen. The player presses the
 * sauce cup, then touches or drags over a 512-square area above the dough, and each accepted point
 * stamps sauce pixels into a CPU-side dough pixmap through a round alpha mask. Each stamp is
 * queued in a fixed array, and on the next render only a 64x64 window around each stamp is
 * uploaded to the dough texture. show reloads the plain dough on every entry, resume rebuilds the
 * texture from the painted pixmap, and onPreLoad must run first because it creates the mask,
 * source and staging pixmaps that onPreUnLoad frees.
 */
package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Logger;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

public class AddSauce extends AbstractScreen {
  /**
   * Static so other code can reach the screen's actors; resetStaticFields drops it.
   */
  public static Group rootGroup;
  private Pixmap sauceMask;
  private Pixmap sauceSrc;
  private Pixmap renderPixmap64;
  /**
   * Set in show; while true, held BACK or CONTROL_LEFT keys are ignored until released, so a key
   * still down from the previous screen does not send the player straight back.
   */
  private boolean firstEnterFrame = false;
  private boolean isSauceDragging = false;
  private Vector2 sauceDragVec = new Vector2();
  /**
   * Number of pending stamps in modifications; drawSauceCircle stops at 49, and
   * tryUpdateSubTexture resets it to 0 after uploading.
   */
  private int lastModification = 0;
  /**
   * Preallocated slots reused on every stamp, so touch handling allocates nothing.
   */
  private final PixmapChange[] modifications = new PixmapChange[50];
  /**
   * Position of the last stamp in area-local pixels with y flipped to the pixmap's top-down rows.
   */
  private Vector2 lastDrawXY = new Vector2(0, 0);
  private Vector2 newDrawXY = new Vector2(0, 0);
  private final Logger log = new Logger("PixmapSauce: ");
  private final SpriteBatch spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();
  private Texture texture;
  private GameObject flatDough, sauceCup, addSauceTxt,
          silverPlate, sauce_click_area, home_button, home_button_pressed;
  private GameObject left_button;
  private GameObject right_button;

  public AddSauce(String screenName, ActionResolver actionResolver) {
    super(screenName, actionResolver);
    // Fills every slot so set() in drawSauceCircle never meets a null entry.
    for (int i = 0; i < modifications.length; i++) {
      modifications[i] = new PixmapChange();
    }
    rootGroup = new Group();
    rootGroup.setName("addSauceGroup");
    rootGroup.setTouchable(Touchable.disabled);

    GameObject bg = new GameObject("bg-choosedough", false, false);
    bg.setPositionXY(0, 0);
    bg.folderName = "main";
    rootGroup.addActor(bg);
    GameObject bottomNavBar = new GameObject("bottomNavBar", false, true);
    bottomNavBar.setPositionXY(0, 0);
    bottomNavBar.folderName = "main";
    rootGroup.addActor(bottomNavBar);

    silverPlate = new GameObject("silverPlate", false, true);
    silverPlate.setPositionXY(47, 525);
    silverPlate.folderName = "main";
    rootGroup.addActor(silverPlate);

    flatDough = new GameObject("flatDough", false, true);
    flatDough.setPositionXY(60, 534);
    flatDough.folderName = "main";
    rootGroup.addActor(flatDough);

    ClickListener sauceCupListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        AudioPlayer.playSound("ButtonSound1");
        // Pressing the cup arms drawing; only the click area's touchUp or hide clears the flag.
        isSauceDragging = true;
        sauceCup.setColor(0.8f, 0.8f, 0.8f, 1f);
        // Resetting the last stamp lets the first drag step always count as a move of more than 5
        // pixels.
        lastDrawXY.x = 0;
        lastDrawXY.y = 0;
        return true;
      }
    };

    sauceCup = new GameObject("sauceCup", false, true);
    sauceCup.setPositionXY(376, 296);
    sauceCup.folderName = "add_sauce";
    sauceCup.setTouchable(Touchable.enabled);
    sauceCup.addListener(sauceCupListener);
    rootGroup.addActor(sauceCup);

    addSauceTxt = new GameObject("addSauce", false, true);
    addSauceTxt.setPositionXY(200, 40);
    addSauceTxt.setOrigin(165, 39);
    addSauceTxt.folderName = "add_sauce";
    rootGroup.addActor(addSauceTxt);

    ClickListener sauce_areaListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (isSauceDragging) {
          // Trace: a touch at stage (300, 800) becomes local (258, 272), then pixmap y 512 - 272 =
          // 240, because stage y grows upward while pixmap rows grow downward.
          sauceDragVec.x = Gdx.input.getX();
          sauceDragVec.y = Gdx.input.getY();
          PizzaMakerGame.pizzaStage.screenToStageCoordinates(sauceDragVec);
          // Keeps the cup offset left of and below the finger while it is dragged.
          sauceCup.setPosition(sauceDragVec.x - 30, sauceDragVec.y - 200);
          sauceDragVec.x -= sauce_click_area.getX();
          sauceDragVec.y -= sauce_click_area.getY();
          lastDrawXY.x = sauceDragVec.x;
          lastDrawXY.y = sauce_click_area.getHeight() - sauceDragVec.y;
          drawSauceCircle((int) lastDrawXY.x, (int) lastDrawXY.y);
        }
        return true;
      }

      @Override
      public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (isSauceDragging) {
          sauceDragVec.x = Gdx.input.getX();
          sauceDragVec.y = Gdx.input.getY();
          PizzaMakerGame.pizzaStage.screenToStageCoordinates(sauceDragVec);
          sauceCup.setPosition(sauceDragVec.x - 30, sauceDragVec.y - 200);
          sauceDragVec.x -= sauce_click_area.getX();
          sauceDragVec.y -= sauce_click_area.getY();

          // Offset from the last stamp, with y compared in the flipped pixmap space used by
          // lastDrawXY.
          newDrawXY.x = sauceDragVec.x - lastDrawXY.x;
          newDrawXY.y = sauce_click_area.getHeight() - sauceDragVec.y - lastDrawXY.y;

          // Stamps only after a move of more than 5 pixels and only when the point lies more than
          // one mask size inside every edge; with a 40-wide mask, x must fall between 40 and 472,
          // and the range is symmetric, so it holds for flipped y too.
          if (isSauceDragging && (newDrawXY.len() > 5f)
                  && (sauceDragVec.x > sauceMask.getWidth())
                  && (sauceDragVec.y > sauceMask.getHeight())
                  && (sauceDragVec.x < sauce_click_area.getWidth() - sauceMask.getWidth())
                  && (sauceDragVec.y < sauce_click_area.getHeight() - sauceMask.getHeight())) {
            lastDrawXY.x = sauceDragVec.x;
            lastDrawXY.y = sauce_click_area.getHeight() - sauceDragVec.y;

            drawSauceCircle((int) lastDrawXY.x, (int) lastDrawXY.y);
          }
        }
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Ends drawing and puts the cup back in its rest position with normal colour.
        isSauceDragging = false;
        sauceCup.setColor(1, 1, 1, 1);
        sauceCup.setPositionXY(376, 296);
      }
    };

    sauce_click_area = new GameObject("sauce_click_area", false, true);
    sauce_click_area.skinName = "";
    sauce_click_area.setPositionXY(42, 528);
    sauce_click_area.setTouchable(Touchable.enabled);
    sauce_click_area.addListener(sauce_areaListener);
    sauce_click_area.setWidth(512);
    sauce_click_area.setHeight(512);
    sauce_click_area.folderName = "main";
    rootGroup.addActor(sauce_click_area);

    //next screen
    ClickListener rightListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        AudioPlayer.playSound("ButtonSound2");
        // Blocks further taps on the whole group while the scene change runs.
        rootGroup.setTouchable(Touchable.disabled);
        PizzaMakerGame.mScreenChangeHelper.changeScene("choose_cheese");
        return true;
      }
    };

    right_button = new GameObject("arrow-right", false, true);
    right_button.setPositionXY(600, 165);
    right_button.folderName = "main";
    right_button.setTouchable(Touchable.enabled);
    right_button.addListener(rightListener);
    rootGroup.addActor(right_button);

    ClickListener homeListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        AudioPlayer.playSound("ButtonSound2");
        mActionResolver.showConfirmExit();
        event.getTarget().clearActions();
        // Flashes the pressed overlay in and out over half a second above the normal home icon.
        event.getTarget().addAction(Actions.sequence(Actions.alpha(1, 0.25f), Actions.alpha(0, 0.25f)));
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
    // The pressed image starts invisible yet is the touch target for home.
    home_button_pressed.getColor().a = 0;
    rootGroup.addActor(home_button_pressed);

    //prev screen
    ClickListener leftListener = new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        AudioPlayer.playSound("ButtonSound2");
        rootGroup.setTouchable(Touchable.disabled);
        PizzaMakerGame.mScreenChangeHelper.changeScene("make_sauce");
        return true;
      }
    };

    left_button = new GameObject("arrow-left", false, true);
    left_button.setPositionXY(30, 165);
    left_button.folderName = "main";
    left_button.setTouchable(Touchable.enabled);
    left_button.addListener(leftListener);
    rootGroup.addActor(left_button);

    PizzaMakerGame.pizzaStage.addActor(rootGroup);
  }

  public static void resetStaticFields() {
    rootGroup = null;
  }

  @Override
  public int getScreenNumb() {
    return 5;
  }

  @Override
  public Group getRootGroup() {
    return rootGroup;
  }

  @Override
  public void onItemUnlocked() {
  }

  @Override
  public void onScenePlaced() {
  }

  /**
   * Copies sauceSrc pixels into the dough pixmap over a mask-sized square centred on (x, y),
   * keeping a pixel only where both the source pixel and the matching mask pixel have a nonzero
   * low byte, which holds alpha.
   */
  private void drawSauceCircle(int x, int y) {
    // Once 49 stamps wait for upload, further stamps in the same frame are dropped until render
    // flushes them.
    if (lastModification >= 49) {
      return;
    }

    // Blending is switched on so sauce edges mix with the dough, then switched off again so the
    // staging copy in tryUpdateSubTexture replaces pixels exactly.
    Pixmap.setBlending(Pixmap.Blending.SourceOver);

    final int midMaskX = sauceMask.getWidth() / 2;
    final int midMaskY = sauceMask.getHeight() / 2;
    int startX = x - sauceMask.getWidth() / 2;
    int endX = sauceMask.getWidth() / 2 + x;
    int startY = y - sauceMask.getHeight() / 2;
    int endY = sauceMask.getHeight() / 2 + y;
    int width = sauceMask.getWidth();
    // copy sauce pixels into the dough pixmap wherever the round mask is set
    for (; startX < endX; startX++) {
      for (int drawY = startY; drawY < endY; drawY++) {
        int p = sauceSrc.getPixel(startX, drawY);
        if ((p & 0xff) > 0) {
          // Subtracting x and adding the mask half size maps the square's corner x - mid to mask
          // column 0.
          if ((sauceMask.getPixel(startX - x + midMaskX, drawY - y + midMaskY) & 0xff) > 0) {
            pixmap.drawPixel(startX, drawY, p);
          }
        }
      }
    }

    Pixmap.setBlending(Pixmap.Blending.None);
    modifications[lastModification++].set(x, y, width);
  }

  /**
   * Uploads the dough pixmap regions changed since the last frame into the bound texture, one
   * 64x64 window per pending stamp, then empties the queue.
   */
  private void tryUpdateSubTexture() {
    if (lastModification == 0) {
      return;
    }

    // glTexSubImage2D writes to whichever texture is bound, so the dough texture must be bound
    // first.
    Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, texture.getTextureObjectHandle());

    int pixWidth = pixmap.getWidth();
    int pixHeight = pixmap.getHeight();

    if (lastModification != 0) {
      for (int i = 0; i < lastModification; i++) {
        PixmapChange pc = modifications[i];
        int brushw = renderPixmap64.getWidth();
        int brushh = renderPixmap64.getHeight();
        int mx = Math.round(pc.x) - (brushw / 2);
        int my = Math.round(pc.y) - (brushh / 2);
        // Clamps the window inside the pixmap; with width 500 and a stamp at x 480, mx 448 becomes
        // 500 - 64 = 436.
        if (mx + brushw > pixWidth) {
          mx = pixWidth - brushw;
        } else if (mx < 0) {
          mx = 0;
        }
        if (my + brushh > pixHeight) {
          my = pixHeight - brushh;
        } else if (my < 0) {
          my = 0;
        }
        // Copies the window into the staging pixmap, whose tightly packed pixels match the size
        // given to glTexSubImage2D.
        renderPixmap64.drawPixmap(pixmap, 0, 0, mx, my, brushw, brushh);
        Gdx.gl.glTexSubImage2D(
                GL20.GL_TEXTURE_2D,
                0,
                mx,
                my,
                brushw,
                brushh,
                GL20.GL_RGBA,
                renderPixmap64.getGLType(),
                renderPixmap64.getPixels());
      }
      lastModification = 0;
    }
  }

  @Override
  public void render(float delta) {
    // The group is drawn first, the painted dough texture over it at the click area's origin, then
    // the cup again while dragging so it stays above the sauce.
    spriteBatch.begin();
    rootGroup.draw(spriteBatch, 1);
    tryUpdateSubTexture();

    if (texture != null) {
      spriteBatch.draw(texture, rootGroup.getX() + 42, 528);
    }

    if (isSauceDragging) {
      sauceCup.draw(spriteBatch, 1);
    }

    spriteBatch.end();

    // Actions advance after drawing, so changes show on the next frame.
    rootGroup.act(delta);

    if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.BACK)) {
      PizzaMakerGame.mScreenChangeHelper.changeScene("make_sauce");
    }
    if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
      PizzaMakerGame.mScreenChangeHelper.changeScene("make_sauce");
    }
    if (firstEnterFrame && !Gdx.input.isKeyPressed(Input.Keys.BACK)
            && !Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
      firstEnterFrame = false;
    }

    // exitScheduled is raised outside this class; it is consumed once and leads to the main menu.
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
    AudioPlayer.playMusic("main_music", 0.25f);
    // Clears any unfinished flash so the pressed overlay starts hidden.
    Actor enlarge = rootGroup.findActor("btn-home02");
    enlarge.clearActions();
    enlarge.getColor().a = 0;

    firstEnterFrame = true;
    showAds(new Runnable() {
      @Override
      public void run() {
        int height = 0;
        if (mActionResolver != null) {
          height = mActionResolver.getAdMobHeight();
        }
        // Moves the home buttons below an ad banner; a height of 100 gives min(1030, 1100) = 1030,
        // a height of 250 gives 950.
        home_button.setPositionY(Math.min(1030, 1200 - height));
        home_button_pressed.setPositionY(Math.min(1030, 1200 - height));
      }
    });

    addSauceTxt.clearActions();
    addSauceTxt.setScale(1);
    addSauceTxt.getColor().a = 1;
    // Both actions run together: the text scales to 1.5 over 1.5 s while fading out after a 1 s
    // delay.
    addSauceTxt.addAction(Actions.sequence(Actions.delay(1), Actions.alpha(0, 0.5f)));
    addSauceTxt.addAction(Actions.scaleTo(1.5f, 1.5f, 1.5f));

    try {
      pixmap.dispose();
    } catch (Exception e) {
      log.error("pixmap dispose failed");
    }
    // texture is null on the first show, so this call throws and the error is only logged.
    try {
      texture.dispose();
    } catch (Exception e) {
      log.error("texture dispose failed");
    }

    // A fresh dough pixmap on each entry discards sauce from the previous visit.
    pixmap = new Pixmap(Gdx.files.internal("data/atlas/main/flatDough.png"));
    texture = new Texture(pixmap);
    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
  }

  @Override
  public void hide() {
    isSauceDragging = false;
    rootGroup.setTouchable(Touchable.disabled);
    Actor enlarge = rootGroup.findActor("btn-home02");
    enlarge.clearActions();
    enlarge.getColor().a = 0;
  }

  @Override
  public void pause() {
  }

  @Override
  public void resume() {
    // On Android the GL context can be lost while paused, so the texture is rebuilt from the
    // pixmap, which keeps the painted sauce.
    try {
      texture.dispose();
    } catch (Exception e) {
      log.error("texture dispose failed");
    }

    texture = new Texture(pixmap);
    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
  }

  @Override
  public void dispose() {
  }

  @Override
  public void onPreLoad() {
    // The staging pixmap's size sets the upload window in tryUpdateSubTexture.
    renderPixmap64 = new Pixmap(64, 64, Pixmap.Format.RGBA8888);

    Pixmap m = new Pixmap(Gdx.files.internal("data/atlas/add_sauce/add-sauce-mask.png"));
    // Converting the mask to Alpha format stores coverage in one byte, read in drawSauceCircle
    // through the low byte of getPixel.
    sauceMask = new Pixmap(m.getWidth(), m.getHeight(), Pixmap.Format.Alpha);
    sauceMask.drawPixmap(m, 0, 0);
    m.dispose();

    sauceSrc = new Pixmap(Gdx.files.internal("data/atlas/add_sauce/add_sauce_src.png"));
  }

  @Override
  public void onPreUnLoad() {
    // The texture is a GL resource, so its disposal is posted to the rendering thread; the pixmaps
    // below are freed directly.
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        try {
          texture.dispose();
        } catch (Exception e) {
          log.error("texture dispose failed");
        }
      }
    });

    try {
      renderPixmap64.dispose();
    } catch (Exception e) {
      log.error("renderPixmap64 dispose failed");
    }
    try {
      sauceMask.dispose();
    } catch (Exception e) {
      log.error("sauceMask dispose failed");
    }
    try {
      sauceSrc.dispose();
    } catch (Exception e) {
      log.error("sauceSrc dispose failed");
    }
  }

  /**
   * One queued stamp: the centre used by tryUpdateSubTexture to place its upload window.
   */
  private class PixmapChange {
    int x;
    int y;
    int width;

    void set(int x, int y, int width) {
      this.x = x;
      this.y = y;
      this.width = width;
    }
  }
}
