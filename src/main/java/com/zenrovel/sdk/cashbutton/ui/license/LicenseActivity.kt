/*
 * Shows the licence screen with its title and the empty-list text.
 */
package com.zenrovel.sdk.cashbutton.ui.license

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** The open-source licences of the SDK. */
internal class LicenseActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity) {
            // A plain startActivity with no extras or flags.
            activity.startActivity(Intent(activity, LicenseActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The body is a fixed string resource; nothing is loaded.
        showPlainScreen(R.string.zenrovel_string_title_license, getString(R.string.zenrovel_string_empty_list))
    }
}
