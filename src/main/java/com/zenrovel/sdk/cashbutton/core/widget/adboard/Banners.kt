/*
 * Three ad containers with a resume, pause and release lifecycle. LinearBannerView creates its
 * coordinator on the first resume, requests an ad only when none is loaded, and shows itself only
 * after the success callback supplies a view. NativeBannerView and RewardCpcBannerView load
 * nothing: requestAD posts the error callback to the main thread. Their release drops pending
 * posts, so a released view does not call back.
 */
package com.zenrovel.sdk.cashbutton.core.widget.adboard

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.linear.ILinearADCoordinatorCallback
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.linear.LinearADCoordinator
import com.zenrovel.sdk.cashbutton.core.common.BuzzFeedHelper
import com.zenrovel.sdk.cashbutton.core.extension.toVisible

/** A banner row of the in-app linear placement; it stays hidden until an ad fills. */
class LinearBannerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), ILinearADCoordinatorCallback {
    private var coordinator: LinearADCoordinator? = null

    init {
        toVisible(false)
    }

    fun onResume() {
        // Created lazily, so a view that never resumes makes no coordinator; after release, the
        // next resume builds a new one.
        val current = coordinator ?: LinearADCoordinator(context, LinearADCoordinator.PlacementType.INAPP, this).also { coordinator = it }
        if (!current.isLoaded()) current.requestAD()
        current.onResume()
    }

    fun onPause() {
        coordinator?.onPause()
    }

    fun release() {
        coordinator?.release()
        coordinator = null
        removeAllViews()
        toVisible(false)
    }

    /**
     * Clears earlier ads and detaches adView from any other parent, because addView throws if the
     * view already has one.
     */
    override fun oSuccess(adView: View) {
        removeAllViews()
        (adView.parent as? ViewGroup)?.removeView(adView)
        addView(adView)
        toVisible(true)
    }

    override fun onFailure() {
        toVisible(false)
    }
}

/** The dock's BuzzAdBenefit native ad; with no ad to bind it reports a load error. */
class NativeBannerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: BuzzFeedHelper.IBuzzNativeAdEvent? = null
    private var loaded = false
    private val handler = Handler(Looper.getMainLooper())

    fun isLoaded(): Boolean = loaded

    fun setEventListener(event: BuzzFeedHelper.IBuzzNativeAdEvent) { listener = event }

    fun requestAD() {
        loaded = false
        // Posted rather than called, so the listener fires after requestAD returns. It is read
        // when the post runs, so a listener set in between still gets it.
        handler.post { listener?.onLoadError() }
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        loaded = false
        removeAllViews()
    }

    fun onResume() {}
    fun onPause() {}
}

/** The dock's reward CPC banner; no campaign fills, so it reports a load error. */
class RewardCpcBannerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface CpcListener {
        fun onLoaded(adView: ViewGroup)
        fun onLoadeError()
        fun onRefreshOffset()
        fun onRewarded()
    }

    private var callback: CpcListener? = null
    private val handler = Handler(Looper.getMainLooper())

    /** True while a loaded campaign still pays a reward. */
    var hasCpcReward = false
        private set

    fun setCallback(listener: CpcListener) { callback = listener }

    fun requestAD() {
        // Cleared on each request, and since this view never loads a campaign, hasCpcReward stays
        // false.
        hasCpcReward = false
        handler.post { callback?.onLoadeError() }
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        removeAllViews()
    }

    fun onResume() {}
    fun onPause() {}
}
