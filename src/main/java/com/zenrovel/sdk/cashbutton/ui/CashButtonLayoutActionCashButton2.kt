/*
 * Supplies a shorter message holding only the prefix and whether the dashboard's first-show day is
 * empty.
 */
package com.zenrovel.sdk.cashbutton.ui

import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository

internal object CashButtonLayoutActionCashButton2 : () -> String {
    override fun invoke(): String {
        return "NotifyHelper : ${PrefRepository.DashBoard.firstShowDay.isEmpty()}"
    }
}
