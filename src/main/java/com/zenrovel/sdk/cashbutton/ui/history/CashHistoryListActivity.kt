/*
 * Shows the cash history screen, whose only line is the current cash balance from AppDataStore,
 * formatted by getToLocale.
 */
package com.zenrovel.sdk.cashbutton.ui.history

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** Cash history: the current cash balance. */
internal class CashHistoryListActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, CashHistoryListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once at creation; onReceiveFlower is not overridden, so later balance changes do
        // not redraw it.
        showPlainScreen(R.string.zenrovel_string_title_cash_history, getString(R.string.zenrovel_string_header_balance, AppDataStore.Cash.balance.getToLocale()))
    }
}
