/*
 * Animates menu items by scaling and fading. On opening, each item is first moved to its final
 * place with translations relative to its layout margins, set invisible at zero scale, and then
 * grown to full size and opacity; on closing, it shrinks and fades from full size where it stands.
 * Both directions hand each animator to play, which staggers the start by index and attaches the
 * listeners that finish each item.
 */
package com.talrolix.sdk.circlemenulib.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.util.ArrayList;

/**
 * Items grow from nothing in their place while fading in, and shrink away when the menu closes.
 */
public class ScaleInAnimationHandler extends MenuAnimationHandler {

    public ScaleInAnimationHandler() {
    }

    @Override
    public void animateMenuOpening(Point center) {
        super.animateMenuOpening(center);
        setAnimating(true);

        ArrayList<FloatingActionMenu.Item> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            FloatingActionMenu.Item item = items.get(i);
            // The item grows where it ends up, wherever the menu added it
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.view.getLayoutParams();
            // For example, item.x 300 with leftMargin 100 gives translationX 200, so the view
            // shows at 300; it scales about its default centre pivot.
            item.view.setTranslationX(item.x - params.leftMargin);
            item.view.setTranslationY(item.y - params.topMargin);
            // Set before play so items waiting out their start delay are not seen at full size.
            item.view.setScaleX(0);
            item.view.setScaleY(0);
            item.view.setAlpha(0);

            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(item.view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1),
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
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
            play(animation, item, i, items.size(), false);
        }
    }
}
