/*
 * Runs the final serving screen of the pizza game. The pizza image from the cut screen is drawn in
 * perspective on a plate. The player dresses the table with four draggable sliders, takes bites
 * out of the pizza, adds a greeting card with a message, and saves or shares a screenshot. Every
 * actor lives in one static scene2d group on the shared stage, and the button listeners move the
 * screen between SERVE, ADD_MESSAGE and SAVE through updateState. Bites punch transparent circles
 * into the CPU pixmap and queue their centres; render uploads those regions to the GPU texture
 * before drawing. Save and share only set flags, and the next render does the capture through an
 * off-screen frame buffer.
 */
package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.utils.Logger;
import com.evbelia.pizzamaker.CardSelectObject;
import com.evbelia.pizzamaker.CardSelectObject.CardStyleChangeListener;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.ServeListItem.ChangeCallback;
import com.evbelia.pizzamaker.ServeListItem.PositionCallback;
import com.evbelia.pizzamaker.Slider;
import com.evbelia.pizzamaker.TextGameObject;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;
import com.evbelia.pizzamaker.helpers.ScreenshotSaver;

import java.nio.ByteBuffer;

public class ServeItScreen extends AbstractScreen {
	/**
	 * Holds every actor of this screen. It is created untouchable in the constructor, and both
	 * hide and a scheduled exit disable it again; resetStaticFields nulls it.
	 */
	public static Group rootGroup;

	/**
	 * Set in show and cleared by render once neither BACK nor CONTROL_LEFT is held. While it is
	 * set, the back key is ignored, so a key still held from the previous screen cannot fire at
	 * once.
	 */
	private boolean firstEnterFrame = false;
	/**
	 * True while the card picker is open. The arrows, eat, add-message and share listeners return
	 * early while it is set; onClose and fontChanged clear it.
	 */
	private boolean inAddMessage = false;
	/**
	 * Touch listeners set these requests. The next render consumes them so the capture runs inside
	 * the frame's GL work, and drawAllForScreenshot clears both when it finishes.
	 */
	private boolean saveScene = false;
	private boolean shareScene = false;

	private String messageStr = "";
	/**
	 * Selected card design, 0 to 3; -1 means no card is chosen yet, and fontChanged then falls
	 * back to 0.
	 */
	private int formIndex = -1;

	/**
	 * Lets touches on the erase area bite the pizza. The eat button sets it; entering SERVE or
	 * SAVE clears it.
	 */
	private boolean eatingEnabled = false;
	/**
	 * Last bitten point in erase-area coordinates with y flipped to grow downward. newDrawXY is
	 * reused for the drag delta, so a drag allocates nothing.
	 */
	private Vector2 lastDrawXY = new Vector2(0, 0);
	private Vector2 newDrawXY = new Vector2(0, 0);

	// camera for 3d perspective
	private PerspectiveCamera perspectiveCamera;
	/**
	 * GPU copy of the pizza pixmap. It is rebuilt from the pixmap in show, resume and on entering
	 * SERVE, and patched per bite in tryUpdateSubTexture.
	 */
	private Texture texture;
	/**
	 * 720x1280 off-screen target for screenshots. It is created on the first show and kept until
	 * onPreUnLoad.
	 */
	private FrameBuffer fbo;

	private ByteBuffer pixels;
	/**
	 * Read-back buffer for one screenshot, allocated and disposed inside drawAllForScreenshot.
	 */
	private Pixmap pixmapBuffer;
	private final Logger log = new Logger("ServeItScreen: ");

	float rY = 0;

	/**
	 * The stage's own batch. render switches its projection to the perspective camera and must
	 * restore the stage camera before drawing the card UI.
	 */
	private final SpriteBatch spriteBatch;

	private GameObject bottom_bar;

	private Slider tableSlider;
	private Slider beveragesSlider;
	private Slider decorationsSlider;
	private Slider napkinsSlider;

	private GameObject tableCloth;
	private GameObject tableClothTxt;

	private GameObject beverages;
	private GameObject beveragesTxt;

	private GameObject napkins;
	private GameObject napkinsTxt;

	private GameObject decorations;
	private GameObject decorationsTxt;

	private GameObject silverPlate;
	private GameObject serverItTxt;

	private GameObject card1;
	private GameObject card2;
	private GameObject card3;
	private GameObject card4;

	private Label messageLabel;

	private GameObject left_button;
	private GameObject right_button;

	private GameObject home_button;
	private GameObject home_button_pressed;

	private GameObject eatButton;
	private GameObject addMessageButton;

	private GameObject rateButton;
	private GameObject saveButton;

	private GameObject shareButton;

	private CardSelectObject cardObject;

	private PizzaMakerGame game;

	/**
	 * Left arrow steps back from SAVE to ADD_MESSAGE to SERVE, and right arrow steps forward.
	 * SERVE shows the table sliders, ADD_MESSAGE shows eat and card buttons, and SAVE shows save,
	 * share and rate.
	 */
	private enum State {
		SERVE,
		ADD_MESSAGE,
		SAVE
	}

	private State currentState;

	/**
	 * One bite waiting to be uploaded; x and y are the circle centre in pizza-pixmap coordinates.
	 */
	private class PixmapChange {
		private int x;
		private int y;
		private int width;

		void set(int x, int y, int width) {
			this.x = x;
			this.y = y;
			this.width = width;
		}
	}

	/**
	 * Count of pending entries in modifications. It is reset to 0 after each upload in render. The
	 * 50 entries are preallocated so touch handling creates no objects.
	 */
	private int lastModification = 0;
	private final PixmapChange[] modifications = new PixmapChange[50];

	/**
	 * 64x64 staging pixmap made in onPreLoad. A bite circle of radius 25 spans 51 pixels, so one
	 * bite fits inside one staging window.
	 */
	private Pixmap renderPixmap64;

	/**
	 * Use this constructor for the real screen: show, updateState and clearAllPixmaps read the
	 * game's other screens through game, which the two-argument constructor leaves null.
	 */
	public ServeItScreen(String name, ActionResolver ar, PizzaMakerGame game) {
		this(name, ar);
		this.game = game;
	}

