/*
 * Runs a screen where the user earns a cash ticket. An interstitial ad is loaded first, and a
 * popup ad is prepared next. Only after the interstitial closes does a ticket image appear, which
 * the user taps to assemble frame by frame. The tap count indexes ticketPieces, and when it
 * reaches totalCollectCount the ticket is posted through ApiInventory. Success sets
 * isTicketAcquired and plays a completion animation that brings back the acquire button, which
 * restarts the ad flow for another round. Each ad coordinator is released before it is replaced,
 * and onDestroy releases the remaining ones.
 */
package com.zenrovel.sdk.cashbutton.ui.ticket

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.interstitial.IInterstitialADCoordinatorCallback
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.interstitial.InterstitialADCoordinator
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.popup.IPopupADCoordinatorCallback
import com.zenrovel.sdk.cashbutton.core.advertise.coordinator.popup.PopupADCoordinator
import com.zenrovel.sdk.cashbutton.core.common.MessageDialogHelper
import com.zenrovel.sdk.cashbutton.core.entity.base.ActivityTransitionType
import com.zenrovel.sdk.cashbutton.core.entity.miscellaneous.AnimatorEventCallback
import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResVoid
import com.zenrovel.sdk.cashbutton.core.extension.AnimationExtension
import com.zenrovel.sdk.cashbutton.core.extension.start
import com.zenrovel.sdk.cashbutton.core.extension.toHtml
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.extension.toPX
import com.zenrovel.sdk.cashbutton.core.extension.isAlwaysFinishActivitiesEnabled
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.extension.setOnClickWithDebounce
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.network.showToast
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.remote.ApiInventory
import com.zenrovel.sdk.cashbutton.core.widget.adboard.LinearBannerView
import com.zenrovel.sdk.cashbutton.ui.base.AppBaseActivity

import org.joda.time.LocalTime

class CashTicketAcquireActivity : AppBaseActivity() {

    /**
     * Eleven frames: index 0 shows before any tap and index n after n taps, so totalCollectCount
     * of 10 lands on the last index.
     */
    private val ticketPieces = intArrayOf(
        R.drawable.avtcb_ir_cash_ticket_part_00,
        R.drawable.avtcb_ir_cash_ticket_part_01,
        R.drawable.avtcb_ir_cash_ticket_part_02,
        R.drawable.avtcb_ir_cash_ticket_part_03,
        R.drawable.avtcb_ir_cash_ticket_part_04,
        R.drawable.avtcb_ir_cash_ticket_part_05,
        R.drawable.avtcb_ir_cash_ticket_part_06,
        R.drawable.avtcb_ir_cash_ticket_part_07,
        R.drawable.avtcb_ir_cash_ticket_part_08,
        R.drawable.avtcb_ir_cash_ticket_part_09,
        R.drawable.avtcb_ir_cash_ticket_part_10
    )
    /**
     * Changed only through setAcquirableTicketCount, so the acquire button's enabled state and
     * label stay in step with it.
     */
    private var acquirableTicketCount: Int = 0

    private var currentCollectCount: Int = 0
    private val totalCollectCount: Int = 10
    /**
     * Rejects any value above the last ticketPieces index (10), so the count can never index past
     * the frames. Callers pass only 0, 9 or an increment.
     */
    private fun setCurrentCollectCount(value: Int) {
        if (value <= this.ticketPieces.size - 1) {
            this.currentCollectCount = value
        }
    }

    private val closeButtonSize: Float = AppConstants.Setting.App.popAD.closeButtonSize

