/*
 * Handles a main-flower event on the layout. It refreshes the cash button view's state first, so
 * that runs in both cases. CashButtonConfig.inspecting then chooses between hiding the sheet for
 * inspection and synchronizing the layout.
 */
package com.zenrovel.sdk.cashbutton.ui

import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.widget.CashButtonView
import com.zenrovel.sdk.cashbutton.ui.inspection.InspectionActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class CashButtonLayoutMainFlowerOnReceive11(private val flower: CashButtonLayout.MainFlower) : Runnable {

    override fun run() {
        flower.layout.findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).updateButtonState()
        when (CashButtonConfig.inspecting) {
            true -> {
                // When inspecting, it hides the bottom sheet and shows the inspection toast,
                // passing a block that starts InspectionActivity.
                flower.layout.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                flower.layout.activity.showToast(R.string.zenrovel_string_message_inspection_toast) {
                    InspectionActivity.start(flower.layout.activity)
                }
            }
            false -> {
                // When not inspecting, it resynchronizes the layout.
                flower.layout.synchronization()
            }
        }
    }
}
