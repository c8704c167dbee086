/*
 * Receives lifecycle events from every activity but handles resume, pause and destroy only for the
 * held one. On resume it clears the tab selection and refreshes the coin count, and after a trip
 * to the background it calls loginRequired once. A stop anywhere while
 * CashButtonConfig.foregroundCount is zero or less sets that flag and calls onBackground. On
 * destroy it unregisters the receiver and releases the popup ad.
 */
package com.zenrovel.sdk.cashbutton.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.os.Bundle
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType
import com.zenrovel.sdk.cashbutton.core.entity.miscellaneous.ActivityLifeEventCallbacks
import com.zenrovel.sdk.cashbutton.core.widget.adboard.MediationBannerView
import com.zenrovel.sdk.cashbutton.core.widget.bottomtab.BottomTabMenuView
import com.zenrovel.sdk.cashbutton.core.widget.popup.PopupADView

/**
 * Lifecycle of the activity that holds the cash button layout: ads follow resume/pause, a return
 * from the background syncs again, and destruction unregisters the layout's receiver.
 */
internal class ActivityEventCallbacks(
    private val activity: Activity,
    private val popupADView: PopupADView,
    private val mediationBannerView: MediationBannerView,
    private val bottomTabView: BottomTabMenuView,
    private val broadcastReceiver: BroadcastReceiver?,
    private val loginRequired: () -> Unit,
    private val onBackground: () -> Unit,
    private val onDetachedWindow: () -> Unit,
) : ActivityLifeEventCallbacks {
    /**
     * Set on background and cleared on the next resume of the held activity, so loginRequired runs
     * once per return.
     */
    private var wentToBackground = false

    override fun onActivityCreated(appActivity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(appActivity: Activity) {}
    override fun onActivitySaveInstanceState(appActivity: Activity, outState: Bundle) {}

    override fun onActivityResumed(appActivity: Activity) {
        // Identity check: events from other activities are ignored.
        if (appActivity !== activity) return
        popupADView.onResume()
        mediationBannerView.onResume()
        bottomTabView.setCurrentTab(BottomTabMenuType.NONE)
        bottomTabView.updateCoinValue()
        if (wentToBackground) {
            wentToBackground = false
            loginRequired()
        }
    }

    override fun onActivityPaused(appActivity: Activity) {
        if (appActivity !== activity) return
        popupADView.onPause()
        mediationBannerView.onPause()
    }

    override fun onActivityStopped(appActivity: Activity) {
        // No activity check here, so whichever activity stops while the count is zero or less
        // triggers this.
        if (CashButtonConfig.foregroundCount <= 0) {
            wentToBackground = true
            onBackground()
        }
    }

    override fun onActivityDestroyed(appActivity: Activity) {
        if (appActivity !== activity) return
        // unregisterReceiver throws if the receiver is not registered; the exception is swallowed
        // so release and onDetachedWindow still run.
        try {
            broadcastReceiver?.let { activity.unregisterReceiver(it) }
        } catch (e: Exception) {
        }
        popupADView.release()
        onDetachedWindow()
    }
}
