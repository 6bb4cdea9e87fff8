/*
 * Runs the seasoning step, where the player picks a seasoning cup and taps inside the round crust
 * to stamp that seasoning's image onto it. Each tap draws onto the inherited 512x512 CPU pixmap
 * and queues the stamp's position in a fixed pool of PixmapChange entries. render() then pushes
 * only 128x128 windows around the queued stamps to the GPU texture and empties the queue. show()
 * seeds the pixmap from the oven screen's image, or render() copies it in later once that image
 * exists. The garlic and red pepper cups stay locked unless that item is unlocked or free
 * seasonings are granted.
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

public class AddSeasoningScreen extends AbstractScreen {

	/**
	 * NONE means no cup is selected; touches on the dough then draw nothing because
	 * getActiveSeasoningPixmap returns null.
	 */
	private enum SeasoningType { PARMESAN, OREGANO, GARLIC, RED_PEPPER, BASIL, NONE }

	/**
	 * show() sets this and render() clears it only once BACK and CONTROL_LEFT are both released,
	 * so a key still held from the previous screen cannot send the player straight back.
	 */
	private boolean firstEnterFrame = false;//used for back button

	/**
	 * Number of live entries at the front of modifications; makeOpacity raises it,
	 * tryUpdateSubTexture resets it to 0 after uploading, and it never exceeds 49.
	 */
	private int lastModification = 0;
	/**
	 * Set from the action resolver in onItemUnlocked; when true, the locked cups' listeners skip
	 * their unlock check.
	 */
	private boolean freeSeasoningUnlocked = false;
	private SeasoningType activeSeasoning = SeasoningType.NONE;
	/**
	 * Preallocated once in the constructor and reused, so a tap only overwrites an entry and never
	 * allocates.
	 */
	private final PixmapChange[] modifications = new PixmapChange[50];
	/**
	 * renderPixmap128 is the 128x128 staging buffer for partial uploads; the other five are the
	 * stamp images, loaded in onPreLoad and freed in onPreUnLoad.
	 */
	private Pixmap renderPixmap128, parmesanPiece, oreganoPiece, garlicPiece, redPepperPiece, basilPiece;
	private final Logger log = new Logger("AddSeasonings: ");
	private final SpriteBatch spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();
	private Texture texture;
	/**
	 * Static, so the most recently built instance's group is what getRootGroup returns;
	 * resetStaticFields drops it.
	 */
	public static Group rootGroup = null;
	private GameObject parmesanCup, parmesanTxt, oreganoCup, oreganoTxt, garlicCup, garlicTxt, garlicLock, redPepperCup, redPepperTxt, redPepperLock;
	private GameObject basilCup, basilTxt, addSeasoningTxt;
	private GameObject right_button, home_button, home_button_pressed;
	private GameObject left_button;
	/**
	 * Once true, render uploads queued stamps instead of waiting to copy the oven image in.
	 */
	private boolean hasOvenPixmap;
	private AbstractScreen ovenScreen;
	private PizzaMakerGame game;

	public static void resetStaticFields() {
		rootGroup = null;
	}

	/**
	 * One queued region to re-upload, centred on x and y in pixmap coordinates.
	 */
	private class PixmapChange {
		int x, y, width;

		void set(int x, int y, int width) {
			this.x = x;
			this.y = y;
			this.width = width;
		}
	}

	@Override
	public Group getRootGroup() {
		return rootGroup;
	}

	@Override
	public void dispose() {

	}

	/**
	 * Builds every actor once, wires the touch listeners, and adds the group to the shared stage
	 * with touch disabled.
	 */
	public AddSeasoningScreen(String scene, final ActionResolver actionResolver) {
		super(scene, actionResolver);

		for (int i = 0; i < modifications.length; i++) {
			modifications[i] = new PixmapChange();
		}

		rootGroup = new Group();
		rootGroup.setName("addSeasoningGroup");
		rootGroup.setTouchable(Touchable.disabled);

		//bg
		GameObject bg = new GameObject("bg-choosedough", false, false);
		bg.setPositionXY(0, 0);
		bg.folderName = "main";
		rootGroup.addActor(bg);

		//nav bar
		GameObject bottomNavBar = new GameObject("bottomNavBar", false, true);
		bottomNavBar.setPositionXY(0, 0);
		bottomNavBar.folderName = "main";
		rootGroup.addActor(bottomNavBar);

		//silver dish
		GameObject silverPlate = new GameObject("silverPlate", false, true);
		silverPlate.setPositionXY(47, 525);
		silverPlate.folderName = "main";
		rootGroup.addActor(silverPlate);

		//dough layer
		final GameObject flatDough = new GameObject("flatDough", false, true);
		flatDough.skinName = "";
		flatDough.setPositionXY(50, 540);
		flatDough.setWidth(502);
		flatDough.setHeight(484);
		flatDough.folderName = "main";
		flatDough.setTouchable(Touchable.enabled);
		ClickListener flatDoughListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				// While a popup is open the touch is still consumed, so it neither stamps nor
				// reaches actors underneath.
				if (popupShown) {
					return true;
				}

				// The crust centre is taken 10 px right of and 10 px below the target's middle;
				// with 502x484 that is (261, 232), so a touch at (436, 232) gives length 175 and
				// is rejected by the strict test.
				Vector2 fromCenter = new Vector2(x - ((event.getTarget().getWidth() / 2f) + 10), y - ((event.getTarget().getHeight() / 2f) - 10));

				// only season touches inside the round pizza area
				if (fromCenter.len() < 175) {
					// Scene2d y grows upward but pixmap rows grow downward, so y is flipped
					// against the dough height; a touch at y = 100 maps to row 384.
					makeOpacity((int) x, (int) (flatDough.getHeight() - y));
				}
				return true;
			}
		};
		flatDough.addListener(flatDoughListener);
		rootGroup.addActor(flatDough);

		ClickListener parmesanCupListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				if (popupShown) {
					return true;
				}

				AudioPlayer.playSound("ButtonSound1");
				setActiveSeasoning(SeasoningType.PARMESAN);
				return true;
			}
		};

		parmesanCup = new GameObject("parmesan_cup", false, true);
		parmesanCup.setPositionXY(397, 380);
		parmesanCup.setOrigin(0, 0);
		parmesanCup.setTouchable(Touchable.enabled);
		parmesanCup.addListener(parmesanCupListener);
		parmesanCup.folderName = "add_seasoning";
		rootGroup.addActor(parmesanCup);

		parmesanTxt = new GameObject("parmesan_text", false, true);
		parmesanTxt.setPositionXY(411, 338);
		parmesanTxt.setOrigin(0, 0);
		parmesanTxt.folderName = "add_seasoning";
		rootGroup.addActor(parmesanTxt);

		//oregano cup

		ClickListener oreganoCupListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				if (popupShown) {
					return true;
				}

				AudioPlayer.playSound("ButtonSound1");
				setActiveSeasoning(SeasoningType.OREGANO);
				return true;
			}
		};

		oreganoCup = new GameObject("oregano_cup", false, true);
		oreganoCup.setPositionXY(544, 489);
		oreganoCup.setOrigin(0, 0);
		oreganoCup.setTouchable(Touchable.enabled);
		oreganoCup.addListener(oreganoCupListener);
		oreganoCup.folderName = "add_seasoning";
		rootGroup.addActor(oreganoCup);

		oreganoTxt = new GameObject("oregano_text", false, true);
		oreganoTxt.setPositionXY(561, 444);
		oreganoTxt.setOrigin(0, 0);
		oreganoTxt.folderName = "add_seasoning";
		rootGroup.addActor(oreganoTxt);


		//garlic powder cup
		final ClickListener garlicCupListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				if (popupShown) {
					return true;
				}

				// A locked cup plays the second sound and opens the unlock popup instead of
				// selecting the seasoning.
				if (!freeSeasoningUnlocked && !PizzaMakerGame.isItemUnlocked("garlic_powder_cup")) {
					AudioPlayer.playSound("ButtonSound2");
					showUnlockScreen("garlic_powder_cup", "garlic_powder_text", "add_seasoning");
					return true;
				}
				AudioPlayer.playSound("ButtonSound1");
				setActiveSeasoning(SeasoningType.GARLIC);
				return true;
			}
		};

		garlicCup = new GameObject("garlic_powder_cup", false, true);
		garlicCup.setPositionXY(19, 421);
		garlicCup.setOrigin(0, 0);
		garlicCup.setTouchable(Touchable.enabled);
		garlicCup.addListener(garlicCupListener);
		garlicCup.folderName = "add_seasoning";
		rootGroup.addActor(garlicCup);

		garlicTxt = new GameObject("garlic_powder_text", false, true);
		garlicTxt.setPositionXY(42, 366);
		garlicTxt.setOrigin(0, 0);
		garlicTxt.folderName = "add_seasoning";
		rootGroup.addActor(garlicTxt);

		garlicLock = new GameObject("padlock", false, true);
		garlicLock.setPositionXY(120, 425);
		garlicLock.folderName = "main";
		rootGroup.addActor(garlicLock);


		//red pepper flakes cup
		ClickListener redPepperCupListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				if (popupShown) {
					return true;
				}

				if (!freeSeasoningUnlocked && !PizzaMakerGame.isItemUnlocked("redpepper_flakes_cup")) {
					AudioPlayer.playSound("ButtonSound2");
					showUnlockScreen("redpepper_flakes_cup", "redpepper_flakes_text", "add_seasoning");
					return true;
				}
				AudioPlayer.playSound("ButtonSound1");
				setActiveSeasoning(SeasoningType.RED_PEPPER);
				return true;
			}
		};

		redPepperCup = new GameObject("redpepper_flakes_cup", false, true);
		redPepperCup.setPositionXY(207, 376);
		redPepperCup.setOrigin(0, 0);
		redPepperCup.setTouchable(Touchable.enabled);
		redPepperCup.addListener(redPepperCupListener);
		redPepperCup.folderName = "add_seasoning";
		rootGroup.addActor(redPepperCup);

		redPepperTxt = new GameObject("redpepper_flakes_text", false, true);
		redPepperTxt.setPositionXY(200, 315);
		redPepperTxt.setOrigin(0, 0);
		redPepperTxt.folderName = "add_seasoning";
		rootGroup.addActor(redPepperTxt);

		redPepperLock = new GameObject("padlock", false, true);
		redPepperLock.setPositionXY(310, 380);
		redPepperLock.folderName = "main";
		rootGroup.addActor(redPepperLock);

		//basil cup
		ClickListener basilCupListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				if (popupShown) {
					return true;
				}

				AudioPlayer.playSound("ButtonSound1");
				setActiveSeasoning(SeasoningType.BASIL);
				return true;
			}
		};

		basilCup = new GameObject("basil_leaves_cup", false, true);
		basilCup.setPositionXY(583, 683);
		basilCup.setOrigin(0, 0);
		basilCup.setTouchable(Touchable.enabled);
		basilCup.addListener(basilCupListener);
		basilCup.folderName = "add_seasoning";
		rootGroup.addActor(basilCup);

		basilTxt = new GameObject("basil_leaves_text", false, true);
		basilTxt.setPositionXY(604, 627);
		basilTxt.setOrigin(0, 0);
		basilTxt.folderName = "add_seasoning";
		rootGroup.addActor(basilTxt);

		//add seasoning text (it's actually an image)
		addSeasoningTxt = new GameObject("addseasoning_text", false, true);
		addSeasoningTxt.setPositionXY(120, 28);
		// The origin sits at the image centre so the scale action in show() grows it in place.
		addSeasoningTxt.setOrigin(242, 53);
		addSeasoningTxt.folderName = "add_seasoning";
		rootGroup.addActor(addSeasoningTxt);


		final ClickListener nextButtonListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (popupShown) {
					return true;
				}
				AudioPlayer.playSound("ButtonSound2");
				// Touch is turned off before the scene change so no further taps reach this screen
				// during the transition.
				rootGroup.setTouchable(Touchable.disabled);
				PizzaMakerGame.mScreenChangeHelper.changeScene("cut_it");
				return true;
			}
		};

		right_button = new GameObject("arrow-right", false, true);
		right_button.setPositionXY(600, 165);
		right_button.folderName = "main";
		right_button.setTouchable(Touchable.enabled);
		right_button.addListener(nextButtonListener);
		rootGroup.addActor(right_button);

		final ClickListener homeButtonListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (popupShown) {
					return true;
				}
				AudioPlayer.playSound("ButtonSound2");
				mActionResolver.showConfirmExit();
				// Clearing first restarts the flash from full opacity if the button is tapped
				// again mid-animation.
				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1f, 0.25f), Actions.alpha(0f, 0.25f)));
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
		// The pressed image lies over the normal one fully transparent and takes the touches; the
		// action above only flashes it visible for half a second.
		home_button_pressed.getColor().a = 0f;
		rootGroup.addActor(home_button_pressed);


		final ClickListener previousButtonListener = new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (popupShown) {
					return true;
				}
				AudioPlayer.playSound("ButtonSound2");
				rootGroup.setTouchable(Touchable.disabled);
				PizzaMakerGame.mScreenChangeHelper.changeScene("oven");
				return true;
			}
		};

		left_button = new GameObject("arrow-left", false, true);
		left_button.setPositionXY(30, 165);
		left_button.folderName = "main";
		left_button.setTouchable(Touchable.enabled);
		left_button.addListener(previousButtonListener);
		rootGroup.addActor(left_button);

		createPopupView(rootGroup);

		PizzaMakerGame.pizzaStage.addActor(rootGroup);
	}

	/**
	 * Stamps the active seasoning image centred on (x, y) in pixmap coordinates and queues the
	 * area for upload.
	 */
	private void makeOpacity(int x, int y) {

		// With 49 stamps queued and not yet uploaded, further taps are dropped until
		// tryUpdateSubTexture empties the queue.
		if (lastModification >= modifications.length - 1) {
			return;
		}

		Pixmap activeSeasoningPixmap = getActiveSeasoningPixmap();
		if (activeSeasoningPixmap == null) {
			return;
		}

		// SourceOver keeps the dough visible through the stamp's transparent pixels; restoring
		// None afterwards makes the later copies into renderPixmap128 take pixels as they are
		// instead of blending them.
		Pixmap.setBlending(Pixmap.Blending.SourceOver);

		int w = activeSeasoningPixmap.getWidth() / 2;
		int h = activeSeasoningPixmap.getHeight() / 2;
		// For a 64x64 stamp tapped at (200, 300), w and h are 32, so its top-left corner lands at
		// (168, 268).
		pixmap.drawPixmap(activeSeasoningPixmap, x - w, y - h);

		Pixmap.setBlending(Pixmap.Blending.None);

		// The recorded point is the tap shifted by half of w and h; for the 64x64 example that is
		// (216, 316) with width 64.
		modifications[lastModification++].set(x + w / 2, y + h / 2, activeSeasoningPixmap.getWidth());
	}

	/**
	 * Maps the selected enum value to its loaded stamp image, or null for NONE.
	 */
	private Pixmap getActiveSeasoningPixmap() {
		if (activeSeasoning == SeasoningType.PARMESAN) {
			return parmesanPiece;
		} else if (activeSeasoning == SeasoningType.OREGANO) {
			return oreganoPiece;
		} else if (activeSeasoning == SeasoningType.GARLIC) {
			return garlicPiece;
		} else if (activeSeasoning == SeasoningType.RED_PEPPER) {
			return redPepperPiece;
		} else if (activeSeasoning == SeasoningType.BASIL) {
			return basilPiece;
		} else {
			return null;
		}
	}

	/**
	 * Resets all five cups to white, then tints the chosen one to 80% grey so only the current
	 * pick looks pressed; NONE leaves all cups white.
	 */
	private void setActiveSeasoning(SeasoningType t) {
		parmesanCup.setColor(1, 1, 1, 1);
		oreganoCup.setColor(1, 1, 1, 1);
		garlicCup.setColor(1, 1, 1, 1);
		redPepperCup.setColor(1, 1, 1, 1);
		basilCup.setColor(1, 1, 1, 1);

		if (t == SeasoningType.PARMESAN) {
			parmesanCup.setColor(0.8f, 0.8f, 0.8f, 1f);
			activeSeasoning = SeasoningType.PARMESAN;
		} else if (t == SeasoningType.OREGANO) {
			oreganoCup.setColor(0.8f, 0.8f, 0.8f, 1f);
			activeSeasoning = SeasoningType.OREGANO;
		} else if (t == SeasoningType.GARLIC) {
			garlicCup.setColor(0.8f, 0.8f, 0.8f, 1f);
			activeSeasoning = SeasoningType.GARLIC;
		} else if (t == SeasoningType.RED_PEPPER) {
			redPepperCup.setColor(0.8f, 0.8f, 0.8f, 1f);
			activeSeasoning = SeasoningType.RED_PEPPER;
		} else if (t == SeasoningType.BASIL) {
			basilCup.setColor(0.8f, 0.8f, 0.8f, 1f);
			activeSeasoning = SeasoningType.BASIL;
		} else {
			activeSeasoning = SeasoningType.NONE;
		}
	}

	/**
	 * show() reads game.ovenScreen, so the screen must be built with this constructor before it is
	 * shown.
	 */
	public AddSeasoningScreen(String scene, ActionResolver actionResolver, PizzaMakerGame game) {
		this(scene, actionResolver);
		this.game = game;
	}

	/**
	 * Copies a 128x128 window around each queued stamp from the pixmap into the staging buffer and
	 * uploads it with glTexSubImage2D, which avoids re-sending the whole 512x512 image each frame.
	 */
	private void tryUpdateSubTexture() {

		if (lastModification == 0) {
			return;
		}

		// glTexSubImage2D writes to whichever texture is bound, so this texture has to be bound
		// before the loop.
		Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
		int pixmapWidth = pixmap.getWidth();
		int pixmapHeight = pixmap.getHeight();

		if (lastModification != 0) {
			for (int i = 0; i < lastModification; i++) {
				PixmapChange ch = modifications[i];

				int pixelsWidth = renderPixmap128.getWidth();
				int pixelsHeight = renderPixmap128.getHeight();

				// The window is centred on the recorded point and then clamped to the pixmap; x =
				// 20 gives -44 and becomes 0, while x = 500 gives 436, which overruns 512 and
				// becomes 384.
				int x = Math.round(ch.x) - pixelsWidth / 2;
				int y = Math.round(ch.y) - pixelsHeight / 2;

				if ((x + pixelsWidth) > pixmapWidth) {
					x = pixmapWidth - pixelsWidth;
				} else if (x < 0) {
					x = 0;
				}

				if ((y + pixelsHeight) > pixmapHeight) {
					y = pixmapHeight - pixelsHeight;
				} else if (y < 0) {
					y = 0;
				}

				// upload only the changed 128x128 region of the pixmap
				renderPixmap128.drawPixmap(pixmap, 0, 0, x, y, pixelsWidth, pixelsHeight);
				Gdx.gl.glTexSubImage2D(GL20.GL_TEXTURE_2D, 0, x, y,
					pixelsWidth,
					pixelsHeight,
					GL20.GL_RGBA, renderPixmap128.getGLType(), renderPixmap128.getPixels());
			}
			// Emptying the queue here frees all 49 slots for new taps.
			lastModification = 0;
		}
	}

	/**
	 * Draws the scene, applies pending pixmap changes, draws the seasoned crust texture on top,
	 * then the unlock view, and finally handles keys and a scheduled exit.
	 */
	@Override
	public void render(float delta) {

		spriteBatch.begin();
		rootGroup.draw(spriteBatch, 1.0f);
		// Stamps are uploaded only after the oven image is in the pixmap; if the oven had no
		// pixmap when the screen was shown, it is copied in and the whole texture updated here on
		// the first frame it becomes available.
		if (hasOvenPixmap) {
			tryUpdateSubTexture();
		} else if (!hasOvenPixmap && ovenScreen != null && ovenScreen.getPixmap() != null) {
			pixmap.drawPixmap(ovenScreen.getPixmap(), 0, 0);
			texture.draw(pixmap, 0, 0);
			hasOvenPixmap = true;
		}

		if (texture != null) {
			// The crust texture follows the group's x with a 43 px offset and is drawn after the
			// group so it appears above the plate.
			spriteBatch.draw(texture, rootGroup.getX() + 43, 525);
		}

		spriteBatch.end();


		// A separate batch pass draws the unlock view after everything else, so it sits over the
		// crust.
		spriteBatch.begin();
		unlockView.render(spriteBatch, 1f);
		spriteBatch.end();

		rootGroup.act(delta);


		// backPressedLastTime lets a held BACK key trigger only once, on the frame it is first
		// seen down.
		if (!Gdx.input.isKeyPressed(Input.Keys.BACK)) {
			backPressedLastTime = false;
		}
		if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.BACK) && !backPressedLastTime) {
			backPressedLastTime = true;
			if (popupShown) {
				hidePopup();
			} else {
				PizzaMakerGame.mScreenChangeHelper.changeScene("oven");
			}
		}

		// CONTROL_LEFT is handled like BACK, but it has no held-key guard, so it fires on every
		// frame it stays down.
		if (!firstEnterFrame && Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
			if (popupShown) {
				hidePopup();
			} else {
				PizzaMakerGame.mScreenChangeHelper.changeScene("oven");
			}
		}

		// firstEnterFrame is cleared only on a frame where neither key is down, which arms both
		// key handlers for later frames.
		if (firstEnterFrame && !Gdx.input.isKeyPressed(Input.Keys.BACK) && !Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
			firstEnterFrame = false;
		}

		// The flag is consumed before changing to the main menu, so the change is requested only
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

	/**
	 * Refreshes locks, restarts the title and home button animations, places the home button below
	 * any ad, and rebuilds the crust texture from the oven image.
	 */
	@Override
	public void show() {
		onItemUnlocked();

		AudioPlayer.playMusic("main_music", 0.25f);
		Actor ad = rootGroup.findActor("btn-home02");
		ad.clearActions();
		ad.getColor().a = 0;

		addSeasoningTxt.clearActions();
		addSeasoningTxt.setScale(1);
		addSeasoningTxt.getColor().a = 1f;
		// The two actions run side by side: the title grows to 1.5x over 1.5 s while it waits 1 s
		// and then fades out over 0.5 s.
		addSeasoningTxt.addAction(Actions.sequence(Actions.delay(1), Actions.alpha(0f, 0.5f)));
		addSeasoningTxt.addAction(Actions.scaleTo(1.5f, 1.5f, 1.5f));
		firstEnterFrame = true;

		showAds(new Runnable() {

			@Override
			public void run() {

				int adHeight = 0;

				if (mActionResolver != null) {
					adHeight = mActionResolver.getAdMobHeight();
				}

				// The button sits at y 1030 unless an ad pushes it lower; an ad height of 250
				// gives 1200 - 250 = 950.
				home_button.setPositionY(Math.min(1030, 1200 - adHeight));
				home_button_pressed.setPositionY(Math.min(1030, 1200 - adHeight));
			}
		});

		ovenScreen = game.ovenScreen;
		// The pixmap is created once and reused on later visits, and the oven image is drawn over
		// it from the corner.
		if (pixmap == null) {
			pixmap = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
		}

		if (ovenScreen.getPixmap() != null) {
			pixmap.drawPixmap(ovenScreen.getPixmap(), 0, 0);
			hasOvenPixmap = true;
		}

		// On the first show texture is still null; the resulting exception is caught and only
		// logged.
		try {
			texture.dispose();
		} catch (Exception ex) {
			log.error("texture dispose failed");
		}

		texture = new Texture(pixmap);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Every visit starts with no seasoning selected, so taps on the dough do nothing until a
		// cup is picked.
		setActiveSeasoning(SeasoningType.NONE);
	}

	/**
	 * Disables touch and hides the pressed home overlay so nothing on this screen reacts while it
	 * is not shown.
	 */
	@Override
	public void hide() {
		rootGroup.setTouchable(Touchable.disabled);
		Actor ad = rootGroup.findActor("btn-home02");
		ad.clearActions();
		ad.getColor().a = 0;
	}

	@Override
	public void pause() {

	}

	/**
	 * Recreates the GPU texture from the CPU pixmap, which already holds every stamp drawn into
	 * it.
	 */
	@Override
	public void resume() {
		try {
			texture.dispose();
		} catch (Exception ex) {
			log.error("texture dispose failed");
		}
		texture = new Texture(pixmap);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	@Override
	public int getScreenNumb() {
		return 9;
	}

	/**
	 * Loads the stamp images and the staging buffer; makeOpacity and tryUpdateSubTexture depend on
	 * these before any tap or upload.
	 */
	@Override
	public void onPreLoad() {
		renderPixmap128 = new Pixmap(128, 128, Pixmap.Format.RGBA8888);
		parmesanPiece = new Pixmap(Gdx.files.internal("data/atlas/add_seasoning/parmesan.png"));
		oreganoPiece = new Pixmap(Gdx.files.internal("data/atlas/add_seasoning/oregano.png"));
		garlicPiece = new Pixmap(Gdx.files.internal("data/atlas/add_seasoning/garlic_powder.png"));
		redPepperPiece = new Pixmap(Gdx.files.internal("data/atlas/add_seasoning/redpepper_flakes.png"));
		basilPiece = new Pixmap(Gdx.files.internal("data/atlas/add_seasoning/basil_leaves.png"));
	}

	@Override
	public void onPreUnLoad() {
		// Disposing the texture is posted to the application's render thread rather than done here
		// directly.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					texture.dispose();
				} catch (Exception ex) {
					log.error("texture dispose failed");
				}
			}
		});

		// Each dispose has its own try, so one failure is logged without skipping the rest.
		try {
			renderPixmap128.dispose();
		} catch (Exception ex) {
			log.error("renderPixmap128 dispose failed");
		}
		try {
			parmesanPiece.dispose();
		} catch (Exception ex) {
			log.error("parmesanPiece dispose failed");
		}
		try {
			oreganoPiece.dispose();
		} catch (Exception ex) {
			log.error("oreganoPiece dispose failed");
		}
		try {
			garlicPiece.dispose();
		} catch (Exception ex) {
			log.error("garlicPiece dispose failed");
		}
		try {
			redPepperPiece.dispose();
		} catch (Exception ex) {
			log.error("redPepperPiece dispose failed");
		}
		try {
			basilPiece.dispose();
		} catch (Exception ex) {
			log.error("basilPiece dispose failed");
		}
	}

	@Override
	public void onScenePlaced() {

	}

	/**
	 * A granted free-seasoning flag hides both padlocks and returns early; otherwise each padlock
	 * shows only while its own item is still locked.
	 */
	@Override
	public void onItemUnlocked() {
		if (mActionResolver != null) {
			freeSeasoningUnlocked = mActionResolver.getMoreDecorations(false);
			if (freeSeasoningUnlocked) { //free seasoning
				garlicLock.setVisible(false);
				redPepperLock.setVisible(false);
				return;
			}
		}

		garlicLock.setVisible(!PizzaMakerGame.isItemUnlocked("garlic_powder_cup"));
		redPepperLock.setVisible(!PizzaMakerGame.isItemUnlocked("redpepper_flakes_cup"));
	}
}
