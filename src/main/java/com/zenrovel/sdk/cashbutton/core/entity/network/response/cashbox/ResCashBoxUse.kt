/*
 * Parses the reward text returned when a cash box is used.
 */
package com.zenrovel.sdk.cashbutton.core.entity.network.response.cashbox

import com.zenrovel.sdk.cashbutton.core.network.EnvelopeSuccess
import org.json.JSONObject

class ResCashBoxUse : EnvelopeSuccess() {
    var rewardText: String = ""
        private set

    override fun makeBody(responseValue: String) {
        // A missing rewardText reads as an empty string. A reply that is not JSON throws
        // JSONException.
        rewardText = JSONObject(responseValue).optString("rewardText")
    }
}
