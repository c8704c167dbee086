package com.zenrovel.sdk.cashbutton.ui

/**
 * Supplies fixed message text for the bottom sheet reaching the hidden state.
 */
internal object CashButtonLayoutBehaviorBottomSheetOnStateChanged2 : () -> String {
    override fun invoke(): String {
        return "CashButtonLayout -> BehaviorBottomSheet -> bottomSheet -> STATE_HIDDEN"
    }
}
