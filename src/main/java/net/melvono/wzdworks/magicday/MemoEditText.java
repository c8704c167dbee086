/*
 * An EditText that draws a ruled-line bitmap under each text line, filling at least the visible
 * height, and then draws the text on top.
 */
package net.melvono.wzdworks.magicday;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class MemoEditText extends EditText {

	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();

	public MemoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		int h = this.getLineBounds(0, mRect);
		
		int bottomRect = this.getBottom();
		
		int lineHeight = this.getLineHeight();
		int viewLineCount = bottomRect / lineHeight;
		int lineCount = this.getLineCount();
		
		int drawLines = (viewLineCount > lineCount)? viewLineCount:lineCount;
		
		Bitmap line = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_memo_line);
		
		// ruled line at the top, then one under each text line.
		canvas.drawBitmap(line, 4, 0, mPaint);
		for (int cnt=0; cnt<drawLines; cnt++){
			canvas.drawBitmap(line, 4, h + (cnt * lineHeight) + 1, mPaint);
		}
		super.onDraw(canvas);
	}
}
