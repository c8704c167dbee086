/*
 * Shows a plain screen with the notice title, opened by start from any activity. Its body is the
 * empty-list string, since nothing is loaded here.
 */
package com.zenrovel.sdk.cashbutton.ui.notice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** The reward service's notices. */
internal class NoticeListActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, NoticeListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showPlainScreen(R.string.zenrovel_string_title_notice, getString(R.string.zenrovel_string_empty_list))
    }
}
