/*
 * Performs a Volley GET on the conversion-check URL, with headers taken from the BuzzAdBenefit
 * core, and reports the outcome to an optional listener.
 */
package com.zenvitec.buzzad.benefit.core.ad

import com.android.volley.toolbox.StringRequest
import com.zenvitec.buzzad.benefit.BuzzAdBenefit
import com.google.gson.Gson
import com.google.gson.JsonObject

class ConversionCheckRequest(conversionCheckUrl: String, listener: ConversionCheckRequestListener?) :
    StringRequest(conversionCheckUrl, { result: String ->
        val jsonObject = try { Gson().fromJson(result, JsonObject::class.java) } catch (e: Exception) { null }
        /**
         * Success needs a "result" primitive that reads as true; a malformed body, a missing key
         * or "result": false all fall through to onFailure.
         */
        if (jsonObject != null && jsonObject.has("result") && jsonObject["result"].isJsonPrimitive && jsonObject["result"].asBoolean) {
            listener?.onSuccess()
        } else {
            listener?.onFailure(RuntimeException("Not converted"))
        }
    }, { error ->
        listener?.onFailure(error)
    }) {
    override fun getHeaders(): Map<String, String> {
        return BuzzAdBenefit.getInstance().core.requestHeader
    }

    interface ConversionCheckRequestListener {
        fun onSuccess()
        fun onFailure(e: Exception?)
    }
}
