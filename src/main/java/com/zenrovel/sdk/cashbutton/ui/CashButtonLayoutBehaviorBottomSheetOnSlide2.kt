/*
 * Formats message text for a slide offset with alpha shown as one plus the offset, so -0.25 prints
 * as 0.75.
 */
package com.zenrovel.sdk.cashbutton.ui

internal class CashButtonLayoutBehaviorBottomSheetOnSlide2(private val slideOffset: Float) : () -> String {
    override fun invoke(): String {
        return "CashButtonLayout -> BehaviorBottomSheet -> bottomSheet -> onSlide -> { slideOffset:$slideOffset, alpha:${1 + slideOffset} }"
    }
}
