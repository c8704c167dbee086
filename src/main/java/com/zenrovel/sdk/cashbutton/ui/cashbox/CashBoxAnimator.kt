/*
 * Drives the animations of a cash box screen: a welcome message image, a box image whose drawable
 * is a WaveDrawable filled to a level from 0 to MaxAnimationLevel, and a per-character fade for
 * text labels. intro and outro run delayed sequences through a Handler and report completion
 * through the given callback, swapping the box drawable between two images as they go.
 * mWaveDrawable is the single current box drawable, and every swap replaces it; boxWaveLevel,
 * waveUp, boxWaveDown and clear all act on whichever drawable is current. A text change runs a
 * hide pass and then a show pass, and both share the spans, alphas and isShow state.
 */
package com.zenrovel.sdk.cashbutton.ui.cashbox

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.SpannableString
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.entity.miscellaneous.AnimatorEventCallback
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.widget.waveprogress.WaveDrawable
import java.util.ArrayList

class CashBoxAnimator(private val context: Context, internal val welcomeMessageView: ImageView, internal val boxView: ImageView) {
    companion object {
        /**
         * Full fill level of the wave drawable; waveUp and boxWaveDown move the level by a tenth
         * of it, 1000 per call.
         */
        const val MaxAnimationLevel = 10000
    }

    /**
     * Kept from touch down so that touch up can cancel a scale-up that is still running before it
     * bounces back.
     */
    private var downAnimatorSet: AnimatorSet? = null
    /**
     * False while the old text fades out and true while the new text fades in; it decides whether
     * the animated value or 2 minus it is used as the fade offset.
     */
    private var isShow = false
    /**
     * Set only while resetSpannableString writes colors and text, so resetSpannable leaves the
     * spans and alphas alone during that time.
     */
    private var isTextInitializing = false
    /**
     * One color span per character of spannablestring, at the same index as alphas; resetSpannable
     * rebuilds it whenever the text is reset.
     */
    private lateinit var spans: MutableList<SpanColor>
    private lateinit var spannablestring: SpannableString
    /**
     * Per-character offsets in [-1, 0) added to the fade progress, so each character turns opaque
     * at its own moment.
     */
    private lateinit var alphas: DoubleArray

    /**
     * Starts at level 0 with the max-animation image, and getWaveDrawable installs it on boxView
     * as soon as the object is built.
     */
    private var mWaveDrawable: WaveDrawable = this.getWaveDrawable(R.drawable.avtcb_ic_cashbox_anim_max, 0)
    /**
     * Reads and writes the level of the current drawable only; a later swap keeps the level only
     * when the caller passes it on, as setBoxAnimationDrawable does.
     */
    var boxWaveLevel: Int
        get() = this.mWaveDrawable.level
        set(value) {
            this.mWaveDrawable.level = value
        }

