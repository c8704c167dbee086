/*
 * Starts CashNotifyService when this receiver gets any broadcast, but only if the cash button is
 * enabled, the account is logged in and the stored notification-bar preference allows it. On
 * Android O and later the service is started in the foreground. When the flags fail or the context
 * is null, nothing happens.
 */
package com.zenrovel.sdk.cashbutton.core.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository

internal class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (this.verifyAppStatus()) {
            if (context != null) {
                LogTracer.i { "BootReceiver -> onReceive -> startService" }
                val actionIntent = Intent(context, CashNotifyService::class.java)
                // From API 26 background starts are restricted, so startForegroundService is used.
                // The service must then call startForeground, which CashNotifyService does in
                // registerNotification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(actionIntent)
                } else {
                    context.startService(actionIntent)
                }
            }
        }
    }

    private fun verifyAppStatus(): Boolean {
        LogTracer.i {
            "BootReceiver -> onReceive -> { CashButtonConfig.cashButtonStatus: ${CashButtonConfig.cashButtonStatus}, AppConstants.Account.isLogin: ${AppConstants.Account.isLogin}, PrefRepository.Account.allowNotificationBar: ${PrefRepository.Account.allowNotificationBar},  }"
        }
        // The checks stop at the first false flag, so a disabled config status skips reading the
        // login and preference values; the log above reads all three anyway.
        return CashButtonConfig.cashButtonStatus && AppConstants.Account.isLogin && PrefRepository.Account.allowNotificationBar
    }

}
