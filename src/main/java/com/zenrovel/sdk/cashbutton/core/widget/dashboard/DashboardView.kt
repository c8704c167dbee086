/*
 * Shows the cash balance and the receivable video-ticket count stacked above a row of shortcut
 * buttons, reading both numbers from AppDataStore. Only loadDashboard builds the row: it clears
 * and rebuilds it, refreshes both texts and then calls onLoaded. Taps report the item type through
 * IDashboardCallback with an empty item code.
 */
package com.zenrovel.sdk.cashbutton.core.widget.dashboard

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.entity.base.DashboardItemType
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale

interface IDashboardCallback {
    fun onSelected(itemType: DashboardItemType, itemCode: String)
    fun onLoaded()
}

/** The dock's dashboard: balance, video-ticket count and the shortcuts (offerwall, pick, withdraw, invite). */
class DashboardView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Null until setCallbackDashboard is called; taps and onLoaded before then are dropped.
     */
    private var callback: IDashboardCallback? = null
    private val balance = TextView(context).apply { textSize = 16f }
    private val rvTicket = TextView(context)
    /**
     * Left at the default horizontal orientation, so the shortcuts sit side by side.
     */
    private val items = LinearLayout(context)

    init {
        orientation = VERTICAL
        addView(balance)
        addView(rvTicket)
        addView(items)
        updateBalance()
        updateRvTicketView()
    }

    fun setCallbackDashboard(value: IDashboardCallback) { callback = value }

    fun updateBalance() {
        balance.text = context.getString(R.string.zenrovel_string_header_balance, AppDataStore.Cash.balance.getToLocale())
    }

    fun updateRvTicketView() {
        rvTicket.text = context.getString(R.string.zenrovel_string_rv_ticket_count, AppDataStore.RvTicketCondition.receivableCount)
    }

    fun loadDashboard() {
        // Clearing first lets loadDashboard run again without doubling the buttons.
        items.removeAllViews()
        // Four buttons, each given width 0 and weight 1 so they split the row evenly.
        listOf(
            DashboardItemType.OFFERWALL to R.string.zenrovel_string_tab_offerwall,
            DashboardItemType.PICK to R.string.zenrovel_string_tab_pick,
            DashboardItemType.BANKING to R.string.zenrovel_string_dashboard_banking,
            DashboardItemType.DEFAULT_FRIEND_INVITE to R.string.zenrovel_string_dashboard_invite,
        ).forEach { (type, label) ->
            items.addView(Button(context).apply {
                setText(label)
                setOnClickListener { callback?.onSelected(type, "") }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        updateBalance()
        updateRvTicketView()
        // Called last, after the buttons and both texts are current.
        callback?.onLoaded()
    }
}
