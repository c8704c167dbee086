/*
 * Performs resume-time checks on a CashButtonLayout. If the popup ad view is visible, it schedules
 * PopupAdsRunnable after 500 ms. It hides the notify tips bubble when the stored tips flag is off
 * and the bubble is showing, and it requests a banner ad when the bottom sheet is expanded. Any
 * exception is logged through ExceptionLogMessage and skips the steps that follow it.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.widget.adboard.MediationBannerView
import com.zenrovel.sdk.cashbutton.core.widget.popup.PopupADView
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class ResumeCheckAction(private val cashButtonLayout: CashButtonLayout) : () -> Unit {
    override fun invoke() {
        try {
            val popupAdsView = cashButtonLayout.findViewById<PopupADView>(R.id.avt_cp_base_popupAdsView)
            if (popupAdsView.visibility == View.VISIBLE) {
                Handler().postDelayed(PopupAdsRunnable(this), 500)
            }

            if (!PrefRepository.Tips.showNotifyTips) {
                val bubble = cashButtonLayout.findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips)
                if (bubble.visibility == View.VISIBLE) {
                    // The hide is posted to run after the current message on this looper, and the
                    // view is looked up again at that time.
                    Handler().post {
                        val bubbleView = cashButtonLayout.findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips)
                        bubbleView.toVisible(false)
                    }
                }
            }
            if (cashButtonLayout.bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                val banner = cashButtonLayout.findViewById<MediationBannerView>(R.id.avt_cp_base_mediation_banner)
                banner.requestAD()
            }
        } catch (e: Exception) {
            LogTracer.e { ExceptionLogMessage(e).invoke() }
        }
    }
}
