/*
 * Maps each wheel index to minValue plus the index, so both ends of the range are shown.
 */
package net.melvono.wzdworks.magicday.view.base.wheel.adapters;

import android.content.Context;

/**
 * The integers from minValue to maxValue, optionally formatted (e.g. "%02d").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        // For example, minValue 1 and index 2 give 3, shown as "03" with "%02d" and as plain "3"
        // without a format.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        // The count is inclusive, so 1 to 12 gives 12; a range with maxValue below minValue gives
        // no items.
        return Math.max(0, maxValue - minValue + 1);
    }
}
