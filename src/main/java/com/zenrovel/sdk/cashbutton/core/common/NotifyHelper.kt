/*
 * Builds and refreshes an ongoing status-bar notification that shows cash, coin, ticket and
 * cash-box state. It also decides whether to show a guide popup asking the user to turn on that
 * notification bar, and it checks or opens the system notification settings. hasGuide gates
 * showGuidePopup, and any action in the dialog writes state back to PrefRepository. That state
 * change is what later flips hasGuide's answer. getServiceNotification only assembles a builder
 * from CashButtonConfig, AppDataStore and PrefRepository, while updateServiceNotification posts it
 * under serviceNotifyID. While CashButtonConfig.inspecting is true, the view helpers show "-", "0"
 * and the "off" icons instead of live values.
 */
package com.zenrovel.sdk.cashbutton.core.common

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.extension.getToHtml
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale
import com.zenrovel.sdk.cashbutton.core.extension.partnerAppName
import com.zenrovel.sdk.cashbutton.core.extension.partnerAppPackageName
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.widget.dialog.NotifyGuidePopupDialog
import com.zenrovel.sdk.cashbutton.ui.cashbox.CashBoxViewActivity

import org.joda.time.DateTime
import org.joda.time.Days

object NotifyHelper {
    const val NAME: String = "NotifyHelper"

    /**
     * The same ID is used when the channel is created in getServiceNotification and when it is
     * looked up in the two enabled-checks, so those checks only find a channel once a notification
     * has been built on API 26+.
     */
    const val serviceNotifyChannelID: String = "screen_service_channel"
    /**
     * updateServiceNotification posts under this fixed ID, so each post replaces the previous
     * notification instead of adding a new one.
     */
    const val serviceNotifyID: Int = 1120

    /**
     * The checks run in order and the first match decides. Before the first guide popup has been
     * recorded, the answer comes from the three-day rule. After that, the popup is offered again
     * only while the showGuidePopUp setting is on and showDateTime is still 0.
     */
    val hasGuide: Boolean
        get() {
            if (!CashButtonConfig.isLoginVerify) {
                LogTracer.i { "$NAME ->  !hasGuidePopup -> !isLoginVerify (from server)" }
                return false
            }
            if (!CashButtonConfig.cashButtonStatus) {
                LogTracer.i { "$NAME -> !hasGuidePopup -> !PrefRepository.Config.useCashButton (from server)" }
                return false
            }

            if (AttendanceMissionHelper.hasPopup) {
                LogTracer.i { "$NAME -> hasGuidePopup ->  AttendanceMissionHelper.hasPopup" }
                return false
            }

            if (PrefRepository.Account.allowNotificationBar) {
                LogTracer.i { "$NAME -> hasGuidePopup ->  PrefRepository.Account.allowNotificationBar" }
                return false
            }

            // showFirstGuidePopup becomes true only in showGuidePopup's action callback, so this
            // branch applies until the user first acts on the dialog.
            if (!PrefRepository.NotificationBar.showFirstGuidePopup) {
                LogTracer.i { "$NAME -> hasGuidePopup ->  PrefRepository.Account.showFirstGuidePopup ${getThreeDaysAfterFirstOpenDashBoard()}" }
                return getThreeDaysAfterFirstOpenDashBoard()
            }

            if (AppConstants.Setting.NotificationBar.showGuidePopUp) {
                LogTracer.i { "$NAME -> hasGuidePopup ->  PrefRepository.PopupAttendanceMission.isShowGuidePopup showGuidePopUp : ${AppConstants.Setting.NotificationBar.showGuidePopUp} condition : ${PrefRepository.NotificationBar.showDateTime == 0L}" }
                // setGuideShowDate always writes a nonzero value, so once any dialog action has
                // run, this branch returns false.
                return PrefRepository.NotificationBar.showDateTime == 0L
            }
            return false
        }

