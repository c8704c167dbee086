/*
 * Tears down the layout's on-screen SDK UI for a main-flower event. It hides the popup ad view,
 * the bubble tips and the bottom sheet, then stops the flow event dispatcher and
 * CashNotifyService. Unlike the unauthorized handler, it leaves the cash button visible and keeps
 * the stored accounts.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.content.Intent
import android.widget.LinearLayout
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.flow.FlowEventDispatcher
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyService
import com.zenrovel.sdk.cashbutton.core.widget.popup.PopupADView
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class CashButtonLayoutMainFlowerOnReceive14(private val flower: CashButtonLayout.MainFlower) : Runnable {

    override fun run() {
        flower.layout.findViewById<PopupADView>(R.id.avt_cp_base_popupAdsView).hide()
        flower.layout.findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(false)
        flower.layout.findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(false)
        flower.layout.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        FlowEventDispatcher.stop()
        // The layout's activity serves as the context for both the intent and the stop call.
        flower.layout.activity.stopService(Intent(flower.layout.activity, CashNotifyService::class.java))
    }
}
