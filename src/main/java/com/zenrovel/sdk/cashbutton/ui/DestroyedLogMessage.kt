/*
 * Supplies a fixed log line saying both popup dialogs were dismissed on destroy.
 */
package com.zenrovel.sdk.cashbutton.ui

internal object DestroyedLogMessage : () -> String {
    override fun invoke(): String = "ActivityEventCallbacks -> onDestroyed { cashBoxGuidePopupDialog:dismiss, notificationSettingPopupDialog: dismiss }"
}
