/*
 * Turns a settings response body into nullable JSON sections, mostly one per top-level key, with
 * the ticket and advertise objects split into nested sub-sections. makeBody, overriding
 * EnvelopeSuccess, fills every property; before it runs, all stay null.
 */
package com.zenrovel.sdk.cashbutton.core.entity.network.response.app

import com.zenrovel.sdk.cashbutton.core.extension.toJSONObjectValue
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeSuccess

import org.json.JSONObject

class ResSettings : EnvelopeSuccess() {

    var buttonRefresh: JSONObject? = null
        private set
    var slideAD: JSONObject? = null
        private set
    var popAD: JSONObject? = null
        private set
    var invite: JSONObject? = null
        private set
    var cashWithdraw: JSONObject? = null
        private set
    var cashTicket: JSONObject? = null
        private set
    var cashRvTicket: JSONObject? = null
        private set
    var adNetwork: JSONObject? = null
        private set
    var adPlacement: JSONObject? = null
        private set
    var appInfo: JSONObject? = null
        private set
    var mission: JSONObject? = null
        private set
    var cashBox: JSONObject? = null
        private set
    var notificationBar: JSONObject? = null
        private set
    /**
     * Unlike the other sections, this one has a public setter, so code outside the class can
     * replace it too.
     */
    var offerwall: JSONObject? = null

    /**
     * Each call reassigns every property from responseValue, replacing earlier values; org.json
     * throws JSONException when the text is not a JSON object.
     */
    override fun makeBody(responseValue: String) {
        JSONObject(responseValue).apply {
            appInfo = toJSONObjectValue("appInfo")
            buttonRefresh = toJSONObjectValue("buttonRefresh")
            slideAD = toJSONObjectValue("slideAD")
            popAD = toJSONObjectValue("popAD")
            invite = toJSONObjectValue("invite")
            cashWithdraw = toJSONObjectValue("cashWithdraw")
            // If toJSONObjectValue yields null for "ticket", the safe call leaves both cashTicket
            // and cashRvTicket null.
            cashTicket = toJSONObjectValue("ticket")?.toJSONObjectValue("cash")
            cashRvTicket = toJSONObjectValue("ticket")?.toJSONObjectValue("cashVideo")
            adNetwork = toJSONObjectValue("advertise")?.toJSONObjectValue("network")
            adPlacement = toJSONObjectValue("advertise")?.toJSONObjectValue("placement")
            mission = toJSONObjectValue("mission")
            cashBox = toJSONObjectValue("cashBox")
            notificationBar = toJSONObjectValue("notificationBar")
            offerwall = toJSONObjectValue("offerwall")
        }
    }
}
