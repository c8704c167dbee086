/*
 * Runs a notification check for a CashButtonLayout. If the system allows notifications and the
 * stored account preference allows the notification bar, the layout registers its notify service;
 * if notifications are off, a toast asks the user to turn them on. It then hides the cash box tips
 * bubble and shows a guide popup. That popup's LANDING action opens a notification settings popup.
 * Both dialogs are stored on the layout's fields.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.widget.LinearLayout
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.common.NotifyHelper
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.widget.dialog.CashBoxGuidePopupDialog
import com.zenrovel.sdk.cashbutton.core.widget.dialog.NotificationSettingPopupDialog

internal class NotificationCheckAction(private val cashButtonLayout: CashButtonLayout) : () -> Unit {
    override fun invoke() {
        val enabled = NotifyHelper.checkNotificationsEnabled(cashButtonLayout.activity)
        val allowNotificationBar = PrefRepository.Account.allowNotificationBar
        if (enabled) {
            // When notifications are enabled but the preference is off, nothing is registered and
            // no toast is shown.
            if (allowNotificationBar) {
                cashButtonLayout.registerCashNotifyService()
            }
        } else {
            cashButtonLayout.activity.showToast(R.string.zenrovel_string_cash_box_toast_turn_on_notify_service)
        }
        val bubble = cashButtonLayout.findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips)
        bubble.toVisible(false)

        // The dialog is assigned to the layout before show() is called, so the layout always holds
        // the instance that is on screen.
        cashButtonLayout.cashBoxGuidePopupDialog = CashBoxGuidePopupDialog(cashButtonLayout.activity, object : CashBoxGuidePopupDialog.IPopupAction {
            override fun onAction(actionType: CashBoxGuidePopupDialog.PopupActionType) {
                LogTracer.e { "CashBoxGuidePopupDialog -> onAction -> $actionType" }
                // Every action type other than LANDING is ignored.
                when (actionType) {
                    CashBoxGuidePopupDialog.PopupActionType.LANDING -> {
                        cashButtonLayout.notificationSettingPopupDialog = NotificationSettingPopupDialog(cashButtonLayout.activity, object : NotificationSettingPopupDialog.IPopupAction {
                            override fun onAction(actionType: NotificationSettingPopupDialog.PopupActionType) {
                                // no follow-up action for the notification setting popup
                            }
                        })
                        cashButtonLayout.notificationSettingPopupDialog?.show()
                    }
                    else -> {}
                }
            }
        })
        cashButtonLayout.cashBoxGuidePopupDialog?.show()
    }
}
