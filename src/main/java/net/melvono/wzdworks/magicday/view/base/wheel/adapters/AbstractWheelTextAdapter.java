/*
 * Builds each wheel row as a TextView holding getItemText; a given TextView is reused and restyled
 * every time.
 */
package net.melvono.wzdworks.magicday.view.base.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.melvono.wzdworks.magicday.view.base.wheel.WheelViewAdapter;

/**
 * Wheel adapter whose items are TextViews showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            // Out-of-range indexes yield null, which WheelView uses to leave out the neighbours
            // past either end.
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItemText(index));
        // Styling runs after each setText, so a reused view gets the same look as a new one.
        configureTextView(view);
        return view;
    }

    /**
     * Styles an item's TextView; subclasses may change it further.
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF585858);
        view.setGravity(Gravity.CENTER);
        // The size is taken as 24 sp, with one line of bold sans-serif text in opaque grey.
        view.setTextSize(24);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
