/*
 * Keeps the SDK's copy of the user's server-side state (cash, coins, cash box, tickets) and
 * refreshes each part by posting to its own endpoint through ApiClient. Most calls go through
 * request, which wraps the reply in ResObject and hands the parsed JSON body to a success lambda.
 * Failures run an optional lambda that by default does nothing. Some updates send a Flower action
 * afterwards so listeners can react. Coins are stored in PrefRepository; the other values live in
 * object fields and fall back to their defaults in a new process.
 */
package com.zenrovel.sdk.cashbutton.core

import android.content.Context
import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResObject
import com.zenrovel.sdk.cashbutton.core.entity.network.response.app.ResSettings
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.network.ApiClient
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import org.json.JSONObject

/** What the reward server holds for this user, kept in step by the synchronization calls. */
internal object AppDataStore {

    /**
     * ResObject turns a blank or "null" reply into an empty body. Every optInt or optBoolean below
     * then reads 0 or false instead of failing.
     */
    private fun request(path: String, body: JSONObject = JSONObject(), onFailure: () -> Unit = {}, onSuccess: (JSONObject) -> Unit) {
        ApiClient.post(path, body, ResObject(), object : IEnvelopeCallback<ResObject> {
            override fun onSuccess(success: ResObject) = onSuccess(success.body)
            override fun onFailure(failure: EnvelopeFailure) = onFailure()
        })
    }

    /** Settings first; the callback runs either way (a failed fetch keeps the settings in use). */
    fun appStartSynchronization(callback: () -> Unit) = AppSettings.synchronization(callback)

    object AppSettings {
        // The order matters: AppConstants.update runs first, then useCashBox is copied into
        // PrefRepository, then callback runs. By the time the callback runs, both the constants
        // and CashBox.isAvailable reflect the response.
        fun synchronization(callback: () -> Unit) {
            ApiClient.post("/app/settings", JSONObject(), ResSettings(), object : IEnvelopeCallback<ResSettings> {
                override fun onSuccess(success: ResSettings) {
                    AppConstants.update(success)
                    PrefRepository.CashBox.useCashBox = AppConstants.Setting.CashBox.useCashBox
                    callback()
                }

                override fun onFailure(failure: EnvelopeFailure) = callback()
            })
        }
    }

    object Cash {
        /**
         * Kept in memory only. plus changes it locally, while synchronization and
         * Coin.requestSaveCoin overwrite it with the server's value.
         */
        var balance: Int = 0

        /**
         * Adds without asking the server and sends ACTION_NAME_CASH_UPDATE. A negative value
         * lowers the balance.
         */
        fun plus(value: Int) {
            balance += value
            Flower.send(Flower.ACTION_NAME_CASH_UPDATE)
        }

        /** The callback gets the balance and whether the server answered. */
        fun synchronization(callback: (Int, Boolean) -> Unit = { _, _ -> }) {
            // On failure the last known balance is reported with false. For example, 120 held
            // locally and no answer gives callback(120, false). Neither path sends a Flower
            // action.
            request("/cash/balance", onFailure = { callback(balance, false) }) {
                balance = it.optInt("balance")
                callback(balance, true)
            }
        }
    }

    object Coin {
        val balance: Int get() = PrefRepository.Account.coin

        /** Turns one coin into cash; the callback gets the coins left, or -1 when the server refused. */
        fun requestSaveCoin(context: Context, callback: (Int) -> Unit) {
            request("/coin/save", onFailure = { callback(-1) }) {
                // Both coin and cash are taken from the reply, but only the coin action is sent.
                // The callback then gets Coin.balance, read back from PrefRepository.
                PrefRepository.Account.coin = it.optInt("coin")
                Cash.balance = it.optInt("cash")
                Flower.send(Flower.ACTION_NAME_COIN_UPDATE)
                callback(balance)
            }
        }

        fun synchronization() {
            // There is no failure handler, so a failed call keeps the stored coins and sends
            // nothing.
            request("/coin/balance") {
                PrefRepository.Account.coin = it.optInt("coin")
                Flower.send(Flower.ACTION_NAME_COIN_UPDATE)
            }
        }
    }

    object CashBox {
        private var available = false
        var isFirst = false
            private set
        var showInterstitial = false
            private set

        /**
         * Requires both the server's available flag and the stored useCashBox setting. With the
         * setting off, this is always false.
         */
        fun isAvailable(): Boolean = available && PrefRepository.CashBox.useCashBox

        fun synchronization(callback: () -> Unit = {}) {
            request("/cashbox/status", onFailure = callback) {
                // The action goes out only when isAvailable changes, e.g. false → true once the
                // server reports available. With useCashBox off, isAvailable stays false and no
                // action is sent whatever the server says. A failed call runs callback with the
                // state unchanged.
                val before = isAvailable()
                available = it.optBoolean("available")
                isFirst = it.optBoolean("first")
                showInterstitial = it.optBoolean("showInterstitial")
                if (before != isAvailable()) Flower.send(Flower.ACTION_NAME_CASH_BOX_AVAILABLE)
                callback()
            }
        }
    }

    object CashButtonInfo {
        var guideMessage = ""
        /**
         * The guide message colors are kept as #rrggbb strings.
         */
        var guideMessageBgColor = "#ffffff"
        var guideMessageTextColor = "#000000"
        val useGuideMessage: Boolean get() = guideMessage.isNotEmpty()
    }

    object Ticket {
        var quantity = 0
            private set

        fun synchronization() {
            // Only a successful reply updates quantity, and no Flower action follows.
            request("/ticket/inventory") { quantity = it.optInt("quantity") }
        }
    }

    object TicketCondition {
        var receivableCount = 0
            private set

        /**
         * Sends the same request with a no-op callback.
         */
        fun synchronization() = synchronizationUpdate {}

        fun synchronizationUpdate(callback: (Int) -> Unit) {
            // Shares /ticket/condition with RvTicketCondition; the type field selects which count
            // comes back, "cash" here. On failure receivableCount keeps its value and callback is
            // not run.
            request("/ticket/condition", JSONObject().put("type", "cash")) {
                receivableCount = it.optInt("receivableCount")
                Flower.send(Flower.ACTION_NAME_TICKET_CONDITION)
                callback(receivableCount)
            }
        }
    }

    object RvTicketCondition {
        var receivableCount = 0
            private set

        fun synchronization() {
            // Type "cashVideo" selects the video ticket count. A failure leaves receivableCount as
            // it was and sends nothing.
            request("/ticket/condition", JSONObject().put("type", "cashVideo")) {
                receivableCount = it.optInt("receivableCount")
                Flower.send(Flower.ACTION_NAME_RV_TICKET_CONDITION)
            }
        }
    }
}
