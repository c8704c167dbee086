/*
 * Runs the account flow against the server. With no stored user ID it signs up a guest for this
 * app's market and package, stores the returned ID, broadcasts SIGN_UP and then logs in; with an
 * ID it logs in directly. Login copies the returned profile into PrefRepository.Account and the
 * cash balance into AppDataStore, updates the BuzzFeed profile, then reports success. A failed
 * call at either step goes to onFailure.
 */
package com.zenrovel.sdk.cashbutton.core.flow

import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.common.BuzzFeedHelper
import com.zenrovel.sdk.cashbutton.core.entity.base.UserGenderType
import com.zenrovel.sdk.cashbutton.core.entity.base.UserProviderType
import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResObject
import com.zenrovel.sdk.cashbutton.core.network.ApiClient
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import org.json.JSONObject

/** Signs up a guest account on first use, then logs in and stores the account the server returns. */
internal class FlowLogin(private val callback: IFlowCallback) {
    interface IFlowCallback {
        fun onSuccess()
        fun onFailure()
    }

    fun requestFlow() {
        if (PrefRepository.Account.userID.isEmpty()) signUp() else login()
    }

    /**
     * Posts with a generic ResObject and passes only its body JSON on; every failure reaches the
     * flow's onFailure without the error code or message.
     */
    private fun call(path: String, body: JSONObject, onSuccess: (JSONObject) -> Unit) {
        ApiClient.post(path, body, ResObject(), object : IEnvelopeCallback<ResObject> {
            override fun onSuccess(success: ResObject) = onSuccess(success.body)
            override fun onFailure(failure: EnvelopeFailure) = callback.onFailure()
        })
    }

    private fun signUp() {
        val body = JSONObject().put("providerType", UserProviderType.GUEST.name)
            .put("market", CashButtonConfig.appMarketType.name)
            .put("packageName", CashButtonConfig.partnerAppInfo.packageName)
        call("/account/signup", body) {
            PrefRepository.Account.userID = it.optString("userID")
            Flower.send(Flower.ACTION_NAME_SIGN_UP)
            login()
        }
    }

    private fun login() {
        call("/account/login", JSONObject().put("userID", PrefRepository.Account.userID)) {
            PrefRepository.Account.apply {
                nickname = it.optString("nickname")
                // The fallback name applies only when the key is missing. valueOf throws for any
                // name outside the enum.
                providerType = UserProviderType.valueOf(it.optString("providerType", UserProviderType.GUEST.name))
                gender = UserGenderType.valueOf(it.optString("gender", UserGenderType.NONE.name))
                birthYear = it.optInt("birthYear")
                email = it.optString("email")
                phoneNumber = it.optString("phoneNumber")
                phoneNumberVerified = it.optBoolean("phoneNumberVerified", true)
                userLevelUp = it.optBoolean("userLevelUp")
                coin = it.optInt("coin")
            }
            // Cash is kept in AppDataStore, not with the Account fields, and the header reads it
            // from there.
            AppDataStore.Cash.balance = it.optInt("cash")
            BuzzFeedHelper.setUserProfile()
            callback.onSuccess()
        }
    }
}
