/*
 * Shows the FAQ screen with its title and the empty-list text.
 */
package com.zenrovel.sdk.cashbutton.ui.faq

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** Frequently asked questions. */
internal class FaqActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity) {
            // A plain startActivity with no extras or flags.
            activity.startActivity(Intent(activity, FaqActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The body is a fixed string resource; nothing is loaded.
        showPlainScreen(R.string.zenrovel_string_title_faq, getString(R.string.zenrovel_string_empty_list))
    }
}
