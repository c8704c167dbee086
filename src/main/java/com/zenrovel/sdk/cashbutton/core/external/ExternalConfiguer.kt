/*
 * Lets host code set notification-bar preferences, trigger a notify action, report an invite and
 * submit install-referrer JSON, all through static calls. Network calls go through ApiInvite and
 * ApiApp, with IEnvelopeCallback adapters that turn results into plain lambdas. Campaign reporting
 * takes two steps: a referrer check runs first, and the referrer JSON is posted only if that check
 * asks for an update. Failure strings start with the name of the step that failed.
 */
package com.zenrovel.sdk.cashbutton.core.external

import com.zenrovel.sdk.cashbutton.core.entity.network.response.ResVoid
import com.zenrovel.sdk.cashbutton.core.entity.network.response.app.ResReferrer
import com.zenrovel.sdk.cashbutton.core.flow.FlowEventDispatcher
import com.zenrovel.sdk.cashbutton.core.network.EnvelopeFailure
import com.zenrovel.sdk.cashbutton.core.network.IEnvelopeCallback
import com.zenrovel.sdk.cashbutton.core.network.toMessage
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.core.repository.remote.ApiApp
import com.zenrovel.sdk.cashbutton.core.repository.remote.ApiInvite

internal object ExternalConfiguer {

    internal const val NAME = "external:broad-cast"

    internal const val PAGE_EXTERNAL_OFFERWALL = "page_external_offerwall"
    internal const val PAGE_EXTERNAL_INVITE_REWARD = "page_external_invite_reward"
    internal const val PAGE_EXTERNAL_INVITE_FRIEND = "page_external_invite_friend"

    // initial value is read once from the stored cash-notify preference
    var useCash: Boolean = PrefRepository.NotificationBar.useCashNotify

    @JvmStatic
    fun requestNotifyAction() {
        FlowEventDispatcher.requestNotifyAction()
    }

    @JvmStatic
    fun migrationStatusBarSetting(useCash: Boolean = true, useCashNotify: Boolean = true) {
        // Only the stored preferences are written here; the useCash field above is not reassigned.
        PrefRepository.NotificationBar.useCash = useCash
        PrefRepository.NotificationBar.useCashNotify = useCashNotify

        LogTracer.i { "$NAME -> migrationStatusBarSetting : useCash:${useCash}//${PrefRepository.NotificationBar.useCash}, useCashNotify:${useCashNotify}/${PrefRepository.NotificationBar.useCashNotify}" }
    }

    @JvmStatic
    fun requestInviting(appID: String, userID: String, success: () -> Unit = {}, failure: () -> Unit = {}) {
        // The invite response and any error details are dropped; callers learn only which of the
        // two lambdas ran.
        ApiInvite.getInviting(appID, userID, object : IEnvelopeCallback<ResVoid> {
            override fun onSuccess(result: ResVoid) {
                success()
            }

            override fun onFailure(error: EnvelopeFailure) {
                failure()
            }

        })
    }

    @JvmStatic
    fun requestCampaign(
        referrerJsonStr: String,
        successCallback: (type: String) -> Unit = {},
        failure: (type: String) -> Unit = {}
    ) {
        ApiApp.getReferrerCheck(object : IEnvelopeCallback<ResReferrer> {
            override fun onSuccess(result: ResReferrer) {
                // When needUpdate is false, neither callback is invoked, so the caller gets no
                // completion signal.
                if (result.needUpdate) {
                    postReferrer(referrerJsonStr, successCallback, failure)
                }
            }

            override fun onFailure(error: EnvelopeFailure) {
                // For example, a failed check passes "getReferrerCheck : " followed by the error's
                // message text.
                failure("getReferrerCheck : " + error.toMessage)
            }
        })
    }

    private fun postReferrer(
        referrerJsonStr: String,
        success: (type: String) -> Unit = {},
        failure: (type: String) -> Unit = {}
    ) {
        ApiApp.postReferrer(referrerJsonStr, object : IEnvelopeCallback<ResVoid> {
            override fun onSuccess(result: ResVoid) {
                // The success lambda always receives the fixed string "success", never data from
                // the response.
                success("success")
            }

            override fun onFailure(error: EnvelopeFailure) {
                failure("postReferrer : " + error.toMessage)
            }
        })
    }

}
