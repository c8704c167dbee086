/*
 * Adapts the Mobvista native SDK to MoPub's custom event interface and loads one campaign per
 * request. loadNativeAd checks the server extras, initializes the SDK with the app id and key, and
 * asks a handler for a single ad. On success it precaches the campaign's main image and icon, then
 * hands MoPub a MobvistaStaticNativeAd; each failure path reports a NativeErrorCode through the
 * listener instead. The wrapper copies the campaign's text and image URLs into the static ad,
 * reuses the same handler to learn of clicks, and pairs views with MoPub's impression tracker.
 */
package com.mopub.nativeads;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobvistaNative extends CustomEventNative {

    /**
     * All three keys must be present in serverExtras, as checked by extrasAreValid.
     */
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";
    private static final String ADUNIT_ID= "adunit_id";

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull Map<String, Object> localExtras,
                                @NonNull Map<String, String> serverExtras) {
        if (extrasAreValid(serverExtras)) {
            String appId = serverExtras.get(APP_ID);
            String appKey = serverExtras.get(APP_KEY);
            final String adunitId = serverExtras.get(ADUNIT_ID);
            MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
            Map<String, String> map = sdk.getMVConfigurationMap(appId,appKey);
            sdk.init(map,context);
            Map<String, Object> properties = MvNativeHandler.getNativeProperties(adunitId);
            // Asks for exactly one campaign and leaves image fetching to NativeImageHelper below
            // rather than to the SDK.
            properties.put("ad_num", 1);
            properties.put("isPreloadImg", false);
            final MvNativeHandler nativeHandler = new MvNativeHandler(properties, context);
            nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
                @Override
                public void onAdLoaded(List<Campaign> list, int i) {
                    // Only the first campaign is used; a null or empty list is reported as
                    // EMPTY_AD_RESPONSE.
                    final List<String> imageUrls = new ArrayList<String>();
                    if (list != null && list.size() > 0) {
                        final Campaign campaign = list.get(0);
                        imageUrls.add(campaign.getImageUrl());
                        imageUrls.add(campaign.getIconUrl());
                        // The ad reaches MoPub only after both URLs are cached, so the renderer
                        // can show images at once; a caching failure forwards its own error code
                        // instead.
                        NativeImageHelper.preCacheImages(context, imageUrls, new NativeImageHelper.ImageListener() {
                            @Override
                            public void onImagesCached() {
                                customEventNativeListener.onNativeAdLoaded(new MobvistaStaticNativeAd(campaign, new ImpressionTracker(context), nativeHandler));
                            }

                            @Override
                            public void onImagesFailedToCache(NativeErrorCode nativeErrorCode) {
                                customEventNativeListener.onNativeAdFailed(nativeErrorCode);
                            }
                        });
                    } else {
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
                    }
                }

                @Override
                public void onAdLoadError(String s) {
                    // The SDK's error text is dropped, and every load error maps to UNSPECIFIED.
                    customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                }

                @Override
                public void onAdClick(Campaign campaign) {

                }

                @Override
                public void onAdFramesLoaded(List<Frame> list) {

                }
            });
            nativeHandler.load();
        } else {

            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * Wraps one loaded campaign together with the handler that loaded it, so registered views can
     * report clicks and impressions back to MoPub.
     */
    class MobvistaStaticNativeAd extends StaticNativeAd {
        private Campaign mCampaign;
        private MvNativeHandler mNativeHandler;

        private final ImpressionTracker mImpressionTracker;
        public MobvistaStaticNativeAd(@NonNull Campaign campaign,ImpressionTracker impressionTracker,MvNativeHandler nativeHandler) {
            mCampaign = campaign;
            mNativeHandler = nativeHandler;
            mImpressionTracker = impressionTracker;
            setIconImageUrl(mCampaign.getIconUrl());
            setMainImageUrl(mCampaign.getImageUrl());
            setTitle(mCampaign.getAppName());
            setCallToAction(mCampaign.getAdCall());
            setText(mCampaign.getAppDesc());

            // Replaces the listener that loadNativeAd set on this same handler; from here on only
            // clicks are acted on, and each one becomes a MoPub click event.
            nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
                @Override
                public void onAdLoaded(List<Campaign> list, int i) {

                }

                @Override
                public void onAdLoadError(String s) {
                }

                @Override
                public void onAdClick(Campaign campaign) {
                    notifyAdClicked();
                }

                @Override
                public void onAdFramesLoaded(List<Frame> list) {

                }
            });
        }

        @Override
        public void prepare(View view) {
            // Both registrations are needed: the handler reports clicks on the view for this
            // campaign, and the tracker calls recordImpression once it judges the view seen.
            mNativeHandler.registerView(view, mCampaign);
            mImpressionTracker.addView(view, this);
        }

        @Override
        public void clear(@NonNull View view) {
            // Reverses both registrations made in prepare for this view.
            mNativeHandler.unregisterView(view, mCampaign);
            mImpressionTracker.removeView(view);
        }

        @Override
        public void recordImpression(View view) {
            notifyAdImpressed();
        }

        @Override
        public void destroy() {
            // Releases only the impression tracker; the handler and campaign stay referenced by
            // this object.
            mImpressionTracker.destroy();
        }
    }

    /**
     * A null map or any missing key makes loadNativeAd fail with
     * NATIVE_ADAPTER_CONFIGURATION_ERROR. Only the keys are checked, so a key mapped to a null or
     * empty value still passes.
     */
    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras != null && serverExtras.containsKey(APP_ID) && serverExtras.containsKey(APP_KEY) && serverExtras.containsKey(ADUNIT_ID);
    }
}
