/*
 * Wraps the ChannelIO chat plugin so its setup, boot, open and shutdown run only on KITKAT or
 * newer. connect boots the plugin with the account's member ID and profile. open either shows the
 * chat at once or boots first and opens it from the boot callback. Below KITKAT, open falls back
 * to a suggestion dialog.
 */
package com.zenrovel.sdk.cashbutton.core.common

import android.app.Activity
import android.app.Application
import android.os.Build
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.core.extension.partnerAppName
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.dordavel.channel.plugin.android.ChannelIO
import com.dordavel.channel.plugin.android.ChannelPluginSettings
import com.dordavel.channel.plugin.android.OnBootListener
import com.dordavel.channel.plugin.android.Profile
import com.dordavel.channel.plugin.android.enumerate.ChannelPluginCompletionStatus

object ChannelTalkHelper {

    fun init(application: Application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ChannelIO.initialize(application)
        }
    }

    /**
     * With reboot true, any running session is shut down first, so the boot below always runs with
     * fresh profile data. Without reboot, an already booted plugin is left as it is and the
     * profile is not updated.
     */
    fun connect(activity: Activity, reboot: Boolean = false, openTalk: Boolean = false) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (reboot) {
                disconnect()
            }
            if (!ChannelIO.isBooted()) {
                ChannelIO.boot(
                    ChannelPluginSettings("YOUR_CHANNEL_PLUGIN_KEY").also { settings ->
                        settings.setMemberId(PrefRepository.Account.userID)
                    },
                    Profile.create().also { profile ->
                        profile.setName(PrefRepository.Account.nickname)
                        profile.setEmail(PrefRepository.Account.email)
                        profile.setMobileNumber(PrefRepository.Account.phoneNumber)
                        // Adds the partner app name and the SDK app ID as custom properties, so
                        // chats can be told apart by host app.
                        profile.setProperty("AppName", activity.baseContext.partnerAppName())
                        profile.setProperty("AppID", CashButtonConfig.appID)
                    },
                    OnBootListener { status, _ ->
                        // open the chat right after booting when it was requested
                        if (openTalk && status == ChannelPluginCompletionStatus.SUCCESS) {
                            ChannelIO.open(activity)
                        }
                    }
                )
            }
        }
    }

    /**
     * When the plugin is not booted yet, the chat opens only after a boot that completes with
     * SUCCESS; a failed boot opens nothing.
     */
    fun open(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (ChannelIO.isBooted()) {
                ChannelIO.open(activity)
            } else {
                connect(activity, openTalk = true)
            }
        } else {
            // Devices below KITKAT have no chat, so a suggestion dialog is shown instead.
            MessageDialogHelper.requestSuggestion(activity)
        }
    }

    /**
     * Shutting down only when booted means repeated calls, or calls before connect, do nothing.
     */
    fun disconnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (ChannelIO.isBooted()) {
                ChannelIO.shutdown()
            }
        }
    }
}
