/*
 * Routes landing targets named by AppLandingType to screens. requestLanding turns a raw string
 * into a type and passes it to Flower, and executeLanding then opens the matching main tab, the
 * notice list or an external link. A NONE type and a failed external launch both end in a generic
 * error toast.
 */
package com.zenrovel.sdk.cashbutton.core.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.entity.base.AppLandingType
import com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType
import com.zenrovel.sdk.cashbutton.core.entity.parcel.MainParcel
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.flow.Flower
import com.zenrovel.sdk.cashbutton.ui.main.MainActivity
import com.zenrovel.sdk.cashbutton.ui.notice.NoticeListActivity

object LandingHelper {

    /**
     * The string is converted with AppLandingType.from and then handed to Flower.landing, not
     * opened here.
     */
    fun requestLanding(value: String, landingDetail: String) {
        Flower.landing(AppLandingType.from(value), landingDetail)
    }

    /**
     * The four tab types open MainActivity with the matching bottom tab. landingDetail is used
     * only for EXTERNAL_LINK.
     */
    fun executeLanding(activity: Activity, appLandingType: AppLandingType, landingDetail: String = "") {
        when (appLandingType) {
            AppLandingType.OFFERWALL -> {
                MainActivity.start(activity, MainParcel(BottomTabMenuType.OFFERWALL))
            }
            AppLandingType.NEWSPICK -> {
                MainActivity.start(activity, MainParcel(BottomTabMenuType.NEWS))
            }
            AppLandingType.ITEMPICK -> {
                MainActivity.start(activity, MainParcel(BottomTabMenuType.PICK))
            }
            AppLandingType.INVENTORY -> {
                MainActivity.start(activity, MainParcel(BottomTabMenuType.INVENTORY))
            }
            AppLandingType.NOTICE -> {
                NoticeListActivity.start(activity)
            }
            AppLandingType.EXTERNAL_LINK -> {
                // An empty detail does nothing, and there is no toast in that case.
                if (landingDetail.isNotEmpty()) {
                    try {
                        // Only a missing handler app is caught. The URI string is not validated
                        // before the view intent is sent.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(landingDetail)))
                    } catch (e: ActivityNotFoundException) {
                        CashButtonConfig.appContext.showToast(R.string.zenrovel_string_message_error_common)
                    }
                }
            }
            // NONE is treated as an error and shows the common error toast.
            AppLandingType.NONE -> {
                CashButtonConfig.appContext.showToast(R.string.zenrovel_string_message_error_common)
            }
            else -> Unit
        }
    }
}