    /**
     * Parses the stored first-show value with Joda's DateTime(Object) constructor and counts whole
     * days up to now. For example, 2 days and 23 hours gives days = 2, which returns false. An
     * empty value, or one Joda cannot parse, also returns false.
     */
    private fun getThreeDaysAfterFirstOpenDashBoard(): Boolean {
        val firstShowDay: String = PrefRepository.DashBoard.firstShowDay
        if (firstShowDay.isEmpty()) {
            return false
        }
        val threeDaysAfterParticipation: Boolean = try {
            val currentTime: DateTime = DateTime()
            val paricipationTime: DateTime = DateTime(PrefRepository.DashBoard.firstShowDay)
            val days: Int = Days.daysBetween(paricipationTime, currentTime).days
            LogTracer.i { "$NAME -> threeDaysAfterParticipation : ${days >= 3} -> days : $days // $paricipationTime" }
            days >= 3
        } catch (e: Exception) {
            false
        }
        return threeDaysAfterParticipation
    }

    /**
     * Stores the epoch millis for 30 days from now. Within this file, the stored value is only
     * compared against 0 in hasGuide.
     */
    fun setGuideShowDate() {
        val now = DateTime().plusDays(30)
        PrefRepository.NotificationBar.showDateTime = now.millis
    }

    /**
     * The dialog is created only when hasGuide is true. The callback runs for every action type,
     * so dismissing the dialog and accepting it both record the show date and mark the first popup
     * as shown.
     */
    fun showGuidePopup(activity: Activity) {
        if (hasGuide) {
            NotifyGuidePopupDialog(
                activity = activity,
                action = object : NotifyGuidePopupDialog.IPopupAction {
                    override fun onAction(actionType: NotifyGuidePopupDialog.PopupActionType) {
                        setGuideShowDate()
                        if (!PrefRepository.NotificationBar.showFirstGuidePopup) {
                            PrefRepository.NotificationBar.showFirstGuidePopup = true
                        }
                        LogTracer.e { "$NAME -> showGuidePopup -> NotifyGuidePopupDialog-> onAction -> $actionType" }
                    }
                }
            ).show()
        }
    }