    /**
     * Spacer height in dp above the popup ad, derived from the configured position; showPopupAD
     * converts it to pixels.
     */
    private val popupPosition: Float = AppConstants.Setting.App.cashTicket.position * 67.toFloat()
    /**
     * Tap count at which the popup container is revealed. A value above totalCollectCount means it
     * never appears.
     */
    private val popupExposeCount: Int = AppConstants.Setting.App.cashTicket.interval
    private var popupADCoordinator: PopupADCoordinator? = null
    /**
     * Declared lateinit because it is first built in requestInterstitialAdvertise; the release
     * paths check isInitialized before touching it.
     */
    private lateinit var openInterstitialADCoordinator: InterstitialADCoordinator
    private var closeInterstitialADCoordinator: InterstitialADCoordinator? = null
    /**
     * Set by showPopupAD and never cleared, so the popup is revealed at most once per activity
     * instance, even across repeated ticket rounds.
     */
    private var isPopupExposed: Boolean = false

    /**
     * Set only after the server confirms a ticket; exitActivity uses it to decide whether a
     * closing interstitial is shown.
     */
    private var isTicketAcquired: Boolean = false

    companion object {
        const val NAME: String = "CashTicketAcquireActivity"
        const val CODE: String = "00000"
        /**
         * CLEAR_TOP brings an existing instance forward and drops the activities above it instead
         * of stacking a second copy; close is handed on to the start extension.
         */
        fun start(activity: Activity, close: Boolean = false) {
            val intent = Intent(activity, CashTicketAcquireActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.start(intent = intent, transition = ActivityTransitionType.NONE.value, close = close)
        }
    }

    /**
     * Enables the button only for a positive count; for example, 0 disables it while the label
     * still reads as 0 out of limitCount.
     */
    private fun setAcquirableTicketCount(value: Int) {
        this.acquirableTicketCount = value
        this.findViewById<Button>(R.id.avt_cp_ctaa_button_acquire).isEnabled = (this.acquirableTicketCount > 0)
        this.findViewById<Button>(R.id.avt_cp_ctaa_button_acquire).text =
            this.getString(R.string.zenrovel_string_cash_ticket_acquirable_count).format(
                this.acquirableTicketCount,
                AppConstants.Setting.App.cashTicket.limitCount
            )
    }

    /**
     * The popup container is hidden on every resume, including the return from an interstitial.
     * After that it only reappears through showPopupAD, which runs at most once.
     */
    override fun onResume() {
        super.onResume()
        this.findViewById<LinearBannerView>(R.id.avt_cp_ctaa_linearBannerView).onResume()
        this.popupADCoordinator?.onResume()
        this.findViewById<RelativeLayout>(R.id.avt_cp_ctaa_ly_popup_ads_container).toVisible(false)
    }

    override fun onPause() {
        super.onPause()
        this.findViewById<LinearBannerView>(R.id.avt_cp_ctaa_linearBannerView).onPause()
        this.popupADCoordinator?.onPause()
    }

    /**
     * All releases share one try, so an exception from one skips the releases after it and is only
     * logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            this.findViewById<LinearBannerView>(R.id.avt_cp_ctaa_linearBannerView).release()
            this.popupADCoordinator?.release()
            this.closeInterstitialADCoordinator?.release()
            // The open coordinator may never have been built, for example when the always-finish
            // warning or the already-received dialog ended the activity first.
            if (this::openInterstitialADCoordinator.isInitialized) {
                this.openInterstitialADCoordinator.release()
            }
        } catch (exception: Exception) {
            LogTracer.e { "CashTicketAcquireActivity -> onDestroy -> Exception { ${exception.message} }" }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.cash_ticket_acquire_activity)

        this.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_page_close).setOnClickWithDebounce { this.exitActivity() }

        // A shorter debounce than the other buttons, so rapid taps still register; 75 ms matches
        // the bounce animation length.
        this.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece).setOnClickWithDebounce(debounceTime = 75L) {
            this.actionTicketCollect()
        }

        this.findViewById<Button>(R.id.avt_cp_ctaa_button_acquire).setOnClickWithDebounce {
            this.requestInterstitialAdvertise()
        }

        // The close icon is kept square at 16 dp times the configured scale, converted to pixels.
        val closeButtonWidth = (16 * this.closeButtonSize).toPX.toInt()
        this.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_popup_ads_close).layoutParams =
            this.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_popup_ads_close).layoutParams.apply {
                this.width = closeButtonWidth
                this.height = closeButtonWidth
            }
        this.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_popup_ads_close).setOnClickWithDebounce {
            this.findViewById<RelativeLayout>(R.id.avt_cp_ctaa_ly_popup_ads_container).toVisible(false)
        }

        // Texts and the button label are filled in before the flow starts, so the loading view
        // already shows the ticket condition.
        this.viewTicketConfig()
        this.setAcquirableTicketCount(AppDataStore.TicketCondition.receivableCount)

        // When isAlwaysFinishActivitiesEnabled() is true, only a warning dialog is shown and no ad
        // is ever requested.
        if (isAlwaysFinishActivitiesEnabled()) {
            this.actionAlwaysActivityFinished()
        } else {
            // The decision uses the synchronized count passed to the callback, not the cached
            // value used above. A positive count starts the ad flow at once; zero or less shows
            // the already-received dialog.
            AppDataStore.TicketCondition.synchronizationUpdate {
                when (it > 0) {
                    true -> this.requestInterstitialAdvertise()
                    false -> this.actionAlreadyReceived()
                }
            }
        }
    }

    /**
     * Ticket condition changes are posted through a Handler on the current thread's looper, so the
     * button updates after this dispatch returns.
     */
    override fun onReceiveFlower(actionName: String) {
        super.onReceiveFlower(actionName)
        when (actionName) {
            Flower.ACTION_NAME_TICKET_CONDITION -> {
                Handler().post {
                    this.setAcquirableTicketCount(AppDataStore.TicketCondition.receivableCount)
                }
            }
        }
    }

    /**
     * Shows the loading view and hides the ticket area and popup, then replaces any earlier open
     * interstitial. onLoaded triggers the popup request, the ticket appears only once the
     * interstitial closes, and a load failure ends the activity with a toast.
     */
    private fun requestInterstitialAdvertise() {
        this.findViewById<LinearLayout>(R.id.avt_cp_ctaa_ly_loading_container).toVisible(true)
        this.findViewById<RelativeLayout>(R.id.avt_cp_ctaa_ly_cash_ticket_acquire).toVisible(false)
        this.findViewById<RelativeLayout>(R.id.avt_cp_ctaa_ly_popup_ads_container).toVisible(false)
        if (this::openInterstitialADCoordinator.isInitialized) {
            this.openInterstitialADCoordinator.release()
        }
        this.openInterstitialADCoordinator = InterstitialADCoordinator(
            activity = this,
            placementType = InterstitialADCoordinator.PlacementType.TICKET_OPEN,
            callback = object : IInterstitialADCoordinatorCallback {
                override fun onOpened() {
                    // not used
                }

                // Closing the ad is what reveals the tap-to-collect ticket.
                override fun onClosed() {
                    this@CashTicketAcquireActivity.actionTicketPiecesLoad()
                }

                override fun ondFailed() {
                    this@CashTicketAcquireActivity.actionAdvertisementInsufficient()
                }

                override fun onLoaded() {
                    this@CashTicketAcquireActivity.requestPopupAdvertise()
                }
            }
        )
        this.openInterstitialADCoordinator.requestAD()
    }

    /**
     * Runs only after the interstitial has loaded. The popup ad loads first, and the interstitial
     * is shown only once the popup view is in place, so the popup is ready before tapping starts.
     */
    private fun requestPopupAdvertise() {
        this.popupADCoordinator?.release()
        this.popupADCoordinator = PopupADCoordinator(
            context = this, placementType = PopupADCoordinator.PlacementType.TICKET,
            callback = object :
                IPopupADCoordinatorCallback {
                override fun oSuccess(adView: View) {
                    // The container stays hidden here; showPopupAD reveals it later, during
                    // tapping.
                    this@CashTicketAcquireActivity.findViewById<RelativeLayout>(R.id.avt_cp_ctaa_ly_popup_ads_container)
                        .toVisible(false)
                    this@CashTicketAcquireActivity.findViewById<FrameLayout>(R.id.avt_cp_ctaa_ly_popup_ads_content)
                        .removeAllViews()
                    this@CashTicketAcquireActivity.findViewById<FrameLayout>(R.id.avt_cp_ctaa_ly_popup_ads_content)
                        .addView(adView)
                    // Posting defers showing the interstitial until the view has taken the added
                    // ad view. If showAD reports false, onClosed will not load the pieces, so they
                    // are loaded here instead.
                    this@CashTicketAcquireActivity.findViewById<FrameLayout>(R.id.avt_cp_ctaa_ly_popup_ads_content)
                        .post {
                            this@CashTicketAcquireActivity.openInterstitialADCoordinator.showAD {
                                if (it.not()) this@CashTicketAcquireActivity.actionTicketPiecesLoad()
                            }
                        }
                }

                // Without a popup ad the round is abandoned, even though the interstitial had
                // loaded.
                override fun onFailure() {
                    this@CashTicketAcquireActivity.actionAdvertisementInsufficient()
                }
            }
        )
        this.popupADCoordinator?.requestAD()
    }

    /**
     * Waits 500 ms, then resets the count to 0, shows frame 0 with the collect tip and hides the
     * acquire button until the ticket is earned. Called from onClosed or from a showAD that
     * returned false.
     */
    internal fun actionTicketPiecesLoad() {
        Handler().postDelayed({
            this.setCurrentCollectCount(0)
            this.findViewById<LinearLayout>(R.id.avt_cp_ctaa_ly_loading_container).toVisible(false)
            this.findViewById<Button>(R.id.avt_cp_ctaa_button_acquire).toVisible(false)
            this.findViewById<RelativeLayout>(R.id.avt_cp_ctaa_ly_cash_ticket_acquire).toVisible(true)
            this.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece)
                .setImageResource(this.ticketPieces[0])
            this.findViewById<TextView>(R.id.avt_cp_ctaa_tv_cash_ticket_acquire_tips)
                .setText(R.string.zenrovel_string_cash_ticket_acquire_collect_tip)
            AnimationExtension.scaleIn(
                view = this.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece),
                interpolator = OvershootInterpolator(),
                duration = 500L,
                onEnd = { }
            )
        }, 500L)
    }

    /**
     * Each tap advances one frame while the count is below totalCollectCount. Trace: from 9, a tap
     * sets 10, shows ticketPieces[10] and posts the ticket. Later taps do nothing, because 10 is
     * not below 10, unless a failure steps the count back.
     */
    private fun actionTicketCollect() {
        if (this.currentCollectCount < this.totalCollectCount) {
            this.setCurrentCollectCount(this.currentCollectCount + 1)
            this.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece)
                .setImageResource(this.ticketPieces[this.currentCollectCount])
            // A 75 ms bounce, the same length as the tap debounce.
            AnimatorSet().apply {
                this.duration = 75L
                this.interpolator = OvershootInterpolator()
                this.playTogether(
                    ObjectAnimator.ofFloat(
                        this@CashTicketAcquireActivity.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece),
                        "scaleX", *listOf(1.2f, 0.8f, 1.2f, 1f).toFloatArray()
                    ),
                    ObjectAnimator.ofFloat(
                        this@CashTicketAcquireActivity.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece),
                        "scaleY", *listOf(1.2f, 0.8f, 1.2f, 1f).toFloatArray()
                    )
                )
                start()
            }
            // Checked on every tap until the popup has been shown once; the reveal is posted 50 ms
            // later on the main looper.
            if (isPopupExposed.not()) {
                if (this.currentCollectCount >= this.popupExposeCount) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        this.showPopupAD()
                    }, 50L)
                }
            }
            // Runs after the popup check, so when popupExposeCount is 10, the final tap both
            // schedules the popup and sends the request.
            if (this.currentCollectCount >= this.totalCollectCount) {
                this.requestCashTicketing()
            }
        }
    }

    /**
     * Over 750 ms the ticket shrinks to half size and back while spinning twice about its vertical
     * axis. Only at the end do the tip change and the acquire button return, which lets the user
     * start another round.
     */
    internal fun actionTicketCollectComplete() {
        AnimatorSet().apply {
            this.duration = 750L
            this.playTogether(
                ObjectAnimator.ofFloat(
                    this@CashTicketAcquireActivity.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece),
                    "scaleX",
                    *listOf(1f, 0.5f, 1f).toFloatArray()
                ),
                ObjectAnimator.ofFloat(
                    this@CashTicketAcquireActivity.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece),
                    "scaleY",
                    *listOf(1f, 0.5f, 1f).toFloatArray()
                ),
                ObjectAnimator.ofFloat(
                    this@CashTicketAcquireActivity.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece),
                    "rotationY",
                    *listOf(0f, 360f * 2).toFloatArray()
                )
            )
            this.addListener(object : AnimatorEventCallback() {
                override fun onAnimationEnd(animation: Animator) {
                    this@CashTicketAcquireActivity.findViewById<TextView>(R.id.avt_cp_ctaa_tv_cash_ticket_acquire_tips)
                        .setText(R.string.zenrovel_string_cash_ticket_acquire_collect_complete)
                    this@CashTicketAcquireActivity.findViewById<Button>(R.id.avt_cp_ctaa_button_acquire).toVisible(true)
                }
            })
            start()
        }
    }

    /**
     * Marks the popup as exposed first, so a failed layout update still counts as the single
     * exposure. The spacer height sets how far down the ad sits.
     */
    private fun showPopupAD() {
        this.isPopupExposed = true
        try {
            this.findViewById<View>(R.id.avt_cp_ctaa_vw_popup_ads_content_position).layoutParams =
                this.findViewById<View>(R.id.avt_cp_ctaa_vw_popup_ads_content_position).layoutParams.apply {
                    this.height = popupPosition.toPX.toInt()
                }
        } catch (exception: Exception) {
            LogTracer.e { "CashTicketAcquireActivity -> showPopupAD -> Exception { ${exception.message} }" }
        }
        this.findViewById<RelativeLayout>(R.id.avt_cp_ctaa_ly_popup_ads_container).toVisible(true)
    }

    /**
     * Posts one ticket under a fixed unique key; the activity's state changes only in the
     * callbacks.
     */
    private fun requestCashTicketing() {
        ApiInventory.postTicket(
            uniqueKey = "e1af96f44db641a2b718bfb1d558eba4",
            quantity = 1,
            callback = object : IEnvelopeCallback<ResVoid> {
                // After success, exitActivity routes through the closing interstitial instead of
                // finishing directly.
                override fun onSuccess(success: ResVoid) {
                    this@CashTicketAcquireActivity.isTicketAcquired = true
                    this@CashTicketAcquireActivity.actionTicketCollectComplete()
                }

                // Logged and shown; the count steps back one piece so that the next tap sends the
                // request again.
                override fun onFailure(failure: EnvelopeFailure) {
                    LogTracer.e { "CashTicketAcquireActivity -> requestCashTicketing -> onFailure" }
                    failure.showToast(this@CashTicketAcquireActivity)
                    this@CashTicketAcquireActivity.setCurrentCollectCount(this@CashTicketAcquireActivity.totalCollectCount - 1)
                    this@CashTicketAcquireActivity.findViewById<ImageView>(R.id.avt_cp_ctaa_iv_cash_ticket_piece)
                        .setImageResource(this@CashTicketAcquireActivity.ticketPieces[this@CashTicketAcquireActivity.currentCollectCount])
                }
            }
        )
    }

    /**
     * The configured period in seconds becomes a time of day counted from midnight. For example,
     * 5400 gives 1 hour and 30 minutes, written hours then minutes with their unit suffixes, and
     * zero parts are left out.
     */
    private fun viewTicketConfig() {
        val time = AppConstants.Setting.App.cashTicket.period
        val count = AppConstants.Setting.App.cashTicket.limitCount
        // LocalTime drops seconds and wraps at midnight, so a period of 0 or 86400 seconds gives
        // an empty period text.
        val period = LocalTime(0, 0)
            .plusSeconds(time.toInt())
        var periodText = ""
        if (period.hourOfDay > 0) {
            periodText += "${period.hourOfDay}시간"
        }
        if (period.minuteOfHour > 0) {
            periodText += "${period.minuteOfHour}분"
        }
        val conditionText = this.getString(R.string.zenrovel_string_cash_ticket_acquire_condition).format(
            periodText, count
        )

        this.findViewById<TextView>(R.id.avt_cp_ctaa_tv_loading_tips).text = conditionText.toHtml
        this.findViewById<TextView>(R.id.avt_cp_ctaa_tv_cash_ticket_tips).text = conditionText.toHtml
        this.findViewById<TextView>(R.id.avt_cp_ctaa_tv_loading_wait).text = this.getString(R.string.zenrovel_string_cash_ticket_acquire_wait).toHtml
    }

    /**
     * The activity finishes only when the toast extension invokes its callback.
     */
    internal fun actionAdvertisementInsufficient() {
        this.showToast(R.string.zenrovel_string_cash_ticket_advertisement_is_insufficient) {
            this.finish()
        }
    }

    /**
     * Confirming calls exitActivity; no ticket was acquired in this path, so it simply finishes.
     */
    private fun actionAlreadyReceived() {
        MessageDialogHelper.confirm(this, R.string.zenrovel_string_cash_ticket_already_received_all_your_tickets) {
            this.exitActivity()
        }.show()
    }

    /**
     * Shown instead of starting any ad; confirming leaves through exitActivity, which finishes at
     * once here.
     */
    private fun actionAlwaysActivityFinished() {
        MessageDialogHelper.confirm(this, R.string.zenrovel_string_message_is_always_activity_finished_on_warn_text) {
            this.exitActivity()
        }.show()
    }

    // MARK: BACK KEY EVENT
    override fun onBackPressed() {
        // nothing
    }

    /**
     * Before a ticket is earned, exiting just finishes. Afterwards it shows the loading dialog and
     * requests a closing interstitial. Every callback dismisses the dialog, and finishing follows
     * when the ad closes, fails to load or cannot be shown.
     */
    private fun exitActivity() {
        if (this.isTicketAcquired.not()) {
            this.finish()
            return
        }
        this.closeInterstitialADCoordinator = InterstitialADCoordinator(
            activity = this,
            placementType = InterstitialADCoordinator.PlacementType.TICKET_CLOSE,
            callback = object : IInterstitialADCoordinatorCallback {
                override fun onOpened() {
                    this@CashTicketAcquireActivity.loadingDialog.dismiss()
                }

                override fun onClosed() {
                    this@CashTicketAcquireActivity.loadingDialog.dismiss()
                    this@CashTicketAcquireActivity.finish()
                }

                override fun ondFailed() {
                    this@CashTicketAcquireActivity.loadingDialog.dismiss()
                    this@CashTicketAcquireActivity.finish()
                }

                override fun onLoaded() {
                    this@CashTicketAcquireActivity.loadingDialog.dismiss()
                    this@CashTicketAcquireActivity.closeInterstitialADCoordinator?.showAD {
                        if (it.not()) this@CashTicketAcquireActivity.finish()
                    }
                }
            }
        )
        // The loading dialog is shown before the request so it covers the whole load.
        this.closeInterstitialADCoordinator?.let {
            this.loadingDialog.show()
            it.requestAD()
        }
    }
}
