/*
 * Shows the invitation screen, with the stored custom invite message as its one line under the
 * title.
 */
package com.zenrovel.sdk.cashbutton.ui.invite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

/** Friend invitation: the host app's invite message. */
internal class InviteFriendMainActivity : AppBaseActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, InviteFriendMainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The message from PrefRepository.Invite.customMessage is passed as is and read once, when
        // the screen is created.
        showPlainScreen(R.string.zenrovel_string_title_invite_friend, PrefRepository.Invite.customMessage)
    }
}
