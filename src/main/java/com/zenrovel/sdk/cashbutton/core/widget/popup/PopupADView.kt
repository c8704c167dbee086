/*
 * Shows a popup banner ad next to the cash button. It loads the ad through a PopupADCoordinator
 * and reveals it after a randomized number of requestPopupAds calls. Each requestPopupAds call
 * either bumps a view count kept in PrefRepository or, once the count is near the interval and an
 * ad has loaded, shows the view, resets the count and picks a new interval. The coordinator
 * reports back through oSuccess, which installs the ad view and sets allowShow, or onFailure,
 * which clears it and reopens requests. The close button only acts after closeDelay has passed
 * since showing, and hide resets the content and flags for the next cycle.
 */
package com.zenrovel.sdk.cashbutton.core.widget.popup

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.CashButtonPosition
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.popup.IPopupADCoordinatorCallback
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.popup.PopupADCoordinator
import com.zenrovel.sdk.cashbutton.core.extension.toPX
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import kotlin.random.Random

internal class PopupADView : FrameLayout, IPopupADCoordinatorCallback {

    companion object {
        const val NAME = "PopupADView"
    }

    private val popupAd = PopupADCoordinator(
        context, PopupADCoordinator.PlacementType.CASHBUTTON, this
    )

    private var allowShow = false
    private var allowRequest = true
    /**
     * Offsets added to the preset interval; with a preset of 5, makeIntervalCount yields 4, 5 or 6
     * with equal chance.
     */
    private val intervalRange = intArrayOf(-1, 0, 1)
    private var showPopupInterval = AppConstants.Setting.App.popAD.interval
    /**
     * Spacer height in dp applied by popupBannerPosition; a position setting of 0 gives 205, and 2
     * gives 205 + 116 = 321.
     */
    private val showPopupPosition = 205.0f + 58.0f * AppConstants.Setting.App.popAD.position
    private val bannerCenter = AppConstants.Setting.App.popAD.bannerCenter
    private val closeButtonSize = AppConstants.Setting.App.popAD.closeButtonSize
    /**
     * Set by the delayed task after show and cleared by hide; while false, tapping close does
     * nothing.
     */
    internal var isCloseDelayCompleted = false

