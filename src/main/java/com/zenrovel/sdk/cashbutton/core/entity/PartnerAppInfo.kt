package com.zenrovel.sdk.cashbutton.core.entity

/** The host app's package and version, read at initialization. */
internal data class PartnerAppInfo(val packageName: String, val versionName: String, val versionCode: Long) {
    val appPackageName: String get() = packageName
}
