/*
 * Holds the SDK's process-wide settings in one object and exposes the static entry points a host
 * app calls. initializer stores the application context, reads package data and manifest
 * meta-data, picks a notification model and registers LifecycleCallbacks, which count started
 * activities so the flow event dispatcher follows foreground presence. Whether the button is
 * active is worked out on every read from initialization and a snooze expiry kept in
 * PrefRepository. initializer must run before any member that reads appContext or another lateinit
 * field, since reading one unset throws.
 */
package com.zenrovel.sdk.cashbutton

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.zenrovel.sdk.cashbutton.core.AppDataStore
import com.zenrovel.sdk.cashbutton.core.common.BuzzFeedHelper
import com.zenrovel.sdk.cashbutton.core.common.ChannelTalkHelper
import com.zenrovel.sdk.cashbutton.core.entity.PartnerAppInfo
import com.zenrovel.sdk.cashbutton.core.entity.base.AppMarketType
import com.zenrovel.sdk.cashbutton.core.entity.miscellaneous.ActivityLifeEventCallbacks
import com.zenrovel.sdk.cashbutton.core.entity.settings.InspectionSetting
import com.zenrovel.sdk.cashbutton.core.extension.metaValue
import com.zenrovel.sdk.cashbutton.core.extension.partnerAppPackageName
import com.zenrovel.sdk.cashbutton.core.extension.partnerAppVersionCode
import com.zenrovel.sdk.cashbutton.core.extension.partnerAppVersionName
import com.zenrovel.sdk.cashbutton.core.extension.verifyMetaValue
import com.zenrovel.sdk.cashbutton.core.flow.FlowEventDispatcher
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyModel
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyService
import com.facebook.ads.AdSettings
import org.joda.time.DateTime
import java.util.Locale

object CashButtonConfig {
    const val NAME = "CashButton"
    const val versionName: String = "1.3.13"
    const val versionCode: Int = 33

    /**
     * Rests only on appContext, which initializer assigns before anything else, so this is true
     * even while the remaining initializer steps are still running.
     */
    internal val isInitialized: Boolean
        get() = this::appContext.isInitialized

    /**
     * 캐시버튼 상태
     * 캐시버튼이 off 상태 입니다.
     * 1. SDK가 비활성화 된 경우 (초기화 실패, 등)
     * 2. 이용자가 시큐버튼 끄기 도구로 스누즈기간을 설정한 경우
     */
    internal val cashButtonStatus: Boolean
        get() {
            // Logs both inputs on every read, because the getter runs on each foregroundCount
            // change as well as on public queries.
            LogTracer.i {
                "CashButtonConfig -> cashButtonStatus { isInitialized: ${this.isInitialized}, snoozeExpire: ${PrefRepository.Config.snoozeExpireDate} }"
            }
            // A snooze date keeps the button off only until it has passed;
            // setCashButtonSnoozeOff writes 0 back.
            return this.isInitialized && PrefRepository.Config.snoozeExpireDate <= System.currentTimeMillis()
        }

    /**
     * inspecting is assigned first, so Flower.inspection(), which its setter fires on a change,
     * runs while inspectionSetting still holds the earlier value.
     */
    internal fun updateInspectingStatus(inspecting: Boolean, inspectionSetting: InspectionSetting?) {
        CashButtonConfig.inspecting = inspecting
        CashButtonConfig.inspectionSetting = inspectionSetting
    }

    /**
     *  환경 관련
     */
    internal lateinit var partnerAppInfo: PartnerAppInfo
        private set
    /**
     * Public getter with a private setter; only initializer assigns it.
     */
    lateinit var appContext: Context
        private set

    internal lateinit var appID: String
        private set
    internal lateinit var appSecret: String
        private set
    internal lateinit var igaworksAppId: String
        private set
    internal var cashButtonPosition: CashButtonPosition = CashButtonPosition.END
        private set
    /**
     * Starts as true but resolveMetaInfo always overwrites it during initializer.
     */
    internal var appLogging: Boolean = true
    internal var isLoginVerify: Boolean = true
    internal var appMarketType: AppMarketType = AppMarketType.GOOGLEPLAY
        private set

    // starts the flow event dispatcher while any activity is in the foreground
    internal var foregroundCount: Int = 0
        set(value) {
            // The status is checked before field is written, so while the button is off or snoozed
            // the count still moves but the dispatcher is neither started nor stopped.
            if (this.cashButtonStatus) {
                // Start is requested on every increment that leaves the count above zero, e.g. 0
                // to 1 and again 1 to 2; stop is requested whenever a decrement reaches zero or
                // below.
                if (value > 0) {
                    FlowEventDispatcher.start()
                } else {
                    FlowEventDispatcher.stop()
                }
            }
            field = value
        }

