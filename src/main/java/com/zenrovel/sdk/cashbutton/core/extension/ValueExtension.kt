/*
 * Formatting and JSON helpers: Korean-locale digit grouping, legacy-mode HTML parsing, dp-to-pixel
 * scaling by the system density, and tolerant org.json reads. The property forms wrap the
 * get-functions under JvmName getters.
 */
package com.zenrovel.sdk.cashbutton.core.extension

import android.content.res.Resources
import android.text.Html
import android.text.Spanned
import org.json.JSONArray
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Locale

/** 12345 -> "12,345" */
fun Int.getToLocale(): String = NumberFormat.getNumberInstance(Locale.KOREA).format(this)

val Int.toLocale: String
    @JvmName("toLocaleValue") get() = getToLocale()

fun String.getToHtml(): Spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

val String.toHtml: Spanned
    @JvmName("toHtmlValue") get() = getToHtml()

/** dp -> px */
val Number.toPX: Float
    get() = toFloat() * Resources.getSystem().displayMetrics.density

/**
 * Only entries that are JSON objects reach action; null or non-object slots are skipped, and an
 * empty array calls nothing.
 */
fun JSONArray.until(action: (JSONObject) -> Unit) {
    for (i in 0 until length()) optJSONObject(i)?.let(action)
}

/**
 * A missing key or an explicit JSON null yields "" rather than the text "null".
 */
fun JSONObject.toStringValue(key: String): String = if (isNull(key)) "" else optString(key)

fun JSONObject.toIntValue(key: String): Int = optInt(key)

fun JSONObject.toJSONObjectValue(key: String): JSONObject? = optJSONObject(key)
