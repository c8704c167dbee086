/*
 * Guards one-time setup and teardown of the IgawSSP ad SDK behind a single process-wide flag.
 * Repeated initialize calls do nothing until unInitialize resets the flag.
 */
package com.zenrovel.sdk.cashbutton.core.advertise

import android.content.Context
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.igaworks.ssp.IgawSSP

object ADNetworkInitializer {

    /**
     * True after initialize has run and false after unInitialize. Only this object can change it.
     */
    var initialized: Boolean = false
        private set

    fun initialize(context: Context) {
        if (initialized.not()) {
            // Passes the application-wide context rather than the calling component's own context.
            IgawSSP.init(context.applicationContext)

            // Set only after init returns, so if init throws, the flag stays false and a later
            // call tries again.
            initialized = true
            LogTracer.i { "ADNetworkInitializer -> initialize -> init -> { initialized: $initialized }" }
        } else {
            LogTracer.i { "ADNetworkInitializer -> initialize -> pass -> { initialized: $initialized }" }
        }
    }

    fun unInitialize() {
        if (initialized) {
            // Cleared before destroy is attempted, so even when destroy throws, the next
            // initialize runs init again.
            initialized = false
            LogTracer.i { "ADNetworkInitializer -> unInitialize" }
            try {
                IgawSSP.destroy()
            } catch (e: Exception) {
                LogTracer.e { "ADNetworkInitializer -> IgawSSP.destroy() -> error(${e.message})" }
            }
        }
    }

}
