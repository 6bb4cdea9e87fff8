package com.evbelia.pizzamaker.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.evbelia.pizzamaker.GameObject;
import com.evbelia.pizzamaker.PizzaMakerGame;
import com.evbelia.pizzamaker.screens.AbstractScreen;
import com.evbelia.pizzamaker.screens.ShopScreen;

/**
 * Changes screens by name. changeScene queues the new screen's atlas; think(), once a frame,
 * swaps the screens as soon as that atlas is loaded.
 */
public class ScreenChangeHelper {
    /**
     * While true the loading text fades in; PizzaMakerGame clears it once loading is over.
     */
    public boolean showLoadingTxt = false;
    private PizzaMakerGame game;
    private AbstractScreen currScreen;
    private String nextScreen;
    private boolean paused = false;

    public void setGame(PizzaMakerGame game) {
        this.game = game;
    }

    public AbstractScreen getCurrScreen() {
        return currScreen;
    }

    /**
     * Only the latest name is kept. An atlas queued by an earlier call still loads, but its screen
     * is never shown.
     */
    public void changeScene(String name) {
        // The shop's home button goes back to the screen the shop was opened from.
        if (name.equals("shop") && currScreen != null) {
            ShopScreen.goBackToScene = currScreen.getScreenName();
        }
        // The name must also be a screen known to getScreen, or think throws
        // IllegalArgumentException once the atlas has loaded.
        ImageCache.load(name);
        nextScreen = name;
        showLoadingTxt = true;
    }

    public void think() {
        // While paused, a loaded atlas waits until gameResumed.
        if (nextScreen == null || paused
                || !ImageCache.getManager().isLoaded("data/atlas/" + nextScreen + "/pack")) {
            return;
        }
        AbstractScreen oldScreen = currScreen;
        AbstractScreen newScreen = getScreen(nextScreen);
        // Cleared before the hooks run, so a changeScene called from onPreLoad or onScenePlaced is
        // kept rather than wiped.
        nextScreen = null;
        newScreen.onPreLoad();
        // Skins are set before setScreen so show() lays out with the real region sizes.
        loadSkins(newScreen.getRootGroup());
        currScreen = newScreen;
        // setScreen hides the old screen and shows the new one.
        game.setScreen(newScreen);
        // The old screen is unloaded after the new one is shown. Re-entering the same screen does
        // not unload it.
        if (oldScreen != null && oldScreen != newScreen) {
            oldScreen.onPreUnLoad();
        }
        // The root group is made touchable again before the screen is placed.
        newScreen.getRootGroup().setTouchable(Touchable.enabled);
        showLoadingTxt = false;
        // The loading text vanishes at once rather than fading out.
        game.loadingTxt.getColor().a = 0;
        newScreen.onScenePlaced();
    }

    /**
     * Screens lay out their items by the skins' sizes when they show, so every skin of the new
     * screen, hidden ones too, is taken from the loaded atlas first.
     */
    private static void loadSkins(Group group) {
        for (Actor actor : group.getChildren()) {
            // Only skins not yet set are taken, so a screen entered again keeps its regions.
            if (actor instanceof GameObject && ((GameObject) actor).skinRegion == null) {
                ((GameObject) actor).setSkin();
            }
            if (actor instanceof Group) {
                loadSkins((Group) actor);
            }
        }
    }

    private AbstractScreen getScreen(String name) {
        // The first screen whose name matches wins, so names must be unique.
        AbstractScreen[] screens = {game.mainMenu, game.shop, game.chooseDough, game.stretchDough,
                game.makeSauce, game.addSauce, game.chooseCheese, game.toppingTime, game.ovenScreen,
                game.addSeasoning, game.cutIt, game.serveIt};
        for (AbstractScreen screen : screens) {
            if (screen.getScreenName().equals(name)) {
                return screen;
            }
        }
        throw new IllegalArgumentException("No screen named " + name);
    }

    /**
     * The screens begin the shared batch themselves, so one left open is ended first.
     */
    public void drawCurrScreenSafely() {
        // SpriteBatch.end throws IllegalStateException when the batch is not drawing. That case is
        // ignored, so ending twice does no harm.
        try {
            PizzaMakerGame.pizzaStage.getSpriteBatch().end();
        } catch (IllegalStateException ex) {
        }
    }

    /**
     * Fades the loading text a step toward shown or hidden.
     */
    public void changeLoadingAlpha() {
        // The alpha moves 2 units per second. At 60 fps, with a delta of about 0.0167, each step
        // is about 0.033, so a full fade takes about half a second. The result is clamped to 0..1.
        float alpha = game.loadingTxt.getColor().a + (showLoadingTxt ? 1 : -1) * Gdx.graphics.getDeltaTime() * 2;
        game.loadingTxt.getColor().a = Math.max(0, Math.min(1, alpha));
    }

    public void gamePaused() {
        paused = true;
    }

    public void gameResumed() {
        paused = false;
    }

    /**
     * Drops a screen change still waiting for its atlas.
     */
    public void resetLoadingThread() {
        // showLoadingTxt is left as it is.
        nextScreen = null;
    }
}
