/*
 * Builds the main menu scene graph once in the constructor, attaches it to the shared stage, and
 * then draws and ticks it each frame from render. Each button is a pair of images at almost the
 * same spot: a visible idle image and, on top of it, a transparent pressed image that carries the
 * listener and flashes when touched. show and hide both reset every pressed image to transparent
 * and cancel its fade. show also arms a flag that keeps a held BACK key from closing the app on
 * arrival. Play and shop go through the shared screen-change helper, while my-pizzas is handed to
 * the action resolver.
 */
package com.evbelia.pizzamaker.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

public class MainMenuScreen extends AbstractScreen {
	private Group rootGroup;

	private final SpriteBatch spriteBatch;

	/**
	 * True from show until BACK and CONTROL_LEFT are both up; while it is true, render skips the
	 * exit path.
	 */
	private boolean firstEnterFrame = false;

	public MainMenuScreen(String nameOfScreen, ActionResolver actionResolver) {
		super(nameOfScreen, actionResolver);

		// Only a hint to the JVM to collect garbage before the scene is built.
		System.gc();

		// Drawing reuses the stage's batch rather than creating one, so the batch is shared with
		// everything else the stage draws.
		spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();

		rootGroup = new Group();
		rootGroup.setName("mainMenuGroup");
		// The group starts untouchable and nothing in this class turns it back on; the play
		// listener turns it off again before switching scenes.
		rootGroup.setTouchable(Touchable.disabled);

		// add background
		{
			GameObject actor = new GameObject("bg-mypizzashop", false, false);
			actor.setPositionXY(0, 0);
			actor.folderName = "main_menu";
			rootGroup.addActor(actor);
		}

		// play button
		{
			// The action runs on touch-down rather than on a full click, so the scene change
			// starts on press, not release.
			final ClickListener playListener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					AudioPlayer.playSound("ButtonSound2");

					if (mActionResolver != null) {
						mActionResolver.incrementPlays();
					}

					// Blocks further touches so that a second tap during the transition cannot
					// request the scene again.
					rootGroup.setTouchable(Touchable.disabled);
					PizzaMakerGame.mScreenChangeHelper.changeScene("choose_dough");

					event.getTarget().clearActions();
					// Fades the pressed overlay from its current alpha (0 after show) up to 1 over
					// 0.25 s, then back to 0 over another 0.25 s, a 0.5 s flash; clearActions
					// first stops a running flash from stacking.
					event.getTarget().addAction(sequence(alpha(1f, 0.25f), alpha(0f, 0.25f)));

					return true;
				}
			};

			// add normal button.
			GameObject actor = new GameObject("btn-play01", false, true);
			actor.setPositionXY(245, 332);
			actor.folderName = "main_menu";
			rootGroup.addActor(actor);

