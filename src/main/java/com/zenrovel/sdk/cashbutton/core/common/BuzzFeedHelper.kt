/*
 * Connects the CashButton SDK to the BuzzAdBenefit ad SDK. It initializes the SDK, pushes the
 * signed-in user's profile, binds a loaded NativeAd into a NativeAdView layout, builds the feed
 * configuration and opens the inquiry page. viewBind and its listeners share the mutable
 * isParticipatedToastView flag, which limits participation toasts to one per bind. Callers learn
 * about load errors and rewards through the IBuzzNativeAdEvent callbacks.
 */
package com.zenrovel.sdk.cashbutton.core.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenrovel.sdk.cashbutton.CashButtonConfig
import com.zenrovel.sdk.cashbutton.R
import com.zenrovel.sdk.cashbutton.core.AppConstants
import com.zenrovel.sdk.cashbutton.core.entity.base.UserGenderType
import com.zenrovel.sdk.cashbutton.core.extension.toLocale
import com.zenrovel.sdk.cashbutton.core.extension.showToast
import com.zenrovel.sdk.cashbutton.core.extension.toVisible
import com.zenrovel.sdk.cashbutton.core.platform.LogTracer
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository
import com.zenrovel.sdk.cashbutton.ui.feed.CustomArticleAdapter
import com.zenrovel.sdk.cashbutton.ui.feed.CustomFeedHeaderViewAdapter
import com.zenrovel.sdk.cashbutton.ui.feed.adapter.FeedCustomAdsAdapterForJava
import com.bumptech.glide.Glide
import com.zenvitec.buzzad.benefit.BuzzAdBenefit
import com.zenvitec.buzzad.benefit.BuzzAdBenefitConfig
import com.zenvitec.buzzad.benefit.core.models.Creative
import com.zenvitec.buzzad.benefit.core.models.UserProfile
import com.zenvitec.buzzad.benefit.presentation.feed.FeedConfig
import com.zenvitec.buzzad.benefit.presentation.media.MediaView
import com.zenvitec.buzzad.benefit.presentation.nativead.NativeAd
import com.zenvitec.buzzad.benefit.presentation.nativead.NativeAdView
import com.zenvitec.buzzad.benefit.presentation.reward.RewardResult
import com.zenvitec.buzzad.benefit.presentation.video.VideoErrorStatus
import com.zenvitec.buzzad.benefit.presentation.video.VideoEventListener
import kotlin.jvm.JvmStatic

object BuzzFeedHelper {
    /**
     * Builds a default BuzzAdBenefitConfig from the application and then grants privacy consent
     * right away, so the SDK must be initialized before the privacy manager is queried; a null
     * manager skips the grant.
     */
    fun init(application: Application) {
        BuzzAdBenefit.init(application, BuzzAdBenefitConfig.Builder(application).build())
        BuzzAdBenefit.getPrivacyPolicyManager()?.grantConsent()
    }

    fun setUserProfile() {
        // Seeds the builder with the SDK's current profile, so fields not set here keep their
        // existing values. The user id joins the app ID and account user ID with a colon. Any
        // gender other than MALE is sent as FEMALE.
        val zenvitecUserProfile = UserProfile.Builder(BuzzAdBenefit.getUserProfile())
            .userId("${CashButtonConfig.appID}:${AppConstants.Account.userID}")
            .gender(if (PrefRepository.Account.gender == UserGenderType.MALE) UserProfile.Gender.MALE else UserProfile.Gender.FEMALE)
            .birthYear(PrefRepository.Account.birthYear.toInt())
            .build()
        BuzzAdBenefit.setUserProfile(zenvitecUserProfile)
    }

    /**
     * Fills the layout's views from nativeAd, registers the clickable views and attaches event
     * listeners. Any exception thrown while binding is reported once through onLoadError and is
     * not rethrown. The view must contain every avt_cp_cbnl_* id used below, or findViewById fails
     * and the whole bind ends in onLoadError.
     */
    @JvmStatic
    fun viewBind(context: Context, view: NativeAdView, nativeAd: NativeAd, buzzNativeAdEvent: IBuzzNativeAdEvent?) {
        try {
            // Re-arms the shared toast flag on every bind, so the next participation on any bound
            // view shows one toast again.
            isParticipatedToastView = true
            val ad = nativeAd.ad
            // A creative failure is reported but does not stop the bind, so the text, icon and
            // listeners are still set.
            try {
                view.findViewById<MediaView>(R.id.avt_cp_cbnl_media).setCreative(ad.creative)
            } catch (e: Exception) {
                buzzNativeAdEvent?.onLoadError()
            }
            // Only playback errors are forwarded, and each one calls onLoadError; the other video
            // events are ignored.
            view.findViewById<MediaView>(R.id.avt_cp_cbnl_media).setVideoEventListener(object : VideoEventListener {
                override fun onReplay() {

                }

                override fun onPause() {

                }

                override fun onResume() {

                }

                override fun onVideoEnded() {

                }

                override fun onVideoStarted() {

                }

                override fun onError(status: VideoErrorStatus, message: String?) {
                    buzzNativeAdEvent?.onLoadError()
                }

                override fun onLanding() {

                }
            })
            view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_title).text = ad.title
            view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_description).text = ad.description
            Glide.with(context).load(ad.iconUrl).into(view.findViewById<ImageView>(R.id.avt_cp_cbnl_iv_icon))

