/*
 * Defines the SDK's internal broadcast actions and sends them as Intents limited to the host app's
 * package, using the SDK's application context. Receivers register with makeFlowerFilter, which
 * covers exactly the actions in ALL. A new constant therefore has to be added there too, or no
 * receiver built from the filter will get it. The helper methods wrap send for common events.
 */
package com.zenrovel.sdk.cashbutton.core.flow

import android.content.Intent
import android.content.IntentFilter
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.core.entity.base.AppLandingType
import com.zenrovel.sdk.cashbutton.core.entity.parcel.MainParcel

/** The SDK's in-app broadcasts ("flows"): sent to this package only, received by the layout, screens and service. */
internal object Flower {
    private const val PREFIX = "com.zenrovel.sdk.cashbutton.flow."
    const val ACTION_NAME_SIGN_UP = PREFIX + "SIGN_UP"
    const val ACTION_NAME_CONFIG_UPDATE = PREFIX + "CONFIG_UPDATE"
    const val ACTION_NAME_CASH_BOX_AVAILABLE = PREFIX + "CASH_BOX_AVAILABLE"
    const val ACTION_NAME_CASH_BOX_SHOW_TIPS = PREFIX + "CASH_BOX_SHOW_TIPS"
    const val ACTION_NAME_CASH_UPDATE = PREFIX + "CASH_UPDATE"
    const val ACTION_NAME_COIN_UPDATE = PREFIX + "COIN_UPDATE"
    const val ACTION_NAME_CASH_BUTTON_DISMISS = PREFIX + "CASH_BUTTON_DISMISS"
    const val ACTION_NAME_WITHDRAW = PREFIX + "WITHDRAW"
    const val ACTION_NAME_MENU_ON_MARK = PREFIX + "MENU_ON_MARK"
    const val ACTION_NAME_TICKET_CONDITION = PREFIX + "TICKET_CONDITION"
    const val ACTION_NAME_RV_TICKET_CONDITION = PREFIX + "RV_TICKET_CONDITION"
    const val ACTION_NAME_PROFILE_UPDATE = PREFIX + "PROFILE_UPDATE"
    const val ACTION_NAME_LANDING = PREFIX + "LANDING"
    const val ACTION_NAME_INSPECTION = PREFIX + "INSPECTION"
    const val ACTION_NAME_NOTIFY_TIPS = PREFIX + "NOTIFY_TIPS"
    const val ACTION_NAME_NEED_PHONE_VERIFICATION = PREFIX + "NEED_PHONE_VERIFICATION"
    const val ACTION_NAME_UNAUTHORIZED = PREFIX + "UNAUTHORIZED"
    const val ACTION_NAME_FORBIDDEN = PREFIX + "FORBIDDEN"

    private val ALL = listOf(
        ACTION_NAME_SIGN_UP, ACTION_NAME_CONFIG_UPDATE, ACTION_NAME_CASH_BOX_AVAILABLE, ACTION_NAME_CASH_BOX_SHOW_TIPS,
        ACTION_NAME_CASH_UPDATE, ACTION_NAME_COIN_UPDATE, ACTION_NAME_CASH_BUTTON_DISMISS, ACTION_NAME_WITHDRAW,
        ACTION_NAME_MENU_ON_MARK, ACTION_NAME_TICKET_CONDITION, ACTION_NAME_RV_TICKET_CONDITION, ACTION_NAME_PROFILE_UPDATE,
        ACTION_NAME_LANDING, ACTION_NAME_INSPECTION, ACTION_NAME_NOTIFY_TIPS, ACTION_NAME_NEED_PHONE_VERIFICATION,
        ACTION_NAME_UNAUTHORIZED, ACTION_NAME_FORBIDDEN,
    )

    fun makeFlowerFilter(): IntentFilter = IntentFilter().apply { ALL.forEach { addAction(it) } }

    fun send(action: String, extras: Intent.() -> Unit = {}) {
        val context = CashButtonConfig.appContext
        // setPackage keeps the broadcast inside this app. The extras block runs on the Intent
        // before sending, as landing does with putExtra.
        context.sendBroadcast(Intent(action).setPackage(context.packageName).apply(extras))
    }

    fun cashButtonDismiss() = send(ACTION_NAME_CASH_BUTTON_DISMISS)

    fun configActiveUpdate() = send(ACTION_NAME_CONFIG_UPDATE)

    fun inspection() = send(ACTION_NAME_INSPECTION)

    /** Asks the attached layout to open MainActivity on the tab [type] names. */
    fun landing(type: AppLandingType, detail: String) {
        // OFFERWALL and ITEMPICK carry detail into the parcel. NEWSPICK and INVENTORY only pick a
        // bottom tab and ignore detail. Any other type returns without broadcasting.
        val parcel = when (type) {
            AppLandingType.OFFERWALL -> MainParcel.createWithOfferwall(detail)
            AppLandingType.ITEMPICK -> MainParcel.createWithPick(detail)
            AppLandingType.NEWSPICK -> MainParcel(com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType.NEWS)
            AppLandingType.INVENTORY -> MainParcel(com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType.INVENTORY)
            else -> return
        }
        // The parcel's key is MainParcel's class name, so receivers must read it back under that
        // same name.
        send(ACTION_NAME_LANDING) { putExtra(MainParcel::class.java.name, parcel) }
    }

    /** The receivable counts changed: the notification bar redraws. */
    fun updatedReceivableBalance() = send(ACTION_NAME_COIN_UPDATE)
}
