/*
 * Sets the cash button view to GONE and hides the bottom sheet. It leaves the popups, tips,
 * dispatcher and notification service untouched.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.view.View
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.widget.CashButtonView
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class CashButtonLayoutMainFlowerOnReceive6(private val flower: CashButtonLayout.MainFlower) :
    Runnable {

    override fun run() {
        flower.layout.findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).visibility = View.GONE
        flower.layout.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