    internal var inspecting: Boolean = false
        private set(value) {
            // Assigning the same value again does nothing, so Flower.inspection() only sees real
            // changes.
            if (field != value) {
                field = value
                Flower.inspection()
            }
        }

    internal var inspectionSetting: InspectionSetting? = null
        private set

    /**
     *  알림 관련
     */
    internal lateinit var notifyModel: CashNotifyModel
    internal var activityEventCallbacks: ActivityLifeEventCallbacks? = null

    @JvmStatic
    fun initializer(
        application: Application,
        position: CashButtonPosition = CashButtonPosition.END,
        notifyModel: CashNotifyModel? = null
    ) {
        // appContext must be set before the steps below, because isInitialized and the
        // preference-backed calls after it depend on it.
        this.cashButtonPosition = position
        this.appContext = application
        this.partnerAppInfo = makePartnerAppInfo(application)
        this.resolveMetaInfo(application)
        // Each call registers a further LifecycleCallbacks instance, and every registered instance
        // changes foregroundCount on each start and stop.
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks())

        if (notifyModel != null) {
            this.notifyModel = notifyModel
        } else {
            // With no model supplied, a default is built with false as its second argument.
            this.notifyModel = CashNotifyModel(application.applicationContext, false)
        }
        AdSettings.addTestDevice("105f8148-b1ed-43cf-8325-fe469e11e1e2")
        AdSettings.addTestDevice("e08338ed-f416-44d0-86a3-5dfd6a6945be")

        BuzzFeedHelper.init(application)

        ChannelTalkHelper.init(application)

