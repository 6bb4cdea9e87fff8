/*
 * Builds and runs an unlock popup out of GameObject actors. The constructor assembles a framed
 * background holding an unlock-all panel, an item panel and a close button, and adds it to the
 * given group. Each button is a normal image with a fully transparent pressed image stacked on
 * top, which takes the touch and briefly flashes. setUnlockItem swaps in a scaled icon and an
 * optional caption. setVisible shows the item panel only while a rewarded video is ready.
 * unlockTemporaryItem hides the popup, unlocks the icon's item, notifies the current screen and
 * calls the close listener.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belvelia.tools.UnityAdsWrapper;
import com.evbelia.pizzamaker.helpers.AudioPlayer;

public class UnlockPopup {
	
	/**
	 * Called by the close button and by unlockTemporaryItem, each time after the popup has been
	 * hidden.
	 */
	public interface UnlockPopupListener {
	    public void onClose();
	}
	
	private GameObject background;
	private GameObject itemIcon;
	private GameObject itemText;
	private GameObject unlockAllPanel;
	private GameObject itemPanel;
	/**
	 * Fixed at false, so the unlock-all panel is built hidden and the item panel sits at y 45 +
	 * 255 = 300 instead of 45.
	 */
	private boolean enableUnlockAll = false;
	private UnlockPopupListener popupListener;
	
	public UnlockPopup(Group stage, UnlockPopupListener _listener) {	
		
		// background
		background = new GameObject("pizza_unlock_frame", false, true);
		background.setPositionXY(53, 191);
		background.folderName = "unlock_popup";
		background.setVisible(false);
		// childrenOnly lets touches reach the buttons inside while the frame itself does not take
		// them.
		background.setTouchable(Touchable.childrenOnly);
		stage.addActor(background);
		
		// unlock all panel		
		unlockAllPanel = new GameObject("pizza_unlock_itembase", false, true);
		unlockAllPanel.setPositionXY(42, 409);
		unlockAllPanel.folderName = "unlock_popup";
		unlockAllPanel.setTouchable(Touchable.childrenOnly);
		unlockAllPanel.setVisible(enableUnlockAll);
		background.addActor(unlockAllPanel);
		
		GameObject allImage = new GameObject("pizza_unlock_allimage", false, true);
		allImage.setPositionXY(36, 138);
		allImage.folderName = "unlock_popup";
		unlockAllPanel.addActor(allImage);
		
		GameObject unlockTitle = new GameObject("label_unlock_everything", false, true);
		unlockTitle.setPositionXY(129, 298);
		unlockTitle.folderName = "unlock_popup";
		unlockAllPanel.addActor(unlockTitle);
		
		GameObject unlockDesc = new GameObject("label_unlock_all_desc", false, true);
		unlockDesc.setPositionXY(213, 208);
		unlockDesc.folderName = "unlock_popup";
		unlockAllPanel.addActor(unlockDesc);
		
		ClickListener buyUnlockAllListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// play button click sound
				AudioPlayer.playSound("ButtonSound2");
				// The purchase starts only when an action resolver exists and getUnlockAll(true)
				// returns false. The flash runs either way.
				if(PizzaMakerGame.mScreenChangeHelper.getCurrScreen().getActionResolver() != null &&
						!PizzaMakerGame.mScreenChangeHelper.getCurrScreen().getActionResolver().getUnlockAll(true)) {
					PizzaMakerGame.mScreenChangeHelper.getCurrScreen().getActionResolver().buyUnlockAll();
				}
				// clearActions cancels a flash still running from an earlier tap. The new 0.25 s
				// in and 0.25 s out flash ends at alpha 0, so the normal image shows through
				// again.
				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1, 0.25f), Actions.alpha(0, 0.25f)));
				return true;
			}
		};
		GameObject buyUnlockAllButtonNormal = new GameObject("pizza_unlock_buy_normal", false, true);
		buyUnlockAllButtonNormal.setPositionXY(132, 35);
		buyUnlockAllButtonNormal.folderName = "unlock_popup";
		unlockAllPanel.addActor(buyUnlockAllButtonNormal);		
		GameObject buyUnlockAllButton = new GameObject("pizza_unlock_buy_pressed", false, true);
		buyUnlockAllButton.setPositionXY(132, 35);
		buyUnlockAllButton.folderName = "unlock_popup";
		buyUnlockAllButton.setTouchable(Touchable.enabled);
		buyUnlockAllButton.addListener(buyUnlockAllListener);
		// Alpha 0 keeps the pressed image invisible but still touchable, so it catches taps over
		// the normal image at the same spot.
		buyUnlockAllButton.getColor().a = 0;
		unlockAllPanel.addActor(buyUnlockAllButton);
		
		GameObject buyUnlockAllCaption = new GameObject("unlock_all_caption", false, true);
		buyUnlockAllCaption.setPositionXY(210, 50);
		buyUnlockAllCaption.folderName = "unlock_popup";
		unlockAllPanel.addActor(buyUnlockAllCaption);
		
		// item panel		
		itemPanel = new GameObject("pizza_unlock_itembase", false, true);
		itemPanel.setPositionXY(42, enableUnlockAll? 45 : 45+255);
		itemPanel.folderName = "unlock_popup";
		itemPanel.setTouchable(Touchable.childrenOnly);
		itemPanel.setVisible(false);
		background.addActor(itemPanel);
		
		GameObject useOneTimeLabel = new GameObject("label_use_one_time", false, true);
		useOneTimeLabel.setPositionXY(163, 301);
		useOneTimeLabel.folderName = "unlock_popup";
		itemPanel.addActor(useOneTimeLabel);
		
		GameObject itemUseOneTimeDesc = new GameObject("label_use_one_time_desc", false, true);
		itemUseOneTimeDesc.setPositionXY(213, 208);
		itemUseOneTimeDesc.folderName = "unlock_popup";
		itemPanel.addActor(itemUseOneTimeDesc);

		ClickListener watchUnlockAdListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// play button click sound
				AudioPlayer.playSound("ButtonSound2");				
				// Only requests the video. This listener unlocks nothing itself;
				// unlockTemporaryItem does that when it is called.
				UnityAdsWrapper.show("rewardedVideo");
				
				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1, 0.25f), Actions.alpha(0, 0.25f)));
				return true;
			}
		};
		GameObject watchUnlockAdButtonNormal = new GameObject("pizza_unlock_buy_normal", false, true);
		watchUnlockAdButtonNormal.setPositionXY(132, 35);
		watchUnlockAdButtonNormal.folderName = "unlock_popup";
		itemPanel.addActor(watchUnlockAdButtonNormal);
		GameObject watchUnlockAdButton = new GameObject("pizza_unlock_buy_pressed", false, true);
		watchUnlockAdButton.setPositionXY(132, 35);
		watchUnlockAdButton.folderName = "unlock_popup";
		watchUnlockAdButton.setTouchable(Touchable.enabled);
		watchUnlockAdButton.addListener(watchUnlockAdListener);
		watchUnlockAdButton.getColor().a = 0;
		itemPanel.addActor(watchUnlockAdButton);
		
		GameObject watchUnlockAdLabel = new GameObject("use_one_time_caption", false, true);
		watchUnlockAdLabel.setPositionXY(173, 50);
		watchUnlockAdLabel.folderName = "unlock_popup";
		itemPanel.addActor(watchUnlockAdLabel);		
		
		ClickListener closeButtonListener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// play button click sound
				AudioPlayer.playSound("ButtonSound2");
				// Hiding first means the popup is already closed when onClose runs. popupListener
				// is read at tap time, so assigning it at the end of the constructor is enough.
				UnlockPopup.this.setVisible(false);
				popupListener.onClose();
				event.getTarget().clearActions();
				event.getTarget().addAction(Actions.sequence(Actions.alpha(1, 0.25f), Actions.alpha(0, 0.25f)));
				return true;
			}
		};
		GameObject closeButtonNormal = new GameObject("pizza_unlock_close_normal", false, true);
		closeButtonNormal.setPositionXY(568, 824);
		closeButtonNormal.folderName = "unlock_popup";
		background.addActor(closeButtonNormal);
		GameObject closeButton = new GameObject("pizza_unlock_close_pressed", false, true);
		closeButton.setPositionXY(568, 824);
		closeButton.folderName = "unlock_popup";
		closeButton.setTouchable(Touchable.enabled);
		closeButton.addListener(closeButtonListener);
		closeButton.getColor().a = 0;		
		background.addActor(closeButton);
		
		popupListener = _listener;
	}
	
	public void render(SpriteBatch spriteBatch, float alpha) {
		background.draw(spriteBatch, alpha);
	}
	
	/**
	 * Removes any earlier icon and caption so repeated calls do not stack actors. setSkin is
	 * called before the size is read, because the scale depends on getWidth and getHeight.
	 */
	public void setUnlockItem(String itemIconAsset, String itemTextAsset, String assetFolder) {
		if(itemIcon != null) {
			itemPanel.removeActor(itemIcon);
			itemIcon = null;
		}
		itemIcon = new GameObject(itemIconAsset, false, true);
		itemIcon.folderName = assetFolder;
		itemPanel.addActor(itemIcon);
		itemIcon.setSkin();
		// scale icon
		float scale = Math.min(131f / itemIcon.getWidth(), 92f / itemIcon.getHeight());
		itemIcon.setScale(scale);
		itemIcon.setPosition(36 + (131f - scale * itemIcon.getWidth()) / 2f, 
				174 + (92f - scale * itemIcon.getHeight()) / 2f);
		
		if(itemText != null) {
			itemPanel.removeActor(itemText);
			itemText = null;
		}
		// An empty asset name leaves the item without a caption, since the old one was already
		// removed above.
		if(!"".equals(itemTextAsset)) {
			itemText = new GameObject(itemTextAsset, false, true);
			itemText.folderName = assetFolder;
			itemPanel.addActor(itemText);
			itemText.setSkin();
			// scale text
			float scale2 = Math.min(131f / itemText.getWidth(), 36f / itemText.getHeight());
			itemText.setScale(scale2);
			itemText.setPosition(36 + (131f - scale2 * itemText.getWidth()) / 2f, 
					138 + (36f - scale2 * itemText.getHeight()) / 2f);
		}
	}
	
	public void setVisible(boolean visible) {
		background.setVisible(visible);
		// The item panel shows only when visible is true and a rewarded video is ready at the
		// moment of the call. It is not rechecked later, though showUnlockItemPanel can force it
		// on.
		itemPanel.setVisible(UnityAdsWrapper.isReady("rewardedVideo") && visible);
	}
	
	public void showUnlockItemPanel() {
		itemPanel.setVisible(true);
	}
	
	/**
	 * setVisible(false) also hides the item panel. The item name comes from the icon, so nothing
	 * is unlocked if setUnlockItem never ran, though the screen callback and onClose still run.
	 */
	public void unlockTemporaryItem() {
		setVisible(false);
		if(itemIcon != null) {
			PizzaMakerGame.unlockTemporaryItem(itemIcon.getName());
		}					
		PizzaMakerGame.mScreenChangeHelper.getCurrScreen().onItemUnlocked();
		popupListener.onClose();
	}
}
