/*
 * View helpers: a visibility toggle that collapses the view's space, a debounced click listener,
 * compound drawables by named argument, and a scale-in animation that reports its end.
 */
package com.zenrovel.sdk.cashbutton.core.extension

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.SystemClock
import android.view.View
import android.view.animation.Interpolator
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.core.entity.miscellaneous.AnimatorEventCallback

fun View.toVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** A click listener that ignores taps coming within [debounceTime] ms of the last one it took. */
fun View.setOnClickWithDebounce(debounceTime: Long = 600L, action: () -> Unit) {
    // Each call keeps its own timestamp, captured by the listener, so the debounce window belongs
    // to that one listener.
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Example with 600 ms: taps at 10,000 and 10,400 ms of uptime run the action once; a tap
        // at 10,600 runs it again.
        if (now - last >= debounceTime) {
            last = now
            action()
        }
    }
}

fun TextView.compoundDrawablesWithIntrinsicBounds(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)

object AnimationExtension {
    /** Grows [view] from nothing to full size. */
    fun scaleIn(view: View, interpolator: Interpolator, duration: Long, onEnd: () -> Unit) {
        // Set visible before starting, because both scales begin at 0 and the view appears only as
        // it grows.
        view.visibility = View.VISIBLE
        AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f), ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f))
            this.interpolator = interpolator
            this.duration = duration
            addListener(object : AnimatorEventCallback() {
                override fun onAnimationEnd(animation: Animator) = onEnd()
            })
        }.start()
    }
}
