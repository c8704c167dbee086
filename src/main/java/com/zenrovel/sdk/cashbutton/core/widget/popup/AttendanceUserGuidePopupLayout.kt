package com.zenrovel.sdk.cashbutton.core.widget.popup

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository

/** A bubble that tells a new user to tap the cash button; shown until the user has tapped it once. */
class AttendanceUserGuidePopupLayout(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setText(R.string.zenrovel_string_attendance_guide)
        visibility = GONE
    }

    fun show(ms: Long) {
        if (PrefRepository.Tips.showAttendanceGuide) postDelayed({ if (PrefRepository.Tips.showAttendanceGuide) visibility = VISIBLE }, ms)
    }

    fun hide() {
        if (visibility == VISIBLE) PrefRepository.Tips.showAttendanceGuide = false
        visibility = GONE
    }
}
