/*
 * Hosts three stacked ad areas: a reward CPC banner, a guide message and a native banner. It loads
 * each one, animates its height open or shut, and moves three cards vertically by a slide offset.
 * requestAD starts the flow: it sizes the reward banner and starts the loads. Listener callbacks
 * then drive showGuideMessage, showNativeAD and dismissNativeAD. The isShow flag gates every show,
 * load and height animation, and release clears it last. innerOffset keeps the last slide offset
 * so refreshOffset can apply it again after layout changes.
 */
package com.zenrovel.sdk.cashbutton.core.widget.adboard

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.advertise.loader.AdvertiseLoader
import com.zenrovel.sdk.cashbutton.core.common.BuzzFeedHelper
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.mmc.man.view.AdManView

/**
 * The host drives it through the AdvertiseLoader calls requestAD, release, onResume and onPause.
 */
class MediationBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), AdvertiseLoader {

    init {
        LayoutInflater.from(context).inflate(R.layout.component_banner_midiation_layout, this)
        // Handler() with no argument binds to the Looper of the thread running this constructor.
        AdManView.init(context, Handler())
        // Both cards start hidden and only appear once updateOffset reaches them through
        // changeViewOffset.
        findViewById<CardView>(R.id.avt_cp_cbml_ly_cpc_banner).toVisible(false)
        findViewById<CardView>(R.id.avt_cp_cbrl_ly_native_banner).toVisible(false)
    }

