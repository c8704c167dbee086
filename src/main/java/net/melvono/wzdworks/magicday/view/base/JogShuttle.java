/*
 * Draws a circular progress dial: a faint full ring with a colored arc sweeping clockwise from the
 * top by the current degree. onSizeChanged computes the square bounds the arc is drawn into.
 * setDegree stores the angle, redraws, and notifies the listener with fromUser false.
 */
package net.melvono.wzdworks.magicday.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import net.melvono.wzdworks.magicday.R;

public class JogShuttle extends View {

    public interface OnChangeDegreeListener {
        /**
         * Receives the degree that was stored after clamping; fromUser tells whether the change
         * came from the user, and setDegree always passes false.
         */
        void OnChangeDegree(float degree, boolean fromUser);
    }

    private static final int MARGIN = 1;
    /**
     * In Canvas angles, -90 is 12 o'clock, so the sweep starts at the top.
     */
    private static final int START_ANGLE = -90;

    private Paint mPaint;
    private Paint mArcPaint;
    private float mCircleStrokeWidth;
    private float mArcStrokeWidth;

    private BitmapDrawable mJogDial;
    private BitmapDrawable mJogArrow;
    private float mThumbRadius;
    private float mCircleRadiusMargin;

    private OnChangeDegreeListener mOnChangeDegreeListener;

    private RectF mProgressDegreeBounds = new RectF();

    private float mProgressDegree;

    private int mLastQuadrant;

    public JogShuttle(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(false);
        mPaint.setStyle(Paint.Style.STROKE);

        mCircleStrokeWidth = context.getResources().getDimension(R.dimen.jog_shuttle_circle_stroke_width);

        mPaint.setStrokeWidth(mCircleStrokeWidth);

        mJogDial = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_seek_thumb_enable));
        mJogArrow = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_jog_shuttle_arrow));

        mThumbRadius = mJogDial.getIntrinsicWidth() > mJogDial.getIntrinsicHeight()
                ? mJogDial.getIntrinsicWidth()
                : mJogDial.getIntrinsicHeight();

        mCircleRadiusMargin = mCircleStrokeWidth / 2 + MARGIN;

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setFilterBitmap(true);
        mArcPaint.setDither(false);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcStrokeWidth = context.getResources().getDimension(R.dimen.jog_shuttle_arc_stroke_width);
        // This overwrites the value set from the circle stroke, so both the ring and the arc are
        // inset by half the arc's stroke width plus MARGIN.
        mCircleRadiusMargin = mArcStrokeWidth / 2 + MARGIN;
        mArcPaint.setStrokeWidth(mArcStrokeWidth);
        mArcPaint.setStrokeJoin(Paint.Join.ROUND);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int drawHeight = mJogDial.getIntrinsicHeight();

        // 바탕
        mPaint.setColor(0x4dffffff);

        // The ring's radius comes from the width only, inset so the stroke stays inside the view's
        // left and right edges.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - mCircleRadiusMargin, mPaint);

        mArcPaint.setColor(0xffbfdceb);

        // A positive sweep draws clockwise; for example, 90 draws from 12 o'clock to 3 o'clock,
        // and 360 draws the full circle.
        canvas.drawArc(mProgressDegreeBounds, START_ANGLE, mProgressDegree, false, mArcPaint);



    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int x = (w / 2);
        int y = (h / 2);

        // Example: with w=200, h=300 and a margin of 6, the radius is 94 and the bounds are
        // (6,56)-(194,244), a square centered in the view.
        float radius = x - mCircleRadiusMargin;

        mProgressDegreeBounds.set(x - radius, y - radius, x + radius, y + radius);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public float getDegree() {
        return mProgressDegree;
    }

    public void setDegree(float degree) {
        // Only values above 360 are clamped, so 400 becomes 360, while negative values are stored
        // unchanged.
        mProgressDegree = degree > 360 ? 360 : degree;
        invalidate();

        if (mOnChangeDegreeListener != null) {
            mOnChangeDegreeListener.OnChangeDegree(mProgressDegree, false);
        }
    }

    public void setOnChangeDegreeListener(OnChangeDegreeListener onChangeDegreeListener) {
        this.mOnChangeDegreeListener = onChangeDegreeListener;
    }
}
