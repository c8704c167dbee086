package com.zenrovel.sdk.cashbutton.ui.cashbox

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/** A text colour span whose colour can change after it is set. */
class SpanColor : CharacterStyle(), UpdateAppearance {
    var color: Int = 0

    override fun updateDrawState(tp: TextPaint) {
        tp.color = color
    }
}
