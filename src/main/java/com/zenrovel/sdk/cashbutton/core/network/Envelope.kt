package com.zenrovel.sdk.cashbutton.core.network

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.zenrovel.sdk.cashbutton.core.extension.showToast

interface IEnvelopeCallback<T> {
    fun onSuccess(success: T)
    fun onFailure(failure: EnvelopeFailure)
}

/** A response body: the reward server's envelope `data`, handed over as text. */
open class EnvelopeSuccess {
    open fun makeBody(responseValue: String) {}
}

/** A failed call: the server's error code and message, or a local one when the call did not get through. */
class EnvelopeFailure(val code: Int, val message: String) {
    companion object {
        const val NETWORK = -1
        const val UNAUTHORIZED = 401
        const val FORBIDDEN = 403
        const val INSPECTION = 503
    }
}

val EnvelopeFailure.toMessage: String
    get() = "[$code] $message"

fun EnvelopeFailure.showDialog(activity: Activity, callback: () -> Unit) {
    if (activity.isFinishing) return
    AlertDialog.Builder(activity)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { _, _ -> callback() }
        .show()
}

fun EnvelopeFailure.showToast(activity: Activity) {
    activity.showToast(message)
}
