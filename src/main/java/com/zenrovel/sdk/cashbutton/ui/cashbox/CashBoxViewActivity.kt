/*
 * Runs the cash box screen. Once ad settings are ready, it loads the box state, shows a ready
 * view, requests an opening interstitial and a popup ad, then plays an outro and switches to the
 * openable box. Taps on the box drive CashBoxAnimator's wave level: one level asks the server to
 * use the box and another shows the loaded popup ad. boxStep holds the current stage and boxType
 * the stage to enter once the ads are done, and setCashBoxView redraws the screen from both.
 * Leaving after a completed open first tries a closing interstitial before finishing.
 */
package com.zenrovel.sdk.cashbutton.ui.cashbox

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.advertise.ADNetworkInitializer
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.interstitial.IInterstitialADCoordinatorCallback
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.interstitial.InterstitialADCoordinator
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.popup.IPopupADCoordinatorCallback
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.popup.PopupADCoordinator
import com.zenrovel.sdk.cashbutton.core.common.MessageDialogHelper
import com.zenrovel.sdk.cashbutton.core.entity.base.ActivityTransitionType
import com.zenrovel.sdk.cashbutton.core.entity.base.CashBoxType
import com.zenrovel.sdk.cashbutton.core.entity.miscellaneous.AnimatorEventCallback
import com.zenrovel.sdk.cashbutton.core.entity.network.response.cashbox.ResCashBoxUse
import com.zenrovel.sdk.cashbutton.core.extension.isAlwaysFinishActivitiesEnabled
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.extension.start
import com.zenrovel.sdk.cashbutton.core.extension.toHtml
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.network.showDialog
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.remote.ApiCashBox
import com.zenrovel.sdk.cashbutton.core.widget.adboard.LinearBannerView
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

