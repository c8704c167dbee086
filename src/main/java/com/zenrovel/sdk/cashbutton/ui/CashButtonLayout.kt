/*
 * Builds a floating reward overlay inside the host activity's content view: a button that can be
 * tapped, long-pressed and dragged, plus a bottom-sheet dock holding a balance ticker, dashboard,
 * bottom tabs, banners and bubble tips. The static init checks the SDK status and Google Play
 * services, synchronizes app data and runs a login flow, then passes a new layout (or null) to the
 * caller's callback. Construction inflates the layout, attaches it to a shared container, and
 * wires the bottom sheet, click, touch and drag listeners, a non-exported broadcast receiver and
 * global activity callbacks. Later broadcasts and bottom-sheet state changes drive view updates.
 * The dock state held by bottomSheetBehavior and the isVisibleCashButton flag are shared by most
 * methods.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.CashButtonPosition
import com.zenrovel.sdk.cashbutton.ICashButtonBackPressedListener
import com.zenrovel.sdk.cashbutton.ICashButtonCallback
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.advertise.ADNetworkInitializer
import com.zenrovel.sdk.cashbutton.core.common.AttendanceMissionHelper
import com.zenrovel.sdk.cashbutton.core.common.CashButtonActionAnimator
import com.zenrovel.sdk.cashbutton.core.common.DrawableDragShadowBuilder
import com.zenrovel.sdk.cashbutton.core.common.NotifyHelper
import com.zenrovel.sdk.cashbutton.core.common.PopupDialogHelper
import com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType
import com.zenrovel.sdk.cashbutton.core.entity.base.DashboardItemType
import com.zenrovel.sdk.cashbutton.core.entity.base.UserProviderType
import com.zenrovel.sdk.cashbutton.core.entity.base.WindowStyleType
import com.zenrovel.sdk.cashbutton.core.entity.parcel.MainParcel
import com.zenrovel.sdk.cashbutton.core.entity.parcel.WindowStyleParcel
import com.zenrovel.sdk.cashbutton.core.extension.compoundDrawablesWithIntrinsicBounds
import com.zenrovel.sdk.cashbutton.core.extension.getToLocale
import com.zenrovel.sdk.cashbutton.core.extension.setOnClickWithDebounce
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.flow.FlowEventDispatcher
import com.zenrovel.sdk.cashbutton.core.flow.FlowLogin
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.platform.ExceptionTraceHandler
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyService
import com.zenrovel.sdk.cashbutton.core.widget.CashBoxButtonView
import com.zenrovel.sdk.cashbutton.core.widget.CashButtonView
import com.zenrovel.sdk.cashbutton.core.widget.TicketButtonView
import com.zenrovel.sdk.cashbutton.core.widget.adboard.LinearBannerView
import com.zenrovel.sdk.cashbutton.core.widget.adboard.MediationBannerView
import com.zenrovel.sdk.cashbutton.core.widget.bottomtab.BottomTabMenuView
import com.zenrovel.sdk.cashbutton.core.widget.bottomtab.IBottomTabCallback
import com.zenrovel.sdk.cashbutton.core.widget.dashboard.DashboardView
import com.zenrovel.sdk.cashbutton.core.widget.dashboard.IDashboardCallback
import com.zenrovel.sdk.cashbutton.core.widget.dialog.CashBoxGuidePopupDialog
import com.zenrovel.sdk.cashbutton.core.widget.dialog.LoadingDialog
import com.zenrovel.sdk.cashbutton.core.widget.dialog.NotificationSettingPopupDialog
import com.zenrovel.sdk.cashbutton.core.widget.popup.AttendanceUserGuidePopupLayout
import com.zenrovel.sdk.cashbutton.core.widget.popup.PopupADView
import com.zenrovel.sdk.cashbutton.core.widget.ticker.TickerView
import com.zenrovel.sdk.cashbutton.ui.account.register.AccountRegisterActivity
import com.zenrovel.sdk.cashbutton.ui.account.verify.VerifyPhoneNumberActivity
import com.zenrovel.sdk.cashbutton.ui.banking.BankingMainActivity
import com.zenrovel.sdk.cashbutton.ui.history.CashHistoryListActivity
import com.zenrovel.sdk.cashbutton.ui.invite.InviteFriendMainActivity
import com.zenrovel.sdk.cashbutton.ui.main.MainActivity
import com.zenrovel.sdk.cashbutton.ui.profile.ProfileActivity
import com.zenrovel.sdk.cashbutton.ui.roulette.RouletteListActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlin.jvm.JvmStatic

import org.joda.time.DateTime

/**
 * The constructor is private, so instances come only from requestLoginFlow, which passes no second
 * argument; isLoginVerify is therefore true for those instances. Its value is copied into
 * CashButtonConfig during init, and actionCashButton reads it back from there.
 */