	/**
	 * Builds the whole actor tree once. Actors draw in the order they are added, so the background
	 * goes first and overlays such as buttons and the card picker come later.
	 */
	public ServeItScreen(String name, ActionResolver ar) {
		super(name, ar);

		for (int i = 0; i < modifications.length; i++)
			modifications[i] = new PixmapChange();

		// A 45-degree camera placed below and in front of the origin, looking at it, so the flat
		// pizza quad drawn around the origin in render appears tilted like a plate lying on a
		// table.
		perspectiveCamera = new PerspectiveCamera(45, PizzaMakerGame.VIRTUAL_GAME_WIDTH, PizzaMakerGame.VIRTUAL_GAME_HEIGHT);
		perspectiveCamera.position.set(-0.5f, -10f, 10f);
		perspectiveCamera.lookAt(0, 0, 0);
		perspectiveCamera.near = 0.1f;
		perspectiveCamera.far = 300f;
		perspectiveCamera.update();

		spriteBatch = PizzaMakerGame.pizzaStage.getSpriteBatch();
		rootGroup = new Group();
		rootGroup.setName("serverItGroup");
		rootGroup.setTouchable(Touchable.disabled);

		GameObject background = new GameObject("background", false, false);
		background.setPositionXY(0, 0);
		background.folderName = "serve_it";
		rootGroup.addActor(background);
		
		bottom_bar = new GameObject("bottomNavBar",false, true);
		bottom_bar.setPositionXY(0, 0);
		bottom_bar.folderName = "main";
		rootGroup.addActor(bottom_bar);

		// One drag listener shared by all four sliders, so prevX and firstRun are shared too; this
		// works because only one slider is visible and dragged at a time.
		ClickListener sliderDragListener = new ClickListener() {
			private Slider slider;
			private boolean firstRun = true;
			private int prevX = 0;

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// While a popup is shown, drags do nothing.
				if(popupShown) {
					return;
				}

				slider = (Slider) event.getListenerActor();

				// Uses the raw screen X rather than the listener's local x, because the local x
				// shifts as the slider itself moves under the finger.
				final int screenX = Gdx.input.getX();

				// On the first drag event the start point is recorded and item clicks are
				// disabled, so lifting the finger after a drag does not also select an item.
				if (firstRun) {
					firstRun = false;
					prevX = screenX;
					slider.setItemsClickable(false);
				}

				// The finger's movement gets a 1.2 gain. Finger from 300 to 280 gives dx = (300 -
				// 280) * 1.2 = 24, so the slider moves 24 units left and follows the finger.
				int dx = (int) ((prevX - screenX) * 1.2f);
				prevX = screenX;

				slider.setPositionX(slider.getPositionX() - dx);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Calling super keeps ClickListener's pressed and over state correct even when the
				// popup check below returns early.
				super.touchUp(event, x, y, pointer, button);
				
				if(popupShown) {
					return;
				}
				
				firstRun = true;
				slider = (Slider) event.getListenerActor();
				slider.setItemsClickable(true);

				// Snap-back after release: a left edge past 0 springs back to 0. A right edge
				// short of the view springs to maxX, or to 0 if the slider is narrower than the
				// view. For a 1000-wide slider in a 720-wide view, maxX is -280.
				if (slider.getPositionX() > 0) {
					MoveToAction action;
					action = Actions.moveTo(0, slider.getPositionY(), 0.2f, Interpolation.swingOut);
					slider.addAction(action);
				} else if ((slider.getPositionX() + slider.getWidth()) < PizzaMakerGame.VIRTUAL_GAME_WIDTH) {
					float maxX = PizzaMakerGame.VIRTUAL_GAME_WIDTH - slider.getWidth();

					MoveToAction action;
					action = Actions.moveTo((slider.getWidth() < PizzaMakerGame.VIRTUAL_GAME_WIDTH) ? 0 : maxX, slider.getPositionY(), 0.2f, Interpolation.swingOut);
					slider.addAction(action);
				}
			}
		};

		tableSlider = new Slider(this, -40);
		tableSlider.setPositionXY(0, 0);
		tableSlider.folderName = "serve_it";
		tableSlider.setVisible(false);
		tableSlider.setTouchable(Touchable.enabled);
		tableSlider.addListener(sliderDragListener);
		rootGroup.addActor(tableSlider);

