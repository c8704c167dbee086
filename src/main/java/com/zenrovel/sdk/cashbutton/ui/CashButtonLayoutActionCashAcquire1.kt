/*
 * Wraps an index callback so that only non-negative indexes trigger a coin-fly animation on the
 * layout.
 */
package com.zenrovel.sdk.cashbutton.ui

internal class CashButtonLayoutActionCashAcquire1(
    val layout: CashButtonLayout,
    val callback: (index: Int) -> Unit
) : (index: Int) -> Unit {
    override fun invoke(index: Int) {
        if (index >= 0) {
            layout.coinFlyAnimator.requestFlyCoin(CashButtonLayoutActionCashAcquire11(this, index))
        }
    }
}