			// add pressed button with a listener.
			actor = new GameObject("btn-play02", false, true);
			// Offset two pixels left and one up from the idle image; the shop pair uses (-2, +2)
			// and the my-pizzas pair has no offset.
			actor.setPositionXY(243, 331);
			actor.folderName = "main_menu";
			actor.setTouchable(Touchable.enabled);
			actor.addListener(playListener);
			// Transparent until touched, so the idle image beneath shows through.
			actor.getColor().a = 0;
			rootGroup.addActor(actor);
		}

		// shop button
		{
			final ClickListener shopListener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					AudioPlayer.playSound("ButtonSound2");

					event.getTarget().clearActions();
					event.getTarget().addAction(sequence(alpha(1f, 0.25f), alpha(0f, 0.25f)));

					PizzaMakerGame.mScreenChangeHelper.changeScene("shop");
					return true;
				}
			};

			// add normal button.
			GameObject actor = new GameObject("btn-shop01", false, true);
			actor.setPositionXY(13, 121);
			actor.folderName = "main_menu";
			rootGroup.addActor(actor);

			// add pressed button with a listener.
			actor = new GameObject("btn-shop02", false, true);
			actor.setPositionXY(11, 123);
			actor.folderName = "main_menu";
			actor.setTouchable(Touchable.enabled);
			actor.addListener(shopListener);
			actor.getColor().a = 0;
			rootGroup.addActor(actor);
		}

		// my pizzas button
		{
			final ClickListener myPizzasListener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					AudioPlayer.playSound("ButtonSound2");

					event.getTarget().clearActions();
					event.getTarget().addAction(sequence(alpha(1f, 0.25f), alpha(0f, 0.25f)));

					// Unlike play and shop, this button changes no scene and leaves the root group
					// touchable.
					if (mActionResolver != null) {
						mActionResolver.showMyPizzas();
					}

					return true;
				}
			};

			// add normal button.
			GameObject actor = new GameObject("btn-mypizza01", false, true);
			actor.setPositionXY(514, 112);
			actor.folderName = "main_menu";
			rootGroup.addActor(actor);

			// add pressed button with a listener.
			actor = new GameObject("btn-mypizza02", false, true);
			actor.setPositionXY(514, 112);
			actor.folderName = "main_menu";
			actor.setTouchable(Touchable.enabled);
			actor.addListener(myPizzasListener);
			actor.getColor().a = 0;
			rootGroup.addActor(actor);
		}

		// more button (hidden and not touchable)
		{
			final ClickListener moreListener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					AudioPlayer.playSound("ButtonSound2");

					event.getTarget().clearActions();
					event.getTarget().addAction(sequence(alpha(1f, 0.25f), alpha(0f, 0.25f)));

					return true;
				}
			};

			// add normal button.
			GameObject actor = new GameObject("btn-more01", false, true);
			actor.setPositionXY(268, 86);
			actor.folderName = "main_menu";
			// The idle image is hidden and the pressed image below is not touchable, so this
			// listener cannot fire from a touch.
			actor.setVisible(false);
			rootGroup.addActor(actor);

			// add pressed button with a listener.
			actor = new GameObject("btn-more02", false, true);
			actor.setPositionXY(268, 86);
			actor.folderName = "main_menu";
			actor.setTouchable(Touchable.disabled);
			actor.addListener(moreListener);
			actor.getColor().a = 0;
			rootGroup.addActor(actor);
		}

		// Added to the stage at construction, so the group already exists before show is first
		// called.
		PizzaMakerGame.pizzaStage.addActor(rootGroup);
	}

	@Override
	public Group getRootGroup() {
		return rootGroup;
	}

	@Override
	public void render(float delta) {
		// Draws the group directly with parent alpha 1 and then advances its actions; the stage's
		// own draw is not used here.
		spriteBatch.begin();
		rootGroup.draw(spriteBatch, 1);
		spriteBatch.end();

		rootGroup.act(delta);

		if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.BACK)) {
			// Exit waits until the root group itself has no running actions; actions on the child
			// buttons are not counted in this check.
			if (rootGroup.getActions().size == 0) {
				Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

				PizzaMakerGame.mScreenChangeHelper.resetLoadingThread();

				// Calls this class's dispose, which is empty, before asking the application to
				// exit.
				dispose();

				Gdx.app.exit();
			}
		}

		if (firstEnterFrame) {
			// firstEnterFrame is cleared only after both BACK and CONTROL_LEFT are released. Until
			// then a held key cannot trigger the exit path above.
			if (!Gdx.input.isKeyPressed(Keys.BACK) && !Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
				firstEnterFrame = false;
			}
		}

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		AudioPlayer.playMusic("home_screen_music", 0.25f);

		// Set here so that a BACK press still held from the previous screen does not fall straight
		// through to the exit path on the first frames.
		firstEnterFrame = true;

		{
			// The pressed images are looked up by name, so these strings must match the names
			// given at construction.
			Actor buttonActor = rootGroup.findActor("btn-play02");
			buttonActor.getColor().a = 0;
			buttonActor.clearActions();
		}

		{
			Actor buttonActor = rootGroup.findActor("btn-shop02");
			buttonActor.getColor().a = 0;
			buttonActor.clearActions();
		}

		{
			Actor buttonActor = rootGroup.findActor("btn-mypizza02");
			buttonActor.getColor().a = 0;
			buttonActor.clearActions();
		}

		{
			Actor buttonActor = rootGroup.findActor("btn-more02");
			buttonActor.getColor().a = 0;
			buttonActor.clearActions();
		}

		hideAds();
		if (mActionResolver != null)
			mActionResolver.showRateInMainMenu();
		
		// Runs on every entry to the menu, after the rating request.
		PizzaMakerGame.clearUnlockedItems();
	}

	@Override
	public void hide() {
		rootGroup.setTouchable(Touchable.disabled);

		{
			Actor buttonActor = rootGroup.findActor("btn-play02");
			buttonActor.getColor().a = 0;
			buttonActor.clearActions();
		}

		{
			Actor buttonActor = rootGroup.findActor("btn-shop02");
			buttonActor.getColor().a = 0;
			buttonActor.clearActions();
		}

		{
			Actor buttonActor = rootGroup.findActor("btn-mypizza02");
			buttonActor.getColor().a = 0;
			buttonActor.clearActions();
		}

		{
			Actor buttonActor = rootGroup.findActor("btn-more02");
			buttonActor.getColor().a = 0;
			buttonActor.clearActions();
		}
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
	public void onScenePlaced() {

	}

	public static void resetStaticFields() {

	}

	@Override
	public void onItemUnlocked() {

	}

	@Override
	public int getScreenNumb() {
		// Fixed value; the shop screen returns 0.
		return 1;
	}
}
