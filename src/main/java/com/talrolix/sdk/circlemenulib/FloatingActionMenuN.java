package com.talrolix.sdk.circlemenulib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.talrolix.sdk.circlemenulib.animation.MenuAnimationHandler;
import com.talrolix.sdk.uitl.CrzyLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The circular menu around the main button, on the library's FloatingActionMenu: it opens the
 * items on an arc from the start to the end angle at the given radius. Besides the library, it
 * can float the items in their own window of a WindowManager (system overlay), shows a round
 * background behind them with its own animation, changes its angles as the button moves, and
 * shows red dots on its items.
 */
public class FloatingActionMenuN extends FloatingActionMenu {

    private static final String TAG = "FloatingActionMenuN";
    private static final int BACKGROUND_COLOR = 0x66000000;

    private View actionView;
    private MenuAnimationHandler animationHandlerBg;
    private WindowManager windowManager;
    // Overlay mode: the window holding the items, added on open and removed once closed
    private FrameLayout overlayView;
    private boolean overlayAdded;
    private FloatingActionMenu.Item backgroundItem;
    private boolean isLeft;

    private FloatingActionMenuN(View actionView, int startAngle, int endAngle, int radius,
                                ArrayList<FloatingActionMenu.Item> subActionItems, MenuAnimationHandler animationHandler) {
        super(actionView, startAngle, endAngle, radius, subActionItems, animationHandler, true, null);
        this.actionView = actionView;
    }

    @Override
    public View getActivityContentView() {
        // The library puts the items in the activity's content view; an overlay menu uses its
        // own window instead.
        if (overlayView == null) {
            return super.getActivityContentView();
        }
        return overlayView;
    }

    @Override
    public Point getActionViewCenter() {
        if (overlayView == null) {
            return super.getActionViewCenter();
        }
        int[] buttonLocation = new int[2];
        int[] overlayLocation = new int[2];
        actionView.getLocationOnScreen(buttonLocation);
        overlayView.getLocationOnScreen(overlayLocation);
        return new Point(buttonLocation[0] - overlayLocation[0] + actionView.getMeasuredWidth() / 2,
                buttonLocation[1] - overlayLocation[1] + actionView.getMeasuredHeight() / 2);
    }

    @Override
    public void open(boolean animated) {
        if (animated && animationHandlerBg != null && animationHandlerBg.isAnimating()) {
            return;
        }
        addOverlay();
        super.open(animated);
        if (isOpen()) {
            showBackground(animated);
        }
    }

    @Override
    public void close(boolean animated) {
        boolean wasOpen = isOpen();
        super.close(animated);
        if (wasOpen && !isOpen()) {
            hideBackground(animated);
        }
    }

