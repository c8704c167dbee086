/*
 * Plays a two-phase coin flight on a flying coin view and a text view, hiding an optional resting
 * base coin while it runs. In the rise phase (220 ms, decelerating) the coin moves up 45dp, grows
 * to 1.2 and spins on its X axis, while the text fades in, moves up and grows from 0.7. When the
 * rise ends, the caller's callback runs and the fall phase (200 ms, accelerating) brings the coin
 * back to -15dp and fades the text out. The rise start time is saved in PrefRepository, and
 * coinAnimationConditionCheck and intervalIsOver read it to decide whether another run is due.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.entity.miscellaneous.AnimatorEventCallback
import com.zenrovel.sdk.cashbutton.core.extension.toPX
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import org.joda.time.DateTime

/**
 * All sixteen ObjectAnimators are built once, at construction, and every run reuses them, so each
 * run animates the same two views.
 */
class CoinFlyAnimator(context: Context, coinText: View, flyCoinView: View, baseCoinView: View? = null) {

    private val context: Context = context
    private val coinText: View = coinText
    private val flyCoinView: View = flyCoinView
    private val baseCoinView: View? = baseCoinView
    private val scaleValue: Float = 1.0f
    private val maxScaleValue: Float = 1.2f
    private val minScaleValue: Float = 0.7f

    /**
     * The values are negated because a negative translationY moves a view up. The fall ends at
     * -15dp rather than 0, so the coin is still raised when onAnimationEnd hides it.
     */
    private val yTopValue = 45.toPX * -1f
    private val yBottomValue = 15.toPX * -1f
    private val yTextTopValue = 25.toPX * -1f
    private val yTextBottomValue = -1f * 15.toPX

    private val animDuration: Long = 200L
    private val animatorCoinUpMove: ObjectAnimator = ObjectAnimator.ofFloat(flyCoinView, "translationY", 0f, yTopValue)
    private val animatorCoinDownMove: ObjectAnimator = ObjectAnimator.ofFloat(flyCoinView, "translationY", yTopValue, yBottomValue)
    private val animatorCoinUpScaleX: ObjectAnimator = ObjectAnimator.ofFloat(flyCoinView, "scaleX", scaleValue, maxScaleValue)
    private val animatorCoinDownScaleX: ObjectAnimator = ObjectAnimator.ofFloat(flyCoinView, "scaleX", maxScaleValue, scaleValue)
    private val animatorCoinUpScaleY: ObjectAnimator = ObjectAnimator.ofFloat(flyCoinView, "scaleY", scaleValue, maxScaleValue)
    private val animatorCoinDownScaleY: ObjectAnimator = ObjectAnimator.ofFloat(flyCoinView, "scaleY", maxScaleValue, scaleValue)
    /**
     * 800 degrees is two full turns plus 80 degrees during the rise, and the fall turns the coin
     * back to 0.
     */
    private val animatorCoinUpRotationX: ObjectAnimator = ObjectAnimator.ofFloat(flyCoinView, "rotationX", 0f, 800f)
    private val animatorCoinDownRotationX: ObjectAnimator = ObjectAnimator.ofFloat(flyCoinView, "rotationX", 800f, 0f)

    private val animatorCoinFlyTextTo: ObjectAnimator =  ObjectAnimator.ofFloat(coinText, "alpha", 1f, 0f)
    private val animatorCoinFlyTextFrom: ObjectAnimator =  ObjectAnimator.ofFloat(coinText, "alpha", 0f, 1f)
    private val animatorCoinFlyTextUp: ObjectAnimator = ObjectAnimator.ofFloat(coinText, "translationY", 0f, yTextTopValue)
    private val animatorCoinFlyTextDown: ObjectAnimator = ObjectAnimator.ofFloat(coinText, "translationY", yTextTopValue, yTextBottomValue)
    private val animatorCoinFlyTextUpScaleX: ObjectAnimator = ObjectAnimator.ofFloat(coinText, "scaleX", minScaleValue, scaleValue)
    private val animatorCoinFlyTextDownScaleX: ObjectAnimator = ObjectAnimator.ofFloat(coinText, "scaleX", scaleValue, minScaleValue)
    private val animatorCoinFlyTextUpScaleY: ObjectAnimator = ObjectAnimator.ofFloat(coinText, "scaleY", minScaleValue, scaleValue)
    private val animatorCoinFlyTextDownScaleY: ObjectAnimator = ObjectAnimator.ofFloat(coinText, "scaleY", scaleValue, minScaleValue)

    /**
     * Holds the fall set from the latest run. It is replaced on every animateFlyCoin call, and it
     * is the only set that cancel() can reach.
     */
    private var endAnimationSet: AnimatorSet? = null

    /**
     * Set to true on request and cleared in the fall set's onAnimationEnd. On Android that
     * callback also fires when the set is cancelled.
     */
    var isCoinFling = false

    /**
     * The callback runs once the rise phase ends, just before the fall phase starts.
     */
    fun requestFlyCoin(callback: () -> Unit) {
        animateFlyCoin(callback)
    }

    /**
     * Only the fall set is cancelled. The rise set is not kept in a field, so a rise that is
     * already running keeps going.
     */
    fun cancel() {
        endAnimationSet?.cancelAnimationSet()
    }

    /**
     * The check skips cancel() on a set that is idle, such as a fall set that has not started yet.
     */
    private fun AnimatorSet.cancelAnimationSet() {
        if (this.isRunning) {
            this.cancel()
        }
    }