internal class CashBoxViewActivity : AppBaseActivity() {
    companion object {
        const val CODE = "00000"
        const val NAME = "CashBoxViewActivity"

        /**
         * Opens the screen with no transition animation; close is passed through unchanged to the
         * start extension.
         */
        fun start(activity: Activity, close: Boolean = false) {
            val intent = Intent(activity, CashBoxViewActivity::class.java).apply {
                // With CLEAR_TOP, if an instance is already in the task, the activities above it
                // are cleared instead of stacking a second copy.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.start(intent, ActivityTransitionType.NONE.value, close)
        }
    }

    private var popupADCoordinator: PopupADCoordinator? = null
    var closeInterstitialADCoordinator: InterstitialADCoordinator? = null
    /**
     * Assigned only in requestInterstitial, which always runs before the popup callbacks that
     * reach loadingOutroAnimation, so those later reads find it set.
     */
    lateinit var openInterstitialADCoordinator: InterstitialADCoordinator

    lateinit var cashBoxAnimator: CashBoxAnimator
    /**
     * Stage to enter after the ad sequence: BOX_WELCOME on the first visit, otherwise BOX.
     */
    lateinit var boxType: CashBoxType
    /**
     * Current stage: NON_INITIALIZED until the box data syncs, then READY, then boxType, then
     * OPEN_COMPLETE after a successful use.
     */
    var boxStep: CashBoxType = CashBoxType.BOX_NON_INITIALIZED
    /**
     * Gates the popup close button; it stays false for the configured delay after the popup is
     * shown.
     */
    var isPopupCloseCondition: Boolean = false
    private var isFinished = false

    //region :: Override - onCreate/onResume/onPause/onDestroy
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cash_box_acquire_activity)
        // When the device setting is enabled, only a confirm dialog is shown and none of the box
        // setup below runs.
        if (isAlwaysFinishActivitiesEnabled()) {
            actionAlwaysActivityFinished()
        } else {
            checkADNetworkAndADSettings {
                cashBoxAnimator = CashBoxAnimator(
                    context = this,
                    welcomeMessageView = findViewById(R.id.avt_cp_cbaa_iv_welecom_message),
                    boxView = findViewById(R.id.avt_cp_cbaa_iv_cash_box)
                )
                // The level starts at 10000, one of the two values the box touch handler branches
                // on after waveUp.
                cashBoxAnimator.boxWaveLevel = (10000)
                cashBoxAnimator.setBoxAnimationDrawable(R.drawable.avtcb_ic_cashbox)

                // The close button is ignored while the popup ad container is visible, so the
                // popup must be dismissed before leaving.
                findViewById<ImageView>(R.id.avt_cp_cbaa_iv_page_close).setOnClickListener {
                    val visibilityPopupAdsContainer =
                        findViewById<LinearLayout>(R.id.avt_cp_cbaa_ly_popup_ads_container).visibility == View.VISIBLE
                    if (!visibilityPopupAdsContainer) {
                        exitActivity()
                    }
                }

                // boxType can be chosen only after the sync, because isFirst comes from the synced
                // cash box data.
                AppDataStore.CashBox.synchronization {
                    boxType = if (AppDataStore.CashBox.isFirst) {
                        CashBoxType.BOX_WELCOME
                    } else {
                        CashBoxType.BOX
                    }
                    initializeBoxView()
                }
            }
        }
    }

    private fun checkADNetworkAndADSettings(onCompleted: () -> Unit) {
        ADNetworkInitializer.initialize(this)
        // If the configured app id already matches the stored ad settings key, the screen proceeds
        // at once; otherwise the app settings are synced first and the setup runs in the sync
        // callback.
        if (CashButtonConfig.igaworksAppId == AppConstants.Setting.Advertise.network.igaWorks.appKey) {
            onCompleted.invoke()
        } else {
            LogTracer.e { "$NAME -> checkADNetworkAndADSettings -> AppDataStore.AppSettings.synchronization" }
            AppDataStore.AppSettings.synchronization { onCompleted.invoke() }
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<LinearBannerView>(R.id.avt_cp_cbaa_linearBannerView).onResume()
        // Hides the popup container on every resume, so a popup left open when the screen paused
        // does not reappear.
        findViewById<LinearLayout>(R.id.avt_cp_cbaa_ly_popup_ads_container).toVisible(false)
        popupADCoordinator?.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<LinearBannerView>(R.id.avt_cp_cbaa_linearBannerView).onPause()
        popupADCoordinator?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception while releasing is logged, so onDestroy finishes without throwing.
        try {
            findViewById<LinearBannerView>(R.id.avt_cp_cbaa_linearBannerView).release()
            cashBoxAnimator.clear()
            popupADCoordinator?.release()
            closeInterstitialADCoordinator?.release()
            if (this::openInterstitialADCoordinator.isInitialized) {
                openInterstitialADCoordinator.release()
            }
        } catch (e: Exception) {
            LogTracer.e { "$NAME -> onDestroy -> Exception { ${e.message} }" }
        }
    }

    fun exitActivity() {
        // A closing interstitial is requested only after the box was opened; from any other stage
        // the screen finishes directly.
        if (boxStep == CashBoxType.BOX_OPEN_COMPLETE) {
            closeInterstitialADCoordinator = InterstitialADCoordinator(
                activity = this,
                placementType = InterstitialADCoordinator.PlacementType.CASH_BOX_CLOSE,
                callback = object : IInterstitialADCoordinatorCallback {
                    override fun onOpened() {
                        // The loading dialog is dismissed in every callback, so it never outlives
                        // the ad request.
                        loadingDialog.dismiss()
                    }

                    override fun onClosed() {
                        loadingDialog.dismiss()
                        finish()
                    }

                    override fun ondFailed() {
                        loadingDialog.dismiss()
                        finish()
                    }

                    override fun onLoaded() {
                        loadingDialog.dismiss()
                        // If showAD reports false, the screen finishes at once instead of waiting
                        // for onClosed.
                        closeInterstitialADCoordinator?.showAD {
                            if (!it) {
                                finish()
                            }
                        }
                    }
                })
            if (closeInterstitialADCoordinator != null) {
                loadingDialog.show()
                closeInterstitialADCoordinator?.requestAD()
            } else {
                finish()
            }
        } else {
            finish()
        }
    }
    //endregion

    //region :: View
    fun initializeBoxView() {
        // Shows the welcome message only on the first visit, then moves to READY and starts the ad
        // sequence.
        findViewById<ImageView>(R.id.avt_cp_cbaa_iv_welecom_message).toVisible(AppDataStore.CashBox.isFirst)
        boxStep = CashBoxType.BOX_READY
        setCashBoxView()
        requestInterstitial()
    }

    /**
     * rewardText is used only in the OPEN_COMPLETE branch; other stages call this without it.
     */
    fun setCashBoxView(rewardText: String = "") {
        findViewById<ImageView>(R.id.avt_cp_cbaa_iv_welecom_message).alpha = (0f)
        // The welcome message is reset to fully transparent before its visibility is set, on every
        // redraw.
        findViewById<ImageView>(R.id.avt_cp_cbaa_iv_welecom_message).toVisible(boxType == CashBoxType.BOX_WELCOME)
        // The second tip line appears only in the welcome flow while still in READY.
        findViewById<RelativeLayout>(R.id.avt_cp_ctba_ly_cash_box_tips_descript2)
            .toVisible(boxType == CashBoxType.BOX_WELCOME && boxStep == CashBoxType.BOX_READY)
        findViewById<Button>(R.id.avt_cp_cbaa_bt_open_app).toVisible(boxStep == CashBoxType.BOX_OPEN_COMPLETE)
        findViewById<ProgressBar>(R.id.avt_cp_ctba_progress_cash_box_ready).toVisible(boxStep == CashBoxType.BOX_READY)
        // Each stage sets the tip texts. READY picks welcome or regular strings from isFirst. BOX
        // and BOX_WELCOME show the open prompt. OPEN_COMPLETE shows the reward.
        when (boxStep) {
            CashBoxType.BOX_READY -> {
                findViewById<TextView>(R.id.avt_cp_ctba_tv_cash_box_tips_title).text =
                    getString(
                        if (AppDataStore.CashBox.isFirst) R.string.zenrovel_string_cash_box_welcome_ready_title
                        else R.string.zenrovel_string_cash_box_ready_title
                    )
                findViewById<TextView>(R.id.avt_cp_ctba_tv_cash_box_tips_descript).text =
                    getString(
                        if (AppDataStore.CashBox.isFirst) R.string.zenrovel_string_cash_box_welcome_ready_description
                        else R.string.zenrovel_string_cash_box_ready_description
                    ).toHtml
                findViewById<TextView>(R.id.avt_cp_ctba_tv_cash_box_tips_descript2).text =
                    getString(
                        if (AppDataStore.CashBox.isFirst) R.string.zenrovel_string_cash_box_welcome_ready_description2
                        else R.string.zenrovel_string_cash_box_ready_description2
                    )
            }
            CashBoxType.BOX_WELCOME, CashBoxType.BOX -> {
                cashBoxAnimator.textChangeAnimation(
                    tv = findViewById(R.id.avt_cp_ctba_tv_cash_box_tips_title),
                    text = getString(R.string.zenrovel_string_cash_box_open_title)
                )
                findViewById<TextView>(R.id.avt_cp_ctba_tv_cash_box_tips_descript).text =
                    getString(R.string.zenrovel_string_cash_box_open_description).toHtml
                // Box touch handling is installed only here, so taps do nothing while ads are
                // still loading in READY.
                setBoxEventListener()
            }
            CashBoxType.BOX_OPEN_COMPLETE -> {
                // A reward text containing this marker string also triggers a ticket sync.
                if (rewardText.contains("티켓")) {
                    AppDataStore.Ticket.synchronization()
                }
                cashBoxAnimator.setBoxAnimationDrawable(R.drawable.avtcb_ic_cashbox_open)
                cashBoxAnimator.textChangeAnimation(
                    tv = findViewById(R.id.avt_cp_ctba_tv_cash_box_tips_title),
                    text = String.format(
                        getString(R.string.zenrovel_string_cash_box_open_completed_title),
                        rewardText
                    ),
                    forcousLength = rewardText.length
                )
                findViewById<TextView>(R.id.avt_cp_ctba_tv_cash_box_tips_descript).text =
                    getString(R.string.zenrovel_string_cash_box_open_completed_description)
            }
            else -> {}
        }
    }

    private fun setBoxEventListener() {
        // empty listener keeps the box clickable; taps are handled by the touch listener
        findViewById<ImageView>(R.id.avt_cp_cbaa_iv_cash_box).setOnClickListener { }
        // Touches are ignored while the popup container is visible, so the box cannot be advanced
        // behind the popup.
        findViewById<ImageView>(R.id.avt_cp_cbaa_iv_cash_box).setOnTouchListener { _, motionEvent ->
            val isAdsVisible =
                (findViewById<LinearLayout>(R.id.avt_cp_cbaa_ly_popup_ads_container).visibility == View.VISIBLE)
            if (!isAdsVisible) {
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        LogTracer.i { "$NAME -> avt_cp_cbaa_iv_cash_box -> ACTION_DOWN" }
                        cashBoxAnimator.animationBoxTouchDown()
                    }
                    MotionEvent.ACTION_UP -> {
                        LogTracer.i { "$NAME -> avt_cp_cbaa_iv_cash_box -> ACTION_UP" }
                        cashBoxAnimator.animationBoxTouchUp()
                        // After the box is opened, taps still animate but no longer change the
                        // wave level or send requests.
                        if (boxStep != CashBoxType.BOX_OPEN_COMPLETE) {
                            cashBoxAnimator.waveUp()
                            // The branch uses the level after waveUp has run. A level of 10000
                            // sends the use request, 8000 shows the popup ad, and other values
                            // only animate.
                            when (cashBoxAnimator.boxWaveLevel) {
                                10000 -> requestCashBoxUse()
                                8000 -> showPopupAD()
                            }
                        }
                    }
                }
            }
            // Returning false lets the view's own touch handling continue after these animations.
            false
        }
        findViewById<Button>(R.id.avt_cp_cbaa_bt_open_app).setOnClickListener {
            val packageManager = packageManager
            val packageName = CashButtonConfig.partnerAppInfo.appPackageName
            // getLaunchIntentForPackage returns null when the partner package has no launcher
            // activity, and then the tap does nothing.
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            intent?.let {
                it.addCategory(Intent.CATEGORY_LAUNCHER)
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        findViewById<ImageView>(R.id.avt_cp_cbaa_iv_popup_ads_close).setOnClickListener {
            LogTracer.i { "$NAME -> popupAD-onCloseClick -> isCondition: $isPopupCloseCondition" }
            // Taps on the close button before the delay set in showPopupAD has passed are ignored.
            if (isPopupCloseCondition) {
                findViewById<LinearLayout>(R.id.avt_cp_cbaa_ly_popup_ads_container).toVisible(false)
            }
        }
    }
    //endregion

    //region :: Method(Network)
    private fun requestCashBoxUse() {
        // Uses the box on the server; only a successful response moves the screen to
        // OPEN_COMPLETE.
        ApiCashBox.postCashBoxUse(object : IEnvelopeCallback<ResCashBoxUse> {
            override fun onSuccess(success: ResCashBoxUse) {
                boxStep = CashBoxType.BOX_OPEN_COMPLETE
                // The stage is set before redrawing, so setCashBoxView takes the OPEN_COMPLETE
                // branch with this reward text.
                setCashBoxView(success.rewardText)
                AppDataStore.CashBox.synchronization { }
            }

            // On failure, boxStep is not OPEN_COMPLETE, so exitActivity after the error dialog
            // finishes without a closing interstitial.
            override fun onFailure(failure: EnvelopeFailure) {
                AppDataStore.CashBox.synchronization()
                failure.showDialog(this@CashBoxViewActivity) {
                    exitActivity()
                }
            }
        })
    }
    //endregion

    //region :: Advertise
    fun loadingOutroAnimation() {
        // Runs after the popup request resolves, whether it succeeded or failed under the pass
        // rule.
        cashBoxAnimator.outro(object : AnimatorEventCallback() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // If the opening interstitial is loaded, it is shown and its onClosed moves to
                // boxType. Otherwise the stage changes here directly, so both paths end in the
                // same openable view.
                if (openInterstitialADCoordinator.isLoaded()) {
                    openInterstitialADCoordinator.showAD()
                } else {
                    boxStep = boxType
                    setCashBoxView()
                }
            }
        })
    }

    private fun requestInterstitial() {
        LogTracer.i { "$NAME -> requestInterstitial -> { CashBox.isFirst: ${AppDataStore.CashBox.isFirst} showInterstitial: ${AppDataStore.CashBox.showInterstitial} }" }
        // Each callback path leads either to requestPopupAdvertise or to adOnFailed, so the popup
        // request always follows a loaded or skipped interstitial.
        openInterstitialADCoordinator = InterstitialADCoordinator(
            activity = this,
            placementType = InterstitialADCoordinator.PlacementType.CASH_BOX_OPEN,
            callback = object : IInterstitialADCoordinatorCallback {
                override fun onOpened() {
                    // nothing
                }

                override fun onClosed() {
                    boxStep = boxType
                    setCashBoxView()
                }

                // A failed interstitial is skipped only when passNoAD is set; otherwise the screen
                // shows the insufficient-ads toast and exits with tag (I).
                override fun ondFailed() {
                    LogTracer.i { "$NAME -> requestInterstitial -> ondFailed -> { passNoAd:${AppConstants.Setting.CashBox.passNoAD} }" }
                    if (AppConstants.Setting.CashBox.passNoAD) {
                        requestPopupAdvertise()
                    } else {
                        adOnFailed("(I)")
                    }
                }

                // The interstitial is kept loaded here and shown later, at the end of the outro
                // animation.
                override fun onLoaded() {
                    requestPopupAdvertise()
                }
            })
        // When showInterstitial is off, the interstitial is never requested, so isLoaded later
        // leads to the direct stage change.
        if (AppDataStore.CashBox.showInterstitial) {
            openInterstitialADCoordinator.requestAD()
        } else {
            requestPopupAdvertise()
        }
    }

    /**
     * The tag such as (I) or (P) is appended only when LogTracer.logWritable is set; the screen
     * exits when the toast callback runs.
     */
    fun adOnFailed(message: String) {
        showToast(
            message = getString(R.string.zenrovel_string_cash_box_advertisement_is_insufficient)
                .plus(" ")
                .plus(if (LogTracer.logWritable) message else ""),
            callback = { exitActivity() })
    }

    private fun requestPopupAdvertise() {
        LogTracer.i { "$NAME -> AppConstants.Setting.Advertise.placement.cashBox.popupSSP ${AppConstants.Setting.Advertise.placement.cashBox.popupSSP} / ${AppConstants.Setting.Advertise.placement.cashBox.popupNative}" }
        popupADCoordinator = PopupADCoordinator(this, PopupADCoordinator.PlacementType.CASH_BOX,
            object : IPopupADCoordinatorCallback {
                override fun onFailure() {
                    LogTracer.i { "$NAME -> requestPopupAdvertise  -> onFailure { passNoAD: ${AppConstants.Setting.CashBox.passNoAD}, isFirst: ${AppDataStore.CashBox.isFirst} }" }
                    // Popup failure is tolerated on the first visit or when passNoAD is set;
                    // otherwise the screen exits with tag (P).
                    if (AppConstants.Setting.CashBox.passNoAD || AppDataStore.CashBox.isFirst) {
                        loadingOutroAnimation()
                    } else {
                        adOnFailed("(P)")
                    }
                }

                // The ad view is stored in the hidden content frame and shown only later by
                // showPopupAD, once the wave level reaches 8000.
                override fun oSuccess(adView: View) {
                    loadingOutroAnimation()
                    LogTracer.i { "$NAME -> requestPopupAdvertise  -> oSuccess" }
                    findViewById<LinearLayout>(R.id.avt_cp_cbaa_ly_popup_ads_container).toVisible(false)
                    findViewById<FrameLayout>(R.id.avt_cp_c_ly_popup_ads_content).removeAllViews()
                    // Adding the view in a posted runnable lets removeAllViews take effect before
                    // the new ad view is attached.
                    findViewById<FrameLayout>(R.id.avt_cp_c_ly_popup_ads_content).post {
                        findViewById<FrameLayout>(R.id.avt_cp_c_ly_popup_ads_content).addView(adView)
                    }
                }
            })
        if (popupADCoordinator != null) {
            popupADCoordinator?.requestAD()
        }
    }

    private fun showPopupAD() {
        // The margin comes from the box size dimension (pixels from getDimension) times the
        // configured position. For example, 150 px with position 2 gives a bottomMargin of 300.
        val dp = resources.getDimension(R.dimen.avt_cp_dimen_cash_box_size)
        val padding = AppConstants.Setting.CashBox.popAD.position
        val delay = AppConstants.Setting.CashBox.popAD.closeDelay
        LogTracer.i { "$NAME -> showPopupAD -> { dp: $dp, padding: $padding, delay: $delay }" }
        val adView = findViewById<FrameLayout>(R.id.avt_cp_c_ly_popup_ads_content)
        // Nothing is shown unless the popup request succeeded and added an ad view to the content
        // frame.
        if (adView.childCount > 0) {
            try {
                val adsBannerParams = findViewById<LinearLayout>(R.id.avt_cp_cbaa_ly_popup_ads_container).layoutParams
                (adsBannerParams as RelativeLayout.LayoutParams).apply {
                    bottomMargin = ((dp * padding).toInt())
                }
                // Closing is blocked until the delay, counted in milliseconds, has passed; then
                // the close button can hide the container.
                isPopupCloseCondition = false
                Handler().postDelayed({
                    isPopupCloseCondition = true
                }, delay)
            } catch (e: Exception) {
                LogTracer.e { "$NAME -> showPopupAD -> Exception { ${e.message} }" }
            }
            findViewById<LinearLayout>(R.id.avt_cp_cbaa_ly_popup_ads_container).toVisible(true)
        }
    }

    private fun actionAlwaysActivityFinished() {
        // Confirming the warning runs exitActivity; the box setup never started, so boxStep is
        // still NON_INITIALIZED and the screen finishes directly.
        MessageDialogHelper.confirm(this, R.string.zenrovel_string_message_is_always_activity_finished_on_warn_text) {
            exitActivity()
        }.show()
    }
    //endregion

}
