/*
 * Loads a native ad into an inflated overlay layout and shows that layout over the host activity's
 * content as an interstitial. Construction inflates the layout, wires its close button and sets up
 * the ad view with view binders for three ad networks, the placement ID and this object as event
 * listener. Callers run requestAD, wait for the callback's onLoaded and then call show. Load,
 * failure and impression events from the SDK are passed on to the callback. After release the ad
 * view is destroyed and cleared, so requestAD reports failure, isLoaded returns false and show
 * reports false.
 */
package com.zenrovel.sdk.cashbutton.core.advertise.loader.interstitial

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.advertise.loader.AdvertiseLoader
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.IgawNativeAd
import com.igaworks.ssp.part.nativead.binder.AdFitViewBinder
import com.igaworks.ssp.part.nativead.binder.FacebookViewBinder
import com.igaworks.ssp.part.nativead.binder.IgawViewBinder
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener
import java.lang.ref.WeakReference

internal class InterstitialNativeADLoader(
    private val activity: Activity,
    private val placementID: String,
    private val callback: IInterstitialADCallback
) : INativeAdEventCallbackListener, AdvertiseLoader {

    companion object {
        const val NAME = "InterstitialNativeADLoader"
    }

    /**
     * show reads the activity through this weak reference and reports false when it has been
     * cleared.
     */
    private val weakActivity = WeakReference(this.activity)

    /**
     * Inflated once, without a parent, while the object is built; it is declared before the init
     * block so that block can look up its views, and the same view is reused on every show.
     */
    private val layout: View = LayoutInflater.from(this.weakActivity.get()).inflate(R.layout.component_ad_interstitial_native_layout, null)
    /**
     * Set in init from the inflated layout and cleared by release; each method null-checks it
     * because it is null after release.
     */
    private var igawNativeAd: IgawNativeAd?

    init {
        // Closing only hides the layout and leaves it attached to the content view; show makes it
        // visible again before adding it.
        this.layout.findViewById<View>(R.id.iv_native_ad_close).setOnClickListener {
            this.layout.visibility = View.GONE
            this.callback.onClosed()
        }
        this.igawNativeAd = this.layout.findViewById(R.id.igawNativeAd)
        // Each binder maps the ids in the layout to the slots the SDK fills for one ad network, so
        // whichever network serves the ad can render into it.
        this.igawNativeAd?.let {
            it.setIgawViewBinder(
                IgawViewBinder.Builder(R.id.ly_native_ad_view)
                    .mainImageViewId(R.id.iv_native_ad_content)
                    .iconImageViewId(R.id.iv_native_ad_icon)
                    .titleViewId(R.id.tv_native_ad_title)
                    .descViewId(R.id.tv_native_ad_description)
                    .callToActionId(R.id.tv_native_ad_cta)
                    .build()
            )
            it.setAdFitViewBinder(
                AdFitViewBinder.Builder(R.id.ly_native_adfit_view, R.layout.component_ad_popup_adfit_native_layout)
                    .titleViewId(R.id.adfit_tv_title_view)
                    .profileNameViewId(R.id.adfit_tv_body_view)
                    .profileIconViewId(R.id.adfit_profile_icon_view)
                    .callToActionButtonId(R.id.adfit_bt_call_to_action_button)
                    .mediaViewId(R.id.adfit_media_view)
                    .build()
            )
            it.setFacebookAudienceViewBinder(
                FacebookViewBinder.Builder(R.id.fan_native_ad_view, R.layout.component_ad_popup_fan_native_layout)
                    .adIconViewId(R.id.fan_native_ad_icon)
                    .adChoicesLayoutId(R.id.fan_ad_choices_container)
                    .callToActionId(R.id.fan_native_ad_call_to_action)
                    .adBodyViewId(R.id.fan_native_ad_body)
                    .mediaViewId(R.id.fan_native_ad_media)
                    .sponsoredViewId(R.id.fan_native_ad_sponsored_label)
                    .titleViewId(R.id.fan_native_ad_title)
                    .socialContextId(R.id.fan_native_ad_social_context)
                    .build()
            )
            it.setPlacementId(this.placementID)
            // Load, impression and click events from the ad view come back to the overrides below.
            it.setNativeAdEventCallbackListener(this)
        }
    }

    /**
     * Loading runs asynchronously; the result arrives later through onNativeAdLoadSuccess or
     * onNativeAdLoadFailed.
     */
    override fun requestAD() {
        if (this.igawNativeAd != null) {
            this.igawNativeAd!!.loadAd()
            LogTracer.i { "$TAG -> InterstitialNativeADLoader -> requestAD -> success" }
        } else {
            this.callback.ondFailed("loader is null")
            LogTracer.i { "$TAG -> InterstitialNativeADLoader -> requestAD -> fail(loader is null)" }
        }
    }

    /**
     * Any exception from destroy is logged and swallowed; it skips the null assignment, so the ad
     * view reference stays set.
     */
    override fun release() {
        try {
            this.igawNativeAd?.destroy()
            this.igawNativeAd = null
        } catch (e: Exception) {
            LogTracer.e { "$TAG -> InterstitialNativeADLoader -> release -> exception(${e.message})" }
        }
    }

    fun isLoaded(): Boolean {
        return ((this.igawNativeAd != null) && this.igawNativeAd!!.isLoaded)
    }

    /**
     * The action receives true only when a loaded ad was attached to the activity's content view,
     * and false otherwise.
     */
    fun show(action: (Boolean) -> Unit = {}) {
        when {
            this.igawNativeAd == null
                    || !this.igawNativeAd!!.isLoaded
                    || weakActivity.get() == null -> {
                action.invoke(false)
            }
            else -> {
                (weakActivity.get()!!.findViewById<View>(android.R.id.content) as ViewGroup).let {
                    // keep only the first child of the content view before adding the ad layout
                    for (index in 0 until it.childCount) {
                        // The range is fixed before the loop starts. With 3 children, indices 1
                        // and 2 each remove the current last child, leaving only the first.
                        if (index > 0) {
                            it.removeViewAt(it.childCount - 1)
                        }
                    }
                    this.layout.visibility = View.VISIBLE
                    it.addView(this.layout)
                    action.invoke(true)
                }
            }
        }
    }

    override fun onNativeAdLoadSuccess() {
        this.callback.onLoaded()
    }

    /**
     * A null error code still reaches the callback as the message "unknown".
     */
    override fun onNativeAdLoadFailed(sspErrorCode: SSPErrorCode?) {
        this.callback.ondFailed(sspErrorCode?.errorMessage ?: "unknown")
        LogTracer.e { "InterstitialNativeADLoader -> onNativeAdLoadFailed -> { pid:${this.placementID}, code:${sspErrorCode?.errorCode}, message:${sspErrorCode?.errorMessage} }" }
    }

    /**
     * The SDK's impression event is what the callback treats as the ad being opened.
     */
    override fun onImpression() {
        this.callback.onOpened()
        LogTracer.i { "$TAG -> InterstitialNativeADLoader -> onImpression" }
    }

    override fun onClicked() {
        LogTracer.i { "$TAG -> InterstitialNativeADLoader -> onClicked" }
    }

    override fun onPause() {}

    override fun onResume() {}
}
