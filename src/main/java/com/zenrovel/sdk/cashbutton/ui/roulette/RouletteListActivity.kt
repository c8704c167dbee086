/*
 * Shows a plain roulette screen with the number of tickets held, opened by start from any
 * activity.
 */
package com.zenrovel.sdk.cashbutton.ui.roulette

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** The roulette list: the tickets held to spin with. */
internal class RouletteListActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, RouletteListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The count is read once at creation and formatted into the tickets string; it does not
        // update while the screen is open.
        showPlainScreen(R.string.zenrovel_string_title_roulette, getString(R.string.zenrovel_string_roulette_tickets, AppDataStore.Ticket.quantity))
    }
}
