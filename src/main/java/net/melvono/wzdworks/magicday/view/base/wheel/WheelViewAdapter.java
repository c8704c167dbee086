package net.melvono.wzdworks.magicday.view.base.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView에 항목 view를 제공하는 adapter.
 */
public interface WheelViewAdapter {

    /**
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets the view of the item at index, reusing convertView when it is not null.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
