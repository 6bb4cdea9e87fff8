/*
 * Builds the shop scene: three purchase buttons, each with a price badge holding a shadowed price
 * label, plus a home button, all under one group kept in a static field. A touch on a purchase
 * button first asks the action resolver whether that item is already owned and starts a purchase
 * only if it is not. show refreshes the price labels from the store through UpdatePrices and moves
 * the home button clear of any ad space. Leaving by the home button, BACK or CONTROL_LEFT goes to
 * goBackToScene if another screen set it, and otherwise to the main menu; either way the field is
 * cleared.
 */
package com.evbelia.pizzamaker.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.TextGameObject;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

public class ShopScreen extends AbstractScreen {
	/**
	 * A one-shot return target that is read and reset to null on every exit, so it must be set
	 * again before each visit that should not end at "main_menu".
	 */
	public static String goBackToScene = null;

	private final SpriteBatch spriteBatch;
	/**
	 * Static, so it outlives the instance; resetStaticFields sets it back to null together with
	 * goBackToScene.
	 */
	public static Group rootGroup = null;

	private GameObject home_button;
	private GameObject home_button_pressed;

	/**
	 * Numbered 1 for unlock all, 2 for toppings and 3 for decorations, the reverse of the order in
	 * which the buttons are built.
	 */
	private TextGameObject priceLabel1;
	private TextGameObject priceLabelShadow1;

	private TextGameObject priceLabel2;
	private TextGameObject priceLabelShadow2;

	private TextGameObject priceLabel3;
	private TextGameObject priceLabelShadow3;
	
	public static void resetStaticFields() {
		rootGroup = null;
		goBackToScene = null;
	}

	@Override
	public Group getRootGroup() {
		return rootGroup;
	}

	public ShopScreen(String nameOfScreen, ActionResolver actionResolver) {
		super(nameOfScreen, actionResolver);

		spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();

		// Starts untouchable; hide and the home listener make it untouchable again, and nothing in
		// this class enables it.
		rootGroup = new Group();
		rootGroup.setName("shopGroup");
		rootGroup.setTouchable(Touchable.disabled);

		// add background
		{
			GameObject background = new GameObject("bgShop", false, false);
			background.setPositionXY(0, 0);
			background.folderName = "shop";
			rootGroup.addActor(background);
		}

		// more decorations button
		{
			ClickListener moreDecorationsListener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					AudioPlayer.playSound("ButtonSound2");

					if (mActionResolver != null) {
						// The resolver reports ownership, and a purchase starts only when this
						// returns false, so tapping an owned item just plays the sound.
						boolean is_item_purchased = mActionResolver.getMoreDecorations(true);
						if (!is_item_purchased) {
							mActionResolver.buyMoreDecorations();
						}
					}

					return true;
				}
			};

			GameObject moreDecorationsButton = new GameObject("moreDecorations", false, true);
			moreDecorationsButton.setPositionXY(0, 50);
			moreDecorationsButton.folderName = "shop";
			moreDecorationsButton.setTouchable(Touchable.enabled);
			moreDecorationsButton.addListener(moreDecorationsListener);
			rootGroup.addActor(moreDecorationsButton);
			
			// Added as a child of the button, so the badge sits at (430, 24) relative to the
			// button and moves with it.
			GameObject moreDecorationsPriceBadge = new GameObject("pizza_unlock_buy_normal", false, true);
			moreDecorationsPriceBadge.setPositionXY(430, 24);
			moreDecorationsPriceBadge.folderName = "shop";
			moreDecorationsButton.addActor(moreDecorationsPriceBadge);
			
			// Scaling this inner group by 1.44 enlarges both labels together; the group sits at
			// (133, 37) inside the badge.
			Group moreDecorationPriceGroup = new Group();
			moreDecorationPriceGroup.setScale(1.44f);
			moreDecorationPriceGroup.setPosition(133, 37);
			moreDecorationsPriceBadge.addActor(moreDecorationPriceGroup);

			// The shadow is added first with a (2, -2) offset, so the white label added next lies
			// on top with a black edge showing down and to the right.
			priceLabelShadow3 = new TextGameObject("price_shadow_3", false, "poetsen", 32);
			// "$1.99" is only the starting text; UpdatePrices replaces it with the store price
			// when one is available.
			priceLabelShadow3.setTextCenteredOnPosition("$1.99", 2, -2, false);
			priceLabelShadow3.setColor(Color.BLACK);
			moreDecorationPriceGroup.addActor(priceLabelShadow3);

