/*
 * Builds one slider entry for the serving scene. It is a touchable image with a padlock inside a
 * container that is added to the slider, plus a hidden companion object that is added to the
 * slider's parent. Touching an unlocked, unselected entry selects it, which makes the companion
 * visible, then calls the change callback and hands the companion to the position callback.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.evbelia.pizzamaker.screens.AbstractScreen;

//List item for the serve scene slider; selecting it shows a matching object
//outside the slider
public class ServeListItem extends ListItem {

    public interface PositionCallback {
        void setPosition(GameObject go);
    }

    public interface ChangeCallback {
        void onChange();
    }

    public ServeListItem(Slider parent, String name, String itemOneName, final PositionCallback pc, final ChangeCallback cb, boolean initiallyLocked) {
        super();
        this.parent = parent;
        container = new GameObject(name + "Root");
        container.setPositionXY(0, 0);
        container.setHeight(imgMaxHeight + txtMaxHeight);
        container.setTouchable(Touchable.childrenOnly);
        txtMaxHeight = 30;


        ClickListener l = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {

                AbstractScreen currAbstractScreen = null;
                if (ServeListItem.this.parent != null) {
                    currAbstractScreen = ServeListItem.this.parent.getCurrentScene();
                    // A locked screen swallows every touch on the entry, before the item's own
                    // lock is checked.
                    if (currAbstractScreen.isLocked()) return true;
                }

                if (isLocked) // Check if I am locked
                {
                    if (currAbstractScreen != null) {
                        // A locked item consumes the touch and asks the screen to show its unlock
                        // view for this item's name and folder.
                        currAbstractScreen.showUnlockScreen(item.getName(), "", item.getFolderName());
                    }
                    return true; //consuming event
                }

                // Touching an item that is already selected does nothing, but the event is still
                // consumed.
                if (!isSelected()) { //not previously selected
                    setSelected(true);

                    if (cb != null) {
                        cb.onChange();
                    }

                    if (pc != null && itemOne != null) {
                        pc.setPosition(itemOne);
                    }
                }
                return true;
            }
        };

        this.item = new GameObject(name, false, true);
        // Item images come from the slider's folder, while the padlock uses the main folder.
        this.item.folderName = parent.folderName;
        item.setTouchable(Touchable.enabled);
        item.addListener(l);

        this.itemOne = new GameObject(itemOneName, false, true);
        this.itemOne.folderName = parent.folderName;
        this.itemOne.setVisible(false);

        this.lock = new GameObject("padlock", false, true);
        this.lock.folderName = "main";

        setLocked(initiallyLocked);

        // Add to stage
        parent.addActor(container);
        container.addActor(item);
        container.addActor(this.lock);
        // The companion goes to the slider's parent, so it does not move with the slider. The
        // slider must already have a parent at this point.
        parent.getParent().addActor(itemOne);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        itemOne.setVisible(selected);
    }

    @Override
    public float getNextOffset() {
        return container.getWidth() + offset;
    }

    private float lockDiffX, lockDiffY;

    @Override
    public void initItem(float leftOffset) {
        super.initItem(leftOffset);
        // The padlock is shifted after the base layout, so setLockDiffXY() only has an effect if
        // it is called before Slider.initItems().
        moveLock(lockDiffX, lockDiffY);
    }

    private void moveLock(float x, float y) {
        lock.setPositionXY(lock.getPositionX() + x, lock.getPositionY() + y);
    }

    public void setLockDiffXY(float x, float y) {
        lockDiffX = x;
        lockDiffY = y;
    }
}
