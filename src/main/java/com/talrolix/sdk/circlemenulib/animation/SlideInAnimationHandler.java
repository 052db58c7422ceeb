package com.talrolix.sdk.circlemenulib.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.util.ArrayList;

/**
 * Items fade in while sliding sideways into their place from the side of the screen the main
 * button is on, and slide back out that way when the menu closes.
 */
public class SlideInAnimationHandler extends MenuAnimationHandler {

    public SlideInAnimationHandler() {
    }

    @Override
    public void animateMenuOpening(Point center) {
        super.animateMenuOpening(center);
        setAnimating(true);

        ArrayList<FloatingActionMenu.Item> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            FloatingActionMenu.Item item = items.get(i);
            // The menu adds the item where it starts; the translation takes it to its place
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.view.getLayoutParams();
            float toX = item.x - params.leftMargin;
            float toY = item.y - params.topMargin;
            // The item starts one item width further along. Example: toX 150, width 60, main
            // button on the left gives fromX 90.
            float fromX = toX + getSlideOffset(item);
            // Hidden at once so the item does not show during its start delay.
            item.view.setAlpha(0);
            item.view.setTranslationX(fromX);
            // Y goes straight to its final value; only X is animated.
            item.view.setTranslationY(toY);

            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(item.view,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, fromX, toX),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
            play(animation, item, i, items.size(), true);
        }
    }

    @Override
    public void animateMenuClosing(Point center) {
        super.animateMenuClosing(center);
        setAnimating(true);

        ArrayList<FloatingActionMenu.Item> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            FloatingActionMenu.Item item = items.get(i);
            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(item.view,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, getSlideOffset(item)),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
            play(animation, item, i, items.size(), false);
        }
    }

    // One item width towards the main button's side
    private float getSlideOffset(FloatingActionMenu.Item item) {
        // A width of 60 gives -60 when the main button is on the left and 60 when it is on the
        // right.
        return isLeft() ? -item.width : item.width;
    }
}
