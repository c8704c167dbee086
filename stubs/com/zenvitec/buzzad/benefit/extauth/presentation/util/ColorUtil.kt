// Stand-in for the BuzzAd SDK's colour helper (not served by any registry): the pressed shade of a colour,
// its HSV brightness and saturation moved by the given amounts.
package com.zenvitec.buzzad.benefit.extauth.presentation.util

import android.graphics.Color

class ColorUtil(private val brightnessDelta: Float, private val saturationDelta: Float) {
    fun getPressedColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[1] = (hsv[1] + saturationDelta).coerceIn(0f, 1f)
        hsv[2] = (hsv[2] + brightnessDelta).coerceIn(0f, 1f)
        return Color.HSVToColor(Color.alpha(color), hsv)
    }
}
