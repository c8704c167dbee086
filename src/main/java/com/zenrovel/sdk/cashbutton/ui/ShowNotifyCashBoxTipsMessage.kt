/*
 * Lazily formats four flags into a multi-line, JSON-like log string: two tips bubble visibilities,
 * a tips preference and cash box use.
 */
package com.zenrovel.sdk.cashbutton.ui

internal class ShowNotifyCashBoxTipsMessage(
    private val tipCashBoxVisible: Boolean,
    private val tipCashBoxShow: Boolean,
    private val tipNotify: Boolean,
    private val useCashBox: Boolean
) : () -> String {
    override fun invoke(): String {
        // trimIndent strips the shared leading indentation and drops the blank last line, so only
        // the braces and entries are logged.
        return """CashButtonLayout -> showNotifyCashBoxTips -> {
                    "avt_cp_base_ly_bubble_cash_box_notify_tips": $tipCashBoxVisible,
                    "PrefRepository.Tips.showCashBoxTips: $tipCashBoxShow,
                    "avt_cp_base_ly_bubble_notify_tips.isVisible": $tipNotify,
                    "AppConstants.Setting.CashBox.useCashBox": $useCashBox
                }
            """.trimIndent()
    }
}
