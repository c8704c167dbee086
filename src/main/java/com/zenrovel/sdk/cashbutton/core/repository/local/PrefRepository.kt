/*
 * Persists the SDK's settings and account in one private SharedPreferences file through a property
 * delegate. Each property read or write therefore goes straight to the file, with no cached field.
 * Keys are the group name plus the property name, so renaming a property loses its stored value.
 * Enums and arrays are stored as strings behind private backing properties. Every access needs the
 * application context from CashButtonConfig, so it must be set before any property is used.
 */
package com.zenrovel.sdk.cashbutton.core.repository.local

import android.content.Context
import android.content.SharedPreferences
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.core.entity.base.UserGenderType
import com.zenrovel.sdk.cashbutton.core.entity.base.UserProviderType
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The SDK's stored state, one SharedPreferences file; each group prefixes its keys with its name. */
internal object PrefRepository {
    /**
     * Looked up on each access; getSharedPreferences returns the same instance for a name within a
     * process, so this costs a lookup, not a reload.
     */
    private val prefs: SharedPreferences
        get() = CashButtonConfig.appContext.getSharedPreferences("zenrovel_cashbutton", Context.MODE_PRIVATE)

    /**
     * The branch follows default's type, so a Pref must be created with a Boolean, Int, Long or
     * String default; any other type fails the String cast.
     */
    private class Pref<T>(private val group: String, private val default: T) : ReadWriteProperty<Any, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            // Example: userID in Account reads the key "Account.userID".
            val key = "$group.${property.name}"
            return when (default) {
                is Boolean -> prefs.getBoolean(key, default)
                is Int -> prefs.getInt(key, default)
                is Long -> prefs.getLong(key, default)
                else -> prefs.getString(key, default as String)
            } as T
        }

        // Branches on the written value, which matches getValue only while values keep the
        // default's type. apply() saves in the background.
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            val key = "$group.${property.name}"
            prefs.edit().apply {
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    else -> putString(key, value as String)
                }
            }.apply()
        }
    }

    object Account {
        var allowNotificationBar by Pref("Account", false)
        /** True once the notification bar has been switched either way. */
        val hasAllowNotificationBar: Boolean get() = prefs.contains("Account.allowNotificationBar")
        var phoneNumberVerified by Pref("Account", true)
        var userLevelUp by Pref("Account", false)
        var birthYear by Pref("Account", 0)
        var coin by Pref("Account", 0)
        var email by Pref("Account", "")
        var nickname by Pref("Account", "")
        var phoneNumber by Pref("Account", "")
        var userID by Pref("Account", "")
        /**
         * A stored name that is not in the enum makes the gender getter throw from valueOf.
         */
        private var genderName by Pref("Account", UserGenderType.NONE.name)
        var gender: UserGenderType
            get() = UserGenderType.valueOf(genderName)
            set(value) { genderName = value.name }
        private var providerName by Pref("Account", UserProviderType.GUEST.name)
        var providerType: UserProviderType
            get() = UserProviderType.valueOf(providerName)
            set(value) { providerName = value.name }
    }

    object CashBox {
        var useCashBox by Pref("CashBox", false)
    }

    object CashButton {
        var animStartTime by Pref("CashButton", 0L)
    }

    object CashButtonAdvertise {
        var mediationOverCount by Pref("CashButtonAdvertise", 0)
        var popupAdsViewCount by Pref("CashButtonAdvertise", 0)
    }

    object Config {
        var isCheckShakeItAlarm by Pref("Config", false)
        var snoozeExpireDate by Pref("Config", 0L)
    }

    object DashBoard {
        var firstShowDay by Pref("DashBoard", "")
    }

    object Invite {
        var customMessage by Pref("Invite", "")
    }

    object NotificationBar {
        var initialize by Pref("NotificationBar", false)
        var showFirstGuidePopup by Pref("NotificationBar", false)
        var useCash by Pref("NotificationBar", true)
        var useCashNotify by Pref("NotificationBar", true)
        var showDateTime by Pref("NotificationBar", 0L)
    }

    object Offerwall {
        private var hiddenSectionList by Pref("Offerwall", "")
        /**
         * Example: [3, 7] is stored as "3,7". Empty or non-numeric pieces are dropped, so the
         * initial "" reads back as an empty array.
         */
        var hiddenSections: Array<Int>
            get() = hiddenSectionList.split(',').mapNotNull { it.toIntOrNull() }.toTypedArray()
            set(value) { hiddenSectionList = value.joinToString(",") }
        var outList by Pref("Offerwall", "")
        var useExternal by Pref("Offerwall", false)
    }

    object Platform {
        /**
         * Private text read and written through functions rather than public properties; the keys
         * are Platform.crashLogText and Platform.innerCrashLogText.
         */
        private var crashLogText by Pref("Platform", "")
        private var innerCrashLogText by Pref("Platform", "")
        fun getCrashLog(): String = crashLogText
        fun setCrashLog(value: String) { crashLogText = value }
        fun getInnerCrashLog(): String = innerCrashLogText
        fun setInnerCrashLog(value: String) { innerCrashLogText = value }
    }

    object Tips {
        var messageNotifyTips by Pref("Tips", "")
        var showCashBoxTips by Pref("Tips", true)
        var showCashButtonTips by Pref("Tips", true)
        var showNotifyTips by Pref("Tips", true)
        var showAttendanceGuide by Pref("Tips", true)
    }
}
