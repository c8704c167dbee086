/*
 * Shows a cash-box button whose icon and count reflect whether a box is available, and plays a
 * short scale pulse on click or as a hint. Construction inflates the layout and syncs it from the
 * stored availability and the feature switch. Calling updateCashBoxAvailable again refreshes the
 * icon and count. Click handling goes through action, whose callback runs only once the pulse
 * ends.
 */
package com.zenrovel.sdk.cashbutton.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.extension.setOnClickWithDebounce
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer

class CashBoxButtonView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Kotlin runs init blocks and property initializers in textual order, so buttonActionAnimation
     * is still unset here; code added to this block must not touch it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.component_cash_box_button_layout, this)
        updateCashBoxAvailable()
    }

    /**
     * Grows to 120% around the centre over 50 ms, then one reversed repeat shrinks it back, so a
     * full pulse takes about 100 ms.
     */
    private val buttonActionAnimation = ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 50
        repeatCount = 1
        repeatMode = Animation.REVERSE
    }

    fun action(callback: () -> Unit) {
        this.setOnClickWithDebounce {
            this.requestLayout()
            // The listener is attached only when buttonActionAnimation is newly assigned. If
            // showTipsLayout has replaced the view's animation, takeIf yields null and this branch
            // re-attaches it. Otherwise the existing animation, with its first callback, is
            // restarted.
            when (animation?.takeIf { it === buttonActionAnimation }) {
                null -> {
                    animation = buttonActionAnimation
                    animation.run {
                        // the callback fires once the click animation has finished
                        setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}

                            override fun onAnimationRepeat(animation: Animation?) {}

                            override fun onAnimationEnd(animation: Animation?) {
                                callback()
                            }
                        })
                    }
                    animation?.start()
                }
                else -> animation?.start()
            }
        }
    }

    fun updateCashBoxAvailable() {
        // When the feature is off, the icon and count keep their old values and the view is only
        // hidden. When it is on, an available box gives the on icon and "1", otherwise the off
        // icon and "0".
        if (AppConstants.Setting.CashBox.useCashBox) {
            LogTracer.i { "$NAME -> updateCashBoxAvailable" }
            findViewById<ImageView>(R.id.avt_cp_cbbl_cash_button_icon).setImageResource(
                when (AppDataStore.CashBox.isAvailable()) {
                    true -> R.drawable.avtcb_ic_cash_box_button
                    else -> R.drawable.avtcb_ic_cash_box_button_off
                }
            )

            findViewById<TextView>(R.id.avt_cp_cbbl_cash_box_quantity).text = when (AppDataStore.CashBox.isAvailable()) {
                true -> "1"
                else -> "0"
            }
        }
        toVisible(AppConstants.Setting.CashBox.useCashBox)
    }

    /** Points at a waiting box: the button pulses once. */
    fun showTipsLayout() {
        // A fresh animation is built on each call, so it has no listener and never triggers the
        // action callback.
        if (AppDataStore.CashBox.isAvailable()) startAnimation(
            ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 50
                repeatCount = 1
                repeatMode = Animation.REVERSE
            }
        )
    }

    companion object {
        const val NAME = "CashBoxButtonView"
    }
}
