/*
 * Runs a started, unbound foreground service that keeps one notification posted and refreshes it
 * from broadcasts. Each start with an intent registers a single receiver once and then calls
 * startForeground. The receiver tracks screen state in isScreenOn and asks FlowEventDispatcher for
 * a notify action on each minute tick while the screen is on. The forbidden action drops the
 * foreground state, and every other action is coalesced into one delayed notification update. The
 * companion entry point starts or stops the service from an Activity and saves the choice in
 * preferences, which BootReceiver later reads.
 */
package com.zenrovel.sdk.cashbutton.core.service

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.IBinder

import com.zenrovel.sdk.cashbutton.core.common.NotifyHelper
import com.zenrovel.sdk.cashbutton.core.extension.isScreenOn
import com.zenrovel.sdk.cashbutton.core.flow.FlowEventDispatcher
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository

internal class CashNotifyService : Service() {

    /**
     * Keeps repeated onStartCommand calls from registering actionReceiver twice, and gates the
     * unregister in onDestroy.
     */
    private var isRegisterReceiver = false
    /**
     * Cached screen state, set by SCREEN_ON/SCREEN_OFF broadcasts. It starts false, so the first
     * tick checks the device directly.
     */
    private var isScreenOn = false
    //<editor-fold desc="Override [Service]">
    override fun onCreate() {
        LogTracer.i { "CashNotifyService -> onCreate" }
        super.onCreate()
    }

    override fun onDestroy() {
        LogTracer.i { "CashNotifyService -> onDestroy" }
        super.onDestroy()
        this.unregisterReceivers()
        // Drops any pending delayed update so the runnable does not post a notification after the
        // service is gone.
        this.onExecuteHandler.removeCallbacks(this.onExecuteRunnable)
    }

    override fun onBind(intent: Intent?): IBinder? {
        LogTracer.i { "CashNotifyService -> onBind" }
        return null
    }

    override fun onRebind(intent: Intent?) {
        LogTracer.i { "CashNotifyService -> onRebind" }
        super.onRebind(intent)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LogTracer.i { "CashNotifyService -> onUnbind" }

        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogTracer.i { "CashNotifyService -> onStartCommand" }
        // With START_STICKY the system may restart the service with a null intent, and then
        // neither registration nor startForeground runs.
        if (intent != null) {
            if (!this.isRegisterReceiver) this.registerReceivers()
            this.registerNotification()
        }
        return Service.START_STICKY
    }
    //</editor-fold>

