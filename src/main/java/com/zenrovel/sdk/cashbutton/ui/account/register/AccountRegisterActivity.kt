/*
 * Opens a plain screen with the register title and the guest-linking description.
 */
package com.zenrovel.sdk.cashbutton.ui.account.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.entity.base.ActivityTransitionType
import com.zenrovel.sdk.cashbutton.core.extension.start
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** Account registration for a guest: tells how to link the guest account. */
internal class AccountRegisterActivity : AppBaseActivity() {
    companion object {
        /**
         * Starts through the start extension with ActivityTransitionType.NONE's value and passes
         * close on unchanged.
         */
        fun start(activity: Activity, close: Boolean) {
            activity.start(Intent(activity, AccountRegisterActivity::class.java), ActivityTransitionType.NONE.value, close)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One text line under the title; nothing on this screen takes input.
        showPlainScreen(R.string.zenrovel_string_title_account_register, getString(R.string.zenrovel_string_account_register_description))
    }
}