    public void setStateChangeListener(final MenuStateChangeListener listener) {
        super.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                listener.onMenuOpened(FloatingActionMenuN.this);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                listener.onMenuClosed(FloatingActionMenuN.this);
            }
        });
    }

    // Whether the main button is on the left of the screen; the animations slide from that side
    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    public boolean isLeft() {
        return isLeft;
    }

    // Sets the arc again after the button has moved
    public void updateAngle(int startAngle, int endAngle) {
        // The library keeps the angles private and has no setter for them
        try {
            Field start = FloatingActionMenu.class.getDeclaredField("startAngle");
            Field end = FloatingActionMenu.class.getDeclaredField("endAngle");
            start.setAccessible(true);
            end.setAccessible(true);
            start.setInt(this, startAngle);
            end.setInt(this, endAngle);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            CrzyLog.e(TAG, "updateAngle", e);
        }
        updateItemPositions();
    }

    public void switchRedSpotPosition(boolean isRight) {
        for (FloatingActionMenu.Item item : getSubActionItems()) {
            if (item.view instanceof SubActionButton) {
                ((SubActionButton) item.view).switchRedSpotPosition(isRight);
            }
        }
    }

    public void addRedSpots(int index, boolean show) {
        // The caller may send more flags than there are items; those are ignored
        if (index < 0 || index >= getSubActionItems().size()) {
            return;
        }
        View view = getSubActionItems().get(index).view;
        if (view instanceof SubActionButton) {
            ((SubActionButton) view).setRedDotImage(show);
        }
    }

    private void addOverlay() {
        if (overlayView == null || overlayAdded) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(overlayView, params);
        overlayAdded = true;
    }

    // A closed menu removes its window once the last item is gone from it
    private void removeOverlayIfEmpty() {
        if (overlayAdded && !isOpen() && overlayView.getChildCount() == 0) {
            windowManager.removeView(overlayView);
            overlayAdded = false;
        }
    }

    private void showBackground(boolean animated) {
        Point center = getActionViewCenter();
        backgroundItem.x = center.x - backgroundItem.width / 2;
        backgroundItem.y = center.y - backgroundItem.height / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(backgroundItem.width, backgroundItem.height, Gravity.TOP | Gravity.LEFT);
        params.setMargins(backgroundItem.x, backgroundItem.y, 0, 0);
        // Index 0 keeps it under the items
        ((ViewGroup) getActivityContentView()).addView(backgroundItem.view, 0, params);
        if (animated && animationHandlerBg != null) {
            animationHandlerBg.animateMenuOpening(center);
        }
    }

    private void hideBackground(boolean animated) {
        if (animated && animationHandlerBg != null) {
            animationHandlerBg.animateMenuClosing(getActionViewCenter());
        } else {
            ((ViewGroup) getActivityContentView()).removeView(backgroundItem.view);
        }
    }

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenuN floatingActionMenuN);

        void onMenuClosed(FloatingActionMenuN floatingActionMenuN);
    }

    public static class Builder {
        private Context context;
        private boolean systemOverlay;
        private int startAngle = 180;
        private int endAngle = 270;
        private int radius;
        private View actionView;
        private ArrayList<FloatingActionMenu.Item> subActionItems = new ArrayList<>();
        private MenuAnimationHandler animationHandler;
        private MenuAnimationHandler animationHandlerBg;
        private WindowManager windowManager;

        public Builder(Context context, boolean systemOverlay) {
            this.context = context;
            this.systemOverlay = systemOverlay;
            // The library's radius
            radius = context.getResources().getDimensionPixelSize(com.oguzdev.circularfloatingactionmenu.library.R.dimen.action_menu_radius);
        }

        public Builder addSubActionView(View subActionView, int width, int height) {
            subActionItems.add(new FloatingActionMenu.Item(subActionView, width, height));
            return this;
        }

        public Builder setAnimationHandler(MenuAnimationHandler animationHandler) {
            this.animationHandler = animationHandler;
            return this;
        }

        public Builder setAnimationHandlerBg(MenuAnimationHandler animationHandlerBg) {
            this.animationHandlerBg = animationHandlerBg;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder setWindowManager(WindowManager windowManager) {
            this.windowManager = windowManager;
            return this;
        }

        public Builder attachTo(View actionView) {
            this.actionView = actionView;
            return this;
        }

        public FloatingActionMenuN build() {
            final FloatingActionMenuN menu = new FloatingActionMenuN(actionView, startAngle, endAngle, radius, subActionItems, animationHandler);

            if (systemOverlay) {
                menu.windowManager = windowManager != null ? windowManager : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                menu.overlayView = new FrameLayout(context);
                // The window lies over the main button, so the button hears of no touch outside it
                // while the menu is open; a touch that reaches no item closes the menu here.
                menu.overlayView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN && menu.isOpen()) {
                            menu.close(true);
                        }
                        return true;
                    }
                });
                menu.overlayView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                        // The child is still counted here, so the check runs after the removal
                        menu.overlayView.post(new Runnable() {
                            @Override
                            public void run() {
                                menu.removeOverlayIfEmpty();
                            }
                        });
                    }
                });
            }

            // A disc behind the items, as large as the arc with the largest item around it
            int itemSize = 0;
            for (FloatingActionMenu.Item item : subActionItems) {
                itemSize = Math.max(itemSize, Math.max(item.width, item.height));
            }
            int size = 2 * (radius + itemSize);
            GradientDrawable disc = new GradientDrawable();
            disc.setShape(GradientDrawable.OVAL);
            disc.setColor(BACKGROUND_COLOR);
            View background = new View(context);
            background.setBackground(disc);
            menu.backgroundItem = new FloatingActionMenu.Item(background, size, size);

            menu.animationHandlerBg = animationHandlerBg;
            if (animationHandlerBg != null) {
                ArrayList<FloatingActionMenu.Item> backgroundItems = new ArrayList<>();
                backgroundItems.add(menu.backgroundItem);
                animationHandlerBg.setMenu(menu);
                animationHandlerBg.setItems(backgroundItems);
            }
            return menu;
        }
    }
}
