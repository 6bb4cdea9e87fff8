/*
 * Lets the player scatter cheese pieces over the pizza image carried over from the add-sauce
 * screen, then move on to toppings or back to sauce. The constructor builds a scene2d group of
 * fixed-position actors whose touch listeners pick a cheese or navigate, and show() copies the
 * add-sauce pixmap into this screen's 512x512 pixmap and builds a texture from it. Each tap inside
 * the dough circle stamps the active cheese piece into that pixmap and queues a change. render()
 * then re-uploads only 128x128 patches around the queued changes before drawing the texture over
 * the plate. onPreLoad() has to run before any tap is drawn or patch uploaded, since it loads the
 * piece pixmaps and the patch buffer, and onPreUnLoad() frees them.
 */
package com.evbelia.pizzamaker.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Logger;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

public class ChooseCheese extends AbstractScreen {
    private final Logger log = new Logger("PixmapChooseCheese: ");
    /**
     * Static and public, so code outside this class can reach this screen's actors; each new
     * instance replaces it and resetStaticFields() clears it.
     */
    public static Group rootGroup;
    /**
     * Preallocated queue of pixel regions changed since the last texture upload, filled by
     * drawCheese() and drained by tryUpdateSubTexture(); lastModification counts the live entries.
     */
    private final PixmapChange modifications[] = new PixmapChange[50];
    private Texture texture;
    private Pixmap fontinaPiece;
    private Pixmap ricottaPiece;
    private Pixmap mozarellaPiece;
    private Pixmap cheddarPiece;
    private Pixmap burattaPiece;
    /**
     * Scratch buffer that a 128x128 patch of pixmap is copied into before upload with
     * glTexSubImage2D; its size sets the patch size.
     */
    private Pixmap renderPixmap128;
    /**
     * NONE means no cheese is selected, so taps on the dough draw nothing.
     */
    private CheeseType activeCheese = CheeseType.NONE;
    /**
     * Cached free-cheese result from the action resolver, refreshed in onItemUnlocked(); when
     * true, the burrata and fontina buttons skip their unlock checks.
     */
    private boolean freeCheeseUnlocked = false;
    /**
     * Set in show() and cleared only once both BACK and CONTROL_LEFT are released, so a key still
     * held from the previous screen does not navigate away at once.
     */
    private boolean firstEnterFrame = false;
    private int lastModification = 0;

    /**
     * Taken from the shared stage rather than created here, so this screen never disposes it.
     */
    private SpriteBatch spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();
    private GameObject chooseCheeseTxt;
    private GameObject silverPlate;
    private GameObject buratta;
    private GameObject burattaTxt;
    private GameObject burrataLock;
    private GameObject cheddar;
    private GameObject cheddarTxt;
    private GameObject fontina;
    private GameObject fontinaTxt;
    private GameObject fontinaLock;
    private GameObject mozarella;
    private GameObject mozarellaTxt;
    private GameObject ricotta;
    private GameObject ricottaTxt;
    private GameObject right_button;
    private GameObject home_button, home_button_pressed;
    private GameObject left_button;
    /**
     * Only the three-argument constructor sets this, and show() reads game.addSauce from it.
     */
    private PizzaMakerGame game;

