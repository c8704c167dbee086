package net.melvono.wzdworks.magicday.view.base;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow shown next to an anchor view. Subclasses build their content in onCreate() or
 * in their constructor and hand it to setContentView(); a touch outside closes it.
 */
public class BetterPopupWindow {

    protected final View anchor;
    protected final PopupWindow window;
    private View root;

    public BetterPopupWindow(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        onCreate();
    }

    /**
     * Builds the content; called by the constructor.
     */
    protected void onCreate() {
    }

    public void setContentView(View root) {
        this.root = root;
        window.setContentView(root);
    }

    /**
     * Types 0, 1 and 2 (arrow left, centre, right): x and y are offsets from the anchor's top-left
     * corner. Type 3: x is a screen x, and the popup is centred y pixels above the anchor's middle.
     */
    public void showLikeQuickAction(int x, int y, int type) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (type == 3) {
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] + anchor.getHeight() / 2 - y);
        } else {
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
        }
    }

    /**
     * Type 4: a full-width popup at the screen position x, y.
     */
    public void showLikeQuickAction1(int x, int y, int type) {
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