    /**
     * On API 26+, if the service channel exists, only its importance is checked and the app-wide
     * switch is not consulted. If the channel is absent, or on older APIs, the answer is the
     * app-wide switch alone.
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = notificationManager.getNotificationChannel(serviceNotifyChannelID)
            if (channel != null) return channel.importance != NotificationManager.IMPORTANCE_NONE
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Both the app-wide switch and, on API 26+, the service channel (once created) must be enabled.
     * Any exception reports notifications as disabled.
     */
    fun checkNotificationsEnabled(context: Context): Boolean {
        return try {
            //1. NotificationManagerCompat 에서 설정 상태 확인
            val notificationManagerCompatResult = NotificationManagerCompat.from(context).areNotificationsEnabled()
            //2. SDK Level 26 이상에서 추가 확인 (noti channel)
            var resultForNotiChannel = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LogTracer.i { "CashButtonNotificationManager -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> NotificationChannel.importance != NotificationManager.IMPORTANCE_NONE -> TRUE : ALLOW / FALSE : DISABLED" }
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = notificationManager.getNotificationChannel(serviceNotifyChannelID)
                // A channel that does not exist yet counts as enabled, because it is only created
                // when getServiceNotification runs. The app-wide result is still required on every
                // API level.
                resultForNotiChannel = channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
            }
            LogTracer.i {
                "CashButtonNotificationManager -> result -> NotificationManagerCompat.from(this).areNotificationsEnabled() : $notificationManagerCompatResult / Build.VERSION.SDK_INT >= Build.VERSION_CODES.O(26) : $resultForNotiChannel"
            }
            notificationManagerCompatResult && resultForNotiChannel
        } catch (e: Exception) {
            LogTracer.e { "checkNotificationsEnabled Exception : ${e.message}" }
            false
        }
    }

    /**
     * Opens the notification settings for the partner app's package, not for the package of the
     * context. The intent form depends on the API level.
     */
    fun startSystemSettingDetail(activity: Activity) {
        val appPackage: String = activity.partnerAppPackageName()
        val intent = Intent()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // OREO
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, appPackage)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21–25 there is no public action constant, so the raw action string is used
            // with the app_package and app_uid extras that those settings screens read.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", appPackage)
            intent.putExtra("app_uid", activity.applicationInfo?.uid)
        } else {
            // Below API 21 this falls back to the general app-details screen, addressed by a
            // package: URI.
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:${appPackage}")
        }
        activity.startActivity(intent)
    }

    /**
     * Returns an unposted builder, and the caller decides whether to post it. testStr is appended
     * to the content text and defaults to empty.
     */
    fun getServiceNotification(context: Context, testStr: String = ""): NotificationCompat.Builder {

        // A null configured name falls back to the partner app name. Icon IDs of 0 or below are
        // treated as unset and replaced by the SDK's bundled drawables.
        val appName = CashButtonConfig.notifyModel.name ?: context.partnerAppName()
        val appIconResId = if(CashButtonConfig.notifyModel.appIconResourceId > 0) CashButtonConfig.notifyModel.appIconResourceId else R.drawable.avtcb_vd_notify_app_name
        val appStatusIconResId = if(CashButtonConfig.notifyModel.statusIconResourceId > 0) CashButtonConfig.notifyModel.statusIconResourceId else R.drawable.cash_button_notify_small_icon

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val layout = RemoteViews(context.packageName, R.layout.component_notification_service_layout)
        layout.setImageViewResource(R.id.notify_icon, appIconResId)
        layout.setTextViewText(R.id.notify_name, appName)

        layout.setTextViewText(
            R.id.notify_cash_balance,
            context.getString(R.string.zenrovel_string_notify_view_balance).format(AppDataStore.Cash.balance.getToLocale()).getToHtml()
        )

        layout.setTextViewText(R.id.notify_coin_balance, makeNotifyCoinText())
        layout.setTextViewText(R.id.notify_ticket_quantity, makeNotifyTicketText())
        layout.setTextViewText(R.id.notify_cash_box_quantity, makeNotifyCashBoxText())
        layout.setTextViewText(R.id.notify_content, makeNotifyContentText(context) + testStr)

        layout.setImageViewResource(R.id.notify_ticket_image, makeNotifyTicketDrawable())
        layout.setImageViewResource(R.id.notify_coin_image, makeNotifyCoinDrawable())
        layout.setImageViewResource(R.id.notify_cash_box_image, makeNotifyCashBoxDrawable())

        // When the cash box feature is off, the whole container is hidden, which also hides the
        // click target set below.
        layout.setViewVisibility(R.id.notify_cash_box_container, if (PrefRepository.CashBox.useCashBox) View.VISIBLE else View.GONE)

        // Tapping the cash box opens CashBoxViewActivity when a box is available, otherwise the
        // partner app's launcher. If the lookup throws or finds nothing, the intent stays null and
        // the container gets no click handler. NEW_TASK is set because the activity is started
        // from outside any activity task.
        var cashBoxIntent: Intent? = null
        if (AppDataStore.CashBox.isAvailable()) {
            cashBoxIntent = Intent(context, CashBoxViewActivity::class.java)
            cashBoxIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        } else {
            try {
                cashBoxIntent =
                    context.packageManager.getLaunchIntentForPackage(CashButtonConfig.partnerAppInfo.appPackageName)
            } catch (e: Exception) {}
        }

        if (cashBoxIntent != null) {
            // Request code 1123 differs from the 0 used for the body intent, so the two
            // PendingIntents stay distinct and FLAG_UPDATE_CURRENT on one never overwrites the
            // other.
            val cashboxPendingIntent = PendingIntent.getActivity(
                context, 1123, cashBoxIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )

            layout.setOnClickPendingIntent(R.id.notify_cash_box_container, cashboxPendingIntent)
        }

        // The body tap launches the package of the context itself. SINGLE_TOP and CLEAR_TOP bring
        // an existing task's launcher activity forward instead of stacking a new copy. If there is
        // no launch intent, the content intent is null and tapping the body does nothing.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        intent?.let {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        val pendingIntent = intent?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val builder: NotificationCompat.Builder
        // The channel is recreated on every build. Creating a channel that already exists does not
        // reset the importance the user has chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notifyChannelName = "캐시버튼 알림창 상태바"
            val channel = NotificationChannel(
                /* id = */ serviceNotifyChannelID,
                /* name = */ notifyChannelName,
                /* importance = */ NotificationManager.IMPORTANCE_DEFAULT,
            )
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(context, serviceNotifyChannelID)
        } else {
            builder = NotificationCompat.Builder(context)
        }

        // OnlyAlertOnce keeps repeated updates under the same ID from re-alerting. Ongoing stops
        // the user from swiping the notification away.
        builder.setOnlyAlertOnce(true)
        builder.setOngoing(true)
        builder.setSmallIcon(appStatusIconResId)
        builder.setContentIntent(pendingIntent)
        builder.setContent(layout)

        return builder
    }


    /**
     * Rebuilds the whole notification from current data and replaces the one under
     * serviceNotifyID. Any exception from building or posting is logged and swallowed.
     */
    fun updateServiceNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            notificationManager.notify(
                serviceNotifyID,
                getServiceNotification(context).build()
            )
        } catch (e: Exception) {
            LogTracer.e { "ServiceNotification is not register" }
        }
    }

    private fun makeNotifyCashBoxText(): String {
        // Reports availability as "1" or "0", not as a count. While inspecting, it shows "0" even
        // if a box is available.
        return if (CashButtonConfig.inspecting || !AppDataStore.CashBox.isAvailable()) {
            "0"
        } else {
            "1"
        }
    }

    //수령 가능 티켓 카운트 + RV 티켓 카운트
    private fun ticketCount(): Int {
        // Both receivable counts are added as plain Ints, so the text and the on/off icon reflect
        // their sum.
        return AppDataStore.TicketCondition.receivableCount + AppDataStore.RvTicketCondition.receivableCount
    }

    private fun makeNotifyTicketText(): String {
        // While inspecting, the ticket text shows "-" instead of a number, matching the coin text.
        return if (CashButtonConfig.inspecting) {
            "-"
        } else {
            ticketCount().getToLocale()
        }
    }

    private fun makeNotifyTicketDrawable(): Int {
        // The "on" icon is used only when the combined count is positive and no inspection is in
        // progress, so a count of 0 shows the same icon as inspection.
        return if (CashButtonConfig.inspecting) {
            R.drawable.avtcb_vd_notify_ticket_off
        } else if (ticketCount() > 0) {
            R.drawable.avtcb_vd_notify_ticket_on
        } else {
            R.drawable.avtcb_vd_notify_ticket_off
        }
    }

    private fun makeNotifyCoinDrawable(): Int {
        // Coin follows the same rule as tickets: the "on" icon appears only for a positive balance
        // outside inspection.
        return if (CashButtonConfig.inspecting) {
            R.drawable.avtcb_vd_notify_coin_off
        } else if (AppDataStore.Coin.balance > 0) {
            R.drawable.avtcb_vd_notify_coin_on
        } else {
            R.drawable.avtcb_vd_notify_coin_off
        }
    }

    private fun makeNotifyCashBoxDrawable(): Int {
        // The cash box icon uses the same availability check as the text and the click target, so
        // all three stay consistent.
        return if (CashButtonConfig.inspecting) {
            R.drawable.avtcb_ic_cash_box_button_off
        } else if (AppDataStore.CashBox.isAvailable()) {
            R.drawable.avtcb_ic_cash_box_button
        } else {
            R.drawable.avtcb_ic_cash_box_button_off
        }
    }


    private fun makeNotifyCoinText(): String {
        return if (CashButtonConfig.inspecting) {
            "-"
        } else {
            AppDataStore.Coin.balance.getToLocale()
        }
    }

    private fun makeNotifyContentText(context: Context): String {
        // During inspection, the body text switches to the inspection string, and any testStr is
        // still appended after it.
        return if (CashButtonConfig.inspecting) {
            context.getString(R.string.zenrovel_string_notify_view_inspect_text)
        } else {
            context.getString(R.string.zenrovel_string_notify_view_text)
        }
    }
}
