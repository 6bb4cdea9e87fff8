/*
 * Holds a horizontal row of list items for a screen, lays them out once, and manages their lock,
 * click and selection state. Items are added through addItem or addServeItem and positioned by
 * initItems(). PresentItems() can then slide a row that is wider than the game into view.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.evbelia.pizzamaker.screens.AbstractScreen;

import java.util.ArrayList;
import java.util.List;

public class Slider extends GameObject {
	
	private List<ListItem> items;
	private int xShift;
	private int leftShift;
	private AbstractScreen currentScene;
	private boolean init;
    private ListItem selItem;

    public Slider(AbstractScreen screen) {
        // Both shorter constructors use a left margin of 10.
        this(screen, 10, 0);
    }

    public Slider(AbstractScreen screen, int xShift) {
        this(screen, 10, xShift);
    }

    public Slider(AbstractScreen scene, int leftShift, int xShift) {
        this.currentScene = scene;

		this.leftShift = leftShift;
		this.xShift = xShift;
		items = new ArrayList<ListItem>();
	}
	
	public ListItem addItem(String name) {
		return addItem(name, false);
	}
	
	public ListItem addItem(String name, boolean locked) {
		ListItem i = new ListItem(this, name, locked);
		items.add(i);
		return i;
	}

    public ServeListItem addServeItem(String name, String itemOneName, ServeListItem.PositionCallback pc) {
        return addServeItem(name, itemOneName, pc, null, false);
    }

    public ServeListItem addServeItem(String name, String itemOneName, ServeListItem.PositionCallback pc, boolean locked) {
        return addServeItem(name, itemOneName, pc, null, locked);
    }

    public ServeListItem addServeItem(String name, String itemOneName, ServeListItem.PositionCallback pc, ServeListItem.ChangeCallback cc) {
        return addServeItem(name, itemOneName, pc, cc, false);
	}

    public ServeListItem addServeItem(String name, String itemOneName, ServeListItem.PositionCallback pc, ServeListItem.ChangeCallback cc, boolean locked) {
        ServeListItem i = new ServeListItem(this, name, itemOneName, pc, cc, locked);
		items.add(i);
		return i;
	}
	
	public void initItems() {
		// Runs at most once. Items added after the first layout are not positioned.
		if (items == null || items.size() == 0 || init) return;
		
		// First item starts at the left shift
		items.get(0).initItem(leftShift);
		// Place each following item after the previous one
		for (int i = 1; i < items.size(); i++) {
			// Each item starts after the previous item's getNextOffset() plus the xShift gap.
			items.get(i).initItem(items.get(i-1).getNextOffset() + xShift);
		}
		// Initialize dimensions
		setSize(items.get(items.size()-1).getNextOffset(), 150);
		
		init = true;
	}
	
	public void unlockItems() {
		if (items == null || items.size() <= 0) return;
		
		for (ListItem i : items) {
			i.setLocked(false);
		}
	}

  public void refreshLocks() {
    if (items == null || items.size() <= 0) return;

    for (ListItem i : items) {
        // Only items created locked are affected. Each stays locked unless its name was
        // temporarily unlocked this session.
        if (i.getInitialLocked()) {
      	  i.setLocked(!PizzaMakerGame.isItemUnlocked(i.getName()));
        }
    }
  }

	public void setItemsClickable(boolean clickable) {
		for (ListItem i : items) {
			i.setClickable(clickable);
		}
	}

    /**
     * Only deselects the previous item and records the new one; it does not call setSelected(true)
     * on the new item.
     */
    public void setSelectedObject(ListItem item) {
        if (selItem != null) {
            selItem.setSelected(false);
        }

        selItem = item;
    }

    public GameObject getSelectedImage() {
        return selItem != null ? selItem.getDrawItem() : null;
    }

    public int getSelectedId() {
        // Returns -1 when nothing is selected.
        return items.indexOf(selItem);
    }

	public AbstractScreen getCurrentScene() {
		return currentScene;
	}

    public void PresentItems()
    {
        // A row wider than 720 starts at 720 minus its width, which shows its right end, then
        // moves to 0 over 0.1 s for each item beyond five. For example, 8 items 1000 wide start at
        // -280 and take 0.3 s. Narrower rows sit at 0 without animation.
        float x = PizzaMakerGame.VIRTUAL_GAME_WIDTH - getWidth();
        if (getWidth() < PizzaMakerGame.VIRTUAL_GAME_WIDTH) x = 0f;

        setPositionX(x);
        clearActions();
        if (x != 0) {
            addAction(Actions.moveTo(0, getPositionY(), 0.1f * (items.size() - 5), Interpolation.linear));
        }
    }
}
