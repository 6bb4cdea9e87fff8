/*
 * The game's side of the host boundary: screens call these methods to reach Android features they
 * cannot use directly. Three one-method callbacks let the host answer back: IOnRate after a rating
 * prompt, IAddMessage with a message, and IWantToBuy when the player agrees to open the shop.
 */
package com.evbelia.pizzamaker.callbacks;

/**
 * What the game asks of its Android host: ads, purchases, rating prompts, dialogs and sharing.
 * Implemented by MainActivity and handed to every screen by PizzaMakerGame.
 */
public interface ActionResolver {

    public interface IOnRate {
        public void onRate();
    }

    public interface IAddMessage {
        public void onSuccess(String message);
    }

    /**
     * Runs only when the player confirms the locked-item dialog. DialogsTest shows that answering
     * "No, thanks" calls nothing.
     */
    public interface IWantToBuy {
        public void onYes();
    }

    public void printMemoryInfo();

    /**
     * AbstractScreen passes true with a callback to show the banner, and false with a null
     * callback to take it down.
     */
    public void showADMob(boolean show, Runnable callback);

    public int getAdMobHeight();

    public void showInterstitial(String location);

    public void showAdmobInterstitial(boolean exitToMainMenu);

    public void showMyPizzas();

    public void showRateInMainMenu();

    public void incrementPlays();

    public void showRateApp(IOnRate callback);

    public void showRateForPlays(IOnRate onRate);

    public void showConfirmExit();

    public void buyUnlockAll();

    public void buyMoreToppings();

    public void buyMoreDecorations();

    public boolean isRateButtonVisible();

    public String getSkuPrice(String item);

    public boolean getUnlockAll(boolean showMessage);

    public boolean getMoreToppings(boolean showMessage);

    public boolean getMoreDecorations(boolean showMessage);

    public void appLogPurchase(String sku);

    public boolean getFreeCheese();

    public void addMessage(String text, IAddMessage callback);

    public void showWantToBuyDialog(IWantToBuy wantToBuy);

    public void showShareDialog(String fileName);

    public void showScreenshotToast(boolean success);

    public void showProgress();

    public void hideProgress();
}
