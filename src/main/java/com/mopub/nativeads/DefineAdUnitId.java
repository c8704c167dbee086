package com.mopub.nativeads;

/**
 * These are compile-time constants, so Java inlines them into callers; a changed value needs
 * callers rebuilt.
 */
public class DefineAdUnitId {

    // close popup ad unit
    public static final String CLOSE_POPUP_NATIVE_AD_UNIT_ID = "YOUR_CLOSE_POPUP_NATIVE_AD_UNIT_ID";
    // main native ad unit
    public static final String MAIN_NATIVE_AD_UNIT_ID = "YOUR_MAIN_NATIVE_AD_UNIT_ID";
    // intro interstitial ad unit
    public static final String INTRO_INTERSTITIAL_AD_UNIT_ID = "YOUR_INTRO_INTERSTITIAL_AD_UNIT_ID";
    public static final String CLOSE_AD_UNIT_ID = "YOUR_CLOSE_AD_UNIT_ID";


}