class CashButtonLayout private constructor(
    private val activity: Activity,
    private val isLoginVerify: Boolean = true
) : FrameLayout(activity, null, 0) {
    companion object {
        const val NAME = "CashButtonLayout"

        @JvmStatic
        fun init(activity: Activity, callback: ICashButtonCallback) {
            LogTracer.i { "CashButtonLayout.init" }
            if (CashButtonConfig.cashButtonStatus) {
                val googleAPI = GoogleApiAvailabilityLight.getInstance()
                val resultCode = googleAPI.isGooglePlayServicesAvailable(activity)
                if (resultCode == ConnectionResult.SUCCESS) {
                    AppDataStore.appStartSynchronization {
                        requestLoginFlow(activity, callback)
                    }
                }
                LogTracer.i { "Init Google Play Service : $resultCode" }
            } else {
                callback.onSuccess(null)
                LogTracer.i { "Init CashButtonStatus Off" }
            }
        }

        /**
         * Both outcomes report through onSuccess: success delivers a freshly built layout and
         * failure delivers null, so callers tell the two apart only by checking for null.
         */
        internal fun requestLoginFlow(activity: Activity, cashButtonCallback: ICashButtonCallback) {
            val flowCallback = object : FlowLogin.IFlowCallback {
                override fun onSuccess() {
                    cashButtonCallback.onSuccess(CashButtonLayout(activity))
                }

                override fun onFailure() {
                    cashButtonCallback.onSuccess(null)
                }
            }
            FlowLogin(flowCallback).requestFlow()
        }
    }

    /**
     * Kept so the detach handler in registerActivityEventCallbacks can dismiss the dialog if it is
     * still open.
     */
    private var cashBoxGuidePopupDialog: CashBoxGuidePopupDialog? = null

    private var notificationSettingPopupDialog: NotificationSettingPopupDialog? = null

    /**
     * Holds the registered MainFlower instance so the same object can be handed to
     * ActivityEventCallbacks.
     */
    private var flower: BroadcastReceiver? = null

    /**
     * Guard flag for setCashButtonHide and setCashButtonShow, so repeated calls do not rerun their
     * animations. A successful drop in callbackOnDragEvent also clears it without animating.
     */
    private var isVisibleCashButton: Boolean = true

    /**
     * Updated on every ACTION_MOVE over the button and later used as the touch point of the drag
     * shadow, so the shadow stays in place under the finger.
     */
    private val cashButtonTouchPoint = Point()

    private val loadingDialog = LoadingDialog(activity)

    /**
     * Assigned in init only after inflation, because its constructor needs the coin views from the
     * inflated layout.
     */
    private val coinFlyAnimator: CoinFlyAnimator

    private val bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>

    /**
     * Collapses the behavior's many states into two. Dragging, settling, collapsed and any other
     * non-expanded state all read as HIDDEN, so code that checks for EXPANDED treats a dock in
     * motion as closed.
     */
    private var state: State
        get() {
            return when (bottomSheetBehavior.state) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    State.EXPANDED
                }

                else -> {
                    State.HIDDEN
                }
            }
        }
        set(value) {
            when (value) {
                State.EXPANDED -> {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

                State.HIDDEN -> {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
        }

    enum class State {
        EXPANDED, HIDDEN
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it refreshes the dashboard balance
     * and writes the cached cash balance, formatted by getToLocale, into the ticker. It is called
     * after cash synchronization, after each cash action and on cash-update broadcasts.
     */
    internal fun updateBalance() {
        if (!this@CashButtonLayout.activity.isFinishing) {
            findViewById<DashboardView>(R.id.avt_cp_base_ly_dashboard_container).updateBalance()
            findViewById<TickerView>(R.id.avt_cp_base_tv_balance).text = AppDataStore.Cash.balance.getToLocale()
        }
    }

    /**
     * Returns true only for STATE_EXPANDED; settling or dragging toward expanded still yields
     * false.
     */
    fun getDockState(): Boolean {
        return bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * true requests the expanded state and false requests the hidden state.
     */
    fun setDockState(isExpanded: Boolean) {
        if (isExpanded) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            if (!isExpanded) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    /**
     * Returns true when the dock was already hidden and nothing changed. Otherwise it asks the
     * sheet to hide and returns false; for example, calling it while expanded returns false, and
     * calling it again after the sheet settles returns true. The callers in this class ignore the
     * result.
     */
    fun dismissed(): Boolean {
        val awake = true
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            return awake
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        return awake.not()
    }

    /**
     * Any visibility other than VISIBLE, including INVISIBLE, counts as hidden.
     */
    fun getCashButtonVisibility(): Boolean = findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).visibility == View.VISIBLE

    /**
     * The flag is cleared right away, before the animation. The popup ad, both bubble tips, the
     * dock and the button itself are hidden in the callback passed to dismissAnimation, not
     * immediately.
     */
    fun setCashButtonHide() {
        if (isVisibleCashButton) {
            isVisibleCashButton = false
            CashButtonActionAnimator.dismissAnimation(findViewById(R.id.avt_cp_base_cashButtonView)) {
                findViewById<PopupADView>(R.id.avt_cp_base_popupAdsView).hide()
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(false)
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips).toVisible(false)
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).toVisible(false)
            }
        }
    }

    /**
     * The button is made visible before the show animation starts so the animation has a drawn
     * view to work on. Bubble tips are shown only from the animation callback.
     */
    fun setCashButtonShow() {
        if (!isVisibleCashButton) {
            isVisibleCashButton = true
            findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).toVisible(true)
            CashButtonActionAnimator.showAnimation(findViewById(R.id.avt_cp_base_cashButtonView)) {
                findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).toVisible(true)
                showBubbleTips()
            }
        }
    }

    /**
     * Checks in priority order and reports false when it consumed the press: the attendance guide
     * is hidden first; a visible popup ad consumes the press without being hidden here; an
     * expanded dock is hidden. Only when none applies does it report true, letting the host handle
     * back.
     */
    fun onBackPressed(callback: ICashButtonBackPressedListener) {
        if (findViewById<AttendanceUserGuidePopupLayout>(R.id.avt_cp_base_attendance_guide_popup).visibility == View.VISIBLE) {
            findViewById<AttendanceUserGuidePopupLayout>(R.id.avt_cp_base_attendance_guide_popup).hide()
            callback.onBackPressed(false)
        } else if (findViewById<PopupADView>(R.id.avt_cp_base_popupAdsView).visibility == View.VISIBLE) {
            callback.onBackPressed(false)
        } else if (state == State.EXPANDED) {
            state = State.HIDDEN
            callback.onBackPressed(false)
        } else {
            callback.onBackPressed(true)
        }
    }

    /**
     * When the account already allows the notification bar, it only marks setup as done. Otherwise
     * it requests the notify service once with the configured setting and then sets the flag, so
     * later layouts skip the request.
     */
    private fun initializeNotificationBar() {
        // Notification Bar Setting //
        LogTracer.i { "requestID: initializeNotificationBar" }
        if (PrefRepository.Account.hasAllowNotificationBar) {
            PrefRepository.NotificationBar.initialize = true
        } else {
            LogTracer.i { "requestID: setup NotificationBar" }
            if (!PrefRepository.NotificationBar.initialize) {
                CashNotifyService.Companion.requestNotifyService(
                    activity,
                    AppConstants.Setting.NotificationBar.use
                )

                PrefRepository.NotificationBar.initialize = true
            }
        }
    }

    /**
     * Order matters: the layout must be inflated and attached before any findViewById call below,
     * and coinFlyAnimator and bottomSheetBehavior, which are vals, must be assigned before init
     * ends. Setting the default uncaught exception handler replaces it for the whole process, not
     * only for this view.
     */
    init {
        CashButtonConfig.isLoginVerify = isLoginVerify
        Thread.setDefaultUncaughtExceptionHandler(ExceptionTraceHandler())
        ExceptionTraceHandler.requestExceptionTrace()
        FlowEventDispatcher.allowDispatcher()

        // Both positions inflate into this layout, so the same view ids are expected in either
        // resource.
        when (CashButtonConfig.cashButtonPosition) {
            CashButtonPosition.START -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.cashbutton_root_start_layout, this)
            }

            CashButtonPosition.END -> {
                LayoutInflater.from(context)
                    .inflate(R.layout.cashbutton_root_end_layout, this)
            }
        }

        // A container with the SDK id is reused when present, and its old children, such as an
        // earlier CashButtonLayout, are removed first. Otherwise a full-size container with that
        // id is created so the next construction finds it. With no content view, construction
        // throws.
        activity.findViewById<ViewGroup>(android.R.id.content)?.let { mainRoot ->
            val cashButtonSdkLayout =
                mainRoot.findViewById<FrameLayout>(R.id.zenrovel_cashbutton_sdk_container)
            if (cashButtonSdkLayout != null) {
                cashButtonSdkLayout.removeAllViews()
                cashButtonSdkLayout.addView(this)
            } else {
                mainRoot.addView(
                    FrameLayout(activity).also { layout ->
                        layout.id = R.id.zenrovel_cashbutton_sdk_container
                        layout.layoutParams = LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT
                        )
                        layout.addView(this)
                    }
                )
            }
        } ?: kotlin.run {
            throw Exception("not support ui")
        }

        // The last argument is the coin view nested inside the cash button, looked up through the
        // button rather than through this layout.
        coinFlyAnimator = CoinFlyAnimator(
            context,
            findViewById(R.id.avt_cp_base_tv_fly_coin),
            findViewById(R.id.avt_cp_base_iv_fly_coin),
            findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).findViewById(R.id.avt_cp_cwl_cashbutton_coin)
        )
        ADNetworkInitializer.initialize(context)
        // Flower - receiver register
        flower = MainFlower().also {
            ContextCompat.registerReceiver(
                activity,
                it,
                Flower.makeFlowerFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // The dock starts hidden. BehaviorBottomSheet then drives the background layer, banners
        // and dashboard loading on each slide and state change.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.avt_cp_base_ly_base_container))
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior.addBottomSheetCallback(BehaviorBottomSheet())

        findViewById<BottomTabMenuView>(R.id.avt_cp_base_bottomTabMenuView).setCallback(CallbackBottomTab())
        findViewById<DashboardView>(R.id.avt_cp_base_ly_dashboard_container)
            .setCallbackDashboard(CallbackDashboard())

        findViewById<LinearLayout>(R.id.avt_cp_base_ly_balance).setOnClickListener {
            CashHistoryListActivity.Companion.start(activity)
        }
        findViewById<ImageView>(R.id.avt_cp_base_acs_iv_dock_down_arrow).setOnClickListener {
            state = State.HIDDEN
        }

        // The same button gets a click, a touch and a long-click listener; the nested lookups all
        // resolve to that one view.
        findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).let { cashButtonView ->
            cashButtonView.setOnClickListener {
                actionCashButton()
            }
            findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).let { cashButtonView ->
                cashButtonView.setOnTouchListener(OnTouchListener { view, event ->
                    if (event.action == MotionEvent.ACTION_MOVE) {
                        cashButtonTouchPoint.x = event.x.toInt()
                        cashButtonTouchPoint.y = event.y.toInt()
                    }
                    return@OnTouchListener false
                })
                findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).let { cashButtonView ->
                    cashButtonView.setOnLongClickListener { button ->
                        requestVibrate()
                        findViewById<FrameLayout>(R.id.avt_cp_base_wrap_drop_zone)
                            .toVisible(true)
                        return@setOnLongClickListener requestDragStart(
                            button,
                            findViewById<RelativeLayout>(R.id.avt_cp_base_drop_zone_view)
                        )
                    }
                }
            }
            cashButtonView
        }

        // Listeners are bound first, then global callbacks and the notify service are set up, data
        // is synchronized, and the attendance guide is shown after a 500 ms delay.
        bindViewClickEvent()

        registerActivityEventCallbacks()
        registerCashNotifyService()
        synchronization()
        findViewById<AttendanceUserGuidePopupLayout>(R.id.avt_cp_base_attendance_guide_popup)
            .show(ms = 500L)
        initializeNotificationBar()
    }

    private fun registerActivityEventCallbacks() {
        // Publishes lifecycle hooks through a global slot in CashButtonConfig. loginRequired
        // resynchronizes data, onBackground releases the mediation banner, and onDetachedWindow
        // tears down dialogs, banners and the ad network and then clears the global slot.
        CashButtonConfig.activityEventCallbacks =
            ActivityEventCallbacks(
                activity = activity,
                popupADView = findViewById(R.id.avt_cp_base_popupAdsView),
                mediationBannerView = findViewById(R.id.avt_cp_base_mediation_banner),
                bottomTabView = findViewById(R.id.avt_cp_base_bottomTabMenuView),
                broadcastReceiver = flower,
                loginRequired = {
                    synchronization()
                },
                onBackground = {
                    findViewById<MediationBannerView>(R.id.avt_cp_base_mediation_banner).release()
                },
                onDetachedWindow = {
                    try {
                        cashBoxGuidePopupDialog?.dismiss()
                        notificationSettingPopupDialog?.dismiss()
                        findViewById<LinearBannerView>(R.id.avt_cp_base_linear_banner).release()
                        findViewById<MediationBannerView>(R.id.avt_cp_base_mediation_banner).release()
                        ADNetworkInitializer.unInitialize()
                        CashButtonConfig.activityEventCallbacks = null
                        LogTracer.i { "cashButton activity lifecycle.activityExit" }
                    } catch (e: Exception) {
                        LogTracer.e { "cashButton exit error: ${e.message}" }
                    }
                },
            )

        // The created dialog is stored in a field so the detach handler can dismiss it.
        findViewById<CashBoxButtonView>(R.id.avt_cp_base_cashBoxButton)
            .action {
                cashBoxGuidePopupDialog = CashBoxGuidePopupDialog(activity).apply { show() }
            }
    }

    private fun registerCashNotifyService() {
        // The service starts only when the SDK is on and the account allows the notification bar.
        // From API 26 (O) it must start through startForegroundService; older versions use
        // startService.
        if (CashButtonConfig.cashButtonStatus) {
            // NotificationBar use Setting //
            if (PrefRepository.Account.allowNotificationBar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(
                        Intent(
                            context,
                            CashNotifyService::class.java
                        )
                    )
                } else {
                    activity.startService(Intent(context, CashNotifyService::class.java))
                }
            }
        }
    }

    private fun bindViewClickEvent() {
        // Each close button hides its bubble and clears the matching preference flag, so that tip
        // is not shown again.
        findViewById<ImageView>(R.id.avt_cp_base_iv_bubble_close).setOnClickWithDebounce {
            findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(false)
            PrefRepository.Tips.showCashButtonTips = false
        }
        findViewById<ImageView>(R.id.avt_cp_base_iv_bubble_notify_close).setOnClickWithDebounce {
            findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips).toVisible(false)
            PrefRepository.Tips.showNotifyTips = false
        }
        findViewById<ImageView>(R.id.avt_cp_base_iv_bubble_cash_box_notify_close)
            .setOnClickWithDebounce {
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips)
                    .toVisible(false)
                PrefRepository.Tips.showCashBoxTips = false
            }
        findViewById<TextView>(R.id.avt_cp_base_tv_nickname).setOnClickWithDebounce {
            actionNickname()
        }
        // This layer is visible only while the dock is expanded (see onStateChanged), so tapping
        // outside the dock hides it.
        findViewById<View>(R.id.avt_cp_base_view_background_action_layer)
            .setOnClickWithDebounce {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        findViewById<TicketButtonView>(R.id.avt_cp_base_ticketButton)
            .action {
                RouletteListActivity.Companion.start(activity)
            }
    }

    /**
     * Starts every data synchronization at once. Only cash synchronization has a completion
     * callback, which refreshes the balance; bindNickname runs immediately and does not wait for
     * any of them.
     */
    private fun synchronization() {
        AppDataStore.TicketCondition.synchronization()
        AppDataStore.RvTicketCondition.synchronization()
        AppDataStore.Ticket.synchronization()
        AppDataStore.CashBox.synchronization()
        AppDataStore.Coin.synchronization()
        AppDataStore.Cash.synchronization { _, _ ->
            updateBalance()
        }
        bindNickname()
    }

    // Cash button click event
    private fun actionCashButton() {
        if (CashButtonConfig.isLoginVerify.not()) {
            if (findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).getAllowAction()) {
                loadingDialog.show()
                val callback = object : FlowLogin.IFlowCallback {
                    override fun onSuccess() {
                        loadingDialog.dismiss()
                        CashButtonConfig.isLoginVerify = true
                        synchronization()
                        actionCashButton()
                    }

                    override fun onFailure() {
                        loadingDialog.dismiss()
                    }
                }
                FlowLogin(callback).requestFlow()
            }
            return
        }

        // While inspecting, taps are ignored.
        if (CashButtonConfig.inspecting) return

        // Registered user without phone number verification
        if (PrefRepository.Account.providerType != UserProviderType.GUEST) {
            if (!PrefRepository.Account.phoneNumberVerified) {
                VerifyPhoneNumberActivity.Companion.start(activity)
                return
            }
        }
        findViewById<AttendanceUserGuidePopupLayout>(R.id.avt_cp_base_attendance_guide_popup).hide()
        // Only the expanded and hidden states are handled; a tap while the sheet is dragging or
        // settling does nothing.
        when (bottomSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                // With the dock already open, a tap collects cash and then requests a popup ad
                // using the returned fever status.
                actionCashAcquire { feverStatus ->
                    findViewById<PopupADView>(R.id.avt_cp_base_popupAdsView).requestPopupAds(feverStatus)
                }
            }

            // With the dock closed, a tap closes the tips, opens the dock, records the first show
            // day once, and collects cash. After the cash action it shows pending app popups if
            // any exist, and otherwise a popup ad.
            BottomSheetBehavior.STATE_HIDDEN -> {
                closeBubbleTips()
                state = State.EXPANDED
                LogTracer.i { "CashButton action: swipe up" }

                // DashBoard FirstDay
                if (PrefRepository.DashBoard.firstShowDay.isEmpty()) {
                    LogTracer.i { "requestID: fristShowDay" }
                    PrefRepository.DashBoard.firstShowDay = DateTime().toString()
                }
                actionCashAcquire { feverStatus ->
                    if (PopupDialogHelper.hasAppPopups) {
                        PopupDialogHelper.requestPopups(activity)
                    } else {
                        findViewById<PopupADView>(R.id.avt_cp_base_popupAdsView).requestPopupAds(feverStatus)
                    }
                }
            }
        }
    }

    /**
     * Runs only when the button allows an action and the coin animation interval has passed;
     * otherwise the callback is skipped and nothing is shown. On success the balance is refreshed
     * before the caller's action receives the fever status.
     */
    private fun actionCashAcquire(action: (feverStatus: Int) -> Unit) {
        if ((findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).getAllowAction()) &&
            coinFlyAnimator.intervalIsOver
        ) {
            findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).run {
                cashAction { feverStatus ->
                    updateBalance()
                    action(feverStatus)
                }
            }
        }
    }

    /**
     * Guests open account registration; recovery accounts open the profile as a popup-style
     * window; other provider types do nothing.
     */
    private fun actionNickname() {
        when (PrefRepository.Account.providerType) {
            UserProviderType.GUEST -> {
                AccountRegisterActivity.Companion.start(activity, false)
            }

            UserProviderType.RECOVERY -> {
                ProfileActivity.Companion.start(
                    activity,
                    WindowStyleParcel(style = WindowStyleType.POPUP)
                )
            }

            else -> {
            }
        }
    }

    /**
     * Skipped when the activity is finishing. Guests see the start-account string and recovery
     * accounts see their stored nickname, both with a right arrow; other provider types leave the
     * text and icon as they were.
     */
    private fun bindNickname() {
        if (!activity.isFinishing) {
            try {
                when (PrefRepository.Account.providerType) {
                    UserProviderType.GUEST -> {
                        findViewById<TextView>(R.id.avt_cp_base_tv_nickname).text =
                            "${
                                context.getString(R.string.zenrovel_string_account_start)
                            }"
                        findViewById<TextView>(R.id.avt_cp_base_tv_nickname).run {
                            compoundDrawablesWithIntrinsicBounds(
                                right = R.drawable.avtcb_vd_arrow_right_empress_3x6
                            )
                        }
                    }

                    UserProviderType.RECOVERY -> {
                        findViewById<TextView>(R.id.avt_cp_base_tv_nickname).text =
                            "${PrefRepository.Account.nickname}"
                        findViewById<TextView>(R.id.avt_cp_base_tv_nickname).run {
                            compoundDrawablesWithIntrinsicBounds(
                                right = R.drawable.avtcb_vd_arrow_right_empress_3x6
                            )
                        }
                    }

                    else -> {
                    }
                }
            } catch (e: Exception) {
                LogTracer.e { "Error:BindNickname: ${e.message}" }
            }
        }
    }

    /**
     * The cash button tip takes precedence; the notify tip is tried only after the cash button tip
     * has been dismissed for good.
     */
    private fun showBubbleTips() {
        if (PrefRepository.Tips.showCashButtonTips) {
            showCashButtonBubbleTips()
        } else {
            showNotifyBubbleTips()
        }
    }

    private fun closeBubbleTips() {
        if (findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(false)
        }
        if (findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips).toVisible(false)
        }
    }

    /**
     * Not shown while the notify tip is visible, so the two bubbles never appear together from
     * this path.
     */
    private fun showCashButtonBubbleTips() {
        if (findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips).visibility != View.VISIBLE) {
            // Default Tips
            if (PrefRepository.Tips.showCashButtonTips) {
                // Alpha is set to 0 before the view becomes visible so it does not flash at full
                // opacity before the animation starts.
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).alpha = 0.0f
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(true)
                val alpha = ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips),
                    "alpha",
                    0f,
                    1f
                )
                val scaleX = ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips),
                    "scaleX",
                    0.8f,
                    1.2f,
                    1.0f
                )
                val scaleY = ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips),
                    "scaleY",
                    0.8f,
                    1.2f,
                    1.0f
                )

                // After a 250 ms delay, alpha goes 0 to 1 and scale goes 0.8 to 1.2 to 1.0 over
                // 250 ms with an overshoot interpolator, which gives a pop-in effect.
                AnimatorSet().apply {
                    duration = 250
                    startDelay = 250
                    interpolator = OvershootInterpolator()
                    playTogether(alpha, scaleX, scaleY)
                }.start()
            }
        }
    }

    /**
     * Shows the cash box tip at most once: all four conditions must hold, and the preference is
     * cleared before the bubble appears. For example, with useCashBox true, the tip hidden, the
     * flag true and the notify tip hidden, it shows; the flag is now false, so every later call
     * skips.
     */
    private fun showNotifyCashBoxTips() {
        val cashBoxTipsOn =
            findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips).visibility == View.VISIBLE
        val cashBoxTipsData = PrefRepository.Tips.showCashBoxTips
        val bubbleTipsOn =
            findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips).visibility == View.VISIBLE
        val useCashBox = AppConstants.Setting.CashBox.useCashBox
        // The log line reports each condition that gates the tip.
        LogTracer.i {
            "NotifyCashBoxTips: false -> hasCashBox: $cashBoxTipsOn, hasCashBoxData: $cashBoxTipsData, hasBubbleTips: $bubbleTipsOn, useCashBox: $useCashBox"
        }

        if (useCashBox && !cashBoxTipsOn && cashBoxTipsData && !bubbleTipsOn) {
            PrefRepository.Tips.showCashBoxTips = false
            findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips).alpha = 0.0f
            findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips).toVisible(
                true
            )

            val alpha = ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips),
                "alpha",
                0f,
                1f
            )
            val scaleX = ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips),
                "scaleX",
                0.8f,
                1.2f,
                1.0f
            )
            val scaleY = ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_cash_box_notify_tips),
                "scaleY",
                0.8f,
                1.2f,
                1.0f
            )
            AnimatorSet().apply {
                duration = 250
                startDelay = 250
                interpolator = OvershootInterpolator()
                playTogether(alpha, scaleX, scaleY)
            }.start()
        }
    }

    /**
     * Needs the notify flag and a non-empty message, and is skipped while the cash button tip is
     * visible. The stored message is copied into the bubble before it animates in.
     */
    private fun showNotifyBubbleTips() {
        if (findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).visibility != View.VISIBLE) {
            // Message Tips
            if (PrefRepository.Tips.showNotifyTips && PrefRepository.Tips.messageNotifyTips.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips).alpha = 0.0f
                findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips).toVisible(true)
                findViewById<TextView>(R.id.avt_cp_base_iv_bubble_notify_message).text =
                    PrefRepository.Tips.messageNotifyTips

                val alpha = ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips),
                    "alpha",
                    0f,
                    1f
                )
                val scaleX = ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips),
                    "scaleX",
                    0.8f,
                    1.2f,
                    1.0f
                )
                val scaleY = ObjectAnimator.ofFloat(
                    findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips),
                    "scaleY",
                    0.8f,
                    1.2f,
                    1.0f
                )
                AnimatorSet().apply {
                    duration = 250
                    startDelay = 250
                    interpolator = OvershootInterpolator()
                    playTogether(alpha, scaleX, scaleY)
                }.start()
            }
        }
    }

    /**
     * The drop listener is installed on the drop zone at each drag start. The clip is plain text,
     * which is the MIME type the drop listener accepts at drag start. The shadow is built from a
     * drawable anchored at the last recorded touch point.
     */
    private fun requestDragStart(dragView: View, dropView: View): Boolean {
        dropView.setOnDragListener(callbackOnDragEvent)
        val pointer = ClipData.Item("CashButton")
        val mime = arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)
        val data = ClipData("CashButtonDragItem", mime, pointer)
        val shady = DrawableDragShadowBuilder.createResource(
            context,
            R.drawable.avtcb_shp_dragger,
            cashButtonTouchPoint
        )
        // startDragAndDrop exists from API 24 (N); older versions use startDrag. Both receive null
        // local state and no flags.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dragView.startDragAndDrop(data, shady, null, 0)
        } else {
            dragView.startDrag(data, shady, null, 0)
        }
    }

    /**
     * A 35 ms one-shot vibration; VibrationEffect needs API 26, so older versions use the
     * millisecond overload. A missing vibrator service is skipped through the safe cast.
     */
    private fun requestVibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(
                VibrationEffect.createOneShot(
                    35L,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(35)
        }
    }

    /**
     * Returning true on ACTION_DRAG_STARTED is what makes the framework send the drop zone its
     * later drag events; rejecting the MIME type there means no further events arrive.
     */
    private val callbackOnDragEvent = OnDragListener { view, event ->
        var result = false
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                if (event.clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    result = true
                    // The button is dimmed to 10% opacity while its shadow is being dragged.
                    findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).alpha = 0.1f
                    view.invalidate()
                }
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                result = true
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                result = true
                view.invalidate()
                requestVibrate()
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                result = true
                view.invalidate()
            }

            // A drop hides the button, the drop zone and the dock. Returning true marks the drop
            // as accepted, which the ENDED event later reports as event.result.
            DragEvent.ACTION_DROP -> {
                result = true
                view.invalidate()
                // #Drag State
                findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).toVisible(false)
                findViewById<FrameLayout>(R.id.avt_cp_base_wrap_drop_zone).toVisible(false)
                dismissed()
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                // After an accepted drop, the flag is cleared, opacity is restored for a later
                // show, and the dismiss broadcast is sent. A cancelled drag only restores opacity
                // and hides the drop zone, so the button stays.
                if (event.result) {
                    result = true
                    isVisibleCashButton = false
                    findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).alpha = 1f
                    findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).toVisible(false)
                    findViewById<FrameLayout>(R.id.avt_cp_base_wrap_drop_zone).toVisible(false)
                    Flower.cashButtonDismiss()
                    view.invalidate()
                } else {
                    result = true
                    findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).alpha = 1f
                    findViewById<FrameLayout>(R.id.avt_cp_base_wrap_drop_zone).toVisible(false)
                    view.invalidate()
                }
            }
        }
        result
    }

    /**
     * Each action maps to a view update. Most are posted to a Handler created in onReceive, so the
     * work runs in a later message on that thread's looper rather than inside onReceive.
     */
    inner class MainFlower : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Flower.ACTION_NAME_SIGN_UP -> {
                    Handler().post {
                        synchronization()
                    }
                }

                // A config update runs at once: it hides the popup ad, tips, button and dock,
                // stops the event dispatcher and stops the notify service.
                Flower.ACTION_NAME_CONFIG_UPDATE -> {
                    findViewById<PopupADView>(R.id.avt_cp_base_popupAdsView).hide()
                    findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_tips).toVisible(false)
                    findViewById<LinearLayout>(R.id.avt_cp_base_ly_bubble_notify_tips).toVisible(false)
                    findViewById<CashButtonView>(R.id.avt_cp_base_cashButtonView).visibility = GONE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                    FlowEventDispatcher.stop()
                    activity.stopService(Intent(activity, CashNotifyService::class.java))
                }

                // The cash box button always refreshes, but the cash box tip is tried only while
                // the dock is expanded.
                Flower.ACTION_NAME_CASH_BOX_AVAILABLE -> {
                    findViewById<CashBoxButtonView>(R.id.avt_cp_base_cashBoxButton)
                        .updateCashBoxAvailable()

                    if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                        showNotifyCashBoxTips()
                    }
                }

                Flower.ACTION_NAME_CASH_BOX_SHOW_TIPS -> {
                    Handler().post {
                        findViewById<CashBoxButtonView>(R.id.avt_cp_base_cashBoxButton)
                            .showTipsLayout()
                    }
                }

                Flower.ACTION_NAME_CASH_UPDATE -> {
                    Handler().post {
                        this@CashButtonLayout.updateBalance()
                    }
                }

                Flower.ACTION_NAME_COIN_UPDATE -> {
                    Handler().post {
                        this@CashButtonLayout.findViewById<BottomTabMenuView>(R.id.avt_cp_base_bottomTabMenuView)
                            .updateCoinValue()
                    }
                }

                Flower.ACTION_NAME_CASH_BUTTON_DISMISS -> {
                    Handler().post {
                        this@CashButtonLayout.dismissed()
                    }
                }

                Flower.ACTION_NAME_WITHDRAW -> {
                    Handler().post {
                        synchronization()
                    }
                }

                Flower.ACTION_NAME_MENU_ON_MARK -> {
                    Handler().post {
                        this@CashButtonLayout.findViewById<BottomTabMenuView>(R.id.avt_cp_base_bottomTabMenuView)
                            .updateOnMark()
                    }
                }

                Flower.ACTION_NAME_TICKET_CONDITION,
                Flower.ACTION_NAME_RV_TICKET_CONDITION -> {
                    Handler().post {
                        findViewById<TicketButtonView>(R.id.avt_cp_base_ticketButton)
                            .updateState()
                        findViewById<DashboardView>(R.id.avt_cp_base_ly_dashboard_container).run {
                            updateRvTicketView()
                        }
                    }
                }

                Flower.ACTION_NAME_PROFILE_UPDATE -> {
                    Handler().post {
                        try {
                            bindNickname()
                        } catch (e: Exception) {
                            LogTracer.e { "Error:BindNickname:ActionProfileSetting: ${e.message}" }
                        }
                    }
                }

                // The MainParcel extra is read under the class's fully qualified name; without it
                // no activity is started.
                Flower.ACTION_NAME_LANDING -> {
                    Handler().post {
                        intent?.getParcelableExtra<MainParcel>(MainParcel::class.java.name)?.let { parcel ->
                            MainActivity.Companion.start(activity, parcel)
                        }
                    }
                }

                Flower.ACTION_NAME_INSPECTION -> {
                    Handler().post {
                        dismissed()
                    }
                }

                Flower.ACTION_NAME_NOTIFY_TIPS -> {
                    Handler().post {
                        showNotifyBubbleTips()
                    }
                }

                Flower.ACTION_NAME_NEED_PHONE_VERIFICATION -> {
                    Handler().post {
                        try {
                            // 기존유저인데 전화번호 인증해야함 - 무조건 다시 해야
                            PrefRepository.Account.phoneNumberVerified = false
                        } catch (e: Exception) {
                            LogTracer.e { "Error:Flower:NeedPhoneVerified: ${e.message}" }
                        }
                    }
                }

                // Unauthorized and forbidden broadcasts both hide the button through the same
                // guarded path, so a second broadcast is a no-op.
                Flower.ACTION_NAME_UNAUTHORIZED -> {
                    Handler().post {
                        setCashButtonHide()
                    }
                }

                Flower.ACTION_NAME_FORBIDDEN -> {
                    Handler().post {
                        setCashButtonHide()
                    }
                }
            }
        }
    }

    /**
     * Syncs the dim background and banners with the sheet's motion and loads or releases content
     * when the sheet settles.
     */
    inner class BehaviorBottomSheet : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Any slide closes the bubble tips so they do not float over a moving dock.
            this@CashButtonLayout.closeBubbleTips()
            if (slideOffset.isNaN()) {
                LogTracer.i {
                    "BottomSheetBehavior - dockSlideOffsetNAN - $slideOffset isNAN"
                }
                findViewById<View>(R.id.avt_cp_base_view_background_layer).alpha = 1f
                findViewById<MediationBannerView>(R.id.avt_cp_base_mediation_banner)
                    .updateOffset(0.0f)
            } else {
                LogTracer.i { "BottomSheetBehavior - dockSlideOffset - $slideOffset" }
                // The sheet reports -1 when hidden and 0 when collapsed, so the background alpha
                // goes from 0 at hidden to 1 at collapsed; for example, an offset of -0.25 gives
                // 0.75. A NaN offset falls back to alpha 1 and a banner offset of 0.
                findViewById<View>(R.id.avt_cp_base_view_background_layer).alpha =
                    1f + slideOffset
                findViewById<MediationBannerView>(R.id.avt_cp_base_mediation_banner)
                    .updateOffset(slideOffset)
            }
        }

        /**
         * Only the settled expanded and hidden states act; intermediate states are ignored.
         */
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // On expand, the tap-to-close layer appears, the dashboard loads, banners resume
                // or request ads, and the guide popup, attendance mission and cash box tip get a
                // chance to show.
                BottomSheetBehavior.STATE_EXPANDED -> {
                    findViewById<View>(R.id.avt_cp_base_view_background_action_layer).visibility =
                        VISIBLE
                    findViewById<DashboardView>(R.id.avt_cp_base_ly_dashboard_container)
                        .loadDashboard()

                    LogTracer.i { "dockAction: dock is expanded" }

                    findViewById<LinearBannerView>(R.id.avt_cp_base_linear_banner).onResume()
                    findViewById<MediationBannerView>(R.id.avt_cp_base_mediation_banner).requestAD()

                    NotifyHelper.showGuidePopup(activity)
                    AttendanceMissionHelper.action(activity)
                    showNotifyCashBoxTips()
                }

                // On hide, the tap layer goes away and both banners pause or release.
                BottomSheetBehavior.STATE_HIDDEN -> {
                    findViewById<View>(R.id.avt_cp_base_view_background_action_layer).visibility =
                        GONE
                    findViewById<LinearBannerView>(R.id.avt_cp_base_linear_banner).onPause()
                    findViewById<MediationBannerView>(R.id.avt_cp_base_mediation_banner).release()
                    LogTracer.i { "dockAction: dock is collapsed" }
                }

                else -> {}
            }
        }
    }

    /**
     * Launches the main activity on the chosen tab and then resets the menu's current tab to NONE.
     */
    private inner class CallbackBottomTab : IBottomTabCallback {
        override fun onSelected(selectTab: BottomTabMenuType) {
            MainActivity.Companion.start(
                activity,
                MainParcel.Companion.createWithTab(selectTab)
            )
            findViewById<BottomTabMenuView>(R.id.avt_cp_base_bottomTabMenuView)
                .setCurrentTab(BottomTabMenuType.NONE)
        }
    }

    /**
     * Offerwall items open the main activity with the item code; PICK and PURCHASE share the pick
     * parcel; banking and friend invite open their own screens; any other type is ignored.
     * onLoaded does nothing.
     */
    private inner class CallbackDashboard : IDashboardCallback {
        override fun onSelected(itemType: DashboardItemType, itemCode: String) {
            when (itemType) {
                DashboardItemType.OFFERWALL -> {
                    MainActivity.Companion.start(activity, MainParcel.Companion.createWithOfferwall(itemCode))
                }

                DashboardItemType.PICK,
                DashboardItemType.PURCHASE,
                -> {
                    MainActivity.Companion.start(activity, MainParcel.Companion.createWithPick(itemCode))
                }

                DashboardItemType.BANKING -> {
                    BankingMainActivity.Companion.start(activity)
                }

                DashboardItemType.DEFAULT_FRIEND_INVITE -> {
                    InviteFriendMainActivity.Companion.start(activity)
                }

                else -> {}
            }
        }

        override fun onLoaded() {
        }
    }
}
