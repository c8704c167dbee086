/*
 * Holds the SDK's process-wide settings as mutable singletons that start from built-in defaults
 * and stay that way until AppConstants.update copies in a server ResSettings. Account and Device
 * values are computed on every read, Account's from PrefRepository and Device's from the platform
 * version, so they never lag behind their source. The Setting tree is filled in by update, and any
 * read before the settings reply arrives sees the defaults. update also passes the server's popup
 * notices on to PopupDialogHelper, which keeps them for later display.
 */
package com.zenrovel.sdk.cashbutton.core

import android.os.Build
import com.zenrovel.sdk.cashbutton.core.common.PopupDialogHelper
import com.zenrovel.sdk.cashbutton.core.entity.network.response.app.ResSettings
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import org.json.JSONObject

/** Settings the reward server hands out at start (ResSettings), with the values used until then. */
internal object AppConstants {
    object Account {
        /**
         * A user counts as logged in when the stored userID is non-empty. Both getters go to
         * PrefRepository on each access, so a change to the stored id shows here at once.
         */
        val isLogin: Boolean get() = PrefRepository.Account.userID.isNotEmpty()
        val userID: String get() = PrefRepository.Account.userID
    }

    object Device {
        /**
         * True from API level 21 (Lollipop) upward, checked against the running device's SDK_INT.
         */
        val allowAdsApiLevel: Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    object Setting {
        object Advertise {
            class IgaWorks { var appKey = "" }
            class Zenvitec { var feedUnitID = ""; var nativeUnitID = "" }
            class Network { val igaWorks = IgaWorks(); val zenvitec = Zenvitec() }
            /**
             * Nine placement ids for one placement. All of them are empty until read copies them
             * from the server.
             */
            class PlacementUnit {
                var popupSSP = ""; var popupNative = ""; var linearSSP = ""; var linearNative = ""
                var interstitialOpenSSP = ""; var interstitialCloseSSP = ""; var interstitialOpenNative = ""
                var interstitialCloseNative = ""; var interstitialOpenVideo = ""
            }
            /**
             * One PlacementUnit per section of adPlacement. update fills a unit only when its
             * section is present.
             */
            class Placement { val cashButton = PlacementUnit(); val cashTicket = PlacementUnit(); val rvTicket = PlacementUnit(); val cashBox = PlacementUnit(); val inApp = PlacementUnit() }

            val network = Network()
            val placement = Placement()
        }

        object App {
            /**
             * These defaults hold until a popAD section arrives. position and closeButtonSize are
             * floats, while JSON brings doubles, so update narrows them.
             */
            class PopAD { var interval = 5; var position = 0f; var bannerCenter = false; var closeButtonSize = 1f; var closeDelay = 1000L }
            class ButtonRefresh { var animationInterval = 300L }
            class CashTicket { var interval = 10; var limitCount = 5; var period = 86400L; var position = 0f }

            val popAD = PopAD()
            val buttonRefresh = ButtonRefresh()
            val cashTicket = CashTicket()
        }

        object AppInfo {
            var appType = ""
            /**
             * Compares appType with a fixed type name, ignoring case, so any casing from the
             * server matches.
             */
            fun isHaruWeatherApp(): Boolean = appType.equals("HARU_WEATHER", true)
        }

        object CashBox {
            class PopAD { var position = 0f; var closeDelay = 1000L }
            /**
             * After each successful settings call, AppDataStore.AppSettings copies useCashBox into
             * PrefRepository.CashBox. AppDataStore.CashBox.isAvailable reads that stored copy, not
             * this field.
             */
            var useCashBox = false
            var passNoAD = true
            val popAD = PopAD()
        }

        object NotificationBar {
            var use = false
            var showGuidePopUp = false
        }
    }

