/*
 * Thin wrapper over android.util.Log that writes only when the config's appLogging flag was on,
 * using the tag CashButton when none is given.
 */
package com.zenrovel.sdk.cashbutton.core.platform

import android.util.Log
import com.zenrovel.sdk.cashbutton.CashButtonConfig

object LogTracer {

    /**
     * Read once, when the object is first used, so later changes to the config flag have no
     * effect.
     */
    internal val logWritable = CashButtonConfig.appLogging

    /**
     * The message is a lambda, so it is only built when logging is on.
     */
    internal fun i(tag: String? = null, trace: () -> String) {
        if (logWritable) {
            Log.i(tag ?: "CashButton", trace())
        }
    }

    internal fun d(tag: String? = null, trace: () -> String) {
        if (logWritable) {
            Log.d(tag ?: "CashButton", trace())
        }
    }

    internal fun v(tag: String? = null, trace: () -> String) {
        if (logWritable) {
            Log.v(tag ?: "CashButton", trace())
        }
    }

    internal fun w(tag: String? = null, trace: () -> String) {
        if (logWritable) {
            Log.w(tag ?: "CashButton", trace())
        }
    }

    internal fun e(tag: String? = null, trace: () -> String) {
        if (logWritable) {
            Log.e(tag ?: "CashButton", trace())
        }
    }
}
