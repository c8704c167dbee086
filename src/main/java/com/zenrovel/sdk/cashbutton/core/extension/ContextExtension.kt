package com.zenrovel.sdk.cashbutton.core.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import androidx.annotation.StringRes

/** The host app's manifest `<meta-data>` value for [key], or null. */
fun Context.metaValue(key: String): String? = try {
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString()
} catch (e: Exception) {
    null
}

/** Hands the manifest value of [key] to [callback]; a missing or empty key is an error of the host app. */
fun Context.verifyMetaValue(key: String, callback: (String) -> Unit = {}) {
    val value = metaValue(key)
    if (value.isNullOrEmpty()) throw IllegalStateException("CashButton: <meta-data android:name=\"$key\"> is missing in AndroidManifest.xml")
    callback(value)
}

fun Context.partnerAppPackageName(): String = packageName

@Suppress("DEPRECATION")
fun Context.partnerAppVersionName(): String = try {
    packageManager.getPackageInfo(packageName, 0).versionName ?: ""
} catch (e: Exception) {
    ""
}

@Suppress("DEPRECATION")
fun Context.partnerAppVersionCode(): Long = try {
    packageManager.getPackageInfo(packageName, 0).let { if (Build.VERSION.SDK_INT >= 28) it.longVersionCode else it.versionCode.toLong() }
} catch (e: Exception) {
    0L
}

fun Context.partnerAppName(): String = applicationInfo.loadLabel(packageManager).toString()

/** The developer option "Don't keep activities". */
fun Context.isAlwaysFinishActivitiesEnabled(): Boolean =
    Settings.Global.getInt(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0

fun Context.isScreenOn(): Boolean = (getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

/** Starts [intent] without a window animation when [transition] is NONE (0); [close] finishes this activity. */
fun Activity.start(intent: Intent, transition: Int, close: Boolean) {
    startActivity(intent)
    if (transition == 0) overridePendingTransition(0, 0)
    if (close) finish()
}

/** Shows a toast; [callback] runs once the toast has gone. */
fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT, callback: (() -> Unit)? = null) {
    Toast.makeText(this, message, duration).show()
    callback?.let { Handler(Looper.getMainLooper()).postDelayed(it, if (duration == Toast.LENGTH_LONG) 3500L else 2000L) }
}

fun Context.showToast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT, callback: (() -> Unit)? = null) =
    showToast(getString(message), duration, callback)

fun Exception.logMessage(): String = "${javaClass.simpleName}: $message"
