/*
 * Draws the wrapped image twice: first faint as a backdrop, then at full opacity clipped to a path
 * whose top edge is a sine wave at the height set by the level. Setting isIndeterminate starts an
 * endless animator whose every frame shifts the wave phase and redraws, and clear stops it.
 */
package com.zenrovel.sdk.cashbutton.core.widget.waveprogress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Draws an image filled from the bottom up to its level (0..10000), the fill's top edge a moving
 * sine wave; below the level the image shows faint.
 */
class WaveDrawable(context: Context, resID: Int) : Drawable() {
    /**
     * mutate gives this drawable its own state, so the alpha changes in draw do not reach other
     * users of the same resource; the !! throws if the id resolves to nothing.
     */
    private val image: Drawable = ContextCompat.getDrawable(context, resID)!!.mutate()
    private val path = Path()
    private var phase = 0f
    private var animator: ValueAnimator? = null

    var waveAmplitude = 4
    var waveLength = 150
    var waveSpeed = 1

    var isIndeterminate = false
        set(value) {
            field = value
            animator?.cancel()
            animator = if (value) ValueAnimator.ofFloat(0f, 1f).apply {
                repeatCount = ValueAnimator.INFINITE
                duration = 1000L
                addUpdateListener { phase += waveSpeed; invalidateSelf() }
                start()
            } else null
        }

    override fun getIntrinsicWidth() = image.intrinsicWidth
    override fun getIntrinsicHeight() = image.intrinsicHeight

    override fun onBoundsChange(bounds: android.graphics.Rect) {
        image.bounds = bounds
    }

    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        return true
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        image.alpha = 80
        image.draw(canvas)
        // Level 0..10000 is the filled fraction; with a height of 200 and a level of 5000, top
        // sits 100 px above the bottom.
        val top = b.bottom - b.height() * level / 10000f
        path.reset()
        path.moveTo(b.left.toFloat(), b.bottom.toFloat())
        var x = b.left.toFloat()
        while (x <= b.right) {
            // Samples every 4 px; coerceAtLeast(1) keeps a wave length of 0 from dividing by zero.
            path.lineTo(x, top + waveAmplitude * Math.sin((x + phase) * 2 * Math.PI / waveLength.coerceAtLeast(1)).toFloat())
            x += 4f
        }
        path.lineTo(b.right.toFloat(), b.bottom.toFloat())
        path.close()
        // save and restore confine the clip to the second draw.
        canvas.save()
        canvas.clipPath(path)
        image.alpha = 255
        image.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) = image.setAlpha(alpha)
    override fun setColorFilter(colorFilter: ColorFilter?) = image.setColorFilter(colorFilter)
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    fun clear() {
        animator?.cancel()
        animator = null
    }
}
