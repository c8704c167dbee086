package com.zenrovel.sdk.cashbutton.core.flow

import android.os.Handler
import android.os.Looper
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.AppDataStore

/**
 * While the host app is in the foreground (and a cash button layout has allowed it), refreshes the
 * balances from the server once a minute; each refresh fires the matching Flower broadcasts.
 */
internal object FlowEventDispatcher {
    private const val INTERVAL = 60_000L
    private val handler = Handler(Looper.getMainLooper())
    private var allowed = false
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            requestNotifyAction()
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun allowDispatcher() {
        allowed = true
    }

    fun start() {
        if (allowed && !running && AppConstants.Account.isLogin) {
            running = true
            handler.postDelayed(tick, INTERVAL)
        }
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun requestNotifyAction() {
        if (AppConstants.Account.isLogin) {
            AppDataStore.Coin.synchronization()
            AppDataStore.Cash.synchronization { _, _ -> Flower.send(Flower.ACTION_NAME_CASH_UPDATE) }
            AppDataStore.TicketCondition.synchronization()
            AppDataStore.RvTicketCondition.synchronization()
            AppDataStore.CashBox.synchronization()
        }
    }
}