    private fun animateFlyCoin(finishCallback: () -> Unit) {
        LogTracer.i { "$NAME -> animateFlyCoin" }
        isCoinFling = true
        flyCoinView.translationY = 0f
        flyCoinView.toVisible(true)
        baseCoinView?.toVisible(false)

        // Posting builds and starts both sets on a later pass of the view's message queue, after
        // the visibility changes above have been applied.
        flyCoinView.post {
            this.endAnimationSet = AnimatorSet().apply {
                duration = animDuration
                interpolator = AccelerateInterpolator()
                playTogether(
                    animatorCoinDownMove,
                    animatorCoinDownScaleX,
                    animatorCoinDownScaleY,
                    animatorCoinDownRotationX,
                    animatorCoinFlyTextTo,
                    animatorCoinFlyTextDown,
                    animatorCoinFlyTextDownScaleX,
                    animatorCoinFlyTextDownScaleY,
                )
                // Runs on normal completion and on cancel alike, so in both cases the base coin is
                // shown again and the flying coin is hidden.
                addListener(object : AnimatorEventCallback() {
                    override fun onAnimationEnd(animator: Animator) {
                        this@CoinFlyAnimator.isCoinFling = false
                        this@CoinFlyAnimator.baseCoinView?.toVisible(true)
                        this@CoinFlyAnimator.flyCoinView.toVisible(false)
                    }
                })
            }
            AnimatorSet().apply {
                // The rise is 20 ms longer than the fall: 220 ms against 200 ms.
                duration = animDuration + 20
                interpolator = DecelerateInterpolator()
                playTogether(
                    animatorCoinUpMove,
                    animatorCoinUpScaleX,
                    animatorCoinUpScaleY,
                    animatorCoinUpRotationX,
                    animatorCoinFlyTextUp,
                    animatorCoinFlyTextFrom,
                    animatorCoinFlyTextUpScaleX,
                    animatorCoinFlyTextUpScaleY,
                )
                addListener(object : AnimatorEventCallback() {
                    override fun onAnimationStart(animator: Animator) {
                        super.onAnimationStart(animator)
                        // The timestamp is taken when the rise actually starts, not when the run
                        // was requested.
                        PrefRepository.CashButton.animStartTime = DateTime().millis
                        // The position and visibility are reset again because the start comes
                        // after the post, and other code may have changed the views in the
                        // meantime.
                        flyCoinView.translationY = 0f
                        flyCoinView.toVisible(true)
                        baseCoinView?.toVisible(false)
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        // Stops the fall set now held in endAnimationSet if it is running. Then
                        // the callback runs at the coin's peak, and only after that does the fall
                        // start.
                        this@CoinFlyAnimator.cancel() // end animation
                        finishCallback.invoke()
                        this@CoinFlyAnimator.endAnimationSet?.start()
                    }
                })
                // keeps the flying coin shown while it rises
                animatorCoinUpMove.addUpdateListener(ValueAnimator.AnimatorUpdateListener {
                    this@CoinFlyAnimator.flyCoinView.toVisible(true)
                })
            }.start()
        }
    }

    /**
     * Returns true only while the stored start time is zero or negative, meaning no rise has
     * started since that value was stored.
     */
    fun coinAnimationConditionCheck(): Boolean {
        LogTracer.i { "$NAME -> coinAnimationConditionCheck() -> ${PrefRepository.CashButton.animStartTime} // ${PrefRepository.CashButton.animStartTime <= 0}" }
        return PrefRepository.CashButton.animStartTime <= 0L
    }

    /**
     * Example with an interval of 60000: start 1000 and now 30000 give 29000, so the interval is
     * not over. Start 1000 and now 500 give -500, which counts as over, so a clock set backwards
     * allows a new run.
     */
    val intervalIsOver: Boolean
        get() {
            val animStartTime: Long = PrefRepository.CashButton.animStartTime
            val currentTime = DateTime().millis
            val intervalTime = AppConstants.Setting.App.buttonRefresh.animationInterval
            (currentTime - animStartTime).let {
                LogTracer.i { "$NAME -> coinAnimationConditionCheck() -> $currentTime - ${PrefRepository.CashButton.animStartTime} =${currentTime - animStartTime} intervalIsOver : ${(it < 0 || it > intervalTime)} interval : $intervalTime" }
                return (it < 0 || it > intervalTime)
            }
        }

    /**
     * Checks each animator on its own, so the result covers both phases even though no reference
     * to the rise set is kept.
     */
    val isRunning: Boolean
        get() = (animatorCoinUpMove.isRunning
                || animatorCoinDownMove.isRunning
                || animatorCoinUpScaleX.isRunning
                || animatorCoinDownScaleX.isRunning
                || animatorCoinUpScaleY.isRunning
                || animatorCoinDownScaleY.isRunning
                || animatorCoinUpRotationX.isRunning
                || animatorCoinDownRotationX.isRunning
                || animatorCoinFlyTextUp.isRunning
                || animatorCoinFlyTextDown.isRunning
                || animatorCoinFlyTextTo.isRunning
                || animatorCoinFlyTextFrom.isRunning
                || animatorCoinFlyTextUpScaleX.isRunning
                || animatorCoinFlyTextDownScaleX.isRunning
                || animatorCoinFlyTextUpScaleY.isRunning
                || animatorCoinFlyTextDownScaleY.isRunning)

    /**
     * Prefix used in this class's log messages.
     */
    companion object {
        const val NAME = "CoinFlyAnimator"
    }

}