        // Placed after notifyModel is assigned, because it reads notifyModel.allowNotify.
        this.resetNotificationForShakeItAlarm()
    }

    private fun resetNotificationForShakeItAlarm() {
        // Only when the shake-it alarm flag is set and the model disallows notifications does this
        // turn the notification bar preference off and clear the flag; if notifications are
        // allowed, both stay as they are.
        if (PrefRepository.Config.isCheckShakeItAlarm) {
            if (!this.notifyModel.allowNotify) {
                PrefRepository.Account.allowNotificationBar = false
                PrefRepository.Config.isCheckShakeItAlarm = false
            }
        }
    }

    @JvmStatic
    fun initInviteInfo(inviteMessage: String) {
        PrefRepository.Invite.customMessage = inviteMessage
    }

    @JvmStatic
    fun getCashButtonState(): Boolean {
        return this.cashButtonStatus
    }

    @JvmStatic
    fun getAllowNotificationBar(): Boolean {
        return PrefRepository.Account.allowNotificationBar
    }

    @JvmStatic
    fun setAllowNotificationBar(activity: Activity, value: Boolean) {
        CashNotifyService.requestNotifyService(activity, value)
    }

    @JvmStatic
    fun setCashButtonSnoozeOn(period: Int) {
        // Before initialization this does nothing, so no expiry gets stored.
        if (this.isInitialized) {
            // period counts weeks: period 2 gives DateTime().plusDays(14), two weeks from now,
            // stored as epoch milliseconds.
            val time = DateTime().plusDays(period * 7)
            PrefRepository.Config.snoozeExpireDate = time.millis
            Flower.configActiveUpdate()
        }
    }

    @JvmStatic
    fun setCashButtonSnoozeOff() {
        // Runs even before initialization, but the Toast below reads appContext and throws if
        // initializer has not run; cashButtonStatus reads true again at once, while the message
        // tells the user to restart the app to see the button.
        PrefRepository.Config.snoozeExpireDate = 0L
        Toast.makeText(
            appContext, "캐시버튼이 활성화 되었습니다.\n" +
                    "앱을 재시작 하시면 캐시버튼이 노출됩니다.", Toast.LENGTH_SHORT
        ).show()
    }

    @JvmStatic
    fun actionSuggestion(activity: Activity) {
        ChannelTalkHelper.open(activity)
    }

    @JvmStatic
    fun setGuideMessage(
        guideMessage: String,
        backgroundColor: String = "#ffffff",
        textColor: String = "#000000"
    ) {
        // Colors are kept as the strings given; the defaults are white background and black text.
        AppDataStore.CashButtonInfo.guideMessage = guideMessage
        AppDataStore.CashButtonInfo.guideMessageBgColor = backgroundColor
        AppDataStore.CashButtonInfo.guideMessageTextColor = textColor
    }

    private fun makePartnerAppInfo(context: Context): PartnerAppInfo {
        return PartnerAppInfo(
            packageName = context.partnerAppPackageName(),
            versionName = context.partnerAppVersionName(),
            versionCode = context.partnerAppVersionCode()
        )
    }

    private fun resolveMetaInfo(context: Context) {
        // Each callback stores the value read for its key into the matching field.
        context.verifyMetaValue("zenrovel_appid", callback = {
            this.appID = it
        })
        context.verifyMetaValue("zenrovel_appsecret", callback = {
            this.appSecret = it
        })
        // Matching ignores case through lowercase with the default locale, e.g. "Samsung" becomes
        // SAMSUNG, and the key "onestor" maps to ONESTORE; any unlisted value gives UNKNOWN.
        context.verifyMetaValue("zenrovel_market", callback = {
            this.appMarketType = when (it.lowercase(Locale.getDefault())) {
                "samsung" -> AppMarketType.SAMSUNG
                "onestor" -> AppMarketType.ONESTORE
                "skt" -> AppMarketType.SKT
                "kt" -> AppMarketType.KT
                "lgt" -> AppMarketType.LGT
                "amazon" -> AppMarketType.AMAZON
                "huawei" -> AppMarketType.HUAWEI
                "google" -> AppMarketType.GOOGLEPLAY
                else -> AppMarketType.UNKNOWN
            }
        })
        context.verifyMetaValue("igaworks_app_key", callback = {
            this.igaworksAppId = it
        })
        // Checked here with no callback, so its value is not stored in any field.
        context.verifyMetaValue("igaworks_hash_key")

        // Logging is on only for a value equal to "true" ignoring case; any other value, or no
        // entry at all, turns it off.
        context.metaValue("zenrovel_log")?.let { logEnable ->
            this.appLogging = logEnable.equals("true", true)
        } ?: run {
            this.appLogging = false
        }
    }

    /**
     * A nested class that reaches the enclosing object through this@CashButtonConfig, which works
     * because CashButtonConfig is a singleton object.
     */
    class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivitySaveInstanceState(appActivity: Activity, outState: Bundle) {
            // Every override first forwards to activityEventCallbacks when one is set, then logs
            // the activity's local class name.
            this@CashButtonConfig.activityEventCallbacks?.onActivitySaveInstanceState(
                appActivity,
                outState
            )
            LogTracer.i { "LifecycleCallbacks -> onActivitySaveInstanceState { ${appActivity.localClassName} }" }
        }

        override fun onActivityCreated(appActivity: Activity, savedInstanceState: Bundle?) {
            this@CashButtonConfig.activityEventCallbacks?.onActivityCreated(
                appActivity,
                savedInstanceState
            )
            LogTracer.i { "LifecycleCallbacks -> onActivityCreated { ${appActivity.localClassName} }" }
        }

        override fun onActivityStarted(appActivity: Activity) {
            // Counting happens here, before the event is forwarded, so the foregroundCount setter
            // can start the dispatcher when the first activity starts.
            this@CashButtonConfig.foregroundCount++
            this@CashButtonConfig.activityEventCallbacks?.onActivityStarted(appActivity)
            LogTracer.i { "LifecycleCallbacks -> onActivityStarted { ${appActivity.localClassName} }" }
        }

        override fun onActivityStopped(appActivity: Activity) {
            // Paired with onActivityStarted; a drop to zero stops the dispatcher through the
            // foregroundCount setter.
            this@CashButtonConfig.foregroundCount--
            this@CashButtonConfig.activityEventCallbacks?.onActivityStopped(appActivity)
            LogTracer.i { "LifecycleCallbacks -> onActivityStopped { ${appActivity.localClassName} }" }
        }

        override fun onActivityResumed(appActivity: Activity) {
            this@CashButtonConfig.activityEventCallbacks?.onActivityResumed(appActivity)
            LogTracer.i { "LifecycleCallbacks -> onActivityResumed { ${appActivity.localClassName} }" }
        }

        override fun onActivityPaused(appActivity: Activity) {
            this@CashButtonConfig.activityEventCallbacks?.onActivityPaused(appActivity)
            LogTracer.i { "LifecycleCallbacks -> onActivityPaused { ${appActivity.localClassName} }" }
        }

        override fun onActivityDestroyed(appActivity: Activity) {
            this@CashButtonConfig.activityEventCallbacks?.onActivityDestroyed(appActivity)
            LogTracer.i { "LifecycleCallbacks -> onActivityDestroyed { ${appActivity.localClassName} }" }
        }
    }
}