    public ChooseCheese(String key, ActionResolver ar) {
        super(key, ar);

        // Filled once so that taps reuse the same PixmapChange objects instead of allocating new
        // ones.
        for (int i = 0; i < modifications.length; i++) {
            modifications[i] = new PixmapChange();
        }

        rootGroup = new Group();
        rootGroup.setName("chooseCheeseGroup");
        // Starts untouchable, and nothing in this class turns touch back on; navigation handlers
        // and hide() also disable it.
        rootGroup.setTouchable(Touchable.disabled);

        GameObject theme = new GameObject("bg-choosedough", false, false);
        theme.setPositionXY(0, 0);
        theme.folderName = "main";
        rootGroup.addActor(theme);

        GameObject bottomNavBar = new GameObject("bottomNavBar", false, true);
        bottomNavBar.setPositionXY(0, 0);
        bottomNavBar.folderName = "main";
        rootGroup.addActor(bottomNavBar);

        chooseCheeseTxt = new GameObject("chooseCheese", false, true);
        chooseCheeseTxt.setPositionXY(133, 40);
        chooseCheeseTxt.setOrigin(230, 46);
        chooseCheeseTxt.folderName = "choose_cheese";
        rootGroup.addActor(chooseCheeseTxt);

        silverPlate = new GameObject("silverPlate", false, true);
        silverPlate.setPositionXY(47, 525);
        silverPlate.folderName = "main";
        rootGroup.addActor(silverPlate);

        // Touch target laid over the plate; its 502x484 size defines the local coordinates that
        // the tap handler turns into pixmap coordinates.
        final GameObject flatDough = new GameObject("flatDough", false, true);
        flatDough.skinName = "";
        flatDough.setPositionXY(50, 540);
        flatDough.setWidth(502);
        flatDough.setHeight(484);
        flatDough.folderName = "main";

        ClickListener flatDoughListener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true still consumes the touch, so an open popup swallows taps meant
                // for the dough; the other handlers use the same guard.
                if (popupShown) {
                    return true;
                }
                final float offsetX = 10;
                final float offsetY = 10;

                // Center of the touched actor, shifted 10 right and 10 down; for the 502x484 dough
                // that is (261, 232), and only taps closer than 175 units to it draw cheese.
                float centerX = event.getTarget().getWidth() / 2 + offsetX;
                float centerY = event.getTarget().getHeight() / 2 - offsetY;
                Vector2 fromCenter = new Vector2(x - centerX, y - centerY);
                final float radius = 175;

                if (fromCenter.len() < radius) {
                    // Scene2d y grows upward while pixmap rows grow downward, so y is flipped: a
                    // tap at local y 400 becomes pixmap row 84 (484 - 400). x is used as the
                    // column unchanged.
                    drawCheese(
                            (int) x,
                            (int) (flatDough.getHeight() - y)
                    );
                }

                return true;
            }

        };
        flatDough.setTouchable(Touchable.enabled);
        flatDough.addListener(flatDoughListener);

        rootGroup.addActor(flatDough);

        ClickListener burrataAction = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                // Burrata can be selected only when free cheese is granted or the item is
                // unlocked; otherwise the unlock popup opens with this cheese's art.
                if (freeCheeseUnlocked || PizzaMakerGame.isItemUnlocked("buratta")) {
                    AudioPlayer.playSound("ButtonSound1");
                    setActiveCheese(CheeseType.BURATTA);
                } else {
                    AudioPlayer.playSound("ButtonSound2");
                    showUnlockScreen("buratta", "burattaText", "choose_cheese");
                }
                return true;
            }
        };

        buratta = new GameObject("buratta", false, true);
        buratta.setPositionXY(558, 834);
        buratta.folderName = "choose_cheese";
        buratta.addListener(burrataAction);
        buratta.setTouchable(Touchable.enabled);
        rootGroup.addActor(buratta);

        burattaTxt = new GameObject("burattaText", false, true);
        burattaTxt.setPositionXY(592, 811);
        burattaTxt.folderName = "choose_cheese";
        rootGroup.addActor(burattaTxt);

        burrataLock = new GameObject("padlock", false, true);
        burrataLock.setPositionXY(670, 840);
        burrataLock.folderName = "main";
        rootGroup.addActor(burrataLock);

        // Cheddar, mozzarella and ricotta have no lock check and are always selectable.
        ClickListener cheddarAction = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound1");
                setActiveCheese(CheeseType.CHEDDAR);
                return true;
            }
        };

        cheddar = new GameObject("cheddar", false, true);
        cheddar.setPositionXY(251, 333);
        cheddar.folderName = "choose_cheese";
        cheddar.addListener(cheddarAction);
        cheddar.setTouchable(Touchable.enabled);
        rootGroup.addActor(cheddar);

        cheddarTxt = new GameObject("cheddarText", false, true);
        cheddarTxt.setPositionXY(276, 310);
        cheddarTxt.folderName = "choose_cheese";
        rootGroup.addActor(cheddarTxt);

        ClickListener fontinaAction = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                if (freeCheeseUnlocked || PizzaMakerGame.isItemUnlocked("fontina")) {
                    AudioPlayer.playSound("ButtonSound1");
                    setActiveCheese(CheeseType.FONTINA);
                } else {
                    AudioPlayer.playSound("ButtonSound2");
                    showUnlockScreen("fontina", "fontinaText", "choose_cheese");
                }
                return true;
            }
        };

        fontina = new GameObject("fontina", false, true);
        fontina.setPositionXY(558, 575);
        fontina.folderName = "choose_cheese";
        fontina.addListener(fontinaAction);
        fontina.setTouchable(Touchable.enabled);
        rootGroup.addActor(fontina);

        fontinaTxt = new GameObject("fontinaText", false, true);
        fontinaTxt.setPositionXY(590, 548);
        fontinaTxt.folderName = "choose_cheese";
        rootGroup.addActor(fontinaTxt);

        fontinaLock = new GameObject("padlock", false, true);
        fontinaLock.setPositionXY(670, 590);
        fontinaLock.folderName = "main";
        rootGroup.addActor(fontinaLock);

        ClickListener mozarellaAction = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound1");
                setActiveCheese(CheeseType.MOZARELLA);
                return true;
            }
        };

        mozarella = new GameObject("mozarella", false, true);
        mozarella.setPositionXY(25, 386);
        mozarella.folderName = "choose_cheese";
        mozarella.addListener(mozarellaAction);
        mozarella.setTouchable(Touchable.enabled);
        rootGroup.addActor(mozarella);

        mozarellaTxt = new GameObject("mozarellaText", false, true);
        mozarellaTxt.setPositionXY(40, 357);
        mozarellaTxt.folderName = "choose_cheese";
        rootGroup.addActor(mozarellaTxt);

        ClickListener ricottaAction = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound1");
                setActiveCheese(CheeseType.RICOTTA);
                return true;
            }
        };

        ricotta = new GameObject("ricotta", false, true);
        ricotta.setPositionXY(474, 381);
        ricotta.folderName = "choose_cheese";
        ricotta.addListener(ricottaAction);
        ricotta.setTouchable(Touchable.enabled);
        rootGroup.addActor(ricotta);

        ricottaTxt = new GameObject("ricottaText", false, true);
        ricottaTxt.setPositionXY(507, 359);
        ricottaTxt.folderName = "choose_cheese";
        rootGroup.addActor(ricottaTxt);

        ClickListener rightAction = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound2");
                // Disabling touch before the scene change stops further taps on this group from
                // firing during the transition.
                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("topping_time");
                return true;
            }
        };

        right_button = new GameObject("arrow-right", false, true);
        right_button.setPositionXY(600, 165);
        right_button.folderName = "main";
        right_button.setTouchable(Touchable.enabled);
        right_button.addListener(rightAction);
        rootGroup.addActor(right_button);

        ClickListener homeAction = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    return true;
                }
                AudioPlayer.playSound("ButtonSound2");

                // The visible home icon is not touchable. The transparent pressed copy on top
                // receives the tap and is flashed up to full alpha and back over half a second as
                // press feedback.
                mActionResolver.showConfirmExit();
                event.getTarget().clearActions();
                event.getTarget().addAction(
                        sequence(
                                alpha(1f, 0.25f),
                                alpha(0f, 0.25f)
                        )
                );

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
        home_button_pressed.addListener(homeAction);
        // Starts fully transparent, so only btn-home01 shows until pressed; show() and hide()
        // reset it the same way.
        home_button_pressed.getColor().a = 0f;
        rootGroup.addActor(home_button_pressed);

        ClickListener leftAction = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (popupShown) {
                    // Unlike the other handlers, this returns false while the popup is open, so
                    // the touch is left unhandled.
                    return false;
                }
                AudioPlayer.playSound("ButtonSound2");
                rootGroup.setTouchable(Touchable.disabled);
                PizzaMakerGame.mScreenChangeHelper.changeScene("add_sauce");
                return true;
            }
        };

        left_button = new GameObject("arrow-left", false, true);
        left_button.setPositionXY(30, 165);
        left_button.folderName = "main";
        left_button.setTouchable(Touchable.enabled);
        left_button.addListener(leftAction);
        rootGroup.addActor(left_button);

        // Inherited helper that adds the unlock popup actors to this same group.
        createPopupView(rootGroup);

        PizzaMakerGame.pizzaStage.addActor(rootGroup);
    }

    /**
     * Only drops the static reference.
     */
    public static void resetStaticFields() {
        rootGroup = null;
    }

    @Override
    public Group getRootGroup() {
        return rootGroup;
    }
    /**
     * show() dereferences game, so a screen that will be shown needs this constructor.
     */
    public ChooseCheese(String key, ActionResolver actionResolver, PizzaMakerGame game) {
        this(key, actionResolver);
        this.game = game;
    }

    private void drawCheese(int tapX, int tapY) {
        // Stops recording at 49 pending changes, so at most 49 of the 50 slots are used; further
        // taps draw nothing until render() uploads the queue and resets it.
        if (lastModification >= (50 - 1)) {
            return;
        }
        Pixmap pizzaPiece = getActiveCheesePixmap();

        if (pizzaPiece == null) return;

        // SourceOver blends the piece's transparent pixels onto the sauce image. Blending goes
        // back to None afterwards because tryUpdateSubTexture() and show() expect straight copies.
        Pixmap.setBlending(Pixmap.Blending.SourceOver);

        int haldPieceWidth = pizzaPiece.getWidth() / 2;
        int haldPieceHeight = pizzaPiece.getHeight() / 2;

        // Centers the piece on the tap: for a 64x64 piece tapped at (200, 100), the top-left
        // corner lands at (168, 68).
        pixmap.drawPixmap(pizzaPiece, tapX - haldPieceWidth, tapY - haldPieceHeight);

        Pixmap.setBlending(Pixmap.Blending.None);

        int haldWidth = haldPieceWidth / 2;
        int haldHeight = haldPieceHeight / 2;

        // Queues the region to re-upload. The point is offset from the tap by a quarter of the
        // piece size, (216, 116) in the example above, and tryUpdateSubTexture() uploads a 128x128
        // patch centred on it.
        modifications[lastModification++].set(tapX + haldWidth, tapY + haldHeight, fontinaPiece.getWidth());
    }

    /**
     * Maps the selection to its loaded piece; NONE returns null, which drawCheese() treats as
     * nothing to draw.
     */
    private Pixmap getActiveCheesePixmap() {
        if (activeCheese == CheeseType.BURATTA) {
            return burattaPiece;
        }
        if (activeCheese == CheeseType.CHEDDAR) {
            return cheddarPiece;
        }
        if (activeCheese == CheeseType.FONTINA) {
            return fontinaPiece;
        }
        if (activeCheese == CheeseType.MOZARELLA) {
            return mozarellaPiece;
        }
        if (activeCheese == CheeseType.RICOTTA) {
            return ricottaPiece;
        }
        return null;
    }

    /**
     * Clears every button's tint, then darkens the chosen one to 80% grey as the selection
     * highlight. Any other value, including NONE, leaves all five untinted and stores NONE.
     */
    private void setActiveCheese(CheeseType activeCheese) {
        buratta.setColor(1, 1, 1, 1);
        cheddar.setColor(1, 1, 1, 1);
        fontina.setColor(1, 1, 1, 1);
        mozarella.setColor(1, 1, 1, 1);
        ricotta.setColor(1, 1, 1, 1);

        if (activeCheese == CheeseType.BURATTA) {
            buratta.setColor(0.8f, 0.8f, 0.8f, 1);
            this.activeCheese = CheeseType.BURATTA;
        } else if (activeCheese == CheeseType.CHEDDAR) {
            cheddar.setColor(0.8f, 0.8f, 0.8f, 1);
            this.activeCheese = CheeseType.CHEDDAR;
        } else if (activeCheese == CheeseType.FONTINA) {
            fontina.setColor(0.8f, 0.8f, 0.8f, 1);
            this.activeCheese = CheeseType.FONTINA;
        } else if (activeCheese == CheeseType.MOZARELLA) {
            mozarella.setColor(0.8f, 0.8f, 0.8f, 1);
            this.activeCheese = CheeseType.MOZARELLA;
        } else if (activeCheese == CheeseType.RICOTTA) {
            ricotta.setColor(0.8f, 0.8f, 0.8f, 1);
            this.activeCheese = CheeseType.RICOTTA;
        } else {
            this.activeCheese = CheeseType.NONE;
        }
    }

    /**
     * Pushes only the changed areas of pixmap to the GPU texture instead of re-creating it; the
     * texture is expected to have been built from pixmap, so their sizes match.
     */
    private void tryUpdateSubTexture() {
        if (lastModification == 0) {
            return;
        }

        // glTexSubImage2D writes to whichever texture is bound, so this texture is bound first.
        Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        int twidth = pixmap.getWidth();
        int theight = pixmap.getHeight();
        if (lastModification != 0) {


            for (int i = 0; i < lastModification; i++) {
                PixmapChange mod = modifications[i];
                int widht = renderPixmap128.getWidth();
                int height = renderPixmap128.getHeight();

                // The patch is centred on the recorded point, then clamped inside the pixmap. On a
                // 512-wide pixmap, x 500 gives tx 436, which overflows and is pulled back to 384;
                // x 30 gives -34, which is raised to 0.
                int tx = Math.round(mod.x) - (widht / 2);
                int ty = Math.round(mod.y) - (height / 2);

                if (tx + widht > twidth) {
                    tx = twidth - widht;
                } else if (tx < 0) {
                    tx = 0;
                }
                if (ty + height > theight) {
                    ty = theight - height;
                } else if (ty < 0) {
                    ty = 0;
                }


                // Copies the pixmap region at (tx, ty) to the scratch buffer's origin;
                // drawCheese() and show() leave blending at None, so the copy overwrites rather
                // than mixes.
                renderPixmap128.drawPixmap(pixmap, 0, 0, tx, ty, widht, height);

                // Uploads the patch to mip level 0 at the same offset in the texture.
                Gdx.gl.glTexSubImage2D(GL20.GL_TEXTURE_2D, 0, tx, ty, widht, height, GL20.GL_RGBA, renderPixmap128.getGLType(), renderPixmap128.getPixels());
            }
            // Emptying the queue lets drawCheese() record again after it hit the cap.
            lastModification = 0;
        }
    }

    @Override
    public void render(float delta) {
        // The group and the texture share one batch pass, and the texture is drawn after the group
        // so the cheese image sits over the plate actors.
        spriteBatch.begin();
        rootGroup.draw(spriteBatch, 1f);

        // Uploads queued patches before the texture is drawn, so a tap shows in the same frame.
        tryUpdateSubTexture();

        if (texture != null) {
            // The x offset follows the group's position so the image moves with the group; y stays
            // fixed.
            spriteBatch.draw(texture, rootGroup.getX() + 45, 527);
        }

        spriteBatch.end();

        // A separate pass so the unlock view is drawn over everything else.
        spriteBatch.begin();
        unlockView.render(spriteBatch, 1f);
        spriteBatch.end();
        rootGroup.act(delta);

        // Edge detection: backPressedLastTime clears on release, so holding BACK triggers one
        // action, not one per frame.
        if (!Gdx.input.isKeyPressed(Keys.BACK)) {
            backPressedLastTime = false;
        }

        if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.BACK) && !backPressedLastTime) {
            backPressedLastTime = true;
            if (popupShown) {
                hidePopup();
            } else {
                PizzaMakerGame.mScreenChangeHelper.changeScene("add_sauce");
            }
        }

        // CONTROL_LEFT acts like BACK but has no held-key guard, so it is acted on in every frame
        // while held.
        if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
            if (popupShown) {
                hidePopup();
            } else {
                PizzaMakerGame.mScreenChangeHelper.changeScene("add_sauce");
            }
        }

        if (firstEnterFrame && !Gdx.input.isKeyPressed(Keys.BACK) && !Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
            firstEnterFrame = false;
        }

        // exitScheduled is inherited; it is consumed once here and sends the game to the main
        // menu.
        if (exitScheduled) {
            exitScheduled = false;

            rootGroup.setTouchable(Touchable.disabled);
            PizzaMakerGame.mScreenChangeHelper.changeScene("main_menu");
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void show() {
        AudioPlayer.playMusic("main_music", 0.25f);
        Actor home_button_actor = rootGroup.findActor("btn-home02");
        home_button_actor.clearActions();
        home_button_actor.getColor().a = 0f;

        firstEnterFrame = true;
        // Ad space is taken from the top: the home buttons go to y = min(1030, 1200 - ad height),
        // which is 1030 with no ad or a 100-pixel ad and 950 with a 250-pixel one.
        showAds(new Runnable() {
            @Override
            public void run() {
                int adMobHeight = mActionResolver != null ? mActionResolver.getAdMobHeight() : 0;
                home_button.setPositionY(Math.min(1030, 1200 - adMobHeight));
                home_button_pressed.setPositionY(Math.min(1030, 1200 - adMobHeight));
            }
        });

        //create txt animation
        chooseCheeseTxt.clearActions();
        chooseCheeseTxt.setScale(1f);
        chooseCheeseTxt.getColor().a = 1;
        // The fade sequence and the scale are two separate actions running together, so the title
        // grows to 1.5x over 1.5 s while it fades out after a 1 s pause.
        chooseCheeseTxt.addAction(
                sequence(
                        delay(1f),
                        alpha(0, 0.5f))
        );
        chooseCheeseTxt.addAction(
                scaleTo(1.5f, 1.5f, 1.5f)
        );
        // Re-evaluates padlock visibility on every entry, since unlocks can change between visits.
        onItemUnlocked();

        AbstractScreen addSauce = game.addSauce;

        // The 512x512 canvas is created once and reused on later visits.
        if (pixmap == null)
            pixmap = new Pixmap(512, 512, Pixmap.Format.RGBA8888);

        // With blending None, the sauce image replaces the covered pixels instead of being blended
        // over what was there.
        Pixmap.setBlending(Pixmap.Blending.None);
        pixmap.drawPixmap(addSauce.getPixmap(), 0, 0);
        // On the first visit texture is still null, so this call throws and the failure is only
        // logged.
        try {
            texture.dispose();
        } catch (Exception e) {
            log.error("texture dispose failed");
        }

        texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Starts with no cheese selected, so tapping the dough draws nothing until a cheese is
        // picked.
        setActiveCheese(CheeseType.NONE);
    }

    @Override
    public void onItemUnlocked() {
        // A granted free cheese hides both padlocks whatever the per-item unlock state; otherwise
        // each padlock follows its own item.
        if (mActionResolver != null) {
            freeCheeseUnlocked = mActionResolver.getFreeCheese();

            if (freeCheeseUnlocked) {
                burrataLock.setVisible(false);
                fontinaLock.setVisible(false);
                return;
            }
        }
        fontinaLock.setVisible(!PizzaMakerGame.isItemUnlocked("fontina"));
        burrataLock.setVisible(!PizzaMakerGame.isItemUnlocked("buratta"));
    }

    @Override
    public void resume() {
        // Rebuilds the texture from pixmap so it holds the full painted image again after a
        // resume.
        try {
            texture.dispose();
        } catch (Exception e) {
            log.error("texture dispose failed");
        }

        texture = new Texture(pixmap);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    @Override
    public void hide() {
        // Blocks touches on this group while the screen is hidden and resets the pressed home
        // overlay, as show() does.
        rootGroup.setTouchable(Touchable.disabled);

        Actor home_button_actor = rootGroup.findActor("btn-home02");
        home_button_actor.clearActions();
        home_button_actor.getColor().a = 0f;
    }

    @Override
    public void dispose() {
    }

    @Override
    public int getScreenNumb() {
        return 6;
    }

    @Override
    public void onScenePlaced() {
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Loads the CPU-side pixmaps this screen paints with; onPreUnLoad() releases them.
     */
    @Override
    public void onPreLoad() {

        renderPixmap128 = new Pixmap(128, 128, Pixmap.Format.RGBA8888);

        fontinaPiece = new Pixmap(Gdx.files.internal("data/atlas/choose_cheese/fontina_piece.png"));
        ricottaPiece = new Pixmap(Gdx.files.internal("data/atlas/choose_cheese/ricotta_piece.png"));
        mozarellaPiece = new Pixmap(Gdx.files.internal("data/atlas/choose_cheese/mozarella_piece.png"));
        cheddarPiece = new Pixmap(Gdx.files.internal("data/atlas/choose_cheese/cheddar_piece.png"));
        burattaPiece = new Pixmap(Gdx.files.internal("data/atlas/choose_cheese/buratta_piece.png"));
    }

    @Override
    public void onPreUnLoad() {
        // The texture is a GL resource, so its disposal is posted to the render thread; the
        // pixmaps below are plain memory and are freed at once.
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

        // Each release sits in its own try block so that one failure does not skip the rest.
        try {
            renderPixmap128.dispose();
        } catch (Exception e) {
            log.error("renderPixmap128 dispose failed");
        }
        try {
            fontinaPiece.dispose();
        } catch (Exception e) {
            log.error("fontinaPiece dispose failed");
        }
        try {
            ricottaPiece.dispose();
        } catch (Exception e) {
            log.error("ricottaPiece dispose failed");
        }
        try {
            mozarellaPiece.dispose();
        } catch (Exception e) {
            log.error("mozarellaPiece dispose failed");
        }
        try {
            cheddarPiece.dispose();
        } catch (Exception e) {
            log.error("cheddarPiece dispose failed");
        }
        try {
            burattaPiece.dispose();
        } catch (Exception e) {
            log.error("burattaPiece dispose failed");
        }
    }

    /**
     * One queued change: the point around which a patch is uploaded. Instances are reused through
     * set() rather than reallocated.
     */
    private class PixmapChange {
        int x, y;
        int width;

        void set(int preX, int preY, int width) {
            this.x = preX;
            this.y = preY;
            this.width = width;
        }
    }

    /**
     * The five cheeses have matching buttons and piece pixmaps; NONE marks no selection.
     */
    private enum CheeseType {
        FONTINA,
        RICOTTA,
        MOZARELLA,
        CHEDDAR,
        BURATTA,
        NONE
    }
}
