/*
 * A horizontal bar with 12 dp padding. The balance text takes the remaining width and the close
 * button sits at the end. The balance is read from AppDataStore at construction and again only
 * when refreshBalance is called. The close action is whatever actionClose installs.
 */
package com.zenrovel.sdk.cashbutton.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale

/** The header of the SDK's main tabs: the cash balance and a close button. */
class HeaderBaseView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val balance = TextView(context).apply { textSize = 18f }
    private val close = ImageButton(context).apply {
        setImageResource(R.drawable.avtcb_vd_close)
        setBackgroundResource(0)
        contentDescription = context.getString(R.string.zenrovel_string_close)
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // dp to px: at density 2.0 the padding is 24 px on every side.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(balance, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close)
        refreshBalance()
    }

    fun actionClose(action: () -> Unit) = close.setOnClickListener { action() }

    fun refreshBalance() {
        // Example: a balance of 12345 is formatted as "12,345" before it goes into the string
        // resource.
        balance.text = context.getString(R.string.zenrovel_string_header_balance, AppDataStore.Cash.balance.getToLocale())
    }
}
