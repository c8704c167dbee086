/*
 * Shows the combined receivable count of the ticket and RV ticket conditions and disables itself
 * at zero. It reads AppDataStore only in init and updateState, so callers must refresh it after
 * those counts change.
 */
package com.zenrovel.sdk.cashbutton.core.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.extension.setOnClickWithDebounce

/** The dock's ticket button: how many tickets can still be collected. */
class TicketButtonView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        updateState()
    }

    fun action(callback: () -> Unit) = setOnClickWithDebounce { callback() }

    fun updateState() {
        val count = AppDataStore.TicketCondition.receivableCount + AppDataStore.RvTicketCondition.receivableCount
        text = context.getString(R.string.zenrovel_string_ticket_button, count)
        // Example: 2 + 0 enables the button; 0 + 0 disables it.
        isEnabled = count > 0
    }
}