    override fun requestAD() {
        LogTracer.i { "$NAME -> requestAD()" }
        // isShow must be set first, because showRewardCPC, loadRewardCPC, loadNativeAd and
        // animateHeight all return early while it is false.
        this.isShow = true

        // This opens the reward banner to its dimension height before any load result arrives.
        this.showRewardCPC()

        // loading 처리
        findViewById<ProgressBar>(R.id.avt_cp_cbml_midiation_banner_progressbar).toVisible(true)

        // The reward CPC request depends on the native banner's isLoaded, while the native load
        // below runs every time.
        if (findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).isLoaded().not()) {
            this.loadRewardCPC()
        }
        // loadNativeAd first dismisses the current native banner, so each request starts from a
        // released, zero-height banner.
        this.loadNativeAd()
    }

    override fun release() {
        LogTracer.i { "$NAME -> release()" }
        findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner)?.release()
        // Steps run while isShow is still true, so the dismiss calls can still animate their views
        // to height 0; clearing the flag earlier would make animateHeight skip those collapses.
        this.refreshOffset()
        this.dismissNativeAD()
        this.dismissGuideMessage()

        this.isShow = false
    }

    override fun onResume() {
        LogTracer.i { "$NAME -> onResume($isShow)" }
        try {
            // Children resume only while shown, and the guide text gets back the selected state
            // that onPause cleared.
            if (this.isShow) {
                findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner).onResume()
                findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).onResume()
                findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).let {
                    it.isSelected = true
                }
            }
            // Posting defers the offset pass until after pending layout, so height and
            // measuredHeight hold current values.
            this.post {
                this.refreshOffset()
            }
        } catch (e: Exception) {
            // Any exception from a child view is logged and swallowed, so onResume never throws to
            // the host.
            LogTracer.e { "$NAME -> onResume -> exception : ${e.message}" }
        }
    }

    override fun onPause() {
        LogTracer.i { "$NAME -> onPause()" }
        // Unlike onResume, pausing is not gated by isShow.
        findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner)?.onPause()
        findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).onPause()
        findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).let {
            it.isSelected = false
        }
    }

    /**
     * Gate flag: true from requestAD until the end of release.
     */
    private var isShow: Boolean = false
    /**
     * With the initial -1, updateOffset uses offset 0, so each card's y equals this view's height
     * and the card sits at the bottom edge.
     */
    private var innerOffset: Float = -1f
    fun updateOffset(slideOffset: Float) {
        this.innerOffset = slideOffset

        // Worked example: slideOffset 0 gives offset 1 and y = height - measuredHeight, which
        // shows the whole card; slideOffset -0.5 shows half of it.
        val offset = 1f + slideOffset

        findViewById<CardView>(R.id.avt_cp_cbml_ly_cpc_banner).let {
            this.changeViewOffset(it, offset)
        }
        findViewById<CardView>(R.id.avt_cp_cbrl_ly_guide_mesage).let {
            this.changeViewOffset(it, offset)
        }
        findViewById<CardView>(R.id.avt_cp_cbrl_ly_native_banner).let {
            this.changeViewOffset(it, offset)
        }
    }

    private fun changeViewOffset(view: View, offset: Float) {
        view.y = (height - view.measuredHeight * offset)
        // This also makes the card visible, which is what first reveals the cards hidden in init.
        view.toVisible(true)
    }

    internal fun refreshOffset() {
        invalidate()
        // This applies the stored offset again, so callers need no slide value of their own.
        this.updateOffset(innerOffset)
        LogTracer.i { "$NAME -> refreshOffset -> invalidate -> refreshOffset($innerOffset)" }
    }


    /**
     * It returns without animating when isShow is false. Otherwise a non-zero target grows by the
     * vertical margin dimension: 100 px with an 8 px margin animates to 108 px, while 0 stays 0.
     */
    private fun animateHeight(target: View, newHeight: Int, duration: Long = 200L) {
        LogTracer.i { "$NAME -> animateHeight -> $isShow" }
        if (isShow.not()) {
            LogTracer.i { "$NAME -> loadNativeAD -> MediationBannerView isNotShow" }
            return
        }

        // target.height is read when the posted block runs, not when the call is made, so the
        // animation starts from the height after pending layout.
        Handler().post {
            val checkHeight = when (newHeight == 0) {
                true -> 0
                false -> newHeight + resources.getDimensionPixelSize(R.dimen.avt_cp_dimen_midiation_vertical_margin) // vertical offset
            }
            val animator = ValueAnimator.ofInt(target.height, checkHeight).setDuration(duration).apply {
                addUpdateListener {
                    // Each frame writes the layout height and requests layout, so siblings reflow
                    // as the view grows or shrinks.
                    target.layoutParams.height = it.animatedValue as Int
                    target.requestLayout()
                }
            }
            AnimatorSet().apply {
                // The AnimatorSet exists to apply the accelerate-decelerate interpolator to the
                // single animator.
                interpolator = AccelerateDecelerateInterpolator()
                play(animator)
                start()
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="/* Native Banner */">
    private fun loadNativeAd() {
        this.dismissNativeAD()
        if (isShow.not()) {
            LogTracer.i { "$NAME -> loadNativeAd -> MediationBannerView isNotShow" }
            return
        }
        LogTracer.i { "$NAME -> loadNativeAd(${AppConstants.Setting.Advertise.network.zenvitec.nativeUnitID.isNotEmpty()})" }
        // With an empty nativeUnitID no request is made, and the banner stays dismissed with the
        // progress bar hidden.
        if (AppConstants.Setting.Advertise.network.zenvitec.nativeUnitID.isNotEmpty()) {
            // The listener is set before requestAD so load results route to showNativeAD or
            // dismissNativeAD.
            findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).setEventListener(nativeBannerEventListener)
            findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).requestAD()
        }
    }

    private fun showNativeAD() {
        // A load result that arrives after release only dismisses the banner.
        if (isShow.not()) {
            LogTracer.i { "$NAME -> showNativeAD -> MediationBannerView isNotShow" }
            this.dismissNativeAD()
            return
        }

        findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).toVisible(true)
        findViewById<ProgressBar>(R.id.avt_cp_cbml_midiation_banner_progressbar).toVisible(false)

        // show 애니메이션 처리
        val rewardHeight = resources.getDimensionPixelSize(R.dimen.avt_cp_dimen_reward_banner_height)
        val offset = resources.getDimensionPixelSize(R.dimen.avt_cp_dimen_midiation_vertical_margin)
        // Example with reward 60, margin 8 and native 100: newHeight is 168, and animateHeight
        // adds the margin again to reach 176.
        val newHeight = rewardHeight + offset + resources.getDimensionPixelSize(R.dimen.avt_cp_dimen_native_banner_height)

        findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).let {
            this.animateHeight(it, newHeight)
        }
    }

    private fun dismissNativeAD() {
        // This releases the banner and hides it with the progress bar, then collapses it to 0 if
        // still shown.
        findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner)?.release()
        findViewById<ProgressBar>(R.id.avt_cp_cbml_midiation_banner_progressbar).toVisible(false)
        findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).toVisible(false)

        findViewById<NativeBannerView>(R.id.avt_cp_cbml_native_banner).let {
            this.animateHeight(it, 0)
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="/* Guide Message */">
    internal fun showGuideMessage() {
        // This is reached from the reward CPC listener on both load and load error.
        if (isShow.not()) {
            LogTracer.i { "$NAME -> showGuideMessage -> MediationBannerView isNotShow" }
            return
        }
        LogTracer.i { "$NAME -> showGuideMessage -> useGuideMessage ${AppDataStore.CashButtonInfo.useGuideMessage}" }

        if (AppDataStore.CashButtonInfo.useGuideMessage) {
            findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).toVisible(true)
            findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).text = AppDataStore.CashButtonInfo.guideMessage
            // Precondition: the stored color strings must be parseable, because Color.parseColor
            // throws IllegalArgumentException otherwise.
            findViewById<CardView>(R.id.avt_cp_cbrl_ly_guide_mesage).setCardBackgroundColor(Color.parseColor(AppDataStore.CashButtonInfo.guideMessageBgColor))
            findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).setTextColor(Color.parseColor(AppDataStore.CashButtonInfo.guideMessageTextColor))

            // show 애니메이션 처리
            val rewardHeight = resources.getDimensionPixelSize(R.dimen.avt_cp_dimen_reward_banner_height)
            val offset = resources.getDimensionPixelSize(R.dimen.avt_cp_dimen_midiation_guide_message_height)
            val newHeight = rewardHeight + offset

            // After 800 ms the text is selected only if it is non-empty; a dismissGuideMessage
            // within that time clears the text, so the delayed step does nothing.
            Handler().postDelayed({
                if (findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).text.isNotEmpty()) {
                    findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).isSelected = true
                }
            }, 800)

            // Target is the reward height plus the guide height dimension, and animateHeight adds
            // the vertical margin on top.
            findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).let {
                this.animateHeight(it, newHeight)
            }
            return
        }
        // When disabled, the message is only hidden and its height is left as it was.
        findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).toVisible(false)
    }

    private fun dismissGuideMessage() {
        LogTracer.i { "$NAME -> dismissGuideMessage()" }
        findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).toVisible(false)
        // The text is cleared so the delayed selection in showGuideMessage finds it empty.
        findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).text = ""
        findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).isSelected = false

        findViewById<TextView>(R.id.avt_cp_cbrl_tv_guide_message).let {
            this.animateHeight(it, 0)
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="/* Reward CPC */">
    private fun loadRewardCPC() {
        // The progress bar is shown before the gate; when not shown, dismissNativeAD hides it
        // again.
        findViewById<ProgressBar>(R.id.avt_cp_cbml_midiation_banner_progressbar).toVisible(true)
        if (isShow.not()) {
            this.dismissNativeAD()
            LogTracer.i { "$NAME -> loadRewardCPC -> MediationBannerView isNotShow" }
            return
        }

        // The callback is set before requesting so onLoaded and onLoadeError reach the listener
        // below.
        findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner).setCallback(rewardCpcEventListener)
        findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner).requestAD()
    }

    private fun showRewardCPC() {
        if (this.isShow.not()) {
            LogTracer.i { "$NAME -> showRewardCPC -> MediationBannerView isNotShow" }
            return
        }

        LogTracer.i { "$NAME -> showRewardCPC -> MediationBannerView hasCpcReward : ${findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner).hasCpcReward}" }

        findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner).let {
            // The reward banner opens to its dimension height plus the vertical margin, then
            // refreshOffset repositions the cards for the new layout.
            this.animateHeight(it, resources.getDimensionPixelSize(R.dimen.avt_cp_dimen_reward_banner_height))
        }

        this.refreshOffset()
    }

    private fun dissmisRewardCpc() {
        // This releases the reward banner and collapses it to 0; the collapse runs only while
        // isShow is true.
        findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner).release()

        findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner).let {
            this.animateHeight(it, 0)
        }
    }

    /**
     * A successful load and a load error both lead to showGuideMessage; on error the offsets are
     * refreshed first.
     */
    private val rewardCpcEventListener = object : RewardCpcBannerView.CpcListener {
        override fun onLoaded(adView: ViewGroup) {
            LogTracer.i { "$NAME -> RewardCpcBannerView.CpcListener  -> onAdLoaded -> hasReward : ${findViewById<RewardCpcBannerView>(R.id.avt_cp_cbml_reard_cpc_banner).hasCpcReward}" }
            this@MediationBannerView.showGuideMessage()
        }

        override fun onLoadeError() {
            LogTracer.i { "$NAME -> RewardCpcBannerView.CpcListener -> onLoadError()" }
            this@MediationBannerView.refreshOffset()
            this@MediationBannerView.showGuideMessage()
        }

        override fun onRefreshOffset() {
            // This lets the reward banner ask for the cards to be repositioned after its own size
            // changes.
            this@MediationBannerView.refreshOffset()
        }

        override fun onRewarded() {
            // Rewards are only logged here and trigger no reload.
            LogTracer.i { "$NAME -> RewardCpcBannerView.CpcListener -> onRewarded()" }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="/* Textures And Colors */">
    private val mediationBannerBackgroundColorResID: Int get() = R.drawable.avtcb_shp_cashbutton_background

    companion object {
        /**
         * Prefix for every log line in this view.
         */
        const val NAME = "MediationBannerView"
    }
    // </editor-fold>

    private val nativeBannerEventListener = object : BuzzFeedHelper.IBuzzNativeAdEvent {
        // A loaded native ad is revealed and animated open, unless release has already cleared
        // isShow.
        override fun onAdLoaded() {
            LogTracer.i { "$NAME -> BuzzFeedHelper -> onAdLoaded()" }
            this@MediationBannerView.showNativeAD()
        }

        override fun onLoadError() {
            LogTracer.i { "$NAME -> BuzzFeedHelper -> onLoadError()" }
            this@MediationBannerView.dismissNativeAD()
        }

        override fun onRewarded() {
            LogTracer.i { "$NAME -> BuzzFeedHelper -> onRewarded()" }
            // After a reward, loadNativeAd dismisses the used banner and requests a fresh one.
            this@MediationBannerView.loadNativeAd()
        }
    }
}