    //<editor-fold desc="Register/UnRegister [BroadcastReceiver]">
    private fun registerReceivers() {
        LogTracer.i { "CashNotifyService -> registerReceivers" }
        // TIME_TICK and SCREEN_ON/OFF reach only receivers registered in code, so they cannot be
        // declared in the manifest.
        registerReceiver(
            this.actionReceiver,
            IntentFilter().apply {
                addAction(Intent.ACTION_TIME_TICK)
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Flower.ACTION_NAME_COIN_UPDATE)
                addAction(Flower.ACTION_NAME_TICKET_CONDITION)
                addAction(Flower.ACTION_NAME_RV_TICKET_CONDITION)
                addAction(Flower.ACTION_NAME_FORBIDDEN)
                addAction(Flower.ACTION_NAME_INSPECTION)
                addAction(Flower.ACTION_NAME_CASH_BOX_AVAILABLE)
            }
        )
        this.isRegisterReceiver = true
    }

    private fun unregisterReceivers() {
        LogTracer.i { "CashNotifyService -> unregisterReceivers" }
        if (this.isRegisterReceiver) {
            try {
                unregisterReceiver(this.actionReceiver)
            } catch (e: Exception) {
                LogTracer.e { "CashNotifyService -> unregisterReceivers -> exception: ${e.message}" }
            }

        }
    }

    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_TIME_TICK -> {
                    // With the cached state on, every minute tick triggers a notify action.
                    when (isScreenOn) {
                        true -> {
                            LogTracer.i { "CashNotifyService -> BroadcastReceiver -> ACTION_TIME_TICK -> SCREEN-ON" }
                            FlowEventDispatcher.requestNotifyAction()
                        }
                        false -> {
                            LogTracer.i { "CashNotifyService -> BroadcastReceiver -> ACTION_TIME_TICK -> SCREEN-OFF" }
                            context?.let {
                                // Catches a screen that was already on before any SCREEN_ON
                                // broadcast arrived; the first tick that sees it on updates the
                                // cache and notifies.
                                if (it.isScreenOn()) {
                                    LogTracer.i { "CashNotifyService -> BroadcastReceiver -> ACTION_TIME_TICK -> SCREEN-OFF -> PowerManager -> ON" }
                                    isScreenOn = true
                                    FlowEventDispatcher.requestNotifyAction()
                                }
                            }
                        }
                    }
                }
                Intent.ACTION_SCREEN_ON -> {
                    LogTracer.i { "CashNotifyService -> BroadcastReceiver -> ACTION_SCREEN_ON" }
                    isScreenOn = true
                }
                Intent.ACTION_SCREEN_OFF -> {
                    LogTracer.i { "CashNotifyService -> BroadcastReceiver -> ACTION_SCREEN_OFF" }
                    isScreenOn = false
                }
                Flower.ACTION_NAME_FORBIDDEN -> {
                    // Only the foreground state is changed here; the pending delayed update, if
                    // any, is left as it is.
                    clearService()
                }
                else -> {
                    // Coin, ticket, RV ticket, inspection and cash box actions all end up here.
                    requestUpdateHandler()
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Methods">
    private fun clearService() {
        LogTracer.i { "CashNotifyService -> clearNotification" }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // stopForeground(true) also removes the notification but leaves the service running;
            // before O the service stops itself instead.
            stopForeground(true)
        } else {
            stopSelf()
        }
    }

    private fun registerNotification() {
        LogTracer.i { "CashNotifyService -> registerNotification" }
        // The fixed ID makes repeated starts replace the same notification instead of adding new
        // ones.
        startForeground(ID, NotifyHelper.getServiceNotification(this).build())
    }

    private fun updateNotification() {
        LogTracer.i { "CashNotifyService -> updateNotification" }
        NotifyHelper.updateServiceNotification(this)
    }

    /**
     * A Handler without a Looper argument uses the constructing thread's Looper, which is the main
     * thread for a Service.
     */
    private val onExecuteHandler = Handler()
    private val onExecuteRunnable = Runnable {
        LogTracer.i { "CashNotifyService -> onExecuteRunnable" }
        this.updateNotification()
    }

    private fun requestUpdateHandler() {
        // Removing before posting coalesces bursts: broadcasts at 0, 500 and 1200 ms produce a
        // single update at about 2700 ms.
        this.onExecuteHandler.removeCallbacks(this.onExecuteRunnable)
        this.onExecuteHandler.postDelayed(this.onExecuteRunnable, 1500)
        LogTracer.i { "CashNotifyService -> requestUpdateHandler" }
    }
    //</editor-fold>

    companion object {
        private const val ID = 1120
        const val NAME = "CashNotifyService"

        /**
         * Stopping also records the guide show date through NotifyHelper. The preference is
         * written last in both cases, so BootReceiver follows the latest choice.
         */
        fun requestNotifyService(activity: Activity, useNotifyService: Boolean) {
            if (useNotifyService) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(Intent(activity, CashNotifyService::class.java))
                } else {
                    activity.startService(Intent(activity, CashNotifyService::class.java))
                }
            } else {
                NotifyHelper.setGuideShowDate()
                activity.stopService(Intent(activity, CashNotifyService::class.java))
            }
            PrefRepository.Account.allowNotificationBar = useNotifyService
        }
    }
}
