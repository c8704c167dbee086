/*
 * Formats message text about a slide offset, labelled as a NaN mapped to zero with alpha fixed at
 * one.
 */
package com.zenrovel.sdk.cashbutton.ui

internal class CashButtonLayoutBehaviorBottomSheetOnSlide1(private val slideOffset: Float) : () -> String {
    override fun invoke(): String {
        return "CashButtonLayout -> BehaviorBottomSheet -> bottomSheet -> onSlide -> { slideOffset:isNaN($slideOffset -> 0), alpha:1f }"
    }
}