            view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_description).toVisible(ad.description != "")
            val actionButtonTitle = nativeAd.ad.callToAction
            val feedReward = nativeAd.ad.reward
            val isParticipated = nativeAd.isParticipated
            // When callToAction is null or empty, the button falls back to a fixed label.
            view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_reward_type_title).text = if (actionButtonTitle.isNullOrEmpty()) "보기" else actionButtonTitle
            // The reward row shows only for a positive reward the user has not yet taken part in;
            // for example, reward 5 with isParticipated false shows it, and reward 0 hides it.
            val stateRewardLayout = feedReward > 0 && !isParticipated
            view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_reward).text = getRewardExchangeCash(feedReward)
            view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_reward).toVisible(stateRewardLayout)
            view.findViewById<LinearLayout>(R.id.avt_cp_cbnl_ly_reward).toVisible(stateRewardLayout)
            view.findViewById<View>(R.id.avt_cp_cbnl_line_reward).toVisible(stateRewardLayout)
            // Title and description are hidden for IMAGE creatives and shown for every other type,
            // including a null creative.
            val isCreativeTypeImage = ad.creative?.type == Creative.Type.IMAGE
            view.findViewById<LinearLayout>(R.id.avt_cp_cbnl_ly_title).toVisible(!isCreativeTypeImage)
            view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_title).toVisible(!isCreativeTypeImage)
            view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_description).toVisible(!isCreativeTypeImage)

            // Only the media, title block and description react to clicks; the icon and reward
            // views are not in this list.
            val list = ArrayList<View>()
            list.add(view.findViewById<MediaView>(R.id.avt_cp_cbnl_media))
            list.add(view.findViewById<LinearLayout>(R.id.avt_cp_cbnl_ly_title))
            list.add(view.findViewById<TextView>(R.id.avt_cp_cbnl_tv_description))

            // The ad is attached before the media view and the clickable views are registered on
            // the NativeAdView.
            view.setNativeAd(nativeAd)
            view.setMediaView(view.findViewById<MediaView>(R.id.avt_cp_cbnl_media))
            view.setClickableViews(list)

            view.addOnNativeAdEventListener(object : NativeAdView.OnNativeAdEventListener {
                override fun onParticipated(view: NativeAdView, ad: NativeAd) {
                    LogTracer.i {
                        "MediationBannerView -> onParticipated $isParticipatedToastView"
                    }
                    // The flag is cleared on the first participation, so further participations
                    // show no toast until viewBind runs again.
                    if (isParticipatedToastView) {
                        isParticipatedToastView = false
                        context.showToast(R.string.zenrovel_string_reward_feed_request_complete_message, 0) {}
                    }
                }

                override fun onImpressed(view: NativeAdView, ad: NativeAd) = Unit

                override fun onClicked(view: NativeAdView, ad: NativeAd) = Unit

                override fun onRewardRequested(view: NativeAdView, ad: NativeAd) = Unit

                // When the reward arrives, the caller is notified and the reward row is hidden,
                // even if rewardResult is null.
                override fun onRewarded(view: NativeAdView, ad: NativeAd, rewardResult: RewardResult?) {
                    buzzNativeAdEvent?.onRewarded()
                    view.findViewById<LinearLayout>(R.id.avt_cp_cbnl_ly_reward).toVisible(false)
                }
            })
        } catch (e: Exception) {
            // This handles failures anywhere in the bind outside the creative step and prints the
            // stack trace.
            buzzNativeAdEvent?.onLoadError()
            e.printStackTrace()
        }
    }

    /**
     * Multiplies the reward by 4 and formats it with toLocale; for example, 25 becomes the
     * formatted value of 100.
     */
    fun getRewardExchangeCash(feedReward: Int): String = (feedReward * 4).toLocale

    /**
     * Shared by every view bound through viewBind, not kept per view.
     */
    var isParticipatedToastView = true

    /**
     * The feed uses the zenvitec feed unit ID and the custom ads, articles and header adapters,
     * with articles, image ads and auto loading turned on.
     */
    fun getFeedConfig(activity: Activity): FeedConfig = FeedConfig.Builder(activity, AppConstants.Setting.Advertise.network.zenvitec.feedUnitID)
        .adsAdapterClass(FeedCustomAdsAdapterForJava::class.java)
        .articlesAdapterClass(CustomArticleAdapter::class.java)
        .feedHeaderViewAdapterClass(CustomFeedHeaderViewAdapter::class.java)
        .articlesEnabled(true)
        .imageTypeEnabled(true)
        .autoLoadingEnabled(true)
        .build()

    /**
     * Opens the inquiry page for the same feed unit ID that getFeedConfig uses.
     */
    fun showInquiryPage(context: Context) {
        BuzzAdBenefit.getInstance().showInquiryPage(context, AppConstants.Setting.Advertise.network.zenvitec.feedUnitID)
    }

    /**
     * viewBind calls only onLoadError and onRewarded; onAdLoaded is not called in this object.
     */
    interface IBuzzNativeAdEvent {
        fun onLoadError()
        fun onAdLoaded()
        fun onRewarded()
    }
}
