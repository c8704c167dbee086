/*
 * Turns the login flow's outcome into a CashButtonLayout that is handed to the caller's onSuccess.
 * Success and inspection failures get a layout built from the activity alone. Forbidden and error
 * failures get one built with false as the second argument, and forbidden also logs and shows a
 * toast. Any other failure type calls nothing, so the caller gets no layout.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.app.Activity
import com.zenrovel.sdk.cashbutton.ICashButtonCallback
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.flow.FlowLogin
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer

class CashButtonLayoutFlowCallback(
    private val cashButtonCallback: ICashButtonCallback,
    private val activity: Activity
) : FlowLogin.IFlowCallback {

    override fun onSuccess() = cashButtonCallback.onSuccess(CashButtonLayout(activity))

    override fun onFailure(failureType: FlowLogin.FlowLoginFailureType) {
        when (failureType) {
            FlowLogin.FlowLoginFailureType.FORBIDDEN -> {
                LogTracer.e { "CashButtonLayoutFlowCallback -> forbidden ..." }
                activity.showToast("서비스가 불가한 지역 이거나 접근입니다.\n고객센터에 문의해 주세요.")
                // The caller still receives a layout even though access was refused.
                cashButtonCallback.onSuccess(CashButtonLayout(activity, false))
            }
            FlowLogin.FlowLoginFailureType.INSPECTION -> {
                cashButtonCallback.onSuccess(CashButtonLayout(activity))
            }
            FlowLogin.FlowLoginFailureType.ERROR -> {
                cashButtonCallback.onSuccess(CashButtonLayout(activity, false))
            }
            else -> {
            }
        }
    }
}
