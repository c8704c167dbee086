/*
 * Shows the stored nickname and user id on a plain profile screen. The WindowStyleParcel decides
 * whether a touch outside closes it.
 */
package com.zenrovel.sdk.cashbutton.ui.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.entity.base.WindowStyleType
import com.zenrovel.sdk.cashbutton.core.entity.parcel.WindowStyleParcel
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** The user's profile (nickname and id); opened as a popup it closes on an outside touch. */
internal class ProfileActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity, parcel: WindowStyleParcel) {
            activity.startActivity(Intent(activity, ProfileActivity::class.java).putExtra(WindowStyleParcel::class.java.name, parcel))
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing parcel falls back to NORMAL.
        val style = intent.getParcelableExtra<WindowStyleParcel>(WindowStyleParcel::class.java.name)?.style ?: WindowStyleType.NORMAL
        // Only the POPUP style finishes on an outside touch, which matters when the activity is
        // shown as a floating window.
        setFinishOnTouchOutside(style == WindowStyleType.POPUP)
        // The values are read once at creation and are not refreshed while the screen stays open.
        showPlainScreen(R.string.zenrovel_string_title_profile, PrefRepository.Account.nickname, PrefRepository.Account.userID)
    }
}