			priceLabel3 = new TextGameObject("price_3", false, "poetsen", 32);
			priceLabel3.setTextCenteredOnPosition("$1.99", 0, 0, false);
			priceLabel3.setColor(Color.WHITE);
			moreDecorationPriceGroup.addActor(priceLabel3);
		}

		// more toppings button
		{
			// Same owned-or-buy flow as the decorations button, applied to toppings.
			ClickListener moreToppingsListener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					AudioPlayer.playSound("ButtonSound2");

					if (mActionResolver != null) {
						boolean is_item_purchased = mActionResolver.getMoreToppings(true);
						if (!is_item_purchased) {
							mActionResolver.buyMoreToppings();
						}
					}

					return true;
				}
			};

			GameObject moreToppingsButton = new GameObject("moreToppings", false, true);
			moreToppingsButton.setPositionXY(0, 300);
			moreToppingsButton.folderName = "shop";
			moreToppingsButton.setTouchable(Touchable.enabled);
			moreToppingsButton.addListener(moreToppingsListener);
			rootGroup.addActor(moreToppingsButton);
			
			GameObject moreToppingsPriceBadge = new GameObject("pizza_unlock_buy_normal", false, true);
			moreToppingsPriceBadge.setPositionXY(430, 24);
			moreToppingsPriceBadge.folderName = "shop";
			moreToppingsButton.addActor(moreToppingsPriceBadge);
			
			Group moreToppingsPriceGroup = new Group();
			moreToppingsPriceGroup.setScale(1.44f);
			moreToppingsPriceGroup.setPosition(133, 37);
			moreToppingsPriceBadge.addActor(moreToppingsPriceGroup);

			priceLabelShadow2 = new TextGameObject("price_shadow_2", false, "poetsen", 32);
			priceLabelShadow2.setTextCenteredOnPosition("$1.99", 2, -2, false);
			priceLabelShadow2.setColor(Color.BLACK);
			moreToppingsPriceGroup.addActor(priceLabelShadow2);

			priceLabel2 = new TextGameObject("price_2", false, "poetsen", 32);
			priceLabel2.setTextCenteredOnPosition("$1.99", 0, 0, false);
			priceLabel2.setColor(Color.WHITE);
			moreToppingsPriceGroup.addActor(priceLabel2);
		}

		// unlock all button
		{
			// Same owned-or-buy flow for unlock all, whose default label reads "$3.99".
			ClickListener unlockAllListener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					AudioPlayer.playSound("ButtonSound2");

					if (mActionResolver != null) {
						boolean is_item_purchased = mActionResolver.getUnlockAll(true);
						if (!is_item_purchased) {
							mActionResolver.buyUnlockAll();
						}
					}

					return true;
				}
			};

			GameObject unlockAllButton = new GameObject("unlockAll", false, true);
			unlockAllButton.setPositionXY(0, 550);
			unlockAllButton.folderName = "shop";
			unlockAllButton.setTouchable(Touchable.enabled);
			unlockAllButton.addListener(unlockAllListener);
			rootGroup.addActor(unlockAllButton);
			
			GameObject unlockAllPriceBadge = new GameObject("pizza_unlock_buy_normal", false, true);
			unlockAllPriceBadge.setPositionXY(430, 24);
			unlockAllPriceBadge.folderName = "shop";
			unlockAllButton.addActor(unlockAllPriceBadge);

			Group unlockAllPriceGroup = new Group();
			unlockAllPriceGroup.setScale(1.44f);
			unlockAllPriceGroup.setPosition(133, 37);
			unlockAllPriceBadge.addActor(unlockAllPriceGroup);

			priceLabelShadow1 = new TextGameObject("price_shadow_1", false, "poetsen", 32);
			priceLabelShadow1.setTextCenteredOnPosition("$3.99", 2, -2, false);
			priceLabelShadow1.setColor(Color.BLACK);
			unlockAllPriceGroup.addActor(priceLabelShadow1);

			priceLabel1 = new TextGameObject("price_1", false, "poetsen", 32);
			priceLabel1.setTextCenteredOnPosition("$3.99", 0, 0, false);
			priceLabel1.setColor(Color.WHITE);
			unlockAllPriceGroup.addActor(priceLabel1);
		}

		// home button
		{
			final ClickListener homeListener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					AudioPlayer.playSound("ButtonSound2");

					// Disabled before the scene change so that a second tap cannot issue another
					// request.
					rootGroup.setTouchable(Touchable.disabled);

					// Example: if another screen set goBackToScene to "choose_dough", the home
					// button returns there, and the reset on the next line makes the following
					// visit default to "main_menu".
					String changeScene = goBackToScene != null ? goBackToScene : "main_menu";
					ShopScreen.goBackToScene = null;

					PizzaMakerGame.mScreenChangeHelper.changeScene(changeScene);

					event.getTarget().clearActions();
					// Flashes the transparent pressed image up to alpha 1 and back down, 0.5 s in
					// total.
					event.getTarget().addAction(sequence(alpha(1f, 0.25f), alpha(0f, 0.25f)));

					return true;
				}
			};

			// add normal button.
			home_button = new GameObject("btn-home01", false, true);
			// The Y of 1150 is replaced in show before the button is seen.
			home_button.setPositionXY(633, 1150);
			home_button.folderName = "main";
			rootGroup.addActor(home_button);

			// add pressed button with a listener.
			home_button_pressed = new GameObject("btn-home02", false, true);
			home_button_pressed.setPositionXY(633, 1150);
			home_button_pressed.folderName = "main";
			home_button_pressed.setTouchable(Touchable.enabled);
			home_button_pressed.addListener(homeListener);
			// Transparent over the idle image until touched.
			home_button_pressed.getColor().a = 0;
			rootGroup.addActor(home_button_pressed);
		}

		PizzaMakerGame.pizzaStage.addActor(rootGroup);
	}

	/**
	 * Does nothing without a resolver, which leaves the default prices. When the price for one
	 * item is null, that item keeps its current text, whether that is the default or the last
	 * price shown.
	 */
	private void UpdatePrices() {
		if (mActionResolver == null) {
			return;
		}

		String priceForUnlockAll = mActionResolver.getSkuPrice("com.tapblaze.mypizzashop.unlockall");
		// The label and its shadow are updated together so the shadow text always matches.
		if (priceForUnlockAll != null) {
			priceLabel1.setTextCenteredOnPosition(priceForUnlockAll, 0, 0, false);
			priceLabelShadow1.setTextCenteredOnPosition(priceForUnlockAll, 2, -2, false);
		}

		String priceForMoreToppings = mActionResolver.getSkuPrice("com.tapblaze.mypizzashop.unlocktoppings");
		if (priceForMoreToppings != null) {
			priceLabel2.setTextCenteredOnPosition(priceForMoreToppings, 0, 0, false);
			priceLabelShadow2.setTextCenteredOnPosition(priceForMoreToppings, 2, -2, false);
		}

		String priceForMoreDecs = mActionResolver.getSkuPrice("com.tapblaze.mypizzashop.unlockdecorations");
		if (priceForMoreDecs != null) {
			priceLabel3.setTextCenteredOnPosition(priceForMoreDecs, 0, 0, false);
			priceLabelShadow3.setTextCenteredOnPosition(priceForMoreDecs, 2, -2, false);
		}
	}

	/**
	 * Draws the group with its own batch calls and then advances its actions.
	 */
	@Override
	public void render(float delta) {
		spriteBatch.begin();
		rootGroup.draw(spriteBatch, 1);
		spriteBatch.end();

		rootGroup.act(delta);

		// BACK and CONTROL_LEFT both leave the shop. Nothing stops this from firing on every frame
		// while the key is held. After the first frame goBackToScene is already cleared, so later
		// frames request "main_menu".
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			String changeScene = goBackToScene != null ? goBackToScene : "main_menu";
			ShopScreen.goBackToScene = null;

			PizzaMakerGame.mScreenChangeHelper.changeScene(changeScene);
		}

		if (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
			String changeScene = goBackToScene != null ? goBackToScene : "main_menu";
			ShopScreen.goBackToScene = null;

			PizzaMakerGame.mScreenChangeHelper.changeScene(changeScene);
		}

	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void show() {
		AudioPlayer.playMusic("home_screen_music", 0.25f);

		{
			// Cancels any flash left over from the last visit and hides the pressed image again.
			Actor buttonActor = rootGroup.findActor("btn-home02");
			buttonActor.clearActions();
			buttonActor.getColor().a = 0;
		}

		hideAds();

		// check how much ads take
		int adMobHeight = mActionResolver != null ? mActionResolver.getAdMobHeight() : 0;

		// Example: with an ad height of 90 this gives min(1030, 1110) = 1030; with 250 it gives
		// 950, lowering the Y to clear the ad; with no resolver the height is 0 and Y is 1030.
		home_button.setPositionY(Math.min(1030, 1200 - adMobHeight));
		home_button_pressed.setPositionY(Math.min(1030, 1200 - adMobHeight));

		// Runs on every show, so prices that arrive after the first visit appear on a later one.
		UpdatePrices();
	}

	@Override
	public void hide() {
		// Left untouchable on exit, the same state it has after construction.
		rootGroup.setTouchable(Touchable.disabled);

		{
			Actor buttonActor = rootGroup.findActor("btn-home02");
			buttonActor.clearActions();
			buttonActor.getColor().a = 0;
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

	@Override
	public void onItemUnlocked() {

	}

	@Override
	public int getScreenNumb() {
		// Fixed value; the main menu returns 1.
		return 0;
	}
}
