package com.talrolix.sdk.circlemenulib.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.talrolix.sdk.circlemenulib.FloatingActionMenuN;

import java.util.ArrayList;

/**
 * Base of the menu's animation handlers, on the library's handler. It keeps the animating flag,
 * can be given its own items to animate (the menu's background uses this), and tells which side
 * of the screen the main button is on.
 */
public abstract class MenuAnimationHandler extends com.oguzdev.circularfloatingactionmenu.library.animation.MenuAnimationHandler {

    /**
     * Milliseconds for each item. Item i waits i * LAG_BETWEEN_ITEMS, so 5 items take 300 + 4 * 20
     * = 380 ms.
     */
    protected static final int DURATION = 300;
    protected static final int LAG_BETWEEN_ITEMS = 20;

    /**
     * isAnimating and setAnimating use only this field.
     */
    private boolean animating = false;
    /**
     * Null means the menu's own items are animated.
     */
    private ArrayList<FloatingActionMenu.Item> items;

    // What to animate; the menu's items when not set
    public void setItems(ArrayList<FloatingActionMenu.Item> items) {
        this.items = items;
    }

    protected ArrayList<FloatingActionMenu.Item> getItems() {
        if (items != null) {
            return items;
        }
        return menu.getSubActionItems();
    }

    // Whether the main button is on the left of the screen
    protected boolean isLeft() {
        // The menu must be a FloatingActionMenuN, or this cast throws.
        return ((FloatingActionMenuN) menu).isLeft();
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }

    // Plays the i-th item's animation after the ones before it; the last one ends the animating
    protected void play(ObjectAnimator animation, FloatingActionMenu.Item item, int i, int count, boolean opening) {
        animation.setDuration(DURATION);
        animation.setInterpolator(opening ? new DecelerateInterpolator() : new AccelerateInterpolator());
        animation.setStartDelay(i * LAG_BETWEEN_ITEMS);
        animation.addListener(new ItemAnimationListener(item, opening ? ActionType.OPENING : ActionType.CLOSING));
        if (i == count - 1) {
            animation.addListener(new LastAnimationListener());
        }
        animation.start();
    }

    /**
     * Puts the item in its place (opening) or takes it off the screen (closing) when its
     * animation ends, through the library's restore.
     */
    protected class ItemAnimationListener extends AnimatorListenerAdapter {
        private FloatingActionMenu.Item item;
        private ActionType actionType;

        public ItemAnimationListener(FloatingActionMenu.Item item, ActionType actionType) {
            this.item = item;
            this.actionType = actionType;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            restoreSubActionViewAfterAnimation(item, actionType);
        }
    }
}
