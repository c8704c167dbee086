/*
 * Saves uncaught crashes whose traces pass through the SDK's package to preferences, and on a
 * later call uploads any stored crash logs. When installed, uncaughtException builds a text log of
 * message, time, cause trace and stack trace, stores it only if a frame names the SDK package,
 * then hands the crash to the default handler that existed when this instance was built, if there
 * was one. requestExceptionTrace posts the inner crash log first and the cause/stack log second,
 * clearing each stored value only after its own upload succeeds.
 */
package com.zenrovel.sdk.cashbutton.core.platform

import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResVoid
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.repository.remote.ApiLog
import org.joda.time.DateTime

class ExceptionTraceHandler : Thread.UncaughtExceptionHandler {

    companion object {

        fun requestExceptionTrace() {
            LogTracer.e {
                "ExceptionTraceHandler -> requestExceptionTrace"
            }

            //  internal crash
            fetchInnerCrashLog()
            //  cause/stack crash
            fetchCrashLog()
        }

        /**
         * An empty stored value means nothing is pending. The first line, normally the start of
         * the exception message, becomes the short title. On failure the log stays stored, so the
         * next call posts it again. Any exception while reading or posting is printed and
         * swallowed.
         */
        private fun fetchCrashLog() {
            try {
                val crashLog = PrefRepository.Platform.getCrashLog()
                if (crashLog.isNotEmpty()) {
                    val crashLogLine = crashLog.lines().firstOrNull() ?: "unknown error(no message)"
                    ApiLog.postCrash(crashLogLine, crashLog, object : IEnvelopeCallback<ResVoid> {
                        override fun onSuccess(success: ResVoid) {
                            // Storing an empty string marks the log as sent, matching the
                            // isNotEmpty check above.
                            PrefRepository.Platform.setCrashLog("")
                        }

                        override fun onFailure(failure: EnvelopeFailure) {
                            /* BLANK */
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Follows the same upload-then-clear flow for the inner crash log, but posts it under a
         * fixed title instead of its own first line.
         */
        private fun fetchInnerCrashLog() {
            try {
                val innerCrashLog = PrefRepository.Platform.getInnerCrashLog()
                if (innerCrashLog.isNotEmpty()) {
                    ApiLog.postCrash("!!! Very Important Error !!!", innerCrashLog, object : IEnvelopeCallback<ResVoid> {
                        override fun onSuccess(success: ResVoid) {
                            PrefRepository.Platform.setInnerCrashLog("")
                        }

                        override fun onFailure(failure: EnvelopeFailure) {
                            /* BLANK */
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Read at construction, before this instance can become the default, so it holds the previous
     * default handler or null; the crash is chained to that handler, not back to this one.
     */
    private val handler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val crashLogBuilder = StringBuilder()
            crashLogBuilder.append(e.message ?: "unknown error")
            crashLogBuilder.appendLine()
            // Line one is the message, which fetchCrashLog later uses as the title; line two is
            // the local time.
            crashLogBuilder.append(DateTime().toString("yyyy.MM.dd HH:mm:ss"))
            crashLogBuilder.appendLine()

            // only crashes passing through the SDK are stored
            var isZenrovelError = false
            // Only the direct cause is written, not deeper causes in its chain. The SDK flag is
            // set by the first frame, in either trace, whose text contains the package name.
            e.cause?.let { cause ->
                crashLogBuilder.append("# cause trace ---------")
                crashLogBuilder.appendLine()
                crashLogBuilder.append(cause.toString())
                crashLogBuilder.appendLine()
                cause.stackTrace.forEach { stackTraceElement ->
                    val text = stackTraceElement.toString()
                    if (isZenrovelError == false && text.contains("com.zenrovel.sdk.cashbutton")) {
                        isZenrovelError = true
                    }
                    crashLogBuilder.append(text)
                    crashLogBuilder.appendLine()
                }
            }
            crashLogBuilder.append("# stack trace ---------")
            crashLogBuilder.appendLine()
            // The top-level trace is always written, even when the cause already set the flag.
            e.stackTrace.forEach { stackTraceElement ->
                val text = stackTraceElement.toString()
                if (isZenrovelError == false && text.contains("com.zenrovel.sdk.cashbutton")) {
                    isZenrovelError = true
                }
                crashLogBuilder.append(stackTraceElement.toString())
                crashLogBuilder.appendLine()
            }
            // A crash with no SDK frame leaves any stored log untouched; an SDK crash overwrites
            // the previously stored one.
            if (isZenrovelError) {
                PrefRepository.Platform.setCrashLog(crashLogBuilder.toString())
                LogTracer.e {
                    "ExceptionTraceHandler -> uncaughtException { $crashLogBuilder }"
                }
            }
        } catch (e: Exception) {
            // Errors while building or saving the log are printed and swallowed rather than
            // thrown, and the finally block still forwards the original crash.
            e.printStackTrace()
        } finally {
            handler?.uncaughtException(t, e)
        }
    }
}