    /**
     * Shows the welcome message only on a first visit and only while it is still hidden, then
     * shows the box 1300 ms later. The box first uses the plain image at full level and wiggles by
     * 10 degrees each way, then bounces in scale and switches to the max-animation image at full
     * level before the callback runs.
     */
    fun intro(callback: AnimatorEventCallback) {
        // Welcome message 가 등장한다.
        if (AppDataStore.CashBox.isFirst && this.welcomeMessageView.alpha == 0f) {
            AnimatorSet().apply {
                duration = 500
                playTogether(
                    ObjectAnimator.ofFloat(this@CashBoxAnimator.welcomeMessageView, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(this@CashBoxAnimator.welcomeMessageView, View.SCALE_X, 0.5f, 1f),
                    ObjectAnimator.ofFloat(this@CashBoxAnimator.welcomeMessageView, View.SCALE_Y, 0.5f, 1f),
                    ObjectAnimator.ofFloat(this@CashBoxAnimator.welcomeMessageView, View.TRANSLATION_Y, 0.5f, 1f),
                )
            }.start()
        }
        // 잠시 후 캐시 박스가 부드럽게 등장한다.
        Handler().postDelayed({
            mWaveDrawable = this.getWaveDrawable(R.drawable.avtcb_ic_cashbox, MaxAnimationLevel)
            this@CashBoxAnimator.boxView.setImageDrawable(mWaveDrawable)

            AnimatorSet().apply {
                duration = 1000
                playTogether(
                    ObjectAnimator.ofFloat(this@CashBoxAnimator.boxView, View.ROTATION, 10f, -10f, 10f, -10f, 0f),
                )
                interpolator = OvershootInterpolator()
                addListener(object : AnimatorEventCallback() {
                    override fun onAnimationEnd(animation: Animator?) {
                        AnimatorSet().apply {
                            duration = 100
                            playTogether(
                                ObjectAnimator.ofFloat(this@CashBoxAnimator.boxView, View.SCALE_X, 1.2f, 0.8f, 1.0f),
                                ObjectAnimator.ofFloat(this@CashBoxAnimator.boxView, View.SCALE_Y, 1.2f, 0.8f, 1.0f)
                            )
                            interpolator = BounceInterpolator()
                        }.start()
                        mWaveDrawable = this@CashBoxAnimator.getWaveDrawable(R.drawable.avtcb_ic_cashbox_anim_max, MaxAnimationLevel)
                        this@CashBoxAnimator.boxView.setImageDrawable(mWaveDrawable)
                        callback.onAnimationEnd(animation)
                    }
                })
            }.start()
        }, 1300)
    }

    /**
     * After 1000 ms, drains the plain box image from level 10000 to 0 over 600 ms and, on a first
     * visit, fades and shrinks the welcome message at the same time.
     */
    fun outro(callback: AnimatorEventCallback) {
        // 상자가 사라진다.
        Handler().postDelayed({
            mWaveDrawable = this.getWaveDrawable(R.drawable.avtcb_ic_cashbox, MaxAnimationLevel)
            this.boxView.setImageDrawable(mWaveDrawable)
            ValueAnimator.ofInt(10000, 0).apply {
                addUpdateListener {
                    val waveLevel = it.animatedValue as Int
                    // The callback runs on the frame whose value is 0, just before that level is
                    // applied, and it receives null instead of an animator.
                    if (waveLevel == 0) callback.onAnimationEnd(null)
                    mWaveDrawable.level = waveLevel
                }
                duration = 600
            }.start()
            // 환영 메세지가 사라진다.
            if (AppDataStore.CashBox.isFirst) {
                AnimatorSet().apply {
                    duration = 600
                    playTogether(
                        ObjectAnimator.ofFloat(this@CashBoxAnimator.welcomeMessageView, View.ALPHA, 1f, 0f),
                        ObjectAnimator.ofFloat(this@CashBoxAnimator.welcomeMessageView, View.SCALE_X, 1f, 0.4f),
                        ObjectAnimator.ofFloat(this@CashBoxAnimator.welcomeMessageView, View.SCALE_Y, 1f, 0.4f),
                        ObjectAnimator.ofFloat(this@CashBoxAnimator.welcomeMessageView, View.TRANSLATION_Y, 1f, 0f)
                    )
                    interpolator = OvershootInterpolator()
                }.start()
            }
        }, 1000)
    }

    /**
     * Swaps the box image but keeps the current fill level; a box at 4000 stays at 4000 on the new
     * image.
     */
    fun setBoxAnimationDrawable(resID: Int) {
        mWaveDrawable = this.getWaveDrawable(resID, this.boxWaveLevel)
        this@CashBoxAnimator.boxView.setImageDrawable(mWaveDrawable)
    }

    fun animationBoxTouchUp() {
        this.downAnimatorSet?.cancel()
        AnimatorSet().apply {
            duration = 100
            playTogether(
                ObjectAnimator.ofFloat(this@CashBoxAnimator.boxView, "scaleX", 1.2f, 0.8f, 1.0f),
                ObjectAnimator.ofFloat(this@CashBoxAnimator.boxView, "scaleY", 1.2f, 0.8f, 1.0f)
            )
            interpolator = BounceInterpolator()
        }.start()
    }

    fun animationBoxTouchDown() {
        // Scales unevenly, to 1.2 wide and 1.1 tall, and stores the set so animationBoxTouchUp can
        // cancel it.
        this.downAnimatorSet = AnimatorSet().apply {
            duration = 100
            playTogether(
                ObjectAnimator.ofFloat(this@CashBoxAnimator.boxView, "scaleX", 1f, 1.2f),
                ObjectAnimator.ofFloat(this@CashBoxAnimator.boxView, "scaleY", 1f, 1.1f)
            )
            interpolator = BounceInterpolator()
        }
        this.downAnimatorSet?.start()
    }

    fun waveUp() {
        // No bounds check is made here; from 9500 this sets 10500, and WaveDrawable decides how
        // that level is drawn.
        this.boxWaveLevel += 1000
    }

    fun boxWaveDown() {
        this.boxWaveLevel -= 1000
    }

    /**
     * Builds a drawable for the given image with fixed wave settings, attaches it to boxView at
     * once, and applies the level last.
     */
    private fun getWaveDrawable(imgResID: Int, level: Int): WaveDrawable {
        return WaveDrawable(context, imgResID).apply {
            isIndeterminate = false
            this@CashBoxAnimator.boxView.setImageDrawable(this)
            waveAmplitude = 4
            waveLength = 150
            waveSpeed = 1
            this.level = level
        }
    }

    /**
     * Fades the label's current text out character by character, then sets the new text and fades
     * it in, with its first forcousLength characters drawn bright yellow.
     */
    fun textChangeAnimation(tv: TextView, text: String, forcousLength: Int = 0){
        this.isShow = false
        hideAnimation(tv, text, forcousLength)
    }

    private fun hideAnimation(tv: TextView, text: String, forcousLength: Int) {
        this.resetSpannable(tv, tv.text.toString())
        LogTracer.i { "CashBoxViewActivity  Hide-> ${tv.text}" }
        // The value runs from 0 to 2 and is used as 2 minus the value, so the offset falls from 2
        // to 0; a character with an offset of -0.3 stays at alpha 255 until the offset drops below
        // 1.3 and is fully clear at 0.3.
        ValueAnimator.ofFloat(0f, 2f).run {
            addUpdateListener {
                val value = it.animatedValue as Float
                // No forcousLength is passed here, so the outgoing text is drawn all white.
                this@CashBoxAnimator.resetSpannableString(tv, (if (this@CashBoxAnimator.isShow) value else 2 - value).toDouble(), text)
                // The last frame delivers exactly 2; isShow is flipped before showAnimation so
                // that this branch runs once and the show pass uses a rising offset.
                if(value == 2f && !this@CashBoxAnimator.isShow) {
                    this@CashBoxAnimator.isShow = true
                    showAnimation(tv, text, forcousLength)
                }
            }
            duration = 250
            start()
        }
    }

    private fun showAnimation(tv: TextView, text: String, forcousLength: Int = 0) {
        tv.setText(text)
        // isShow is already true, so the new text is first drawn at offset 2, fully opaque, before
        // the animator's first frame at offset 0.
        this.resetSpannable(tv, tv.text.toString())
        ValueAnimator.ofFloat(0f, 2f).run {
            addUpdateListener {
                val value = it.animatedValue as Float
                this@CashBoxAnimator.resetSpannableString(tv, (if (this@CashBoxAnimator.isShow) value else 2 - value).toDouble(), text, forcousLength)
            }
            duration = 250
            start()
        }
    }

    /**
     * Each character's alpha is clamp(alphas[i] + percent, 0, 1) times 255, and its span is
     * recolored in place with the chosen RGB before the same spannable is set on the view again.
     * The loop runs over the view's current text length, so that length must not exceed the number
     * of spans.
     */
    private fun resetSpannableString(tv: TextView, percent: Double, text: String, forcousLength: Int = 0) {
        this.isTextInitializing = true
        for (i in tv.text.indices) {
            val color = this.spans[i]
            val alpha = ((Math.max(this.alphas[i] + percent, 0.0).coerceAtMost(1.0)) * 255).toInt()
            val colorValue = if (i < forcousLength) {
                context.resources.getColor(R.color.avtcb_clr_bright_yellow)
            } else {
                context.resources.getColor(R.color.avtcb_clr_white)
            }
            color.color = Color.argb(alpha, Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue))
        }
        tv.setText(this.spannablestring)
        this.isTextInitializing = false
    }

    /**
     * Math.random() returns a value in [0, 1), so each offset lies in [-1, 0).
     */
    private fun resetAlphas(length: Int) {
        this.alphas = DoubleArray(length).apply {
            for (i in this.indices) {
                this[i] = Math.random() - 1.0
            }
        }
    }

    /**
     * Builds one span per character and new random offsets, then paints the starting state: offset
     * 2 (all opaque) when showing and offset 0 (all clear) when hiding.
     */
    private fun resetSpannable(tv: TextView, text: String) {
        if (!this.isTextInitializing) {
            this.spannablestring = SpannableString(text)
            this.spans = ArrayList()
            for (i in 0 until tv.text.toString().length) {
                val color = SpanColor()
                this@CashBoxAnimator.spannablestring.setSpan(color, i, i + 1, 0x00000021)
                this@CashBoxAnimator.spans.add(i, color)
            }
            this.resetAlphas(tv.text.toString().length)
            this.resetSpannableString(tv, if (isShow) 2.0 else 0.0, tv.text.toString())
        }
    }

    /**
     * Clears only the current drawable; drawables replaced earlier are not touched here.
     */
    fun clear() {
        this.mWaveDrawable.clear()
    }
}
