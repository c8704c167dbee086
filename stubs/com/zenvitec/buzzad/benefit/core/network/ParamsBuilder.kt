// Stand-in for the BuzzAdBenefit SDK (not served by any registry): the query of an ad request; the keys given
// without a value take it from the device.
package com.zenvitec.buzzad.benefit.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager

import com.zenvitec.buzzad.benefit.core.models.UserProfile

import java.util.Locale
import java.util.TimeZone

class ParamsBuilder(private val context: Context) {
    enum class Key(val param: String) {
        Anonymous("is_anonymous"), Size("size"), OsVersion("os_version"), UserAgent("user_agent"), AppId("app_id"),
        UnitId("unit_id"), SdkVersion("sdk_version"), Locale("locale"), TimeZone("timezone"), DeviceName("device_name"),
        Types("types"), MccMnc("mcc_mnc"), NetworkType("network_type"), RevenueTypes("revenue_types"),
        CpsCategory("cps_category")
    }

    private val params = LinkedHashMap<String, String?>()

    fun add(key: Key, value: String?) = apply { params[key.param] = value }

    fun add(key: Key, values: List<String>?) = add(key, values?.joinToString(","))

    fun add(key: Key) = add(key, deviceValue(key))

    fun userProfile(userProfile: UserProfile?) = apply {
        params["user_id"] = userProfile?.userId
        params["gender"] = userProfile?.gender?.name
        params["birth_year"] = userProfile?.birthYear?.takeIf { it > 0 }?.toString()
    }

    fun pagingKey(pagingKey: String?) = apply { params["paging_key"] = pagingKey }

    /** Drops the keys with no value. */
    fun compact() = apply { params.values.removeAll { it.isNullOrEmpty() } }

    fun build(): Map<String, String> = params.mapValues { it.value.orEmpty() }

    private fun deviceValue(key: Key): String? = when (key) {
        Key.OsVersion -> Build.VERSION.RELEASE
        Key.UserAgent -> System.getProperty("http.agent")
        Key.SdkVersion -> SDK_VERSION
        Key.Locale -> Locale.getDefault().toString()
        Key.TimeZone -> TimeZone.getDefault().id
        Key.DeviceName -> Build.MODEL
        Key.MccMnc -> (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperator
        Key.NetworkType -> (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.typeName
        else -> null
    }

    companion object {
        private const val SDK_VERSION = "1.0"
    }
}
