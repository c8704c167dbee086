/*
 * Lazily builds a log line carrying the message of an exception caught during activity
 * destruction.
 */
package com.zenrovel.sdk.cashbutton.ui

internal class DestroyedExceptionLogMessage(private val e: Exception) : () -> String {
    override fun invoke(): String = "ActivityEventCallbacks -> onDestroyed -> Exception { ${e.message} }"
}
