/*
 * Fades in the cash button view during synchronization. This happens only when the cash button
 * status is on, the view is not yet visible and the layout reports the button should be visible.
 * The fade-in callback receives the enabled flag.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.view.View
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.extension.AnimationExtension
import com.zenrovel.sdk.cashbutton.core.widget.CashButtonView

internal class SynchronizationAction(private val cashButtonLayout: CashButtonLayout) : (Int, Boolean) -> Unit {
    override fun invoke(point: Int, enabled: Boolean) {
        if (CashButtonConfig.cashButtonStatus) {
            val cashButtonView = cashButtonLayout.findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView)
            if (cashButtonView.visibility != View.VISIBLE && cashButtonLayout.isVisibleCashButton) {
                // with(AnimationExtension) brings its fadeIn extension into scope for the view.
                with(AnimationExtension) {
                    cashButtonLayout.findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).fadeIn(
                        callback = SynchronizationAnimationCallback(this@SynchronizationAction, enabled)
                    )
                }
            }
        }
    }
}
