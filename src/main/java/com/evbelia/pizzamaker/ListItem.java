/*
 * One entry of a Slider: a container GameObject holding the item image, its text label and a
 * padlock, each skinned from an atlas region named after it. Tapping the image is ignored while
 * the current scene is locked, opens the unlock screen for a locked item, and otherwise selects
 * it, which tints the image grey and reports it to the Slider. initItem lays the entry out at a
 * horizontal offset, and getNextOffset gives the offset for the next one.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evbelia.pizzamaker.helpers.AudioPlayer;
import com.evbelia.pizzamaker.screens.AbstractScreen;

public class ListItem {
    
    protected int        imgMaxHeight = 100;
    protected int        txtMaxHeight = 50;
    protected float      offset;
    protected GameObject   item;
    protected GameObject   container;
    protected GameObject   itemText;
    protected GameObject   itemOne;
    protected Slider          parent;
    protected boolean isLocked;
    protected boolean initiallyLocked;
    protected GameObject   lock;
    protected boolean selected;

    public ListItem() {

    }

	public ListItem(final Slider par, String itemName, boolean locked) {
		parent = par;
        container = new GameObject(itemName+"Root");
        container.setPositionXY(0, 0);
        // 150 units tall: a 50-unit text band at the bottom and a 100-unit image band above it.
        container.setHeight(imgMaxHeight+txtMaxHeight);
        container.setTouchable(Touchable.childrenOnly);
        ClickListener ls = new ClickListener() {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				AbstractScreen tmp = null;
				if (parent != null) {
					tmp = parent.getCurrentScene();
					if (tmp.isLocked()) {
						// Returning true consumes the touch, so nothing behind the item reacts.
						return true;
					}
				}
				if (isLocked) {
					if (tmp != null) {
						tmp.showUnlockScreen(item.getName(), itemText.getName(), item.getFolderName());
					}
					return true;
				}
				if (!isSelected()) {
					AudioPlayer.playSound("ButtonSound2");
					setSelected(true);
				}
				return true;
			}
		};
        // Created detached (on is false) and added to the container below, so they move with it.
        item = new GameObject(itemName, false, true);
        item.folderName = par.folderName;
        item.setTouchable(Touchable.enabled);
        item.addListener(ls);
        itemText = new GameObject(itemName+"Text", false, true);
        itemText.folderName = par.folderName;
        itemOne = new GameObject(itemName+"One", false, true);
        itemOne.folderName = par.folderName;
        lock = new GameObject("padlock", false, true);
        lock.folderName = "main";
        initiallyLocked = locked;
        setLocked(initiallyLocked);
		
		par.addActor(container);
        container.addActor(itemText);
        container.addActor(item);
        container.addActor(lock);
	}

    public ListItem(final Slider par, String itemName) {
        this(par, itemName, false);
    }

    public GameObject getDrawItem() {
        itemOne.setSkin();
        return itemOne;
    }

    public String getName() {
        return item.getName();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Deselecting only restores the tint; the Slider is told only about a selection.
     */
    public void setSelected(boolean bool) {
        selected = bool;
        if (bool) {
            item.setColor(0.6f, 0.6f, 0.6f, 1f);
            parent.setSelectedObject(this);
        } else {
            item.setColor(1f, 1f, 1f, 1f);
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean getInitialLocked() {
        return initiallyLocked;
    }

    public void setLocked(boolean bool) {
        isLocked = bool;
        lock.setVisible(isLocked);
    }

	/**
	 * Widths come from loaded skins and are 0 until then. With an image 80 wide and text 120 wide,
	 * the container is 120, the text sits at x 0 and the image at x 20; an image 60 tall sits at y
	 * 50 + 20 = 70, and the lock's right edge meets the container's.
	 */
	public void initItem(float oldOffset) {
        offset = oldOffset;
        float imageWidth = item.getWidth();
        float textWidth = itemText != null ? itemText.getWidth() : 0;
        float maxWidth = Math.max(imageWidth, textWidth);
        container.setWidth(maxWidth);
        container.setPositionX(offset);
        if (itemText != null) {
            itemText.setPositionX(imageWidth > textWidth ? (imageWidth - textWidth)*0.5f : 0);
            itemText.setPositionY(txtMaxHeight - itemText.getHeight());
        }
        item.setPositionX(imageWidth < textWidth ? (textWidth-imageWidth)*0.5f : 0);
        item.setPositionY(txtMaxHeight + (imgMaxHeight - item.getHeight()) * 0.5f);
        lock.setPositionX(maxWidth - lock.getWidth());
        lock.setPositionY(txtMaxHeight);
	}

    /**
     * Adds a 30-unit gap: offset 0 and width 120 give 150.
     */
    public float getNextOffset() {
        return offset+container.getWidth()+30;
    }
    
    public void setClickable(boolean bool) {
    	item.setTouchable(bool ? Touchable.enabled : Touchable.disabled);
	}
}
