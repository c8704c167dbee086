/*
 * Runs the ADXGDPR consent initialization only once and delivers its completion to every caller.
 * The first call sets mIsInitializing, starts initialization and keeps its own listener in the
 * callback closure. Calls made while it runs add their listener to the shared static list, and
 * calls after completion are answered at once. When the consent callback fires, the flags flip,
 * the starting caller's listener runs, and then each queued listener runs.
 */
package net.melvono.wzdworks.magicday.utility;

import android.app.Activity;

import com.talralin.gdpr.ADXGDPR;

import java.util.ArrayList;

public class ADxUtil {
    public interface ADxInitListener {
        public void onResult();
    }
    
    public static ArrayList<ADxInitListener> mADxInitListener = new ArrayList<ADxInitListener>();
    public static boolean mIsInitialized = false;
    public static boolean mIsInitializing = false;

    public static void requestADxInit(Activity activity, String adxAppId, final ADxInitListener adxInitLisetener) {
        try {
            if(!mIsInitialized) {
                if(!mIsInitializing) {
                    mIsInitializing = true;
                    // The consent state passed to the callback is not examined, so any result
                    // counts as finished initialization.
                    ADXGDPR.initWithShowAdxConsent(activity, adxAppId, false, new ADXGDPR.ADXConsentListener() {
                        @Override
                        public void onResult(ADXGDPR.ADXConsentState adxConsentState) {
                            mIsInitialized = true;
                            mIsInitializing = false;
                            if(adxInitLisetener != null) {
                                adxInitLisetener.onResult();
                            }
                            for (ADxInitListener adxInitListener : mADxInitListener) {
                                if(adxInitListener != null) {
                                    adxInitListener.onResult();
                                }
                            }
                            // Cleared after the loop; later callers go through the mIsInitialized
                            // branch and never reach the list.
                            mADxInitListener.clear();
                        }
                    });

                } else {
                    // Initialization already running: notify this listener when it finishes
                    if(adxInitLisetener != null) {
                        mADxInitListener.add(adxInitLisetener);
                    }
                }

            } else {
                if(adxInitLisetener != null) {
                    adxInitLisetener.onResult();
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed and are never rethrown to the caller.
            e.printStackTrace();
        }
    }
}
