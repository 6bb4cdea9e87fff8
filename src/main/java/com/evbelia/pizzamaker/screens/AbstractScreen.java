package com.evbelia.pizzamaker.screens;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.evbelia.pizzamaker.UnlockPopup;
import com.evbelia.pizzamaker.callbacks.ActionResolver;

/**
 * Base of every screen. The screen's name is also its atlas folder, data/atlas/<name>/pack.
 * pixmap holds the pizza as drawn so far; the next screen reads it through getPixmap.
 */
public abstract class AbstractScreen implements Screen {
    /**
     * Must equal the atlas folder name and the name that ScreenChangeHelper.getScreen looks up.
     */
    private final String screenName;
    protected ActionResolver mActionResolver;
    protected Pixmap pixmap;
    protected UnlockPopup unlockView;
    protected boolean popupShown = false;
    protected boolean backPressedLastTime = false;
    /**
     * Set by onExit from outside the render thread; each screen's render consumes it.
     */
    protected volatile boolean exitScheduled = false;

    public AbstractScreen(String screenName, ActionResolver actionResolver) {
        this.screenName = screenName;
        this.mActionResolver = actionResolver;
    }

    public String getScreenName() {
        return screenName;
    }

    public ActionResolver getActionResolver() {
        return mActionResolver;
    }

    public Pixmap getPixmap() {
        return pixmap;
    }

    /**
     * Stores the reference as given.
     */
    public void setPixmap(Pixmap pixmap) {
        this.pixmap = pixmap;
    }

    /**
     * Both ad calls do nothing for a screen built with a null resolver.
     */
    protected void showAds(Runnable callback) {
        if (mActionResolver != null) {
            mActionResolver.showADMob(true, callback);
        }
    }

    protected void hideAds() {
        if (mActionResolver != null) {
            mActionResolver.showADMob(false, null);
        }
    }

    /**
     * The popup's actors go into the given group, above everything added before this call.
     */
    protected void createPopupView(Group group) {
        // Closing the popup clears popupShown, so the screen's items take touches again.
        unlockView = new UnlockPopup(group, new UnlockPopup.UnlockPopupListener() {
            @Override
            public void onClose() {
                popupShown = false;
            }
        });
    }

    /**
     * createPopupView must have run first, or unlockView is null here and in hidePopup.
     */
    public void showUnlockScreen(String itemIcon, String itemText, String folder) {
        unlockView.setUnlockItem(itemIcon, itemText, folder);
        unlockView.setVisible(true);
        popupShown = true;
    }

    protected void hidePopup() {
        unlockView.setVisible(false);
        popupShown = false;
    }

    /**
     * While the unlock popup is open the screen's own items take no touches.
     */
    public boolean isLocked() {
        return popupShown;
    }

    /**
     * Only flags the exit; render acts on it in a later frame.
     */
    public void onExit() {
        exitScheduled = true;
    }

    public void onRewardedVideoReady(String placement) {
        // Ad callbacks can arrive at any time, so they act only while the popup is open and was
        // created.
        if (popupShown && unlockView != null) {
            unlockView.showUnlockItemPanel();
        }
    }

    public void onRewardedVideoWatched(boolean completed, String placement) {
        // An unfinished video unlocks nothing.
        if (completed && popupShown && unlockView != null) {
            unlockView.unlockTemporaryItem();
        }
    }

    public abstract Group getRootGroup();

    public abstract void onPreLoad();

    public abstract void onPreUnLoad();

    public abstract void onScenePlaced();

    public abstract void onItemUnlocked();

    public abstract int getScreenNumb();
}
