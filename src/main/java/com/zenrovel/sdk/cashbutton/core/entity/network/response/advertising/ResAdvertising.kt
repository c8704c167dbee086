/*
 * Parsers for two advertising replies. One reads whether an external source is used, along with
 * its raw data; the other reads the offerwall's total available reward.
 */
package com.zenrovel.sdk.cashbutton.core.entity.network.response.advertising

import com.zenrovel.sdk.cashbutton.core.network.EnvelopeSuccess
import org.json.JSONObject

class ResExternal : EnvelopeSuccess() {
    var useExternal: Boolean = false
        private set
    var dataString: String? = null
        private set

    /**
     * JSONObject throws JSONException when the reply is not a JSON object.
     */
    override fun makeBody(responseValue: String) {
        JSONObject(responseValue).let {
            useExternal = it.optBoolean("useExternal")
            // data is kept as JSON text: an object {"a":1} becomes the string {"a":1}, and a
            // string value becomes its text. An absent key or JSON null gives null.
            dataString = if (it.isNull("data")) null else it.get("data").toString()
        }
    }
}

class ResOfferwallAvailableReward : EnvelopeSuccess() {
    var totalAvailableReward: Int = 0
        private set

    override fun makeBody(responseValue: String) {
        // A missing totalAvailableReward reads as 0. A reply that is not JSON throws.
        totalAvailableReward = JSONObject(responseValue).optInt("totalAvailableReward")
    }
}
