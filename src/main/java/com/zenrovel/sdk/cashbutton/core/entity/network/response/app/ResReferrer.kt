/*
 * Parses the needUpdate flag from the referrer reply.
 */
package com.zenrovel.sdk.cashbutton.core.entity.network.response.app

import com.zenrovel.sdk.cashbutton.core.network.EnvelopeSuccess
import org.json.JSONObject

class ResReferrer : EnvelopeSuccess() {
    var needUpdate: Boolean = false
        private set

    override fun makeBody(responseValue: String) {
        // A missing needUpdate reads as false. A reply that is not JSON throws JSONException.
        needUpdate = JSONObject(responseValue).optBoolean("needUpdate")
    }
}
