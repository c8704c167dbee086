/*
 * Runs when the coin-fly animation completes. It calls plus(1) on the cash store, then starts
 * account verification for cash acquisition. That verification's completion block passes the saved
 * index to the wrapped callback.
 */
package com.zenrovel.sdk.cashbutton.ui

import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.common.VerifyAccountLinkHelper
import com.zenrovel.sdk.cashbutton.core.entity.base.VerifyAccountActionType

internal class CashButtonLayoutActionCashAcquire11(
    private val action: CashButtonLayoutActionCashAcquire1,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        AppDataStore.Cash.plus(1)
        VerifyAccountLinkHelper.verifyAccount(action.layout.activity, VerifyAccountActionType.ACQUIRE_CASH) {
            action.callback.invoke(index)
        }
    }
}