    /** Takes over what the server sent; a missing field keeps its value. */
    fun update(settings: ResSettings) {
        // appType falls back to its current value. A popups array, even an empty one, replaces
        // PopupDialogHelper's whole queue; a missing array leaves the queue as it is.
        settings.appInfo?.let { info ->
            Setting.AppInfo.appType = info.optString("appType", Setting.AppInfo.appType)
            info.optJSONArray("popups")?.let { popups -> PopupDialogHelper.update((0 until popups.length()).map { popups.getString(it) }) }
        }
        settings.buttonRefresh?.let { Setting.App.buttonRefresh.animationInterval = it.optLong("animationInterval", Setting.App.buttonRefresh.animationInterval) }
        // Each opt* call uses the current value as its fallback. For example, popAD {"interval":
        // 8} sets interval to 8 and leaves position, closeDelay and the rest unchanged.
        settings.popAD?.let { Setting.App.popAD.apply {
            interval = it.optInt("interval", interval)
            // JSON numbers are read as doubles and narrowed back to Float. A missing key
            // round-trips the current value, e.g. 0.5f → 0.5 → 0.5f.
            position = it.optDouble("position", position.toDouble()).toFloat()
            bannerCenter = it.optBoolean("bannerCenter", bannerCenter)
            closeButtonSize = it.optDouble("closeButtonSize", closeButtonSize.toDouble()).toFloat()
            closeDelay = it.optLong("closeDelay", closeDelay)
        } }
        settings.cashTicket?.let { Setting.App.cashTicket.apply {
            interval = it.optInt("interval", interval)
            limitCount = it.optInt("limitCount", limitCount)
            period = it.optLong("period", period)
            position = it.optDouble("position", position.toDouble()).toFloat()
        } }
        // Unlike the other sections, network and placement ids are read with optString and no
        // fallback. A key missing inside a present object therefore sets that id to an empty
        // string. A whole missing object leaves its ids alone.
        settings.adNetwork?.let { network ->
            network.optJSONObject("igaWorks")?.let { Setting.Advertise.network.igaWorks.appKey = it.optString("appKey") }
            network.optJSONObject("zenvitec")?.let {
                Setting.Advertise.network.zenvitec.feedUnitID = it.optString("feedUnitID")
                Setting.Advertise.network.zenvitec.nativeUnitID = it.optString("nativeUnitID")
            }
        }
        settings.adPlacement?.let { placement ->
            Setting.Advertise.placement.apply {
                placement.optJSONObject("cashButton")?.let { read(cashButton, it) }
                placement.optJSONObject("cashTicket")?.let { read(cashTicket, it) }
                placement.optJSONObject("rvTicket")?.let { read(rvTicket, it) }
                placement.optJSONObject("cashBox")?.let { read(cashBox, it) }
                placement.optJSONObject("inApp")?.let { read(inApp, it) }
            }
        }
        settings.cashBox?.let { Setting.CashBox.apply {
            useCashBox = it.optBoolean("useCashBox", useCashBox)
            passNoAD = it.optBoolean("passNoAD", passNoAD)
            // This popAD is nested inside cashBox, apart from the top-level popAD section, and is
            // applied only when present.
            it.optJSONObject("popAD")?.let { pop ->
                popAD.position = pop.optDouble("position", popAD.position.toDouble()).toFloat()
                popAD.closeDelay = pop.optLong("closeDelay", popAD.closeDelay)
            }
        } }
        settings.notificationBar?.let { Setting.NotificationBar.apply {
            use = it.optBoolean("use", use)
            showGuidePopUp = it.optBoolean("showGuidePopUp", showGuidePopUp)
        } }
    }

    /**
     * Overwrites all nine ids of unit, and each missing key becomes an empty string. The unit is
     * returned, but update does not use the result.
     */
    private fun read(unit: Setting.Advertise.PlacementUnit, json: JSONObject) = unit.apply {
        popupSSP = json.optString("popupSSP"); popupNative = json.optString("popupNative")
        linearSSP = json.optString("linearSSP"); linearNative = json.optString("linearNative")
        interstitialOpenSSP = json.optString("interstitialOpenSSP"); interstitialCloseSSP = json.optString("interstitialCloseSSP")
        interstitialOpenNative = json.optString("interstitialOpenNative"); interstitialCloseNative = json.optString("interstitialCloseNative")
        interstitialOpenVideo = json.optString("interstitialOpenVideo")
    }
}
