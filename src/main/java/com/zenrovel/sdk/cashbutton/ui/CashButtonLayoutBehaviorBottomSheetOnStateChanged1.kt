package com.zenrovel.sdk.cashbutton.ui

/**
 * Supplies fixed message text for the bottom sheet reaching the expanded state.
 */
internal object CashButtonLayoutBehaviorBottomSheetOnStateChanged1 : () -> String {
    override fun invoke(): String {
        return "CashButtonLayout -> BehaviorBottomSheet -> bottomSheet -> STATE_EXPANDED"
    }
}
