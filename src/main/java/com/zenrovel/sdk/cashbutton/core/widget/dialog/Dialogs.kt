/*
 * Wraps platform dialogs for the SDK's screens: a blocking spinner and three AlertDialog prompts
 * that hand off to the cash box screen, the system notification settings or the notification
 * service. Every show first checks that the activity is not finishing, since a dialog cannot be
 * attached to a window that is going away. The cash box and settings prompts keep their last
 * dialog so dismiss can close it. The notify guide keeps none and reports the user's choice
 * through IPopupAction.
 */
package com.zenrovel.sdk.cashbutton.core.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.common.NotifyHelper
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyService
import com.zenrovel.sdk.cashbutton.ui.cashbox.CashBoxViewActivity

/** A spinner over the screen while a server call runs. */
class LoadingDialog(private val activity: Activity) {
    /**
     * Not cancelable, so back or an outside tap cannot close it; only dismiss does.
     */
    private val dialog = Dialog(activity).apply {
        setContentView(ProgressBar(activity))
        setCancelable(false)
    }

    fun show() {
        // The isShowing check makes repeated show calls harmless.
        if (!activity.isFinishing && !dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }
}

/** Explains the cash box; when a box is waiting it offers to open it. */
internal class CashBoxGuidePopupDialog(private val activity: Activity) {
    private var dialog: Dialog? = null

    fun show() {
        if (activity.isFinishing) return
        val builder = AlertDialog.Builder(activity)
            .setTitle(R.string.zenrovel_string_cash_box_guide_title)
            .setMessage(R.string.zenrovel_string_cash_box_guide_description)
            .setNegativeButton(R.string.zenrovel_string_close, null)
        // Availability is read once per show, so an open dialog does not gain or lose the open
        // button later.
        if (AppDataStore.CashBox.isAvailable()) {
            builder.setPositiveButton(R.string.zenrovel_string_cash_box_guide_open) { _, _ -> CashBoxViewActivity.start(activity) }
        }
        dialog = builder.show()
    }

    fun dismiss() {
        // Does nothing if show was never called or returned early.
        dialog?.dismiss()
    }
}

/** Offers the system notification settings when the app's notifications are off. */
internal class NotificationSettingPopupDialog(private val activity: Activity) {
    private var dialog: Dialog? = null

    fun show() {
        if (activity.isFinishing) return
        dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.zenrovel_string_notify_setting_message)
            .setPositiveButton(R.string.zenrovel_string_notify_setting_open) { _, _ -> NotifyHelper.startSystemSettingDetail(activity) }
            .setNegativeButton(R.string.zenrovel_string_close, null)
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

/** Asks to turn the balance notification bar on; the answer goes to [action]. */
internal class NotifyGuidePopupDialog(private val activity: Activity, private val action: IPopupAction) {
    enum class PopupActionType { ALLOW, CLOSE }

    interface IPopupAction {
        fun onAction(actionType: PopupActionType)
    }

    fun show() {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.zenrovel_string_notify_guide_message)
            .setPositiveButton(R.string.zenrovel_string_notify_guide_allow) { _, _ ->
                CashNotifyService.requestNotifyService(activity, true)
                // Runs after the notification service request, so the listener sees the request
                // already made.
                action.onAction(PopupActionType.ALLOW)
            }
            .setNegativeButton(R.string.zenrovel_string_close) { _, _ -> action.onAction(PopupActionType.CLOSE) }
            .show()
    }
}
