/*
 * Keeps at most one ready MoPub native ad per ad unit id in static maps and tells registered
 * listeners when a requested ad is ready. preloadAd fetches an ad into a TtlHashMap built with a
 * 60-minute setting. loadAd marks a unit as wanted and reports success either at once from the
 * cache or when the in-flight preload finishes. getNativeAdView consumes the cached ad: it renders
 * the ad, drops it from the cache and starts preloading the next one. init must supply a context,
 * and each unit needs a view binder, before preloading.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.talralin.base.TtlHashMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NativeAdFactory {
    public interface NativeAdListener {
        public void onSuccess(String unitId, NativeAd ad);
        public void onFailure(String unitId);
    }

    private static Context mContext;
    /**
     * new Handler() binds to the Looper of whichever thread first loads this class, so that thread
     * must have one.
     */
    private static Handler mHandler = new Handler();
    private static TtlHashMap<String, NativeAd> mNativeAdMap = new TtlHashMap<>(TimeUnit.MINUTES, 60L);
    private static HashMap<String, ViewBinder> mViewBinderMap = new HashMap<>();
    private static HashMap<String, ADXViewBinder> mAdxViewBinderMap = new HashMap<>();
    /**
     * Per-unit flag: a caller asked for this ad, and listeners must be told when the pending
     * request ends.
     */
    private static HashMap<String, Boolean> mLoadingMap = new HashMap<>();
    /**
     * Per-unit flag: a MoPubNative request is in flight, which blocks a second request for the
     * same unit.
     */
    private static HashMap<String, Boolean> mPreloadingMap = new HashMap<>();
    private static Set<NativeAdListener> mSetListener = new HashSet<>();

    public static void init(Context context) {
        mContext = context;
    }

    public static void addListener(NativeAdListener listener) {
        mSetListener.add(listener);
    }

    /**
     * Removal runs later on the handler's thread. When called there, a listener can remove itself
     * inside a fire method without changing the set during its loop.
     */
    public static void removeListener(final NativeAdListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetListener.remove(listener);
            }
        });
    }

    public static void preloadAd(final String adUnitId) {
        // Returns early when an ad is already cached or a request is in flight, so repeated calls
        // make at most one request per unit.
        if (getNativeAd(adUnitId) != null || isPreloading(adUnitId)) {
            return;
        }

        setIsPreloading(adUnitId, true);

        MoPubNative moPubNative = new MoPubNative(mContext, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                setIsPreloading(adUnitId, false);

                mNativeAdMap.put(adUnitId, nativeAd);
                // A preload with no pending loadAd only fills the cache; listeners hear of the
                // result only if loadAd raised the loading flag first.
                if (isLoading(adUnitId)) {
                    setIsLoading(adUnitId, false);
                    fireOnSuccess(adUnitId, nativeAd);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                setIsPreloading(adUnitId, false);

                if (isLoading(adUnitId)) {
                    setIsLoading(adUnitId, false);
                    fireOnFailure(adUnitId);
                }
            }
        });

        // All three renderers share the unit's binder; getViewBinder returns null for a unit that
        // setViewBinder never received.
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(getViewBinder(adUnitId));
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(getViewBinder(adUnitId));
        moPubNative.registerAdRenderer(facebookAdRenderer);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(getViewBinder(adUnitId));
        moPubNative.registerAdRenderer(googlePlayServicesAdRenderer);

        RequestParameters requestParameters = new RequestParameters.Builder().build();
        moPubNative.makeRequest(requestParameters);
    }

    /**
     * Worked case: a preload is already in flight, so loadAd raises the loading flag and preloadAd
     * returns early; when that request loads, onNativeLoad sees the flag, clears it and fires
     * success. A cached ad is reported without being removed.
     */
    public static void loadAd(final String adUnitId) {
        if (getNativeAd(adUnitId) != null) {
            fireOnSuccess(adUnitId, getNativeAd(adUnitId));
            return;
        }

        if (isLoading(adUnitId)) {
            return;
        }
        setIsLoading(adUnitId, true);

        preloadAd(adUnitId);
    }

    public static NativeAd getNativeAd(String adUnitId) {
        return mNativeAdMap.get(adUnitId);
    }

    /**
     * Returns the binder previously stored for this unit, or null.
     */
    public static ViewBinder setViewBinder(String adUnitId, ViewBinder viewBinder) {
        return mViewBinderMap.put(adUnitId, viewBinder);
    }

    public static ADXViewBinder setAdxViewBinder(String adUnitId, ADXViewBinder adxViewBinder) {
        return mAdxViewBinderMap.put(adUnitId, adxViewBinder);
    }

    public static ViewBinder getViewBinder(String adUnitId) {
        return mViewBinderMap.get(adUnitId);
    }

    public static View getNativeAdView(Context context, String adUnitId, ViewGroup parentView, final NativeAd.MoPubNativeEventListener listener) {
        View view = null;
        if (getNativeAd(adUnitId) != null) {
            NativeAd nativeAd = getNativeAd(adUnitId);
            ViewBinder viewBinder = getViewBinder(adUnitId);
            AdapterHelper adapterHelper = new AdapterHelper(context, 0, 2);
            view = adapterHelper.getAdView(null, parentView, nativeAd, viewBinder);

            // Wraps the caller's listener so null is allowed; this replaces any event listener set
            // earlier on this ad.
            nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    if (listener != null) {
                        listener.onImpression(view);
                    }
                }

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            });

            // Each cached ad is handed out once: the next call for this unit gets null until the
            // new preload lands. A call with nothing cached returns null and starts no request.
            mNativeAdMap.remove(adUnitId);
            preloadAd(adUnitId);
        }

        return view;
    }

    /**
     * An exception from any listener ends the loop and is only printed, so listeners later in the
     * set's order miss this event.
     */
    private static void fireOnSuccess(String adUnitId, NativeAd nativeAd) {
        try {
            for (NativeAdListener listener : mSetListener) {
                listener.onSuccess(adUnitId, nativeAd);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void fireOnFailure(String adUnitId) {
        try {
            for (NativeAdListener listener : mSetListener) {
                listener.onFailure(adUnitId);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A unit with no entry counts as not loading.
     */
    private static boolean isLoading(String adUnitId) {
        Boolean isLoading = mLoadingMap.get(adUnitId);
        return isLoading != null ? isLoading : false;
    }

    private static void setIsLoading(String adUnit, boolean isLoading) {
        mLoadingMap.put(adUnit, isLoading);
    }

    /**
     * A unit with no entry counts as not preloading.
     */
    private static boolean isPreloading(String adUnitId) {
        Boolean isLoading = mPreloadingMap.get(adUnitId);
        return isLoading != null ? isLoading : false;
    }

    private static void setIsPreloading(String adUnit, boolean isLoading) {
        mPreloadingMap.put(adUnit, isLoading);
    }
}
