/*
 * Makes every SDK server call. post builds the URL and reads the user ID on the caller's thread,
 * then runs the HTTP request on one daemon worker thread, so calls go out one at a time in the
 * order they were made. The worker turns the response, or any exception, into either the filled
 * result object or an EnvelopeFailure, and the main thread delivers it. On the main thread, 401
 * and 403 failures also fire broadcasts, a 503 failure turns on the inspection state, and any
 * later success clears that state.
 */
package com.zenrovel.sdk.cashbutton.core.network

import android.os.Handler
import android.os.Looper
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.core.entity.settings.InspectionSetting
import com.zenrovel.sdk.cashbutton.core.extension.metaValue
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Posts JSON to the reward server and unwraps its envelope `{code, message, data}` (code 0 is
 * success). The server address is the system property `zenrovel.api.url`, else the manifest
 * meta-data `zenrovel_api_url`.
 */
internal object ApiClient {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "cashbutton-api").apply { isDaemon = true } }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Read on every call, so the system property can change at runtime; the final literal is used
     * only when both sources are absent.
     */
    private val baseUrl: String
        get() = System.getProperty("zenrovel.api.url")
            ?: CashButtonConfig.appContext.metaValue("zenrovel_api_url")
            ?: "https://service.example"

    fun <T : EnvelopeSuccess> post(path: String, body: JSONObject, result: T, callback: IEnvelopeCallback<T>) {
        val url = baseUrl.trimEnd('/') + path
        // Captured before queueing, so a request sends the ID stored when post was called, even if
        // it changes while the request waits.
        val userID = PrefRepository.Account.userID
        executor.execute {
            val outcome: Any = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setRequestProperty("X-App-ID", CashButtonConfig.appID)
                connection.setRequestProperty("X-App-Secret", CashButtonConfig.appSecret)
                connection.setRequestProperty("X-User-ID", userID)
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                val status = connection.responseCode
                // HttpURLConnection throws from inputStream for 4xx and 5xx responses, so error
                // bodies are read from errorStream, which may be null.
                val stream = if (status < 400) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
                val envelope = if (text.isBlank()) JSONObject() else JSONObject(text)
                // An envelope without a code falls back to the HTTP status. A 200 with {} counts
                // as success; a 503 with an empty body becomes code 503 and so sets inspection.
                val code = envelope.optInt("code", if (status < 400) 0 else status)
                if (code == 0) {
                    // data of any JSON type is passed on as its text, and null or missing data as
                    // ""; the same result instance is then returned.
                    result.makeBody(if (envelope.isNull("data")) "" else envelope.get("data").toString())
                    result
                } else {
                    EnvelopeFailure(code, envelope.optString("message", "HTTP $status"))
                }
            } catch (e: Exception) {
                EnvelopeFailure(EnvelopeFailure.NETWORK, e.message ?: e.toString())
            }
            mainHandler.post {
                if (outcome is EnvelopeFailure) {
                    when (outcome.code) {
                        EnvelopeFailure.UNAUTHORIZED -> Flower.send(Flower.ACTION_NAME_UNAUTHORIZED)
                        EnvelopeFailure.FORBIDDEN -> Flower.send(Flower.ACTION_NAME_FORBIDDEN)
                        EnvelopeFailure.INSPECTION -> CashButtonConfig.updateInspectingStatus(true, InspectionSetting("", outcome.message))
                    }
                    callback.onFailure(outcome)
                } else {
                    if (CashButtonConfig.inspecting) CashButtonConfig.updateInspectingStatus(false, null)
                    @Suppress("UNCHECKED_CAST")
                    callback.onSuccess(outcome as T)
                }
            }
        }
    }
}
