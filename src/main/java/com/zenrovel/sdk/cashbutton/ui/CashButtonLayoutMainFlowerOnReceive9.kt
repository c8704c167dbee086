/*
 * Handles an unauthorized-account event. It first shows a long toast with the unauthorized
 * message, then hides the popup ad, the bubble tips, the cash button and the bottom sheet. After
 * that it stops the flow event dispatcher, clears stored accounts through PrefRepository and stops
 * CashNotifyService. This goes further than the teardown that keeps the button visible.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.flow.FlowEventDispatcher
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyService
import com.zenrovel.sdk.cashbutton.core.widget.CashButtonView
import com.zenrovel.sdk.cashbutton.core.widget.popup.PopupADView
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class CashButtonLayoutMainFlowerOnReceive9(private val flower: CashButtonLayout.MainFlower) :
    Runnable {

    override fun run() {
        flower.layout.activity.showToast(R.string.zenrovel_string_account_unauthorized_message, Toast.LENGTH_LONG)
        flower.layout.findViewById<PopupADView>(R.id.avt_cp_base_popupAdsView).hide()
        flower.layout.findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(false)
        flower.layout.findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(false)
        // GONE takes the button out of layout space rather than only making it invisible.
        flower.layout.findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).visibility = View.GONE
        flower.layout.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        FlowEventDispatcher.stop()
        // Clears the accounts held by the PrefRepository singleton.
        PrefRepository.getInstance().clearAccounts()
        flower.layout.activity.stopService(Intent(flower.layout.activity, CashNotifyService::class.java))
    }
}
