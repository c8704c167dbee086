/*
 * Reacts to the result of a login flow for a CashButtonLayout. On success it marks the login as
 * verified, resyncs the layout and schedules OnSuccessRunnable one second later. On failure it
 * shows a toast, worded differently for FORBIDDEN, and closes the loading dialog.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.os.Handler
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.flow.FlowLogin

internal class ActionCashButtonCallback(
    private val cashButtonLayout: CashButtonLayout,
) : FlowLogin.IFlowCallback {

    override fun onSuccess() {
        CashButtonConfig.loginVerify = true
        cashButtonLayout.synchronization()
        // The no-argument Handler binds to the calling thread's looper, so onSuccess must be
        // called on a looper thread such as the main thread.
        Handler().postDelayed(OnSuccessRunnable(this), 1000)
    }

    override fun onFailure(failureType: FlowLogin.FlowLoginFailureType) {
        when (failureType) {
            FlowLogin.FlowLoginFailureType.FORBIDDEN -> {
                cashButtonLayout.activity.showToast("서비스가 불가한 지역 이거나 접근입니다.\n고객센터에 문의해 주세요.")
                cashButtonLayout.loadingDialog.dismiss()
            }

            else -> {
                cashButtonLayout.activity.showToast(R.string.zenrovel_string_message_error_common)
                cashButtonLayout.loadingDialog.dismiss()
            }
        }
    }
}
