/*
 * Shows a plain screen with the terms title and the empty-list string as its body; nothing is
 * loaded.
 */
package com.zenrovel.sdk.cashbutton.ui.terms

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** The reward service's terms. */
internal class TermsListActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TermsListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showPlainScreen(R.string.zenrovel_string_title_terms, getString(R.string.zenrovel_string_empty_list))
    }
}
