/*
 * Keeps a one-line TextView's text within its width. On each layout it measures the text, starting
 * from the size the view had at construction and going down in 1px steps to a floor of 8px.
 */
package net.melvono.wzdworks.magicday.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size until the text fits its width.
 */
public class AutofitTextView extends TextView {
	/**
	 * Upper bound in pixels, taken from the XML or default size once at construction.
	 */
	private float mMaxTextSize;

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read after super, so a size set in XML is already applied.
		mMaxTextSize = getTextSize();
		setSingleLine(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The compound padding covers both the padding and any drawables.
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Before the view is measured, the width is 0 and nothing is resized.
		if (width <= 0) return;
		float size = mMaxTextSize;
		String text = getText().toString();
		// Every layout starts again from the largest size, so the text can grow back when it gets
		// shorter.
		getPaint().setTextSize(size);
		// Stops at the first size where the text fits, or at 8px even if it is still too wide. For
		// example, a 40px start shrinks to near 32px if the text measures 300px in a 240px width.
		while (size > 8 && getPaint().measureText(text) > width) {
			size -= 1;
			getPaint().setTextSize(size);
		}
		if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
