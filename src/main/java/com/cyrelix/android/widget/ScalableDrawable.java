/*
 * Draws nine layers as a 3x3 grid stored row by row, with index 0 at top-left and 8 at
 * bottom-right, cut by four guide lines scaled from a base size to the current bounds.
 * onBoundsChange places every layer, and the intrinsic size is read back from the layers' last
 * bounds.
 */
package com.cyrelix.android.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ScalableDrawable extends LayerDrawable {

  /**
   * A base size equal to this value makes that axis borrow the other axis's scale, and its far
   * line is then measured inward from the far edge.
   */
  private static final float Default_Scale_Base_Width = -100.0f;
  private static final float Default_Scale_Base_Height = -100.0f;
  
  /**
   * Must hold at least nine layers, because indexes 0 to 8 are read directly.
   */
  private Drawable[] mDrawables;
  private float mScaleBaseWidth;
  private float mScaleBaseHeight;
  /**
   * Guide lines in base-size units, multiplied by the scale in onBoundsChange.
   */
  private float mLeftLine;
  private float mRightLine;
  private float mTopLine;
  private float mBottomLine;

  /**
   * Creates a new layer drawable with the list of specified layers.
   *
   * @param layers a list of drawables to use as layers in this new drawable,
   *               must be non null
   */
  public ScalableDrawable(Drawable[] layers, float scaleBaseWidth, float scaleBaseHeight,
      float leftLine, float rightLine, float topLine, float bottomLine) {
    super(layers);
    mDrawables = layers;
    mScaleBaseWidth = scaleBaseWidth;
    mScaleBaseHeight = scaleBaseHeight;
    mLeftLine = leftLine;
    mRightLine = rightLine;
    mTopLine = topLine;
    mBottomLine = bottomLine;
  }
  
  @Override
  public int getIntrinsicHeight() {
    int height = 0;
    // Indexes 1, 4 and 7 form the middle column, whose heights add up to the full height.
    for(int i = 0; i < 3; i++)
      height += mDrawables[i * 3 + 1].getBounds().height();
  
    return height;
  }
  
  @Override
  public int getIntrinsicWidth() {
    int width = 0;
    // Indexes 3 to 5 form the middle row, whose widths add up to the full width.
    for(int i = 3; i < 6; i++)
      width += mDrawables[i].getBounds().width();
    return width;
  }
  
  @Override
  protected void onBoundsChange(Rect bounds) {
    int left, right, top, bottom;

    float widthScale = bounds.width() / mScaleBaseWidth;
    float heightScale = bounds.height() / mScaleBaseHeight;

    // Example: bounds 300x100, base height 50 and base width at the default give heightScale 2,
    // and widthScale becomes 2 as well.
    if (mScaleBaseWidth == Default_Scale_Base_Width)
      widthScale = heightScale;
    if (mScaleBaseHeight == Default_Scale_Base_Height)
      heightScale = widthScale;

    left = Math.round(mLeftLine * widthScale);
    right = Math.round(mRightLine * widthScale);
    top = Math.round(mTopLine * heightScale);
    bottom = Math.round(mBottomLine * heightScale);

    // In the same example with a right line of 10, right is 300 - 20 = 280, an inset from the
    // right edge rather than an offset from the left.
    if (mScaleBaseWidth == Default_Scale_Base_Width)
      right = bounds.width() - Math.round(mRightLine * widthScale);
    if (mScaleBaseHeight == Default_Scale_Base_Height)
      bottom = bounds.height() - Math.round(mBottomLine * heightScale);

    mDrawables[0].setBounds(0, 0, left, top);
    mDrawables[1].setBounds(left, 0, right, top);
    mDrawables[2].setBounds(right, 0, bounds.width(), top);
    mDrawables[3].setBounds(0, top, left, bottom);
    mDrawables[4].setBounds(left, top, right, bottom);
    mDrawables[5].setBounds(right, top, bounds.width(), bottom);
    mDrawables[6].setBounds(0, bottom, left, bounds.height());
    mDrawables[7].setBounds(left, bottom, right, bounds.height());
    mDrawables[8].setBounds(right, bottom, bounds.width(), bounds.height());
  }
}