		// Each item gets an icon skin, a scene image name and a callback that places the chosen
		// object in the scene; the trailing true marks the later items differently from the first
		// ones.
		tableSlider.addServeItem("small_tablecloth01", "tablecloth01", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(0, 347);
					}
				});
		tableSlider.addServeItem("small_tablecloth02", "tablecloth02", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(0, 337);
					}
				});
		tableSlider.addServeItem("small_tablecloth03", "tablecloth03", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(0, 337);
					}
				}, true).setLockDiffXY(-30, -10);
		tableSlider.addServeItem("small_tablecloth04", "tablecloth04", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(0, 356);
					}
				}, true).setLockDiffXY(-30, -10);
		tableSlider.addServeItem("small_tablecloth05", "tablecloth05", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(0, 345);
					}
				}, true).setLockDiffXY(-30, -10);

		beveragesSlider = new Slider(this, 30, 50);
		beveragesSlider.setPositionXY(0, 0);
		beveragesSlider.folderName = "serve_it";
		beveragesSlider.setVisible(false);
		beveragesSlider.setTouchable(Touchable.enabled);
		beveragesSlider.addListener(sliderDragListener);
		rootGroup.addActor(beveragesSlider);

		// Changing the beverage clears the chosen decoration, because decoration positions are
		// computed from the selected beverage. The null check is needed because decorationsSlider
		// is assigned only further down this constructor.
		ChangeCallback beverageChangeCallback = new ChangeCallback() {
			@Override
			public void onChange() {
				if(decorationsSlider != null) {
					decorationsSlider.setSelectedObject(null);
				}
			}
		};

		beveragesSlider.addServeItem("icon_beverages01", "beverages01", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(507, 887);
					}
				}, beverageChangeCallback);
		beveragesSlider.addServeItem("icon_beverages02", "beverages02", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(509, 887);
					}
				}, beverageChangeCallback);
		beveragesSlider.addServeItem("icon_beverages03", "beverages03", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(519, 887);
					}
				}, beverageChangeCallback);
		beveragesSlider.addServeItem("icon_beverages04", "beverages04", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(502, 887);
					}
				}, beverageChangeCallback, true);
		beveragesSlider.addServeItem("icon_beverages05", "beverages05", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(476, 887);
					}
				}, beverageChangeCallback, true);

		decorationsSlider = new Slider(this, 20, 50);
		decorationsSlider.setPositionXY(0, 0);
		decorationsSlider.folderName = "serve_it";
		decorationsSlider.setVisible(false);
		decorationsSlider.setTouchable(Touchable.enabled);
		decorationsSlider.addListener(sliderDragListener);
		rootGroup.addActor(decorationsSlider);

		// decoration positions depend on the selected beverage
		decorationsSlider.addServeItem("icon_strawberry", "strawberry", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						// Cases 0 to 4 cover the five beverage items. Any other id leaves the
						// object where it was, but the decorations listener makes this slider
						// untouchable until a beverage is selected.
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(490, 1040);
							break;
						case 1:
							object.setPositionXY(487, 1010);
							break;
						case 2:
							object.setPositionXY(500, 1015);
							break;
						case 3:
							object.setPositionXY(480, 985);
							break;
						case 4:
							object.setPositionXY(467, 991);
							break;
						}
					}
				});
		decorationsSlider.addServeItem("icon_umbrellablue", "umbrellablue", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(500, 970);
							break;
						case 1:
							object.setPositionXY(505, 927);
							break;
						case 2:
							object.setPositionXY(514, 942);
							break;
						case 3:
							object.setPositionXY(529, 905);
							break;
						case 4:
							object.setPositionXY(514, 914);
							break;
						}
					}
				});
		decorationsSlider.addServeItem("icon_umbrellapink", "umbrellapink", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(520, 980);
							break;
						case 1:
							object.setPositionXY(530, 940);
							break;
						case 2:
							object.setPositionXY(532, 954);
							break;
						case 3:
							object.setPositionXY(550, 917);
							break;
						case 4:
							object.setPositionXY(532, 926);
							break;
						}
					}
				}, true);
		decorationsSlider.addServeItem("icon_karambola", "karambola", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(474, 1038);
							break;
						case 1:
							object.setPositionXY(475, 1007);
							break;
						case 2:
							object.setPositionXY(489, 1013);
							break;
						case 3:
							object.setPositionXY(471, 975);
							break;
						case 4:
							object.setPositionXY(455, 983);
							break;
						}
					}
				}, true);
		decorationsSlider.addServeItem("icon_pineapple", "pineapple", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(456, 1040);
							break;
						case 1:
							object.setPositionXY(454, 1007);
							break;
						case 2:
							object.setPositionXY(468, 1007);
							break;
						case 3:
							object.setPositionXY(451, 972);
							break;
						case 4:
							object.setPositionXY(463, 990);
							break;
						}
					}
				}, true);
		decorationsSlider.addServeItem("icon_lemon", "lemon", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(454, 1035);
							break;
						case 1:
							object.setPositionXY(457, 995);
							break;
						case 2:
							object.setPositionXY(471, 1007);
							break;
						case 3:
							object.setPositionXY(454, 962);
							break;
						case 4:
							object.setPositionXY(449, 982);
							break;
						}
					}
				}, true);
		decorationsSlider.addServeItem("icon_orange", "orange", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(456, 1050);
							break;
						case 1:
							object.setPositionXY(460, 1010);
							break;
						case 2:
							object.setPositionXY(470, 1019);
							break;
						case 3:
							object.setPositionXY(452, 985);
							break;
						case 4:
							object.setPositionXY(443, 979);
							break;
						}
					}
				}, true);

		decorationsSlider.addServeItem("icon_pipegreen", "pipegreen", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(540, 977);
							break;
						case 1:
							object.setPositionXY(532, 951);
							break;
						case 2:
							object.setPositionXY(541, 959);
							break;
						case 3:
							object.setPositionXY(550, 914);
							break;
						case 4:
							object.setPositionXY(558, 926);
							break;
						}
					}
				}, true);
		decorationsSlider.addServeItem("icon_pipepink", "pipepink", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						switch(beveragesSlider.getSelectedId()) {
						case 0:
							object.setPositionXY(532, 977);
							break;
						case 1:
							object.setPositionXY(541, 947);
							break;
						case 2:
							object.setPositionXY(540, 959);
							break;
						case 3:
							object.setPositionXY(568, 917);
							break;
						case 4:
							object.setPositionXY(560, 937);
							break;
						}
					}
				}, true);

		napkinsSlider = new Slider(this, 15, -5);
		napkinsSlider.setPositionXY(0, 0);
		napkinsSlider.folderName = "serve_it";
		napkinsSlider.setVisible(false);
		napkinsSlider.setTouchable(Touchable.enabled);
		napkinsSlider.addListener(sliderDragListener);
		rootGroup.addActor(napkinsSlider);

		napkinsSlider.addServeItem("icon_napkins01", "napkins01", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(21, 840);
					}
				});
		napkinsSlider.addServeItem("icon_napkins02", "napkins02", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(21, 920);
					}
				});
		napkinsSlider.addServeItem("icon_napkins03", "napkins03", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(0, 958);
					}
				});
		napkinsSlider.addServeItem("icon_napkins04", "napkins04", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(10, 870);
					}
				}, true);
		napkinsSlider.addServeItem("icon_napkins05", "napkins05", 
				new PositionCallback() {
					@Override
					public void setPosition(GameObject object) {
						object.setPositionXY(5, 958);
					}
				}, true);

		// Each category listener shows its own slider, hides the other three, and scrolls them
		// back to x = 0 so they reopen at their start. Returning true consumes the touch even when
		// a popup blocks the action.
		ClickListener tableClothListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound1");
				tableSlider.setVisible(true);
				beveragesSlider.setVisible(false);
				napkinsSlider.setVisible(false);
				decorationsSlider.setVisible(false);

				beveragesSlider.setPositionX(0);
				napkinsSlider.setPositionX(0);
				decorationsSlider.setPositionX(0);
				
				tableSlider.PresentItems();

				return true;
			}
		};

		tableCloth = new GameObject("tablecloth", false, true);
		tableCloth.setPositionXY(6, 295);
		tableCloth.folderName = "serve_it";
		tableCloth.setTouchable(Touchable.enabled);
		tableCloth.addListener(tableClothListener);
		rootGroup.addActor(tableCloth);

		tableClothTxt = new GameObject("tablecloth_text", false, true);
		tableClothTxt.setPositionXY(50, 290);
		tableClothTxt.folderName = "serve_it";
		rootGroup.addActor(tableClothTxt);

		ClickListener beveragesListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound1");
				beveragesSlider.setVisible(true);
				tableSlider.setVisible(false);
				napkinsSlider.setVisible(false);
				decorationsSlider.setVisible(false);

				tableSlider.setPositionX(0);
				napkinsSlider.setPositionX(0);
				decorationsSlider.setPositionX(0);
				
				beveragesSlider.PresentItems();

				return true;
			}
		};

		beverages = new GameObject("beverages", false, true);
		beverages.setPositionXY(210, 255);
		beverages.folderName = "serve_it";
		beverages.setTouchable(Touchable.enabled);
		beverages.addListener(beveragesListener);
		rootGroup.addActor(beverages);

		beveragesTxt = new GameObject("beverages_text", false, true);
		beveragesTxt.setPositionXY(240, 227);
		beveragesTxt.folderName = "serve_it";
		rootGroup.addActor(beveragesTxt);

		ClickListener napkinsListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound1");
				napkinsSlider.setVisible(true);
				tableSlider.setVisible(false);
				beveragesSlider.setVisible(false);
				decorationsSlider.setVisible(false);

				tableSlider.setPositionX(0);
				beveragesSlider.setPositionX(0);
				decorationsSlider.setPositionX(0);
				
				napkinsSlider.PresentItems();

				return true;
			}
		};

		napkins = new GameObject("napkins", false, true);
		napkins.setPositionXY(363, 245);
		napkins.folderName = "serve_it";
		napkins.setTouchable(Touchable.enabled);
		napkins.addListener(napkinsListener);
		rootGroup.addActor(napkins);

		napkinsTxt = new GameObject("napkins_text", false, true);
		napkinsTxt.setPositionXY(430, 235);
		napkinsTxt.folderName = "serve_it";
		rootGroup.addActor(napkinsTxt);

		ClickListener decorationsListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound1");
				
				// Decorations cannot be picked until a beverage is chosen, since their positions
				// come from the selected beverage id.
				if(beveragesSlider != null && beveragesSlider.getSelectedImage() == null) {
					decorationsSlider.setTouchable(Touchable.disabled);
				} else {
					decorationsSlider.setTouchable(Touchable.enabled);
				}
				
				decorationsSlider.setVisible(true);
				tableSlider.setVisible(false);
				beveragesSlider.setVisible(false);
				napkinsSlider.setVisible(false);

				tableSlider.setPositionX(0);
				beveragesSlider.setPositionX(0);
				napkinsSlider.setPositionX(0);
				
				decorationsSlider.PresentItems();

				return true;
			}
		};

		decorations = new GameObject("decorations", false, true);
		decorations.setPositionXY(555, 280);
		decorations.folderName = "serve_it";
		decorations.setTouchable(Touchable.enabled);
		decorations.addListener(decorationsListener);
		rootGroup.addActor(decorations);

		decorationsTxt = new GameObject("decorations_text", false, true);
		decorationsTxt.setPositionXY(555, 275);
		decorationsTxt.folderName = "serve_it";
		rootGroup.addActor(decorationsTxt);

		GameObject forkKnife = new GameObject("fork_knife", false, true);
		forkKnife.setPositionXY(587, 607);
		forkKnife.folderName = "serve_it";
		rootGroup.addActor(forkKnife);

		// The plate is not added to rootGroup; render draws its region by hand under the
		// perspective camera beneath the pizza texture.
		silverPlate = new GameObject("silverPlate", false, true);
		silverPlate.setPositionXY(47, 560);
		silverPlate.setOrigin((256 - 1), 0);
		silverPlate.folderName = "main";

		// Invisible touch region, with an empty skin and a size of 475x430, lying over the pizza
		// to catch bite touches.
		GameObject eraseArea = new GameObject("eraseArea", false, true);
		eraseArea.skinName = "";
		eraseArea.setPositionXY(70, 565);
		eraseArea.setWidth(475);
		eraseArea.setHeight(430);
		eraseArea.folderName = "main";

		ClickListener eraseAreaListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				lastDrawXY.x = x;
				// scene2d y grows upward while pixmap rows grow downward, so y is flipped against
				// the target's height.
				lastDrawXY.y = event.getTarget().getHeight() - y;

				if (eatingEnabled)
					eraseCircle(lastDrawXY.x, lastDrawXY.y);

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(popupShown) {
					return;
				}
				
				// Distance from the last bite. A new circle is placed only after moving more than
				// 5 units. A drag from (100,100) to (103,104) has length 5 and bites nothing, but
				// lastDrawXY stays put, so further movement adds up.
				newDrawXY.x = x - lastDrawXY.x;
				newDrawXY.y = event.getTarget().getHeight() - y - lastDrawXY.y;

				if (eatingEnabled && newDrawXY.len() > 5) {
					lastDrawXY.x = x;
					lastDrawXY.y = event.getTarget().getHeight() - y;

					eraseCircle(lastDrawXY.x, lastDrawXY.y);
				}
			}
		};

		eraseArea.setTouchable(Touchable.enabled);
		eraseArea.addListener(eraseAreaListener);
		rootGroup.addActor(eraseArea);

		serverItTxt = new GameObject("servethetable_text", false, true);
		serverItTxt.setPositionXY(170, 38);
		// Scale pivot for the grow-and-fade in show. Integer division gives an origin of (213,
		// 41).
		serverItTxt.setOrigin(1280 / 6, 82 / 2);
		serverItTxt.folderName = "serve_it";
		rootGroup.addActor(serverItTxt);

		card1 = new GameObject("card01", false, true);
		card1.setPositionXY(93, 199);
		card1.folderName = "serve_it";
		card1.setVisible(false);
		rootGroup.addActor(card1);

		card2 = new GameObject("card02", false, true);
		card2.setPositionXY(100, 161);
		card2.folderName = "serve_it";
		card2.setVisible(false);
		rootGroup.addActor(card2);

		card3 = new GameObject("card03", false, true);
		card3.setPositionXY(92, 214);
		card3.folderName = "serve_it";
		card3.setVisible(false);
		rootGroup.addActor(card3);

		card4 = new GameObject("card04", false, true);
		card4.setPositionXY(100, 202);
		card4.folderName = "serve_it";
		card4.setVisible(false);
		rootGroup.addActor(card4);

		// Tapping the message reopens the platform text input through ActionResolver and shows the
		// returned text.
		ClickListener messageLabelListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");
				if (mActionResolver != null)
					mActionResolver.addMessage(messageStr, new ActionResolver.IAddMessage() {
						@Override
						public void onSuccess(String new_message) {
							messageStr = new_message;
							messageLabel.setText(messageStr);
						}
					});

				return true;
			}
		};

		messageLabel = new Label(messageStr, TextGameObject.getLabelStyle(0, Color.BLACK));
		// The label sits over the card images and wraps inside a 380x200 box with centred text.
		messageLabel.setBounds(194, 277, 380, 200);
		messageLabel.setFontScale(1.4f);
		messageLabel.setAlignment(Align.center);
		messageLabel.setWrap(true);
		messageLabel.setTouchable(Touchable.enabled);
		messageLabel.addListener(messageLabelListener);
		rootGroup.addActor(messageLabel);

		ClickListener leftButtonListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");
				// Arrow presses are ignored while the card picker is open.
				if (inAddMessage)
					return true;

				// Left arrow steps back; in SERVE there is no case, so it does nothing. render
				// also fires this listener for the back key.
				switch (currentState) {
				case ADD_MESSAGE:
					updateState(State.SERVE);
					break;
				case SAVE:
					updateState(State.ADD_MESSAGE);
					break;
				}

				return true;
			}
		};

		left_button = new GameObject("arrow-left", false, true);
		left_button.setPositionXY(30, 300);
		left_button.folderName = "main";
		left_button.setTouchable(Touchable.enabled);
		left_button.addListener(leftButtonListener);
		left_button.setVisible(false);
		rootGroup.addActor(left_button);

		ClickListener rightButtonListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");
				if (inAddMessage)
					return true;

				// Right arrow steps forward and has no case for SAVE. Moving from SERVE to
				// ADD_MESSAGE also asks the resolver to show an interstitial.
				switch (currentState) {
				case ADD_MESSAGE:
					updateState(State.SAVE);
					break;
				case SERVE:
					updateState(State.ADD_MESSAGE);
					if (mActionResolver != null)
						mActionResolver.showInterstitial("Eat Screen");
					break;
				}

				return true;
			}
		};

		right_button = new GameObject("arrow-right", false, true);
		right_button.setPositionXY(600, 165);
		right_button.folderName = "main";
		right_button.setTouchable(Touchable.enabled);
		right_button.addListener(rightButtonListener);
		rootGroup.addActor(right_button);

		ClickListener homeButtonListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");

				// Asks the platform to confirm leaving; the touched overlay then flashes up to
				// full alpha and back to 0 over half a second.
				mActionResolver.showConfirmExit();

				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1f, 0.25f), Actions.alpha(0f, 0.25f)));
				return true;
			}
		};

		// Two images are stacked at the same spot: the plain button below, and a transparent
		// pressed overlay on top that takes the touches and flashes.
		home_button = new GameObject("btn-home01", false, true);
		home_button.setPositionXY(633, 1100);
		home_button.folderName = "main";
		rootGroup.addActor(home_button);

		home_button_pressed = new GameObject("btn-home02", false, true);
		home_button_pressed.setPositionXY(633, 1100);
		home_button_pressed.folderName = "main";
		home_button_pressed.setTouchable(Touchable.enabled);
		home_button_pressed.addListener(homeButtonListener);
		home_button_pressed.getColor().a = 0;

		rootGroup.addActor(home_button_pressed);

		ClickListener eatListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");

				if (inAddMessage)
					return true;

				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1f, 0.25f), Actions.alpha(0f, 0.25f)));

				// Only turns on biting; the erase-area listener does the actual biting.
				eatingEnabled = true;
				return true;
			}
		};

		// Button containers have an empty skin and are childrenOnly, so only their transparent
		// "on" child takes touches and flashes. eat and rate share (14, 83), and add-message and
		// save share (257, 30); updateState shows one of each pair per state.
		eatButton = new GameObject("eatButton", false, true);
		eatButton.skinName = "";
		eatButton.setPosition(14, 83);
		eatButton.setTouchable(Touchable.childrenOnly);
		rootGroup.addActor(eatButton);

		GameObject eatItButton = new GameObject("btn_eatit", false, true);
		eatItButton.setPositionXY(0, 0);
		eatItButton.folderName = "serve_it";
		eatButton.addActor(eatItButton);

		GameObject eatItOnButton = new GameObject("btn_eatit_on", false, true);
		eatItOnButton.setPositionXY(0, 0);
		eatItOnButton.folderName = "serve_it";
		eatItOnButton.setTouchable(Touchable.enabled);
		eatItOnButton.addListener(eatListener);
		eatItOnButton.getColor().a = 0;
		eatButton.addActor(eatItOnButton);

		ClickListener addMessageListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");

				if (inAddMessage)
					return true;

				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1f, 0.25f), Actions.alpha(0f, 0.25f)));

				// Opens the card picker; its callbacks clear inAddMessage again when it closes or
				// a font is picked.
				cardObject.setVisible(true);
				inAddMessage = true;
				return true;
			}
		};

		addMessageButton = new GameObject("addMessageButton", false, true);
		addMessageButton.skinName = "";
		addMessageButton.setPosition(257, 30);
		addMessageButton.setTouchable(Touchable.childrenOnly);
		rootGroup.addActor(addMessageButton);

		GameObject addMessageIcon = new GameObject("btn_addmessage", false, true);
		addMessageIcon.setPositionXY(0, 0);
		addMessageIcon.folderName = "serve_it";
		addMessageButton.addActor(addMessageIcon);

		GameObject addMessageOnButton = new GameObject("btn_addmessage_on", false, true);
		addMessageOnButton.setPositionXY(0, 0);
		addMessageOnButton.folderName = "serve_it";
		addMessageOnButton.setTouchable(Touchable.enabled);
		addMessageOnButton.addListener(addMessageListener);
		addMessageOnButton.getColor().a = 0;
		addMessageButton.addActor(addMessageOnButton);

		ClickListener rateListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");
				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1f, 0.25f), Actions.alpha(0f, 0.25f)));

				if (mActionResolver != null) {
					mActionResolver.showRateApp(null);
				}
				return true;
			}
		};

		rateButton = new GameObject("rateButton", false, true);
		rateButton.skinName = "";
		rateButton.setPosition(14, 83);
		rateButton.setTouchable(Touchable.childrenOnly);
		rootGroup.addActor(rateButton);

		GameObject rateIcon = new GameObject("btn_rate", false, true);
		rateIcon.setPositionXY(0, 0);
		rateIcon.folderName = "serve_it";
		rateButton.addActor(rateIcon);

		GameObject rateOnButton = new GameObject("btn_rate_on", false, true);
		rateOnButton.setPositionXY(0, 0);
		rateOnButton.folderName = "serve_it";
		rateOnButton.setTouchable(Touchable.enabled);
		rateOnButton.addListener(rateListener);
		rateOnButton.getColor().a = 0;
		rateButton.addActor(rateOnButton);

		// The platform decides whether rating is offered; without a resolver the button keeps its
		// default visibility here.
		if (mActionResolver != null)
			rateButton.setVisible(mActionResolver.isRateButtonVisible());

		ClickListener saveListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");
				// Only requests the capture and shows a progress indicator; the next render draws
				// and saves the screenshot, then hides the progress.
				saveScene = true;
				if (mActionResolver != null) {
					mActionResolver.showProgress();
				}
				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1f, 0.25f), Actions.alpha(0f, 0.25f)));
				return true;
			}
		};

		saveButton = new GameObject("saveButton", false, true);
		saveButton.skinName = "";
		saveButton.setPosition(257, 30);
		saveButton.setTouchable(Touchable.childrenOnly);
		rootGroup.addActor(saveButton);

		GameObject saveIcon = new GameObject("btn_save", false, true);
		saveIcon.setPositionXY(0, 0);
		saveIcon.folderName = "serve_it";
		saveButton.addActor(saveIcon);

		GameObject saveOnButton = new GameObject("btn_save_on", false, true);
		saveOnButton.setPositionXY(0, 0);
		saveOnButton.folderName = "serve_it";
		saveOnButton.setTouchable(Touchable.enabled);
		saveOnButton.addListener(saveListener);
		saveOnButton.getColor().a = 0;
		saveButton.addActor(saveOnButton);

		ClickListener shareListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(popupShown) {
					return true;
				}
				
				AudioPlayer.playSound("ButtonSound2");

				if (inAddMessage)
					return true;

				// Same deferred capture as save, but drawAllForScreenshot then opens the share
				// dialog with the saved file.
				shareScene = true;
				if (mActionResolver != null) {
					mActionResolver.showProgress();
				}
				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1f, 0.25f), Actions.alpha(0f, 0.25f)));
				return true;
			}
		};

		shareButton = new GameObject("shareButton", false, true);
		shareButton.skinName = "";
		shareButton.setPosition(500, 84);
		shareButton.setTouchable(Touchable.childrenOnly);
		shareButton.setVisible(false);
		rootGroup.addActor(shareButton);

		GameObject shareIcon = new GameObject("btn_share", false, true);
		shareIcon.setPositionXY(0, 0);
		shareIcon.folderName = "serve_it";
		shareButton.addActor(shareIcon);

		GameObject shareOnButton = new GameObject("btn_share_on", false, true);
		shareOnButton.setPositionXY(0, 0);
		shareOnButton.folderName = "serve_it";
		shareOnButton.setTouchable(Touchable.enabled);
		shareOnButton.addListener(shareListener);
		shareOnButton.getColor().a = 0;
		shareButton.addActor(shareOnButton);

		// Card picker callbacks. formChanged picks the card art, fontChanged finishes the choice
		// and asks for the text, colorChanged restyles the label, and onClose just unblocks the
		// buttons.
		cardObject = new CardSelectObject(rootGroup, new CardStyleChangeListener() {
			@Override
			public void onClose() {
				inAddMessage = false;
			}

			@Override
			public void formChanged(int form) {
				// Exactly one of the four cards is shown for forms 0 to 3. Any other value is
				// still stored in formIndex but leaves the cards as they were.
				formIndex = form;
				switch (form) {
				case 0:
					card1.setVisible(true);
					card2.setVisible(false);
					card3.setVisible(false);
					card4.setVisible(false);
					break;
				case 1:
					card1.setVisible(false);
					card2.setVisible(true);
					card3.setVisible(false);
					card4.setVisible(false);
					break;
				case 2:
					card1.setVisible(false);
					card2.setVisible(false);
					card3.setVisible(true);
					card4.setVisible(false);
					break;
				case 3:
					card1.setVisible(false);
					card2.setVisible(false);
					card3.setVisible(false);
					card4.setVisible(true);
					break;
				}
			}

			@Override
			public void fontChanged(int font, Color color) {
				// Picking a font without a form falls back to the first card, so the message
				// always has a card behind it.
				if (formIndex == -1) {
					formIndex = 0;
					card1.setVisible(true);
				}

				cardObject.setVisible(false);
				inAddMessage = false;

				messageLabel.setVisible(true);
				messageLabel.setStyle(TextGameObject.getLabelStyle(font, color));

				if (mActionResolver != null) {
					mActionResolver.addMessage(messageStr, new ActionResolver.IAddMessage() {
						@Override
						public void onSuccess(String new_message) {
							messageStr = new_message;
							messageLabel.setText(messageStr);
						}
					});
				}
			}

			@Override
			public void colorChanged(Color color) {
				messageLabel.setStyle(TextGameObject.getLabelStyle(color));
			}
		});
		// The picker starts hidden; the add-message button shows it.
		cardObject.setVisible(false);

		// The popup view is attached to rootGroup before the group goes on the stage, so it draws
		// above the actors added earlier.
		createPopupView(rootGroup);
		
		PizzaMakerGame.pizzaStage.addActor(rootGroup);

	}

	/**
	 * Drops the static group so a later construction starts fresh instead of reusing a group from
	 * an old stage.
	 */
	public static void resetStaticFields() {
		rootGroup = null;
	}

	/**
	 * Punches one transparent circle of radius 25 into the pizza pixmap and queues it for upload.
	 * Once 49 entries are pending, further bites in that frame are dropped until render flushes
	 * the queue.
	 */
	private void eraseCircle(float x, float y) {
		if (lastModification >= 49)
			return;
		// Pixmap blending is a global setting here. With None, the alpha-0 colour replaces pixels
		// instead of blending to no change, and later pixmap copies also overwrite rather than
		// blend.
		Pixmap.setBlending(Pixmap.Blending.None);
		pixmap.setColor(1, 1, 1, 0);
		int ix = (int) x;
		int iy = (int) y;		
		float fy = iy;
		
		// map the touch point onto the perspective-projected pizza texture
		int cx = ix + (int) ((ix/ 512.0f) * 0.22f * fy);		
		int cy = iy + (int) ((1.0f - (fy / 512.0f)) * 0.75f * fy);		
		pixmap.fillCircle(cx, cy, 25);
		modifications[lastModification++].set(cx, cy, 50);
	}

	@Override
	public Group getRootGroup() {
		return rootGroup;
	}

	/**
	 * Uploads each queued bite as a 64x64 window around its centre instead of re-sending the whole
	 * 512x512 texture. glTexSubImage2D writes into the bound texture, so the bind must come first.
	 */
	private void tryUpdateSubTexture() {
		if (lastModification == 0)
			return;
		Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
		int max_width = pixmap.getWidth();
		int max_height = pixmap.getHeight();
		if (lastModification == 0)
			return;
		{
			for (int i = 0; i < lastModification; i++) {
				PixmapChange p = modifications[i];
				int curw = renderPixmap64.getWidth();
				int curh = renderPixmap64.getHeight();
				// The window is centred on the bite and clamped inside the pixmap. Centre (20,
				// 500) gives x = 20 - 32 = -12, clamped to 0, and y = 468; since 468 + 64 > 512, y
				// becomes 448.
				int x = Math.round(p.x) - curw / 2;
				int y = Math.round(p.y) - curh / 2;
				if (x + curw > max_width) {
					x = max_width - curw;
				} else if (x < 0)
					x = 0;
				if (y + curh > max_height) {
					y = max_height - curh;
				} else if (y < 0)
					y = 0;
				// Copies the pixmap region at (x, y) into the staging pixmap's corner, then sends
				// those pixels to the same spot in the texture.
				renderPixmap64.drawPixmap(pixmap, 0, 0, x, y, curw, curh);
				Gdx.gl.glTexSubImage2D(GL20.GL_TEXTURE_2D, 0, x, y, curw, curh, GL20.GL_RGBA,
						renderPixmap64.getGLType(), renderPixmap64.getPixels());
			}
			lastModification = 0;
		}
	}

	/**
	 * Hides the navigation, buttons, category icons and sliders, draws the same scene as render
	 * into the off-screen buffer, and reads back 720x1280 RGBA pixels. It then saves them, reports
	 * the result through the resolver, restores the buttons for the current state, and clears both
	 * capture flags.
	 */
	private void drawAllForScreenshot(boolean forShare) {
		bottom_bar.setVisible(false);
		home_button.setVisible(false);
		home_button_pressed.setVisible(false);
		left_button.setVisible(false);

		// The buttons showing differ by state, so only the visible pair is hidden and later
		// restored.
		if (currentState == State.ADD_MESSAGE) {
			eatButton.setVisible(false);
			addMessageButton.setVisible(false);
		} else {
			rateButton.setVisible(false);
			saveButton.setVisible(false);
		}

		shareButton.setVisible(false);

		serverItTxt.setVisible(false);

		tableCloth.setVisible(false);
		tableClothTxt.setVisible(false);

		beverages.setVisible(false);
		beveragesTxt.setVisible(false);

		napkins.setVisible(false);
		napkinsTxt.setVisible(false);

		decorations.setVisible(false);
		decorationsTxt.setVisible(false);

		tableSlider.setVisible(false);
		beveragesSlider.setVisible(false);
		napkinsSlider.setVisible(false);
		decorationsSlider.setVisible(false);

		fbo.begin();
		spriteBatch.begin();

		// Clears to fully transparent so areas nothing draws over stay empty in the saved image.
		Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		rootGroup.draw(spriteBatch, 1f);

		// Pizza and plate are drawn in world units under the perspective camera. Their x follows
		// the group's x / 95, so group x = -95 shifts them one unit left, together with the rest
		// of the scene.
		spriteBatch.setProjectionMatrix(perspectiveCamera.combined);
		spriteBatch.setColor(1, 1, 1, 1);

		// The plate's region is loaded on first use, so on that frame only the pizza is drawn.
		if (silverPlate.skinRegion == null) {
			silverPlate.setSkin();
		} else {
			if (silverPlate.skinRegion != null) {
				spriteBatch.draw(silverPlate.skinRegion, -2.9f + rootGroup.getX() / 95f, -1f, 4.8f, 6.8f);
			}
		}
		spriteBatch.draw(texture, -2.9f + rootGroup.getX() / 95f, -1f, 4.8f, 6.8f);		

		// The stage camera is restored before the card picker, which is laid out in stage
		// coordinates.
		spriteBatch.setProjectionMatrix(PizzaMakerGame.pizzaStage.getCamera().combined);

		cardObject.render(spriteBatch, 1f);

		spriteBatch.end();

		fbo.end();

		pixmapBuffer = new Pixmap(720, 1280, Pixmap.Format.RGBA8888);

		fbo.begin();

		// Alignment 1 makes rows pack tightly at 720 * 4 bytes, matching the RGBA8888 pixmap's
		// buffer. The read happens while the buffer is bound, so it reads the off-screen image,
		// with rows starting from GL's lower-left origin.
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		pixels = pixmapBuffer.getPixels();
		Gdx.gl.glReadPixels(0, 0, 720, 1280, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

		fbo.end();

		String outFileLocalAddress = null;
		// If saving throws, the path stays null; the toast then reports failure and the share
		// dialog receives null.
		try {
			outFileLocalAddress = ScreenshotSaver.saveScreenshot(pixmapBuffer, forShare);
		} catch (Exception e) {
		}
		pixmapBuffer.dispose();
		pixmapBuffer = null;

		if (mActionResolver != null) {
			mActionResolver.hideProgress();
			if (forShare) {
				mActionResolver.showShareDialog(outFileLocalAddress);
			} else {
				mActionResolver.showScreenshotToast(outFileLocalAddress != null);
			}
		}

		// Restores the buttons hidden above. The sliders and category icons stay hidden, matching
		// the ADD_MESSAGE and SAVE states, where updateState hides them.
		home_button.setVisible(true);
		home_button_pressed.setVisible(true);
		left_button.setVisible(true);

		if (currentState == State.ADD_MESSAGE) {
			eatButton.setVisible(true);
			addMessageButton.setVisible(true);
		} else {
			if (mActionResolver != null)
				rateButton.setVisible(mActionResolver.isRateButtonVisible());
			else
				rateButton.setVisible(false);
			saveButton.setVisible(true);
			shareButton.setVisible(true);
		}

		saveScene = false;
		shareScene = false;
	}

	@Override
	public void render(float delta) {
		// Pending bites are uploaded first, so both the screenshot and the visible frame include
		// this frame's bites.
		tryUpdateSubTexture();

		if (saveScene) {
			drawAllForScreenshot(false);
		} else if (shareScene) {
			drawAllForScreenshot(true);
		}

		spriteBatch.begin();

		rootGroup.draw(spriteBatch, 1f);

		spriteBatch.setProjectionMatrix(perspectiveCamera.combined);
		spriteBatch.setColor(1, 1, 1, 1);

		if (silverPlate.skinRegion == null) {
			silverPlate.setSkin();
		} else {
			if (silverPlate.skinRegion != null) {
				spriteBatch.draw(silverPlate.skinRegion, -2.9f + rootGroup.getX() / 95f, -1f, 4.8f, 6.8f);
			}
		}
		spriteBatch.draw(texture, -2.9f + rootGroup.getX() / 95f, -1f, 4.8f, 6.8f);

		spriteBatch.setProjectionMatrix(PizzaMakerGame.pizzaStage.getCamera().combined);

		cardObject.render(spriteBatch, 1f);
		// The unlock view is drawn after the card picker, so it appears above everything.
		unlockView.render(spriteBatch, 1f);

		spriteBatch.end();

		// Actions advance after drawing, so animations started this frame show from the next
		// frame.
		rootGroup.act(delta);

		// Edge detection: backPressedLastTime stays set while BACK is held, so one press triggers
		// one action.
		if (!Gdx.input.isKeyPressed(Keys.BACK)) {
			backPressedLastTime = false;
		}

		if (!firstEnterFrame && Gdx.input.isKeyPressed(Keys.BACK) && backPressedLastTime == false) {
			backPressedLastTime = true;

			if (popupShown) {
				hidePopup();
			} else {
				// With no popup open, back reuses the left-arrow logic by firing a bare touchDown
				// at it. The listener ignores coordinates, so none are set.
				InputEvent event = new InputEvent();
				event.setType(InputEvent.Type.touchDown);
				left_button.fire(event);
			}
		}

		if (firstEnterFrame && (!Gdx.input.isKeyPressed(Keys.BACK)) && (!Gdx.input.isKeyPressed(Keys.CONTROL_LEFT))) {
			firstEnterFrame = false;
		}

		// A scheduled exit disables input at once, so no further touches reach the screen during
		// the switch to the main menu.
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
	 * Resets the screen and loads the cut pizza. The 512x512 pixmap is created on first entry,
	 * resetGameObjects enters SERVE, the cut screen's image is copied in and uploaded, the frame
	 * buffer is made and cleared, and the earlier screens' pixmaps are freed.
	 */
	@Override
	public void show() {		
		AudioPlayer.playMusic("main_music", 0.25f);
		Actor homeButtonPressed = rootGroup.findActor("btn-home02");
		homeButtonPressed.clearActions();		
		// The pressed overlay returns to invisible in case its flash was cut off when the screen
		// was left.
		homeButtonPressed.getColor().a = 0;

		if (pixmap == null)
			pixmap = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
		resetGameObjects();

		serverItTxt.clearActions();
		serverItTxt.setScale(1.0f);		
		serverItTxt.getColor().a = 1;
		// Two actions run side by side: after one second the title fades out over half a second
		// while it keeps growing to 1.5x over 1.5 seconds around the origin set in the
		// constructor.
		serverItTxt.addAction(Actions.sequence(Actions.delay(1f), Actions.alpha(0f, 0.5f)));
		serverItTxt.addAction(Actions.scaleTo(1.5f, 1.5f, 1.5f));

		firstEnterFrame = true;

		// Sliders are rebuilt on every entry, and onItemUnlocked then applies the current unlock
		// state to them.
		tableSlider.initItems();
		beveragesSlider.initItems();
		napkinsSlider.initItems();
		decorationsSlider.initItems();

		onItemUnlocked();
		
		// Once ads are placed, the home buttons move below the banner: y = min(1030, 1200 - h). A
		// 100-high banner keeps 1030; a 250-high one gives 950.
		showAds(new Runnable() {
			@Override
			public void run() {
				int h = mActionResolver != null ? mActionResolver.getAdMobHeight() : 0;				
				home_button.setPositionY(Math.min(1200 - 170, 1200 - h));
				home_button_pressed.setPositionY(Math.min(1200 - 170, 1200 - h));
			}
		});

		AbstractScreen lastScreen = game.cutIt;

		// The finished cut pizza becomes the starting image that bites are punched into.
		pixmap.drawPixmap(lastScreen.getPixmap(),0,0);
		
		try {
			texture.dispose();
		} catch (Exception ex) {
			log.error("texture dispose failed");
		}

		texture = new Texture(pixmap);
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		if (fbo == null)
			fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 720, 1280, false);

		fbo.begin();

		Gdx.graphics.getGL20().glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		fbo.end();
		// The intermediate screens' images are no longer needed here, so they are released before
		// an explicit collection request.
		clearAllPixmaps();
		System.gc();
	}

	/**
	 * Each screen is released in its own try, so one failure, such as a pixmap that is already
	 * null, is logged and the rest are still freed.
	 */
	private void clearAllPixmaps() {
		AbstractScreen s1 = game.addSauce;
		AbstractScreen s2 = game.chooseCheese;
		AbstractScreen s3 = game.toppingTime;
		AbstractScreen s4 = game.ovenScreen;
		AbstractScreen s5 = game.addSeasoning;

		try {
			s1.getPixmap().dispose();
			s1.setPixmap(null);
		} catch (Exception ex) {
			log.error("s1 pixmap dispose failed");
		}

		try {
			s2.getPixmap().dispose();
			s2.setPixmap(null);
		} catch (Exception ex) {
			log.error("s2 pixmap dispose failed");
		}

		try {
			s3.getPixmap().dispose();
			s3.setPixmap(null);
		} catch (Exception ex) {
			log.error("s3 pixmap dispose failed");
		}

		try {
			s4.getPixmap().dispose();
			s4.setPixmap(null);
		} catch (Exception ex) {
			log.error("s4 pixmap dispose failed");
		}

		try {
			s5.getPixmap().dispose();
			s5.setPixmap(null);
		} catch (Exception ex) {
			log.error("s5 pixmap dispose failed");
		}
	}

	/**
	 * Input is cut as soon as the screen is hidden, and the home flash is reset to invisible.
	 */
	@Override
	public void hide() {
		rootGroup.setTouchable(Touchable.disabled);

		Actor homeButtonPressed = rootGroup.findActor("btn-home02");
		homeButtonPressed.clearActions();		
		homeButtonPressed.getColor().a = 0;
	}

	@Override
	public void pause() {

	}

	/**
	 * Rebuilds the GPU texture from the CPU pixmap, which still holds every bite taken so far.
	 */
	@Override
	public void resume() {
		try {
			texture.dispose();
		} catch (Exception ex) {
			log.error("texture dispose failed");
		}

		texture = new Texture(pixmap);
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	}

	@Override
	public void dispose() {

	}

	@Override
	public int getScreenNumb() {
		return 11;
	}

	/**
	 * Allocates the staging pixmap that tryUpdateSubTexture needs before the first upload.
	 */
	@Override
	public void onPreLoad() {
		renderPixmap64 = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
	}

	@Override
	public void onPreUnLoad() {
		// GL objects are disposed on the render thread through postRunnable; the staging pixmap is
		// CPU-side and is disposed straight away.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					if (fbo != null) {
						fbo.dispose();
						fbo = null;
					}
				} catch (Exception ex) {
					log.error("fbo dispose failed");
				}

				try {
					texture.dispose();
				} catch (Exception ex) {
					log.error("texture dispose failed");
				}

				try {
					if (pixmapBuffer != null)
						pixmapBuffer.dispose();
				} catch (Exception ex) {
					log.error("pixmapBuffer dispose failed");
				}
			}
		});

		try {
			renderPixmap64.dispose();
		} catch (Exception ex) {
			log.error("renderPixmap64 dispose failed");
		}
	}

	@Override
	public void onScenePlaced() {

	}

	/**
	 * Sets the visibility of every control for the new state. SERVE also resets the pizza, message
	 * and card.
	 */
	private void updateState(State state) {
		currentState = state;

		switch (currentState) {
		case ADD_MESSAGE:
			left_button.setVisible(true);
			right_button.setVisible(true);
			// The right arrow sits at y = 300 here and at y = 165 in SERVE.
			right_button.setPositionY(300);

			eatButton.setVisible(true);
			addMessageButton.setVisible(true);
			rateButton.setVisible(false);
			saveButton.setVisible(false);

			tableCloth.setVisible(false);
			tableClothTxt.setVisible(false);

			beverages.setVisible(false);
			beveragesTxt.setVisible(false);

			napkins.setVisible(false);
			napkinsTxt.setVisible(false);

			decorations.setVisible(false);
			decorationsTxt.setVisible(false);

			tableSlider.setVisible(false);
			beveragesSlider.setVisible(false);
			napkinsSlider.setVisible(false);
			decorationsSlider.setVisible(false);
			bottom_bar.setVisible(false);
			break;
		case SAVE:
			// Biting stops once the player reaches the saving step.
			eatingEnabled = false;
			right_button.setVisible(false);

			eatButton.setVisible(false);
			addMessageButton.setVisible(false);
			// Without a resolver the rate button shows here, unlike drawAllForScreenshot, which
			// hides it in that case.
			if (mActionResolver != null)
				rateButton.setVisible(mActionResolver.isRateButtonVisible());
			else
				rateButton.setVisible(true);
			saveButton.setVisible(true);
			shareButton.setVisible(true);
			if (mActionResolver != null)
				mActionResolver.showRateForPlays(null);
			break;
		case SERVE:
			// Returning to SERVE reloads the cut pizza, which undoes every bite, and rebuilds the
			// texture from it. The null checks allow for a cut screen whose pixmap is absent.
			AbstractScreen lastScreen = game.cutIt;
			if(lastScreen != null && lastScreen.getPixmap() != null){
				pixmap.drawPixmap(lastScreen.getPixmap(),0,0);
			}
			try {
				texture.dispose();
			} catch (Exception ex) {
				log.error("texture dispose failed");
			}

			texture = new Texture(pixmap);
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

			eatingEnabled = false;

			left_button.setVisible(false);
			right_button.setVisible(true);
			right_button.setPositionY(165);

			eatButton.setVisible(false);
			addMessageButton.setVisible(false);
			shareButton.setVisible(false);

			tableCloth.setVisible(true);
			tableClothTxt.setVisible(true);

			beverages.setVisible(true);
			beveragesTxt.setVisible(true);

			napkins.setVisible(true);
			napkinsTxt.setVisible(true);

			decorations.setVisible(true);
			decorationsTxt.setVisible(true);

			// Going back to the table discards the card and its text.
			formIndex = -1;
			messageStr = "";
			messageLabel.setVisible(false);
			card1.setVisible(false);
			card2.setVisible(false);
			card3.setVisible(false);
			card4.setVisible(false);
			bottom_bar.setVisible(true);
			
			break;
		}
	}

	/**
	 * Hides and rewinds all sliders, clears their selections, hides every state button and the
	 * card, then enters SERVE to set the visibility for the table step.
	 */
	private void resetGameObjects() {
		tableSlider.setVisible(false);
		beveragesSlider.setVisible(false);
		napkinsSlider.setVisible(false);
		decorationsSlider.setVisible(false);

		tableSlider.setPositionX(0);
		beveragesSlider.setPositionX(0);
		napkinsSlider.setPositionX(0);
		decorationsSlider.setPositionX(0);

		tableSlider.setSelectedObject(null);
		beveragesSlider.setSelectedObject(null);
		napkinsSlider.setSelectedObject(null);
		decorationsSlider.setSelectedObject(null);

		left_button.setVisible(false);
		eatButton.setVisible(false);
		addMessageButton.setVisible(false);
		shareButton.setVisible(false);
		rateButton.setVisible(false);
		saveButton.setVisible(false);

		messageLabel.setVisible(false);

		formIndex = -1;
		messageStr = "";

		card1.setVisible(false);
		card2.setVisible(false);
		card3.setVisible(false);
		card4.setVisible(false);

		updateState(State.SERVE);
	}

	@Override
	public void onItemUnlocked() {
		// If the resolver reports extra decorations, every slider is unlocked; otherwise each
		// slider refreshes its own locks.
		if (mActionResolver != null && mActionResolver.getMoreDecorations(false)) {
			tableSlider.unlockItems();
			beveragesSlider.unlockItems();
			napkinsSlider.unlockItems();
			decorationsSlider.unlockItems();
		} else {
			tableSlider.refreshLocks();
			beveragesSlider.refreshLocks();
			napkinsSlider.refreshLocks();
			decorationsSlider.refreshLocks();
		}
	}
}
