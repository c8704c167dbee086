package com.zenrovel.sdk.cashbutton.core.entity.network.response

import com.zenrovel.sdk.cashbutton.core.network.EnvelopeSuccess
import org.json.JSONObject

/** A success without a body. */
class ResVoid : EnvelopeSuccess()

/** A JSON object body, read by the data store. */
internal class ResObject : EnvelopeSuccess() {
    var body = JSONObject()
        private set

    override fun makeBody(responseValue: String) {
        body = if (responseValue.isBlank() || responseValue == "null") JSONObject() else JSONObject(responseValue)
    }
}
