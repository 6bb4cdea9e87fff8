/*
 * Runs the dough step of the pizza game: the player picks one of three doughs, then adds water,
 * flour, salt, sugar and oil in that fixed order, and stirs with a spoon until the mixture reaches
 * its sixth frame. The constructor builds every actor once into the static rootGroup and adds it
 * to the shared stage. Each visit, show() resets the actors and arms the water pitcher. After each
 * pour, setActiveIngredientLater arms the next item on a background timer and hands it back to the
 * render thread. Stirring advances setNextDoughFrame, and the final frame shows the arrow that
 * leads to the "stretch_dough" scene.
 */
package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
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
import com.evbelia.pizzamaker.PizzaMakerGame.ChooseDough;
import com.evbelia.pizzamaker.TextGameObject;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class ChooseDoughScreen extends AbstractScreen {
	/**
	 * Holds every actor of this screen; it is static, so resetStaticFields can drop it without an
	 * instance, and the constructor replaces it and adds it to the shared stage.
	 */
	public static Group rootGroup;
	// ALL Game entities
	private GameObject regularDough;
	/**
	 * Each "On" overlay sits over its dough picture and is the actual touch target for choosing
	 * that dough; its alpha (1 or 0) shows whether that dough is the selected one.
	 */
	private GameObject regularDoughOn;
	private TextGameObject regular_dough_txt;
	private GameObject wheatDough;
	private GameObject wheatDoughOn;
	private TextGameObject wheat_dough_txt;
	private GameObject glutenDough;
	private GameObject glutenDoughOn;
	private TextGameObject gluten_dough_txt;
	private GameObject chooseDoughTxt;

	private enum DoughIngredients {
		WATER, SUGAR, SALT, FLOUR, OIL, SPOON, SPOON_MIXING, NONE
	}

	private GameObject mixingbowl;
	private GameObject waterPitcher;
	private GameObject waterFlow;
	private GameObject waterPoured;
	private GameObject regularFlour;

	private GameObject doughFlow;
	private GameObject doughFilled;
	private GameObject saltpowder;
	private GameObject salfFlow;
	private GameObject saltFilled;
	private GameObject sugarpowder;
	private GameObject sugarFlow;
	private GameObject sugarFilled;
	private GameObject oliveOil;
	private GameObject oilFlow;
	private GameObject oilPoured;
	private GameObject spoon_container;
	private GameObject spoon;
	private GameObject spoon_handle;
	private GameObject mixingDough;

	private GameObject home_button;
	private GameObject home_button_pressed;

	private GameObject right_button;

	/**
	 * Set by show(); while true, the back keys are ignored, so a key still held from the previous
	 * screen cannot leave this one at once; render clears it once both keys are released.
	 */
	private boolean firstEnterFrame = false;

	/**
	 * Shared by the mixing-bowl and spoon-handle drag listeners; both keep it in the range [0,
	 * 360) before applying it to spoon_container.
	 */
	private float spoon_new_angle = 0;
	/**
	 * Latch for the stirring count: set when the spoon crosses 180 degrees, which advances one
	 * dough frame, and cleared when it wraps past 0/360, so each full turn counts once.
	 */
	private boolean passed180 = false;

	/**
	 * Stays false until the constructor has created every actor; resetGameObjects checks it
	 * because it touches all of them.
	 */
	private boolean objectsInited = false;
	/**
	 * Blocks a second touch on the spoon from replaying its pick-up animation; show() clears it
	 * for the next visit.
	 */
	private boolean isSpoonActivated = false;
	/**
	 * Number of stir frames shown so far, from 0 after a reset up to 6, where mixing ends.
	 */
	private int mixingDoughAnimationFrame = 0;

	private DoughIngredients activeDoughIngredients = DoughIngredients.NONE;

	/**
	 * The one pending "arm next ingredient" task; a new schedule or an immediate activation
	 * cancels it first, so at most one is waiting at a time.
	 */
	private TimerTask ingredientChangeTask;
	/**
	 * A java.util.Timer runs its tasks on its own background thread, not the render thread, so its
	 * tasks must post back through Gdx.app.
	 */
	private final Timer ingredientChangeTimer = new Timer();

	/**
	 * Borrows the stage's batch, so render draws with the same batch as the rest of the stage.
	 */
	private final SpriteBatch spriteBatch = PizzaMakerGame.pizzaStage
			.getSpriteBatch();

	/**
	 * Drops the static reference to the scene group so the next ChooseDoughScreen builds a fresh
	 * one.
	 */
	public static void resetStaticFields() {
		rootGroup = null;
	}

	public ChooseDoughScreen(String name, ActionResolver resolver) {
		super(name, resolver);

		rootGroup = new Group();
		rootGroup.setName("chooseDoughGroup");
		rootGroup.setTouchable(Touchable.disabled);

		//
		// BACKGROUND
		//
		GameObject bgChooseDough;
		bgChooseDough = new GameObject("bg-choosedough", false, false);
		bgChooseDough.setPositionXY(0, 0);
		bgChooseDough.folderName = "main";
		rootGroup.addActor(bgChooseDough);

		GameObject bottomNavBar;
		bottomNavBar = new GameObject("bottomNavBar", false, true);
		bottomNavBar.setPositionXY(0, 0);
		bottomNavBar.folderName = "main";
		rootGroup.addActor(bottomNavBar);

		// At this point objectsInited is still false and none of the actors exist yet, so this
		// call returns at once; the real reset happens in show().
		resetGameObjects();

		// --------------------------------------------------------------------------------
		// ON SCREEN GAME OBJECTS (DOUGH / TXT / RIGHT BUTTON / TOP RIGHT
		// BUTTON,...)
		// --------------------------------------------------------------------------------
		ClickListener regularDoughListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound2");
				// Like the other two dough listeners, this only changes the selection while its
				// overlay is touchable, which ends when the water is poured or the flour is
				// picked.
				setActiveDough(PizzaMakerGame.ChooseDough.REGULAR);

				return true;
			}
		};
		regularDough = new GameObject("regularDough", false, true);
		regularDough.folderName = "choose_dough";
		regularDough.setPositionXY(40, 20);
		rootGroup.addActor(regularDough);
		regularDoughOn = new GameObject("regularDoughOn", false, true);
		regularDoughOn.folderName = "choose_dough";
		regularDoughOn.setPositionXY(40, 19);
		regularDoughOn.setTouchable(Touchable.enabled);
		// Overlays start transparent; resetGameObjects and setActiveDough later make the selected
		// one opaque.
		regularDoughOn.getColor().a = 0;
		regularDoughOn.addListener(regularDoughListener);
		rootGroup.addActor(regularDoughOn);
		regular_dough_txt = new TextGameObject("regular_dough_txt", false,
				"ArialBold", 22);
		regular_dough_txt.setTextCenteredOnPosition("Regular dough", 150, 16,
				false);
		rootGroup.addActor(regular_dough_txt);

		ClickListener wheatDoughListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound2");
				setActiveDough(PizzaMakerGame.ChooseDough.WHEAT);

				return true;
			}
		};
		wheatDough = new GameObject("whatDough", false, true);
		wheatDough.folderName = "choose_dough";
		wheatDough.setPositionXY(260, 20);
		rootGroup.addActor(wheatDough);
		wheatDoughOn = new GameObject("whatDoughOn", false, true);
		wheatDoughOn.folderName = "choose_dough";
		wheatDoughOn.setPositionXY(260, 20);
		wheatDoughOn.setTouchable(Touchable.enabled);
		wheatDoughOn.getColor().a = 0;
		wheatDoughOn.addListener(wheatDoughListener);
		rootGroup.addActor(wheatDoughOn);
		wheat_dough_txt = new TextGameObject("wheat_dough_txt", false,
				"ArialBold", 22);
		wheat_dough_txt.setTextCenteredOnPosition("Wheat dough", 360, 16, false);
		rootGroup.addActor(wheat_dough_txt);

		ClickListener glutenDoughListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound2");
				setActiveDough(PizzaMakerGame.ChooseDough.GLUTEN);

				return true;
			}
		};
		glutenDough = new GameObject("glutedDough", false, true);
		glutenDough.folderName = "choose_dough";
		glutenDough.setPositionXY(460, 20);
		rootGroup.addActor(glutenDough);
		glutenDoughOn = new GameObject("glutedDoughOn", false, true);
		glutenDoughOn.folderName = "choose_dough";
		glutenDoughOn.setPositionXY(460, 20);
		glutenDoughOn.setTouchable(Touchable.enabled);
		glutenDoughOn.getColor().a = 0;
		glutenDoughOn.addListener(glutenDoughListener);
		rootGroup.addActor(glutenDoughOn);
		gluten_dough_txt = new TextGameObject("gluten_dough_txt", false,
				"ArialBold", 22);
		gluten_dough_txt.setTextCenteredOnPosition("Gluten free dough", 570,
				16, false);
		rootGroup.addActor(gluten_dough_txt);

		chooseDoughTxt = new GameObject("chooseDough", false, true);
		chooseDoughTxt.setPositionXY(160, 40);
		// Sets the pivot for the scale-up that show() runs on this title.
		chooseDoughTxt.setOrigin(199, 47);
		chooseDoughTxt.folderName = "choose_dough";
		rootGroup.addActor(chooseDoughTxt);

		// ================================================================================
		// MIXING BOWL
		// ================================================================================
		ClickListener mixingBowlListener = new ClickListener() {
			// Last drag point that moved the spoon; it starts at (0, 0), so the first drag event
			// almost always passes the distance check.
			Vector2 prevDragVec = new Vector2(0, 0);
			Vector2 dragVec = new Vector2(0, 0);
			Vector2 dragDist = new Vector2(0, 0);
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Touching the bowl stops the spoon's blinking and makes it fully opaque, to show
				// that stirring has started.
				spoon_container.clearActions();
				spoon_container.getColor().a = 1;

			    return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// The bowl only becomes touchable in the SPOON_MIXING step and is locked again on
				// the sixth frame, so drags outside that window do nothing.
				if (mixingbowl.getTouchable() != Touchable.enabled)
					return;
				
				dragVec.x = Gdx.input.getX();
				dragVec.y = Gdx.input.getY();
				// Reads the raw pointer instead of the listener's x and y, and maps it into stage
				// coordinates so distances match the layout.
				PizzaMakerGame.pizzaStage.screenToStageCoordinates(dragVec);
				
				dragDist.x = dragVec.x - prevDragVec.x;
				dragDist.y = dragVec.y - prevDragVec.y;
				
				// Moves shorter than one stage unit are ignored, so a finger held nearly still
				// does not keep spinning the spoon.
				if (dragDist.len() < 1.0f)
					return;
				
				prevDragVec.x = dragVec.x;
				prevDragVec.y = dragVec.y;		

				// rotate the spoon a step and check if the dough frame needs to change:
				spoon_new_angle = spoon_container.getRotation() - 10;
				// Each accepted drag turns the spoon 10 degrees clockwise, wrapping below 0; from
				// the reset angle 0 the first step gives -10 + 360 = 350.
				if (spoon_new_angle < 0)
					spoon_new_angle += 360;
				// Counts a crossing of 180 only between close angles: 185 to 175 differs by 10, so
				// it counts, while the wrap 5 to 355 differs by 350 and does not. Starting from 0,
				// the first frame comes after 18 steps (180 degrees) and each later one after 36,
				// so 18 + 5 * 36 = 198 accepted drags reach frame 6.
				if (!passed180 && ((spoon_container.getRotation() >= 180 && spoon_new_angle < 180) || 
						(spoon_container.getRotation() < 180 && spoon_new_angle >= 180)) && 
						(Math.abs(spoon_new_angle - spoon_container.getRotation()) < 90)){
					passed180 = true;
					setNextDoughFrame(PizzaMakerGame.activeDough);
				}
				else if (passed180 && ((spoon_container.getRotation() >= 0 && spoon_new_angle < 360) || 
						(spoon_container.getRotation() < 360 && spoon_new_angle >= 0)) && 
						(Math.abs(spoon_new_angle - spoon_container.getRotation()) > 270)){
					passed180 = false;
				}

				spoon_container.setRotation(spoon_new_angle);
			}
		};

		mixingbowl = new GameObject("mixingbowl", false, true);
		mixingbowl.setPositionXY(31, 491);
		mixingbowl.addListener(mixingBowlListener);
		mixingbowl.folderName = "choose_dough";
		rootGroup.addActor(mixingbowl);

		// ================================================================================
		// ITEM 1 = WATER
		// ================================================================================
		ClickListener waterPitcherListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				AudioPlayer.playSound("ButtonSound1");

				// Pouring water fades out the dough choice and disables its overlays, which fixes
				// the dough for the rest of this visit.
				toggleDoughAlpha(false);

				// Re-adding the pitcher moves it to the end of the group's children, so it draws
				// on top of the bowl while pouring.
				rootGroup.addActor(waterPitcher);
				waterPitcher.setTouchable(Touchable.disabled);
				waterPitcher.clearActions();
				waterPitcher.getColor().a = 1;

				// Pour timeline, used by every ingredient: move and tilt over 1 s, the poured
				// layer fades in at 3 s, the next ingredient is armed at 3.5 s, and the container
				// fades out from 3.75 s to 4.5 s.
				MoveToAction moveToAct = Actions.moveTo(360, 810, 1f);
				moveToAct.setInterpolation(Interpolation.sine);

				RotateToAction rotateToAct = Actions.rotateTo(65, 1f);
				rotateToAct.setInterpolation(Interpolation.sine);

				waterPitcher.addAction(moveToAct);
				waterPitcher.addAction(rotateToAct);

				waterFlow.AddAnim(new GameObjectAnimation.AnimKey("waterFlow",
						0.1f, 1, false, 2.0f, false));
				waterPoured.addAction(Actions.sequence(Actions.delay(3),
						Actions.fadeIn(0.25f)));
				waterPitcher.addAction(Actions.sequence(Actions.delay(3.75f),
						Actions.fadeOut(0.75f)));

				// Water is followed by flour; the chain continues with salt, sugar, oil and then
				// the spoon.
				setActiveIngredientLater(DoughIngredients.FLOUR, 3.5f);

				return true;
			}
		};

		waterPitcher = new GameObject("waterPitcher", false, true);
		waterPitcher.setPositionXY(20, 323);
		waterPitcher.addListener(waterPitcherListener);
		waterPitcher.setOrigin(80, 100);
		waterPitcher.folderName = "choose_dough";
		rootGroup.addActor(waterPitcher);

		waterFlow = new GameObject("waterFlow", false, true);
		waterFlow.setPositionXY(-17, 24);
		waterFlow.folderName = "choose_dough";
		// The flow is a child of the pitcher, so its -65 degrees cancels the pitcher's tilt to 65
		// and the stream hangs straight while pouring.
		waterFlow.setRotation(-65);
		waterFlow.setOrigin(50, 190);
		waterFlow.skinName = "";
		waterPitcher.addActor(waterFlow);

		waterPoured = new GameObject("waterPoured", false, true);
		waterPoured.setPositionXY(100, 565);
		// Poured layers stay hidden until their pour fades them in; setNextDoughFrame hides them
		// all again once stirring starts.
		waterPoured.getColor().a = 0;
		waterPoured.folderName = "choose_dough";
		rootGroup.addActor(waterPoured);

		// ================================================================================
		// ITEM 2 = FLOUR
		// ================================================================================
		ClickListener regularFlourListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound1");

				// Picking the flour also locks the dough choice, because the flour skin set by
				// setActiveDough must stay matched to the chosen dough.
				regularDoughOn.setTouchable(Touchable.disabled);
				wheatDoughOn.setTouchable(Touchable.disabled);
				glutenDoughOn.setTouchable(Touchable.disabled);

				rootGroup.addActor(regularFlour);
				regularFlour.setTouchable(Touchable.disabled);
				regularFlour.clearActions();
				regularFlour.getColor().a = 1;

				MoveToAction moveToAct = Actions.moveTo(580, 770, 1f);
				moveToAct.setInterpolation(Interpolation.sine);

				RotateToAction rotateToAct = Actions.rotateTo(65, 1f);
				rotateToAct.setInterpolation(Interpolation.sine);

				regularFlour.addAction(moveToAct);
				regularFlour.addAction(rotateToAct);

				doughFlow.AddAnim(new GameObjectAnimation.AnimKey("doughFlow",
						0.1f, 1, false, 2.0f, false));
				doughFilled.addAction(Actions.sequence(Actions.delay(3),
						Actions.fadeIn(0.15f)));
				regularFlour.addAction(Actions.sequence(Actions.delay(3.75f),
						Actions.fadeOut(0.75f)));

				// Flour is followed by salt.
				setActiveIngredientLater(DoughIngredients.SALT, 3.5f);

				return true;
			}
		};

		regularFlour = new GameObject("regularFlour", false, true);
		regularFlour.setPositionXY(467, 491);
		regularFlour.addListener(regularFlourListener);
		regularFlour.folderName = "choose_dough";
		rootGroup.addActor(regularFlour);

		doughFlow = new GameObject("doughFlow", false, true);
		doughFlow.setPositionXY(-102, 52);
		doughFlow.folderName = "choose_dough";
		doughFlow.setRotation(-65);
		doughFlow.setOrigin(125, 236);
		doughFlow.skinName = "";
		regularFlour.addActor(doughFlow);

		doughFilled = new GameObject("doughFlour", false, true);
		doughFilled.setPositionXY(125, 600);
		doughFilled.getColor().a = 0;
		doughFilled.folderName = "choose_dough";
		rootGroup.addActor(doughFilled);

		// ================================================================================
		// ITEM 3 = SALT
		// ================================================================================
		ClickListener saltListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound1");

				rootGroup.addActor(saltpowder);
				saltpowder.setTouchable(Touchable.disabled);
				saltpowder.clearActions();
				saltpowder.getColor().a = 1;

				MoveToAction moveToAct = Actions.moveTo(520, 740, 1f);
				moveToAct.setInterpolation(Interpolation.sine);

				RotateToAction rotateToAct = Actions.rotateTo(65, 1f);
				rotateToAct.setInterpolation(Interpolation.sine);

				saltpowder.addAction(moveToAct);
				saltpowder.addAction(rotateToAct);

				salfFlow.AddAnim(new GameObjectAnimation.AnimKey("salfFlow",
						0.1f, 1, false, 2.0f, false));
				saltFilled.addAction(Actions.sequence(Actions.delay(3),
						Actions.fadeIn(0.25f)));
				saltpowder.addAction(Actions.sequence(Actions.delay(3.75f),
						Actions.fadeOut(0.75f)));

				// Salt is followed by sugar.
				setActiveIngredientLater(DoughIngredients.SUGAR, 3.5f);

				return true;
			}
		};

		saltpowder = new GameObject("saltpowder", false, true);
		saltpowder.setPositionXY(482, 300);
		saltpowder.addListener(saltListener);
		saltpowder.folderName = "choose_dough";
		rootGroup.addActor(saltpowder);

		salfFlow = new GameObject("salfFlow", false, true);
		salfFlow.setPositionXY(-37, 22);
		salfFlow.folderName = "choose_dough";
		salfFlow.setRotation(-65);
		salfFlow.setOrigin(59, 136);
		salfFlow.skinName = "";
		saltpowder.addActor(salfFlow);

		saltFilled = new GameObject("saltFilled", false, true);
		saltFilled.setPositionXY(270, 600);
		saltFilled.getColor().a = 0;
		saltFilled.folderName = "choose_dough";
		rootGroup.addActor(saltFilled);

		// ================================================================================
		// ITEM 4 = Sugar
		// ================================================================================
		ClickListener sugarListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound1");

				rootGroup.addActor(sugarpowder);
				sugarpowder.setTouchable(Touchable.disabled);
				sugarpowder.clearActions();
				sugarpowder.getColor().a = 1;

				MoveToAction moveToAct = Actions.moveTo(530, 840, 1f);
				moveToAct.setInterpolation(Interpolation.sine);

				RotateToAction rotateToAct = Actions.rotateTo(65, 1f);
				rotateToAct.setInterpolation(Interpolation.sine);

				sugarpowder.addAction(moveToAct);
				sugarpowder.addAction(rotateToAct);

				sugarFlow.AddAnim(new GameObjectAnimation.AnimKey("sugarFlow",
						0.1f, 1, false, 2.0f, false));
				sugarFilled.addAction(Actions.sequence(Actions.delay(3),
						Actions.fadeIn(0.15f)));
				sugarpowder.addAction(Actions.sequence(Actions.delay(3.75f),
						Actions.fadeOut(0.75f)));

				// Sugar is followed by oil.
				setActiveIngredientLater(DoughIngredients.OIL, 3.5f);

				return true;
			}
		};

		sugarpowder = new GameObject("sugarpowder", false, true);
		sugarpowder.setPositionXY(229, 300);
		sugarpowder.addListener(sugarListener);
		sugarpowder.folderName = "choose_dough";
		rootGroup.addActor(sugarpowder);

		sugarFlow = new GameObject("sugarFlow", false, true);
		sugarFlow.setPositionXY(-10, 32);
		sugarFlow.folderName = "choose_dough";
		sugarFlow.setRotation(-65);
		sugarFlow.setOrigin(55, 128);
		sugarFlow.skinName = "";
		sugarpowder.addActor(sugarFlow);

		sugarFilled = new GameObject("sugarFilled", false, true);
		sugarFilled.setPositionXY(300, 730);
		sugarFilled.getColor().a = 0;
		sugarFilled.folderName = "choose_dough";
		rootGroup.addActor(sugarFilled);

		// ================================================================================
		// ITEM 5 = OLIVE OIL
		// ================================================================================
		ClickListener oilListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound1");

				rootGroup.addActor(oliveOil);
				oliveOil.setTouchable(Touchable.disabled);
				oliveOil.clearActions();
				oliveOil.getColor().a = 1;

				MoveToAction moveToAct = Actions.moveTo(550, 730, 1f);
				moveToAct.setInterpolation(Interpolation.sine);

				RotateToAction rotateToAct = Actions.rotateTo(65, 1f);
				rotateToAct.setInterpolation(Interpolation.sine);

				oliveOil.addAction(moveToAct);
				oliveOil.addAction(rotateToAct);

				oilFlow.AddAnim(new GameObjectAnimation.AnimKey("oilFlow",
						0.1f, 1, false, 2.0f, false));
				oilPoured.addAction(Actions.sequence(Actions.delay(3),
						Actions.fadeIn(0.15f)));
				oliveOil.addAction(Actions.sequence(Actions.delay(3.75f),
						Actions.fadeOut(0.75f)));

				// Oil is followed by the spoon, which has its own listener below.
				setActiveIngredientLater(DoughIngredients.SPOON, 3.5f);

				return true;
			}
		};

		oliveOil = new GameObject("oliveOil", false, true);
		oliveOil.addListener(oilListener);
		oliveOil.setPositionXY(497, 843);
		oliveOil.folderName = "choose_dough";
		rootGroup.addActor(oliveOil);

		oilFlow = new GameObject("oilFlow", false, true);
		oilFlow.setPositionXY(17, 135);
		oilFlow.folderName = "choose_dough";
		oilFlow.setRotation(-65);
		oilFlow.setOrigin(29, 138);
		oilFlow.skinName = "";
		oliveOil.addActor(oilFlow);

		oilPoured = new GameObject("oilPoured", false, true);
		oilPoured.setPositionXY(150, 580);
		oilPoured.getColor().a = 0;
		oilPoured.folderName = "choose_dough";
		rootGroup.addActor(oilPoured);

		// ================================================================================
		// ITEM 6 = SPOON
		// ================================================================================
		ClickListener spoonContainerListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Once the spoon is picked up, further touches are consumed without replaying the
				// animation.
				if (isSpoonActivated)
					return true;
				AudioPlayer.playSound("ButtonSound1");

				rootGroup.addActor(spoon_container);
				// childrenOnly lets later touches fall through to spoon_handle, the actor that
				// drives stirring.
				spoon_container.setTouchable(Touchable.childrenOnly);
				spoon_container.clearActions();
				spoon_container.getColor().a = 1;

				MoveToAction moveToAct = Actions.moveTo(170, 810, 1f);
				moveToAct.setInterpolation(Interpolation.sine);

				RotateToAction rotateToAct = Actions.rotateTo(-155, 1f);
				rotateToAct.setInterpolation(Interpolation.sine);

				spoon_container.addAction(moveToAct);
				// Only the inner spoon is tilted to -155 degrees, leaving spoon_container's own
				// rotation at 0 for the stirring logic to drive.
				spoon.addAction(rotateToAct);

				isSpoonActivated = true;

				// Stirring is armed 1 s later, when the move into the bowl has finished.
				setActiveIngredientLater(DoughIngredients.SPOON_MIXING, 1f);

				return true;
			}
		};

		ClickListener spoonHandleListener = new ClickListener() {
			// Reused on every drag event to avoid allocating a vector each time.
			Vector2 dragVec = new Vector2(0, 0);
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				    // Same as the bowl: the first touch stops the spoon's blinking.
				    spoon_container.clearActions();
					spoon_container.getColor().a = 1;
			    return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x,
					float y, int pointer) {
			

				// The handle is only enabled during SPOON_MIXING and is disabled again on the
				// sixth frame.
				if (spoon_handle.getTouchable() != Touchable.enabled)
					return;

				dragVec.x = Gdx.input.getX();
				dragVec.y = Gdx.input.getY();
				PizzaMakerGame.pizzaStage.screenToStageCoordinates(dragVec);
				
				//new dragVec relative to center
				dragVec.x = dragVec.x
						- (spoon_container.getX() + spoon_container
								.getOriginX());
				dragVec.y = dragVec.y
						- (spoon_container.getY() + spoon_container
								.getOriginY());
				
				// convert dragVec to angle (degree):
				spoon_new_angle = dragVec.angle() - 90;

				if (spoon_new_angle < 0)
					spoon_new_angle += 360;
				
				

				
				// Same crossing test as the bowl listener, but the spoon follows the finger
				// directly, so it can turn either way and any jump across 180 that is smaller than
				// 90 degrees counts as a frame.
				if (!passed180 && ((spoon_container.getRotation() >= 180 && spoon_new_angle < 180) || 
						(spoon_container.getRotation() < 180 && spoon_new_angle >= 180)) && 
						(Math.abs(spoon_new_angle - spoon_container.getRotation()) < 90)){
					passed180 = true;
					setNextDoughFrame(PizzaMakerGame.activeDough);
				}
				else if (passed180 && ((spoon_container.getRotation() >= 0 && spoon_new_angle < 360) || 
						(spoon_container.getRotation() < 360 && spoon_new_angle >= 0)) && 
						(Math.abs(spoon_new_angle - spoon_container.getRotation()) > 270)){
					passed180 = false;
				}

				spoon_container.setRotation(spoon_new_angle);
			}
		};

		spoon_container = new GameObject("spoon_container", false, true);
		spoon_container.skinName = "";
		spoon_container.addListener(spoonContainerListener);
		spoon_container.setPositionXY(13, 803);
		// The pivot lies outside the container's box, so rotating the container swings the spoon
		// around that point.
		spoon_container.setOrigin(95, -80);
		spoon_container.setWidth(189);
		spoon_container.setHeight(354);
		spoon_container.folderName = "choose_dough";
		rootGroup.addActor(spoon_container);

		spoon = new GameObject("spoon", false, true);
		spoon.setPositionXY(0, 0);
		spoon.setOrigin(95, 177);
		spoon.setTouchable(Touchable.childrenOnly);
		spoon.folderName = "choose_dough";
		spoon_container.addActor(spoon);

		spoon_handle = new GameObject("spoon_handle", false, true);
		spoon_handle.skinName = "";
		spoon_handle.setPositionXY(0, 0);
		spoon_handle.setWidth(150);
		spoon_handle.setHeight(275);
		spoon_handle.folderName = "choose_dough";
		spoon_handle.addListener(spoonHandleListener);
		spoon.addActor(spoon_handle);

		mixingDough = new GameObject("mixingDough", false, true);
		mixingDough.skinName = "";
		mixingDough.setPositionXY(90, 575);
		mixingDough.folderName = "choose_dough";
		rootGroup.addActor(mixingDough);
		// --------------------------------------------------------------------------------
		// BUTTONS ON SCREEN
		// --------------------------------------------------------------------------------
		ClickListener homeListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound2");
				mActionResolver.showConfirmExit();

				// Flashes the "pressed" overlay that was touched: up to full alpha over 0.25 s,
				// then back to 0.
				event.getTarget().clearActions();
				event.getTarget().addAction(
						Actions.sequence(Actions.alpha(1, 0.25f),
								Actions.alpha(0, 0.25f)));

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
		home_button_pressed.getColor().a = 0;
		rootGroup.addActor(home_button_pressed);

		ClickListener rightButtonListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				AudioPlayer.playSound("ButtonSound2");
				// Input is cut before the scene change so a second tap cannot start another
				// transition.
				rootGroup.setTouchable(Touchable.disabled);
				PizzaMakerGame.mScreenChangeHelper.changeScene("stretch_dough");

				return true;
			}
		};
		right_button = new GameObject("arrow-right", false, true);
		right_button.setPositionXY(600, 165);
		right_button.folderName = "main";
		right_button.setTouchable(Touchable.disabled);
		right_button.addListener(rightButtonListener);
		right_button.getColor().a = 0;
		rootGroup.addActor(right_button);

		// Only now may resetGameObjects touch the actors; it runs for real from show().
		objectsInited = true;
		PizzaMakerGame.pizzaStage.addActor(rootGroup);
	}

	@Override
	public void onItemUnlocked() {

	}

	@Override
	public Group getRootGroup() {
		return rootGroup;
	}
	
	/**
	 * Called on the sixth stir frame: the arrow becomes touchable at once and fades in over 0.25
	 * s.
	 */
	private void setFinishedState() {
		right_button.setTouchable(Touchable.enabled);
		right_button.addAction(Actions.fadeIn(0.25f));
	}

	/**
	 * false fades out all dough pictures, overlays and labels over 0.15 s and disables the
	 * overlays; true restores them at once, with only the regular overlay opaque, matching the
	 * default REGULAR choice.
	 */
	private void toggleDoughAlpha(boolean val) {
		if (!val) {

			regularDough.addAction(Actions.fadeOut(0.15f));
			regularDoughOn.addAction(Actions.fadeOut(0.15f));
			regularDoughOn.setTouchable(Touchable.disabled);
			regular_dough_txt.addAction(Actions.fadeOut(0.15f));

			wheatDough.addAction(Actions.fadeOut(0.15f));
			wheatDoughOn.addAction(Actions.fadeOut(0.15f));
			wheatDoughOn.setTouchable(Touchable.disabled);
			wheat_dough_txt.addAction(Actions.fadeOut(0.15f));

			glutenDough.addAction(Actions.fadeOut(0.15f));
			glutenDoughOn.addAction(Actions.fadeOut(0.15f));
			glutenDoughOn.setTouchable(Touchable.disabled);
			gluten_dough_txt.addAction(Actions.fadeOut(0.15f));
		} else {
			regularDough.getColor().a = 1;
			regularDoughOn.getColor().a = 1;
			regularDoughOn.setTouchable(Touchable.enabled);
			regular_dough_txt.getColor().a = 1;

			wheatDough.getColor().a = 1;
			wheatDoughOn.getColor().a = 0;
			wheatDoughOn.setTouchable(Touchable.enabled);
			wheat_dough_txt.getColor().a = 1;

			glutenDough.getColor().a = 1;
			glutenDoughOn.getColor().a = 0;
			glutenDoughOn.setTouchable(Touchable.enabled);
			gluten_dough_txt.getColor().a = 1;
		}
	}

	/**
	 * Puts every actor back to its starting position, rotation, scale and alpha, drops any running
	 * actions, and disables all ingredient touches, so show() can re-arm the chain from water.
	 * Running it before objectsInited would touch actors that do not yet exist.
	 */
	private void resetGameObjects() {
		if (!objectsInited)
			return;

		toggleDoughAlpha(true);
		mixingDoughAnimationFrame = 0;

		right_button.setTouchable(Touchable.disabled);
		right_button.getColor().a = 0;
		regularDoughOn.clearActions();
		regularDoughOn.getColor().a = 1;
		regularDoughOn.setScale(1);
		regularDoughOn.setRotation(0);
		regularDoughOn.setPositionXY(40, 19);
		wheatDoughOn.clearActions();
		wheatDoughOn.getColor().a = 0;
		wheatDoughOn.setScale(1);
		wheatDoughOn.setRotation(0);
		wheatDoughOn.setPositionXY(260, 20);
		glutenDoughOn.clearActions();
		glutenDoughOn.getColor().a = 0;
		glutenDoughOn.setScale(1);
		glutenDoughOn.setRotation(0);
		glutenDoughOn.setPositionXY(460, 20);
		home_button_pressed.clearActions();
		home_button_pressed.getColor().a = 0;
		home_button_pressed.setScale(1);
		home_button_pressed.setRotation(0);
		home_button_pressed.setPositionXY(633, 1100);
		mixingbowl.clearActions();
		mixingbowl.setTouchable(Touchable.disabled);
		mixingbowl.getColor().a = 1;
		mixingbowl.setScale(1);
		mixingbowl.setRotation(0);
		mixingbowl.setPositionXY(31, 491);
		waterPitcher.clearActions();
		waterPitcher.setTouchable(Touchable.disabled);
		waterPitcher.getColor().a = 1;
		waterPitcher.setScale(1);
		waterPitcher.setRotation(0);
		waterPitcher.setPositionXY(20, 323);
		// The flow sprites lose their animation and region here; the next pour starts them again
		// through AddAnim.
		waterFlow.haveAnimation = false;
		waterFlow.skinRegion = null;
		waterPoured.clearActions();
		waterPoured.getColor().a = 0;
		sugarpowder.clearActions();
		sugarpowder.setTouchable(Touchable.disabled);
		sugarpowder.getColor().a = 1;
		sugarpowder.setScale(1);
		sugarpowder.setRotation(0);
		sugarpowder.setPositionXY(229, 300);
		sugarFlow.haveAnimation = false;
		sugarFlow.skinRegion = null;
		sugarFilled.clearActions();
		sugarFilled.getColor().a = 0;
		saltpowder.clearActions();
		saltpowder.setTouchable(Touchable.disabled);
		saltpowder.getColor().a = 1;
		saltpowder.setScale(1);
		saltpowder.setRotation(0);
		saltpowder.setPositionXY(482, 300);
		salfFlow.haveAnimation = false;
		salfFlow.skinRegion = null;
		saltFilled.clearActions();
		saltFilled.getColor().a = 0;
		oliveOil.clearActions();
		oliveOil.setTouchable(Touchable.disabled);
		oliveOil.getColor().a = 1;
		oliveOil.setScale(1);
		oliveOil.setRotation(0);
		oliveOil.setPositionXY(497, 843);
		oilFlow.haveAnimation = false;
		oilFlow.skinRegion = null;
		oilPoured.clearActions();
		oilPoured.getColor().a = 0;
		spoon_container.clearActions();
		spoon_container.setTouchable(Touchable.disabled);
		spoon_container.getColor().a = 1;
		spoon_container.setScale(1);
		spoon_container.setRotation(0);
		spoon_container.setPositionXY(13, 803);
		spoon.clearActions();
		spoon.getColor().a = 1;
		spoon.setScale(1);
		spoon.setRotation(0);
		spoon.setPositionXY(0, 0);
		spoon_handle.setTouchable(Touchable.disabled);
		regularFlour.clearActions();
		regularFlour.setTouchable(Touchable.disabled);
		regularFlour.getColor().a = 1;
		regularFlour.setScale(1);
		regularFlour.setRotation(0);
		regularFlour.setPositionXY(467, 491);
		doughFlow.haveAnimation = false;
		doughFlow.skinRegion = null;
		doughFilled.clearActions();
		doughFilled.getColor().a = 0;
		// The mixing sprite stays hidden until setNextDoughFrame gives it its first frame.
		mixingDough.setVisible(false);
	}

	/**
	 * Arms an ingredient after a delay: the Timer thread wakes after duration seconds and posts
	 * setActiveIngredient to the render thread, where actors may be changed. Any earlier pending
	 * task is cancelled first, so only the latest request fires.
	 */
	private void setActiveIngredientLater(final DoughIngredients ingredient,
			float duration) {
		if (ingredientChangeTask != null) {
			ingredientChangeTask.cancel();
			ingredientChangeTimer.purge();
		}
		ingredientChangeTask = new TimerTask() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						setActiveIngredient(ingredient);
					}
				});
			}
		};

		// The delay is in milliseconds: 3.5 s becomes 3500 ms, and the fraction is truncated by
		// the cast.
		ingredientChangeTimer.schedule(ingredientChangeTask,
				(long) (1000 * duration));
	}

	/**
	 * Makes one ingredient touchable and sets it blinking; whether called directly or by the
	 * timer, it first cancels any pending task, so a delayed call cannot arm a later item on top
	 * of this one.
	 */
	private void setActiveIngredient(DoughIngredients ingredient) {
		if (ingredientChangeTask != null) {
			ingredientChangeTask.cancel();
			ingredientChangeTimer.purge();
		}
		if (activeDoughIngredients == ingredient)
			return;

		// Blink cycle used by every armed item: alpha down to 0.2 over 0.4 s, back to 1 over 0.4
		// s, repeating every 0.8 s until a touch clears the actions.
		if (ingredient == DoughIngredients.WATER) {
			waterPitcher.setTouchable(Touchable.enabled);
			waterPitcher
					.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1.00f, 0.4f))));
		}
		if (ingredient == DoughIngredients.SUGAR) {
			sugarpowder.setTouchable(Touchable.enabled);
			sugarpowder
					.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1.00f, 0.4f))));
		}
		if (ingredient == DoughIngredients.SALT) {
			saltpowder.setTouchable(Touchable.enabled);
			saltpowder
					.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1.00f, 0.4f))));
		}
		if (ingredient == DoughIngredients.FLOUR) {
			regularFlour.setTouchable(Touchable.enabled);
			regularFlour
					.addAction(Actions.forever(Actions.sequence(
							Actions.alpha(0.2f, 0.4f),
							Actions.alpha(1.00f, 0.4f))));
		}
		if (ingredient == DoughIngredients.OIL) {
			oliveOil.setTouchable(Touchable.enabled);
			oliveOil.addAction(Actions.forever(Actions.sequence(
					Actions.alpha(0.2f, 0.4f), Actions.alpha(1.00f, 0.4f))));
		}
		if (ingredient == DoughIngredients.SPOON) {
			spoon_container.setTouchable(Touchable.enabled);
			spoon_container.addAction(Actions.forever(Actions.sequence(
					Actions.alpha(0.2f, 0.4f), Actions.alpha(1.00f, 0.4f))));
		}
		// Stirring enables both the handle and the bowl, so either one can be dragged, and sets
		// the spoon blinking again until one of them is touched.
		if (ingredient == DoughIngredients.SPOON_MIXING) {
			spoon_handle.setTouchable(Touchable.enabled);
			mixingbowl.setTouchable(Touchable.enabled);
			spoon_container.addAction(Actions.forever(Actions.sequence(
					Actions.alpha(0.2f, 0.4f), Actions.alpha(1.00f, 0.4f))));
		}
	}

	/**
	 * Advances the mixing picture by one frame, up to frame 6, and ignores calls after that.
	 * Frames 1 to 5 sit at (90, 575); frame 6 moves to (140, 605), disables both stirring inputs,
	 * fades the spoon out and shows the next-step arrow.
	 */
	private void setNextDoughFrame(ChooseDough cDough) {
		if (mixingDoughAnimationFrame >= 6)
			return;

		mixingDoughAnimationFrame++;

		// The first stir replaces all the separate poured layers with the single mixing picture.
		waterPoured.getColor().a = 0;
		saltFilled.getColor().a = 0;
		sugarFilled.getColor().a = 0;
		oilPoured.getColor().a = 0;
		doughFilled.getColor().a = 0;

		if (mixingDoughAnimationFrame == 6) {
			mixingDough.setPositionXY(140, 605);
			spoon_handle.setTouchable(Touchable.disabled);
			mixingbowl.setTouchable(Touchable.disabled);
			spoon_container.addAction(Actions.fadeOut(0.75f));
			setFinishedState();
		} else {
			mixingDough.setPositionXY(90, 575);
		}

		// The skin name is a dough prefix plus the frame number: WHEAT on frame 3 gives
		// "wheat-f03". Any dough that is not REGULAR or WHEAT uses the gluten frames.
		String skinPrefix;
		if (cDough == ChooseDough.REGULAR)
			skinPrefix = "regular-f0";
		else if (cDough == ChooseDough.WHEAT)
			skinPrefix = "wheat-f0";
		else
			skinPrefix = "gluten-f0";
		mixingDough.skinName = skinPrefix + mixingDoughAnimationFrame;
		// The size is zeroed before setSkin loads the new frame.
		mixingDough.setWidth(0);
		mixingDough.setHeight(0);

		mixingDough.setSkin();

		mixingDough.setVisible(true);
	}

	/**
	 * Changes the chosen dough: fades the old overlay out and the new one in over 0.25 s, gives
	 * the flour bag the matching skin, and stores the choice in the shared
	 * PizzaMakerGame.activeDough, which the frame names read. Choosing the current dough again
	 * does nothing.
	 */
	private void setActiveDough(ChooseDough dough) {
		if (dough == PizzaMakerGame.activeDough)
			return;

		// Any previous value other than REGULAR or WHEAT, including an unset one, falls to the
		// gluten overlay.
		if (PizzaMakerGame.activeDough == ChooseDough.REGULAR) {
			regularDoughOn.clearActions();
			regularDoughOn.addAction(Actions.alpha(0, 0.25f));
		} else if (PizzaMakerGame.activeDough == ChooseDough.WHEAT) {
			wheatDoughOn.clearActions();
			wheatDoughOn.addAction(Actions.alpha(0, 0.25f));
		} else {
			glutenDoughOn.clearActions();
			glutenDoughOn.addAction(Actions.alpha(0, 0.25f));
		}
		if (dough == ChooseDough.REGULAR) {
			regularDoughOn.clearActions();
			regularDoughOn.addAction(Actions.alpha(1, 0.25f));

			// One flour actor serves all three doughs; only its skin changes, and the gluten skin
			// sits one unit further left at x = 466.
			regularFlour.skinName = "regularFlour";
			regularFlour.setSkin();
			regularFlour.setX(467);
		} else if (dough == ChooseDough.WHEAT) {
			wheatDoughOn.clearActions();
			wheatDoughOn.addAction(Actions.alpha(1, 0.25f));

			regularFlour.skinName = "whatFlour";
			regularFlour.setSkin();
			regularFlour.setX(467);
		} else {
			glutenDoughOn.clearActions();
			glutenDoughOn.addAction(Actions.alpha(1, 0.25f));

			regularFlour.skinName = "glutedFlour";
			regularFlour.setSkin();
			regularFlour.setX(466);
		}

		PizzaMakerGame.activeDough = dough;
	}

	/**
	 * Draws the scene group with the shared batch, then advances its actions by delta, and handles
	 * the exit keys and a pending exit request.
	 */
	@Override
	public void render(float delta) {
		spriteBatch.begin();

		rootGroup.draw(spriteBatch, 1);
		spriteBatch.end();

		// Acting after drawing means changes made this frame appear on the next one.
		rootGroup.act(delta);

		if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.BACK))
			PizzaMakerGame.mScreenChangeHelper.changeScene("main_menu");
		// CONTROL_LEFT is checked alongside BACK as a second exit key.
		if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT))
			PizzaMakerGame.mScreenChangeHelper.changeScene("main_menu");
		// The guard ends only once both exit keys are up, so holding BACK while this screen opens
		// does not bounce straight back to the menu.
		if (firstEnterFrame && !Gdx.input.isKeyPressed(Keys.BACK)
				&& !Gdx.input.isKeyPressed(Keys.CONTROL_LEFT))
			firstEnterFrame = false;

		// exitScheduled is inherited; this consumes it once, locks input and returns to the main
		// menu.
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
	 * Starts each visit: plays the music at volume 0.25, resets every actor, plays the title
	 * effect, selects the regular dough and arms the water pitcher, which begins the ingredient
	 * chain.
	 */
	@Override
	public void show() {
		AudioPlayer.playMusic("main_music", 0.25f);

		firstEnterFrame = true;

		isSpoonActivated = false;
		resetGameObjects();
		
		chooseDoughTxt.clearActions();
		chooseDoughTxt.setScale(1);
		chooseDoughTxt.getColor().a = 1;

		
		// The title stays fully visible for 1 s and then fades over 0.5 s, while the scale-up
		// below runs at the same time over 1.5 s.
		chooseDoughTxt.addAction(Actions.sequence(Actions.delay(1),
				Actions.alpha(0, 0.5f)));

		chooseDoughTxt.addAction(Actions.scaleTo(1.5f, 1.5f, 1.5f));

		// Runs after resetGameObjects so the overlays and flour skin match REGULAR, unless REGULAR
		// was already stored, in which case setActiveDough returns at once.
		setActiveDough(PizzaMakerGame.ChooseDough.REGULAR);
		// Water is armed immediately, with no timer.
		setActiveIngredient(DoughIngredients.WATER);
		
		showAds(new Runnable() {
			@Override
			public void run() {
				// Places the home buttons to leave room for an ad: with a height of 250 the y is
				// min(1030, 950) = 950; with 100 or with no resolver it stays at 1030.
				int adMobHeight = mActionResolver != null ? mActionResolver.getAdMobHeight() : 0;
				home_button.setPositionY(Math.min(1030, 1200 - adMobHeight));
				home_button_pressed.setPositionY(Math.min(1030, 1200 - adMobHeight));
			}
		});		
	}

	/**
	 * Locks input on the group when the screen is left so its actors no longer react.
	 */
	@Override
	public void hide() {
		rootGroup.setTouchable(Touchable.disabled);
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
	public int getScreenNumb() {
		// Index 2 for this screen, as reported to the base screen logic.
		return 2;
	}
}
