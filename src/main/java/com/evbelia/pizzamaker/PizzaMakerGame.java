/*
 * Runs the app's lifecycle for a libGDX game laid out on a fixed 720x1280 virtual canvas. create()
 * only resets static state. The real setup waits in render() until the GL context reports a
 * version string, then builds the stage, camera, screens, loading text and splash, and works out
 * where the 9:16 area sits on the device. Each frame clears to black, limits drawing to that area,
 * advances asset loading and screen changes, and shows the splash with the loading text until the
 * current screen's atlas is loaded. The stage and screens read layout values such as offsets and
 * touch ratios from public static fields, and a static map holds items unlocked for this session
 * only.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evbelia.pizzamaker.callbacks.ActionResolver;
import com.evbelia.pizzamaker.helpers.AudioPlayer;
import com.evbelia.pizzamaker.helpers.ImageCache;
import com.evbelia.pizzamaker.helpers.ScreenChangeHelper;
import com.evbelia.pizzamaker.screens.AbstractScreen;
import com.evbelia.pizzamaker.screens.AddSauce;
import com.evbelia.pizzamaker.screens.AddSeasoningScreen;
import com.evbelia.pizzamaker.screens.ChooseCheese;
import com.evbelia.pizzamaker.screens.ChooseDoughScreen;
import com.evbelia.pizzamaker.screens.CutItScreen;
import com.evbelia.pizzamaker.screens.MainMenuScreen;
import com.evbelia.pizzamaker.screens.MakeSauce;
import com.evbelia.pizzamaker.screens.OvenScreen;
import com.evbelia.pizzamaker.screens.ServeItScreen;
import com.evbelia.pizzamaker.screens.ShopScreen;
import com.evbelia.pizzamaker.screens.StretchDough;
import com.evbelia.pizzamaker.screens.ToppingTime;

import java.util.HashMap;
import java.util.Map;

public class PizzaMakerGame extends Game {

    // Saves the current Dough screen choice.
    public enum ChooseDough {REGULAR, WHEAT, GLUTEN}
    /**
     * Starts as REGULAR, and resetStaticFields() puts it back to REGULAR each time create() runs.
     */
    public static ChooseDough activeDough = ChooseDough.REGULAR;

    // List of temporarily unlocked items. Some items unlock only for this session.
    //  This map keeps track of them and is reset once the app is relaunched
    private static Map<String,String> unlockedItems = new HashMap<String,String>();

    // key = ListItemObject name, value=YES (the only value). Currently it means "unlocked."
    public static void unlockTemporaryItem(String itemName) {
        // isItemUnlocked only checks whether the key is present, so unlocking the same name twice
        // changes nothing.
        unlockedItems.put(itemName,"YES");
    }

    // Clears the unlocked items list.
    public static void clearUnlockedItems() {
        unlockedItems.clear();
    }

    // True if the item has a key in the map. Used to see what items are "temporarily unlocked."
    public static boolean isItemUnlocked(String itemName) {
        return unlockedItems.containsKey(itemName);
    }

    // Fields
    private final FPSLogger logger = new FPSLogger();
    /**
     * Handed to each screen built in initScreens(). printMemoryInfo() skips the call when it is
     * null.
     */
    private ActionResolver mActionResolver = null;
    private float memoryTimer = 0;

    public void printMemoryInfo() {
        if (mActionResolver != null) {
            mActionResolver.printMemoryInfo();
        }
    }

    /**
     * Static fields can outlive one Game instance in the same JVM, so create() puts them back to
     * their defaults before setup() fills them again. VIRTUAL_GAME_WIDTH and VIRTUAL_GAME_HEIGHT
     * are not reset here; setup() assigns them.
     */
    private static void resetStaticFields() {
        PizzaMakerGame.camera=null;
        PizzaMakerGame.pizzaStage=null;
        PizzaMakerGame.mScreenChangeHelper=null;
        PizzaMakerGame.SCREEN_HEIGHT=0;
        PizzaMakerGame.SCREEN_WIDTH=0;
        PizzaMakerGame.START_X =0;
        PizzaMakerGame.START_Y =0;
        PizzaMakerGame.VIRTUAL_X_RATIO =0;
        PizzaMakerGame.VIRTUAL_Y_RATIO =0;
        PizzaMakerGame.activeDough = ChooseDough.REGULAR;
    }

    /**
     * Stays true until render() has run setup() once. render() also checks it so that deep links
     * are ignored until setup has run.
     */
    private boolean appJustConstructed=true;
    /**
     * Lets render() clear the helper's loading-text flag just once, after the current atlas
     * finishes loading. resume() sets it to true again.
     */
    private boolean dissableLoadingTxtOnce=true;
    public GameObject loadingTxt;
    public PizzaMakerGame(ActionResolver actionResolver) {
        this.mActionResolver=actionResolver;
    }


    /**
     * Not set in this class. render() acts on it only after setup, clearing it and switching to
     * choose_dough.
     */
    public static boolean openDeepLink=false;
    @Override
    public void create() {
        // create() does no GL work. It resets static state and makes a fresh ScreenChangeHelper,
        // and leaves fonts, textures and screens to setup().
        resetStaticFields();
        mScreenChangeHelper = new ScreenChangeHelper();
        mScreenChangeHelper.resetLoadingThread();
        ImageCache.resetStaticFields();
        MainMenuScreen.resetStaticFields();
        ChooseDoughScreen.resetStaticFields();
        AudioPlayer.resetStaticFields();

    }

    private void setup() {
        TextGameObject.initFonts();     // do this once we have a GL context
        mScreenChangeHelper.setGame(this);
        ImageCache.create();
        ImageCache.loadSounds();

        // Hardcoded game size. The game is always this size,
        //  and when then device is not the same ratio hide extra at
        //  the top/bottom, to make the ratio perfect
        VIRTUAL_GAME_WIDTH  = 720;
        VIRTUAL_GAME_HEIGHT = 1280;
        pizzaStage = new PizzaMakerStage(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, true);

        // Camera
            camera = new OrthographicCamera(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT);
            // Centring the camera on the canvas shows the first 720-wide page. PizzaMakerStage
            // compares camera.position.x with this centre to find the page.
            camera.position.set( VIRTUAL_GAME_WIDTH / 2, VIRTUAL_GAME_HEIGHT / 2, 0);
            pizzaStage.setCamera(camera);

            Gdx.graphics.setDisplayMode(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, true);

        // Calculate the black bars by hand starting at the top
        int max = Gdx.graphics.getHeight();
        int min = Gdx.graphics.getWidth();
        // max and min are the long and short sides, so the ratio test below works in either
        // orientation.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            max = Gdx.graphics.getWidth();
            min = Gdx.graphics.getHeight();
        }

        // Can we display things exactly to the ratio? If so, do that. Otherwise, give up and display things
        //  filled to the left/right based on the width, and always full height
        float diff = (0f + max) / min;
        // 1.78 is just above 16/9 (1.777...). A 1536x2048 screen gives 1.333: SCREEN_HEIGHT is
        // 2048, SCREEN_WIDTH is (int)(2048*0.5625)=1152 and START_X is (1536-1152)/2=192, so the
        // bars sit left and right.
        if (diff <= 1.78)
        {
            SCREEN_HEIGHT = max;
            SCREEN_WIDTH = (int)(SCREEN_HEIGHT*0.5625);
            START_X = (min-SCREEN_WIDTH)/2;
        }
        else
        {
            // Screens longer than 16:9 use the full width. For 1440x2960 (2.06), SCREEN_WIDTH is
            // 1440, SCREEN_HEIGHT is (int)(1440/0.5625)=2560 and START_Y is (2960-2560)/2=200,
            // which leaves bars at the top and bottom.
            SCREEN_WIDTH = min;
            SCREEN_HEIGHT = (int)(SCREEN_WIDTH/0.5625);
            START_Y = (max-SCREEN_HEIGHT)/2;
        }

        // The stage receives all input, and the back key is caught so the system does not act on
        // it.
        Gdx.input.setInputProcessor(pizzaStage);
        Gdx.input.setCatchBackKey(true);

        // The screens must exist before the mainMenu lookup and the first changeScene call below.
        initScreens();

        // Setup the loading div
        Texture.setAssetManager(ImageCache.getManager()); //need assetManager for loading texture atlas
        TextureAtlas loadAtlas = new TextureAtlas("data/atlas/loading/pack");
        loadingTxt = new GameObject("loading",false,true);
        loadingTxt.skinRegion = loadAtlas.findRegion("loading");
        loadingTxt.setWidth(loadingTxt.skinRegion.getRegionWidth());
        loadingTxt.setHeight(loadingTxt.skinRegion.getRegionHeight());
        loadingTxt.setPositionXY(285,25);
        // render() draws this every frame, but it starts with alpha 0.
        loadingTxt.getColor().a = 0f;
        loadingTxt.folderName = "loading";

        splashTex = new Texture(Gdx.files.internal("data/atlas/splash/splash.png"));
        splashTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ImageCache.load("main");
        ImageCache.load("unlock_popup");
        ImageCache.load("particles");
        mainMenu.getRootGroup().setTouchable(Touchable.enabled);
        mScreenChangeHelper.changeScene("main_menu");

        pizzaStage.setViewport(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, false);

        // Used for touch screen coordinates to viewport
        VIRTUAL_X_RATIO = (float)VIRTUAL_GAME_WIDTH/(Gdx.graphics.getWidth()-START_X*2);
        VIRTUAL_Y_RATIO = (float)VIRTUAL_GAME_HEIGHT/(Gdx.graphics.getHeight()-START_Y*2);

        // The side-wall textures are loaded only when there are left/right bars. Any load failure
        // leaves them null, and drawWalls() then draws nothing.
        if (START_X != 0) {
            try {
                leftWall = new Texture(Gdx.files.internal("data/atlas/main/left-wall.png"));
                leftWall.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                rightWall = new Texture(Gdx.files.internal("data/atlas/main/left-wall.png"));
                rightWall.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            } catch (Exception ex) { }
        }

    }

    /**
     * The name strings double as scene keys for changeScene(), as "main_menu" and "choose_dough"
     * do elsewhere in this class.
     */
    private void initScreens() {
        // Init the screens
        mainMenu = new MainMenuScreen("main_menu", mActionResolver);
        chooseDough = new ChooseDoughScreen("choose_dough", mActionResolver);
        stretchDough = new StretchDough("stretch_dough", mActionResolver);
        makeSauce = new MakeSauce("make_sauce", mActionResolver);
        addSauce = new AddSauce("add_sauce", mActionResolver);
        shop = new ShopScreen("shop", mActionResolver);
        chooseCheese = new ChooseCheese("choose_cheese", mActionResolver, this);
        toppingTime = new ToppingTime("topping_time", mActionResolver,this);
        ovenScreen = new OvenScreen("oven", mActionResolver, this);
        addSeasoning = new AddSeasoningScreen("add_seasoning", mActionResolver, this);
        cutIt = new CutItScreen("cut_it", mActionResolver, this);
        serveIt = new ServeItScreen("serve_it", mActionResolver, this);
    }

    @Override
    public void render () {

        // Skipped until setup() has run, so a deep link received at launch stays set for a later
        // frame.
        if (appJustConstructed == false && openDeepLink == true && PizzaMakerGame.mScreenChangeHelper != null) {
            // The app is already open and a deep link asked to start making a pizza.
            openDeepLink = false;
            PizzaMakerGame.mScreenChangeHelper.changeScene("choose_dough");
        }
        if (appJustConstructed == true) // run setup once the GL adapter is initialized with the GL Context
        {
            // A null version string means the context is not ready yet. The frame is dropped after
            // a 10 ms sleep, and setup is tried again on the next render().
            String strCheckGLContext = Gdx.gl.glGetString(GL20.GL_VERSION);
            if (strCheckGLContext == null) {
                System.out.println("render: GL Context not fully initialized yet!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {}
                return;
            }
            setup();
            appJustConstructed = false;
            // resize() runs here because any resize before setup is ignored by its null check on
            // pizzaStage.
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        Gdx.graphics.getGL20().glClearColor( 0f, 0f, 0f, 1f );
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // All game drawing goes into the 9:16 area computed in setup(). drawWalls() widens the
        // viewport again at the end of the frame.
        Gdx.gl.glViewport(START_X, START_Y, SCREEN_WIDTH, SCREEN_HEIGHT);

        camera.update();
        pizzaStage.getSpriteBatch().setProjectionMatrix(camera.combined);

        ImageCache.update();
        mScreenChangeHelper.think();

        //null - startup,  != null -  rendering
        currAbsScreen=(AbstractScreen)getScreen();

        // && binds before ||. With no screen yet it waits on the main_menu atlas; otherwise it
        // waits on the current screen's atlas. While it waits, only the splash and loading text
        // are drawn and the frame ends early.
        if(currAbsScreen==null && !ImageCache.getManager().isLoaded("data/atlas/main_menu/pack") || currAbsScreen!=null && !ImageCache.getManager().isLoaded("data/atlas/"+currAbsScreen.getScreenName()+"/pack"))
        {
            try {
                // end() is wrapped because the batch may not be between begin() and end(). The
                // exception is ignored.
                pizzaStage.getSpriteBatch().end();
            } catch (Exception ex) {
            }
            mScreenChangeHelper.changeLoadingAlpha();
            pizzaStage.getSpriteBatch().begin();
            if (splashTex != null) {
                pizzaStage.getSpriteBatch().setColor(1.0f, 1.0f, 1.0f, 1.0f);
                pizzaStage.getSpriteBatch().draw(splashTex, 0, 0, VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT);
            }
            loadingTxt.draw(pizzaStage.getSpriteBatch(),1);
            pizzaStage.getSpriteBatch().end();
            return;
        } else {
            if (dissableLoadingTxtOnce == true) {
                dissableLoadingTxtOnce = false;
                mScreenChangeHelper.showLoadingTxt = false;
            }
        }

        if (currAbsScreen == null && splashTex != null) // Draw the startup splash screen
        {
            try {
                pizzaStage.getSpriteBatch().end();
            } catch (Exception ex) {
            }
            pizzaStage.getSpriteBatch().begin();
            {
                pizzaStage.getSpriteBatch().setColor(1.0f, 1.0f, 1.0f, 1.0f);
                pizzaStage.getSpriteBatch().draw(splashTex, 0, 0, VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT);
            }
            pizzaStage.getSpriteBatch().end();
        }

        // The helper draws first, then Game.render() renders the active screen, and the loading
        // text is drawn on top.
        mScreenChangeHelper.drawCurrScreenSafely();
        super.render();

        //Draw Game root spriteBatch, that was left free by previous drawCurrScreenSafely() (spriteBatch.begin() .end())
        pizzaStage.getSpriteBatch().begin();
        loadingTxt.draw(pizzaStage.getSpriteBatch(), 1);
        pizzaStage.getSpriteBatch().end();
        drawWalls();


    }

    /**
     * Draws across the whole device rather than the game viewport, using REAL_GAME_* from
     * resize(). The right wall passes flipX true, so it mirrors the image, and both heights are
     * stretched by 1.5.
     */
    private void drawWalls() {
        if (leftWall != null && rightWall != null && pizzaStage != null) {
            Gdx.gl.glViewport(0, 0, this.REAL_GAME_WIDTH, this.REAL_GAME_HEIGHT);
            pizzaStage.getSpriteBatch().begin();
            pizzaStage.getSpriteBatch().setColor(1.0f, 1.0f, 1.0f, 1.0f);
            pizzaStage.getSpriteBatch().draw(leftWall, leftWallPos.x, leftWallPos.y, leftWall.getWidth(), leftWall.getHeight() * 1.5f);
            pizzaStage.getSpriteBatch().draw(rightWall, rightWallPos.x, rightWallPos.y, rightWall.getWidth(), (int) (rightWall.getHeight() * 1.5f), 0, 0, rightWall.getWidth(), rightWall.getHeight(), true, false);
            pizzaStage.getSpriteBatch().end();
        }
    }

    @Override
    public void pause() {
        // The splash texture is freed while paused and rebuilt in resume(). A failing dispose() is
        // ignored.
        super.pause();
        mScreenChangeHelper.gamePaused();
        try {
            splashTex.dispose();
        } catch (Exception ex) {}
    }

    @Override
    public void resume() {
        super.resume();
        // Lets render() clear the loading-text flag again once the current atlas is loaded after
        // resuming.
        dissableLoadingTxtOnce=true;
        splashTex = new Texture(Gdx.files.internal("data/atlas/splash/splash.png"));
        splashTex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        mScreenChangeHelper.gameResumed();
    }

    @Override
    public void resize(int width, int height) {
        // Calls made before setup() are ignored. render() calls resize() itself right after setup.
        if (pizzaStage != null) {
            // REAL_GAME_* always hold the short side as the width and the long side as the height,
            // whatever the orientation.
            if (width < height) {
                this.REAL_GAME_WIDTH = width;
                this.REAL_GAME_HEIGHT = height;
            } else {
                this.REAL_GAME_WIDTH = height;
                this.REAL_GAME_HEIGHT = width;
            }

            // Keep the viewport proportional
            pizzaStage.setViewport(VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT, false);
            // Recomputed for the new size so that touch mapping follows it. START_X and START_Y
            // keep the values from setup().
            VIRTUAL_X_RATIO = (float) VIRTUAL_GAME_WIDTH / (width - START_X * 2);
            VIRTUAL_Y_RATIO = (float) VIRTUAL_GAME_HEIGHT / (height - START_Y * 2);

            // Converts device pixels to virtual units so the walls can be moved inward by the bar
            // width. At 1536 wide with START_X 192, the ratio is 0.46875, so the left wall x is
            // -80+90=10 and the right wall x is 720-31-90=599.
            float ratio = (float) VIRTUAL_GAME_WIDTH / width;

            if (leftWall != null) {
                leftWallPos.x = -80f + START_X * ratio;
            }

            if (rightWall != null) {
                rightWallPos.x = VIRTUAL_GAME_WIDTH - 31 - START_X * ratio;
            }
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Assigned only in setup() and not reset by resetStaticFields().
     */
    public static int VIRTUAL_GAME_WIDTH, VIRTUAL_GAME_HEIGHT; //Simulating an ideal device 720 width,  1280 height

    private Texture splashTex;
    private AbstractScreen currAbsScreen;
    //Instance of the Helper class that handles Scene (Screen) changes
    public static ScreenChangeHelper mScreenChangeHelper;
    //This Stage controls everything!
    public static PizzaMakerStage pizzaStage;
    /**
     * Set in setup(). SCREEN_* are the pixel size of the 9:16 area and START_* are its offset from
     * the device's lower-left corner. Each branch there sets only one of START_X and START_Y.
     */
    public static int SCREEN_WIDTH,SCREEN_HEIGHT,START_X,START_Y;
    public static float VIRTUAL_X_RATIO,VIRTUAL_Y_RATIO;
    private int REAL_GAME_WIDTH, REAL_GAME_HEIGHT;
    public static OrthographicCamera camera;

    public AbstractScreen mainMenu;
    public AbstractScreen chooseDough;
    public AbstractScreen stretchDough;
    public AbstractScreen makeSauce;
    public AbstractScreen addSauce;
    public AbstractScreen shop;
    public AbstractScreen chooseCheese;
    public AbstractScreen toppingTime;
    public AbstractScreen ovenScreen;
    public AbstractScreen addSeasoning;
    public AbstractScreen cutIt;
    public AbstractScreen serveIt;
    protected Texture leftWall;
    protected Texture rightWall;
    protected Vector2 leftWallPos = new Vector2();
    protected Vector2 rightWallPos = new Vector2();

}
