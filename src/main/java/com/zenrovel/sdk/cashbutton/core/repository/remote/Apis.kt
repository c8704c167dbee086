/*
 * Thin endpoint wrappers grouped by server area. Each method builds its JSON body, pairs the path
 * with a new response object of the expected type, and hands both to ApiClient.post, which fills
 * that object on success. Methods that need no input send an empty JSON object, and every callback
 * runs on the main thread. App credentials and the X-User-ID header are added by ApiClient.
 */
package com.zenrovel.sdk.cashbutton.core.repository.remote

import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResVoid
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.ResExternal
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.ResOfferwallAvailableReward
import com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising.ResOfferwallList
import com.zenrovel.sdk.cashbutton.core.entity.network.response.app.ResReferrer
import com.zenrovel.sdk.cashbutton.core.entity.network.response.cashbox.ResCashBoxUse
import com.zenrovel.sdk.cashbutton.core.network.ApiClient
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import org.json.JSONObject

internal object ApiAdvertising {
    fun getExternal(callback: IEnvelopeCallback<ResExternal>) =
        ApiClient.post("/advertising/external", JSONObject(), ResExternal(), callback)

    fun getOfferwallsAvailableReward(callback: IEnvelopeCallback<ResOfferwallAvailableReward>) =
        ApiClient.post("/advertising/offerwalls/reward", JSONObject(), ResOfferwallAvailableReward(), callback)

    fun getOfferwalls(callback: IEnvelopeCallback<ResOfferwallList>) =
        ApiClient.post("/advertising/offerwalls", JSONObject(), ResOfferwallList(), callback)
}

internal object ApiApp {
    fun getReferrerCheck(callback: IEnvelopeCallback<ResReferrer>) =
        ApiClient.post("/app/referrer/check", JSONObject(), ResReferrer(), callback)

    fun postReferrer(referrer: String, callback: IEnvelopeCallback<ResVoid>) =
        ApiClient.post("/app/referrer", JSONObject().put("referrer", referrer), ResVoid(), callback)
}

internal object ApiCashBox {
    fun postCashBoxUse(callback: IEnvelopeCallback<ResCashBoxUse>) =
        ApiClient.post("/cashbox/use", JSONObject(), ResCashBoxUse(), callback)
}

internal object ApiInventory {
    fun postTicket(uniqueKey: String, quantity: Int, callback: IEnvelopeCallback<ResVoid>) =
        ApiClient.post("/inventory/ticket", JSONObject().put("uniqueKey", uniqueKey).put("quantity", quantity), ResVoid(), callback)
}

internal object ApiInvite {
    /**
     * The body field is named inviterID. This appID is a parameter, separate from the X-App-ID
     * header that ApiClient sets.
     */
    fun getInviting(appID: String, userID: String, callback: IEnvelopeCallback<ResVoid>) =
        ApiClient.post("/invite", JSONObject().put("appID", appID).put("inviterID", userID), ResVoid(), callback)
}

internal object ApiLog {
    /**
     * title and log are sent unchanged as JSON strings; org.json escapes their quotes and
     * newlines.
     */
    fun postCrash(title: String, log: String, callback: IEnvelopeCallback<ResVoid>) =
        ApiClient.post("/log/crash", JSONObject().put("title", title).put("log", log), ResVoid(), callback)
}
