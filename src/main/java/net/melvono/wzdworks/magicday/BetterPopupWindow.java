package net.melvono.wzdworks.magicday;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup shown over an anchor view at a point, closed by a touch outside it. Subclasses build their
 * content in onCreate(), which the constructor calls, with setContentView().
 */
public abstract class BetterPopupWindow {
	protected final View anchor;
	/** Whether the point lies in the left part of the anchor. */
	protected final boolean left;
	private final PopupWindow window;

	public BetterPopupWindow(View anchor, boolean left) {
		this.anchor = anchor;
		this.left = left;
		window = new PopupWindow(anchor.getContext());
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		onCreate();
	}

	protected abstract void onCreate();

	public void setContentView(View root) {
		window.setContentView(root);
	}

	/** Shows the popup with its top left corner at (x, y) in window coordinates. */
	public void showLikeQuickAction(int x, int y) {
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
