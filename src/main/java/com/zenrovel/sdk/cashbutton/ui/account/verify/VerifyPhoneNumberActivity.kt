/*
 * Shows the phone-number screen: a title and one line built from the stored account phone number.
 */
package com.zenrovel.sdk.cashbutton.ui.account.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** Phone number check that the reward service asks members for. */
internal class VerifyPhoneNumberActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, VerifyPhoneNumberActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PrefRepository.Account.phoneNumber is read once here, so a later change shows only when
        // the screen is created again.
        showPlainScreen(R.string.zenrovel_string_title_verify_phone_number, getString(R.string.zenrovel_string_verify_phone_description, PrefRepository.Account.phoneNumber))
    }
}
