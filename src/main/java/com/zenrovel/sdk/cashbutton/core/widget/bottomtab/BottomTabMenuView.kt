/*
 * Builds a row of four equal-width text tabs from a type-to-label map and reports taps through
 * IBottomTabCallback without marking any tab itself. The host sets the selection with
 * setCurrentTab, updateCoinValue rewrites the pick tab from AppDataStore.Coin.balance, and
 * updateOnMark swaps the offerwall label.
 */
package com.zenrovel.sdk.cashbutton.core.widget.bottomtab

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale

interface IBottomTabCallback {
    fun onSelected(selectTab: BottomTabMenuType)
}

/** The tab row: offerwall, news, pick (shows the coin count) and more; the selected tab is marked. */
class BottomTabMenuView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var callback: IBottomTabCallback? = null
    /**
     * linkedMapOf keeps insertion order and mapValues keeps it too, so the tabs appear left to
     * right in the order listed here.
     */
    private val tabs = linkedMapOf(
        BottomTabMenuType.OFFERWALL to R.string.zenrovel_string_tab_offerwall,
        BottomTabMenuType.NEWS to R.string.zenrovel_string_tab_news,
        BottomTabMenuType.PICK to R.string.zenrovel_string_tab_pick,
        BottomTabMenuType.INVENTORY to R.string.zenrovel_string_tab_more,
    ).mapValues { (type, label) ->
        TextView(context).apply {
            gravity = Gravity.CENTER
            setText(label)
            tag = type
            setBackgroundResource(R.drawable.avtcb_sel_tab)
            // 12 dp converted to pixels; at density 2.0 that is 24 px above and below the label.
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(0, padding, 0, padding)
            setOnClickListener { callback?.onSelected(type) }
        }
    }
    private var onMark = false

    init {
        orientation = HORIZONTAL
        // Width 0 with weight 1 gives each of the four tabs a quarter of the row.
        tabs.values.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        // Overwrites the plain pick label set above with the coin text.
        updateCoinValue()
    }

    fun setCallback(value: IBottomTabCallback) { callback = value }

    fun updateCoinValue() {
        tabs[BottomTabMenuType.PICK]?.text = context.getString(R.string.zenrovel_string_tab_pick_coin, AppDataStore.Coin.balance.getToLocale())
    }

    /** Marks the offerwall tab: something new is there. */
    fun updateOnMark() {
        onMark = true
        tabs[BottomTabMenuType.OFFERWALL]?.setText(R.string.zenrovel_string_tab_offerwall_new)
    }

    fun setCurrentTab(tab: BottomTabMenuType) {
        // A type with no tab, such as NONE, leaves every tab unselected.
        tabs.forEach { (type, view) -> view.isSelected = type == tab }
    }
}
