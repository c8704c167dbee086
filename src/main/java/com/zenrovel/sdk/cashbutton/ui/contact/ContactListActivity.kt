/*
 * Shows the inquiries screen with its title and the empty-list text.
 */
package com.zenrovel.sdk.cashbutton.ui.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** Reward inquiries. */
internal class ContactListActivity : AppBaseActivity() {
    companion object {
        /**
         * A plain startActivity with no extras or flags.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ContactListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The body is a fixed string resource; nothing is loaded.
        showPlainScreen(R.string.zenrovel_string_title_contact, getString(R.string.zenrovel_string_empty_list))
    }
}