    private val cashButtonPosition = CashButtonConfig.cashButtonPosition

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.component_popup_ad_view_layout, this)
        findViewById<LinearLayout>(R.id.avt_cp_cpavl_ly_popup_banner_container).layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // A centred banner ignores the cash button side; otherwise it sits in the bottom
                // corner on the button's side with the margin on that side, and any other position
                // keeps default gravity and no margins.
                if (bannerCenter) {
                    gravity = Gravity.BOTTOM or Gravity.CENTER
                } else {
                    when (cashButtonPosition) {
                        CashButtonPosition.END -> {
                            leftMargin = 0
                            rightMargin = context.resources.getDimensionPixelSize(R.dimen.avtcb_dimen_popup_ad_view_margin)
                            gravity = Gravity.BOTTOM or Gravity.END
                        }
                        CashButtonPosition.START -> {
                            leftMargin = context.resources.getDimensionPixelSize(R.dimen.avtcb_dimen_popup_ad_view_margin)
                            rightMargin = 0
                            gravity = Gravity.BOTTOM or Gravity.START
                        }
                        else -> {
                        }
                    }
                }
            }
        findViewById<ImageView>(R.id.avt_cp_cpavl_iv_popup_banner_close).apply {
            // The base size of 16 is scaled by closeButtonSize before toPX, so a size of 2 gives
            // 32 converted to pixels.
            val getSize = (closeButtonSize * 16).toPX.toInt()
            layoutParams = layoutParams.apply {
                width = getSize
                height = getSize
            }
        }
        findViewById<ImageView>(R.id.avt_cp_cpavl_iv_popup_banner_close).apply {
            setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    LogTracer.i { "$NAME -> close -> onClick { isCloseDelayCompleted: $isCloseDelayCompleted }" }
                    if (isCloseDelayCompleted) {
                        hide()
                    }
                }
            })
        }
        // Replaces the unrandomized preset from the field initializer before any request is
        // counted.
        showPopupInterval = makeIntervalCount()
    }

    fun requestPopupAds(cash: Int) {
        val popupAdsViewCount = PrefRepository.CashButtonAdvertise.popupAdsViewCount
        // Asks for an ad only when cash has reached the stored count and nothing is loaded;
        // popupAdsRequest also drops the call if a request is already pending.
        if (cash >= popupAdsViewCount && !allowShow) {
            popupAdsRequest()
        }
        LogTracer.i {
            "PopupADView -> requestPopupAds {" +
                    " $popupAdsViewCount >= $showPopupInterval, cash:$cash, " +
                    "isCloseDelayCompleted: $isCloseDelayCompleted" +
                    "  allowRequest : $allowRequest" +
                    "}"
        }
        // With an interval of 5, the count rises by one per call until it reaches 4. Later calls
        // neither increment nor show until an ad has loaded. Showing resets the count to 0.
        if (popupAdsViewCount >= showPopupInterval - 1) {
            if (allowShow) {
                show()
                PrefRepository.CashButtonAdvertise.popupAdsViewCount = 0
                // Reopening requests here lets the next cycle fetch a new ad while the shown one
                // stays until hide.
                allowRequest = true
                // The close button stays inert and the frame has no background until closeDelay
                // has elapsed.
                findViewById<FrameLayout>(R.id.avt_cp_cpavl_ly_popup_banner_content).postDelayed({
                    isCloseDelayCompleted = true
                    findViewById<FrameLayout>(R.id.avt_cp_cpavl_ly_popup_banner_content).setBackgroundResource(
                        R.drawable.avtcb_ir_popup_ad_default
                    )
                }, AppConstants.Setting.App.popAD.closeDelay)
                showPopupInterval = makeIntervalCount()
            }
        } else {
            PrefRepository.CashButtonAdvertise.popupAdsViewCount += 1
        }
    }

    fun onResume() {
        popupAd.onResume()
    }

    fun onPause() {
        popupAd.onPause()
    }

    fun release() {
        popupAd.release()
    }

    override fun oSuccess(adView: View) {
        LogTracer.i { "$NAME -> PopupAdsCoordinator -> oSuccess" }
        // Handler() binds to the calling thread's Looper, so the view updates run in a later
        // message on that thread.
        Handler().post {
            allowShow = true
            invalidate()
            popupBannerPosition()
            findViewById<FrameLayout>(R.id.avt_cp_cpavl_ly_popup_banner_content).removeAllViews()
            findViewById<FrameLayout>(R.id.avt_cp_cpavl_ly_popup_banner_content).addView(adView)
        }
    }

    override fun onFailure() {
        LogTracer.i { "$NAME -> PopupAdsCoordinator -> onFailure" }
        // No view is removed here; allowRequest being true lets the next requestPopupAds retry.
        allowShow = false
        allowRequest = true
    }

    private fun popupAdsRequest() {
        if (allowRequest) {
            // Cleared before requesting so repeated calls cannot stack requests; only onFailure or
            // a shown ad sets it back.
            allowRequest = false
            popupAd.requestAD()
        }
    }

    // Position API 파라미터 값에 따라 광고 배너 위치 변경
    private fun popupBannerPosition() {
        findViewById<View>(R.id.avt_cp_cpavl_ly_popup_banner_position).apply {
            layoutParams = layoutParams.apply {
                height = showPopupPosition.toPX.toInt()
            }
        }
    }

    fun show() {
        toVisible(true)
    }

    fun hide() {
        // Clears the frame, its background and both flags so the next loaded ad starts blank with
        // close disabled; the stored count is left unchanged.
        toVisible(false)
        findViewById<FrameLayout>(R.id.avt_cp_cpavl_ly_popup_banner_content).removeAllViews()
        findViewById<FrameLayout>(R.id.avt_cp_cpavl_ly_popup_banner_content).setBackgroundResource(0)
        allowShow = false
        isCloseDelayCompleted = false
    }

    private fun makeIntervalCount(): Int {
        // nextInt(3) returns 0 to 2, one index into intervalRange.
        val random = Random.nextInt(intervalRange.size)
        val resultInterval = AppConstants.Setting.App.popAD.interval + intervalRange[random]
        LogTracer.i {
            "$NAME -> makeIntervalCount {" +
                    " resultInterval:$resultInterval" +
                    ", interval(preset):${AppConstants.Setting.App.popAD.interval}" +
                    ", range:${intervalRange[random]} " +
                    "}"
        }
        return resultInterval
    }

}
