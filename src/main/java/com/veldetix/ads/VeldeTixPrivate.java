/*
 * Holds the constants shared by the ad SDK: server address and endpoint paths, HTTP method names,
 * timeouts in seconds, SDK version and user agent, view defaults, device state codes, and error
 * codes each paired with a message. VeldeTixRequest joins kBaseURL with a path constant to form
 * each request URL, and uses the timeout, method and user-agent values when it opens a connection.
 */
package com.veldetix.ads;

/**
 * Shared constants; VeldeTixRequest implements this interface so it can use them without
 * qualifying them.
 */
interface VeldeTixPrivate {
	/* Util */
	public static final String TAG = "VeldeTix";
	public static final String kBaseURL = "https://tp.ads.example";
	
	/* END Util */
	
	/* Value */
	
	public static final int kOSTypeAndorid = 2;
	
	/**
	 * Default for VeldeTixRequest.timeoutInterval; the request code multiplies it by 1000, so 4
	 * gives 4000 ms for the connect timeout and 4000 ms for the read timeout.
	 */
	public static final int kRequestTimeout = 4; // sec
	public static final int kCachedRequestTimeout = 5; // sec
	/**
	 * Defined from the cached-request value, so the two always match; as compile-time constants
	 * they are inlined into the classes that use them.
	 */
	public static final int kTotalLoadTimeout = kCachedRequestTimeout; // sec
	
	/* END Value */
	
	/* URL ---*/

    public static final String kRequestURL = "/ad_requests";
    public static final String kSessionURL = "/app_sessions";
    /**
     * Appended straight to kBaseURL; the display, click and active calls add "/" and the
     * impression id, and the last two then add kClickedURL or "/active".
     */
    public static final String kImpressionURL = "/ad_impressions";
    public static final String kClickedURL = "/clicked";
	/* END URL */
	
	/* Device Orientation */
	public static final int kDeviceOrientationPortrait = 1;
	public static final int kDeviceOrientationLandscape = 2;
	/* END Device Orientation */
	
	/* Network Info */
	public static final int kNetworkStatusTypeNone = 0;
	public static final int kNetworkStatusTypeWIFI = 1;
	public static final int kNetworkStatusTypeMobile = 2;
	/* END Network Info */
	
	/*	HTTP METHOD */
	public static final String kHttpMethodGET = "GET";

    public static final String kHttpMethodPOST = "POST";

    public static final String kHttpMethodPUT = "PUT";
	/*	END HTTP METHOD */
	
	/* SDK Info */
	public static final String kSDKVersion = "0.9.5";
	/**
	 * Built from compile-time constants, so it reads VeldeTix Android 0.9.5 and is sent as the
	 * User-agent header on every getData request.
	 */
	public static final String kUserAgent = "VeldeTix Android " + kSDKVersion;
	/* END SDK Info */

    /* View Number */
    public static final int kFrameMargin = 5;
    public static final String kDefaultBarColor = "#f6f6f6";
    /* END View Number */
	
	/* Exception */
    public static final int UNKOWN_ERROR = -1;
    public static final String UNKOWN_ERROR_MSG = "Unkown Error";

    /**
     * Each error code is an int given to AdException and sits beside its message constant; the
     * codes are distinct but not in declaration order, the highest being 14, so check the values
     * in use before adding one.
     */
    public static final int NO_APIKEY = 1;
    public static final String NO_APIKEY_MSG = "No API Key set to AdView";

    public static final int NO_ACTIVITY = 2;
    public static final String NO_ACTIVITY_MSG = "No Activity set to Adview";

    public static final int NO_INTERNET_CONNECTION = 3;
    public static final String NO_INTERNET_CONNECTION_MSG = "No Internet Connection";

    public static final int NO_DEVICE_ID = 4;
    public static final String NO_DEVICE_ID_MSG = "";

    public static final int NO_NETWORK_STATUS = 5;
    public static final String NO_NETWORK_STATUS_MSG = "";

    public static final int NO_APP_VERSION = 11;
    public static final String NO_APP_VERSION_MSG = "No app version in manifest.xml";

    public static final int AD_TIMEOUT = 10;
    public static final String AD_TIMEOUT_MSG = "Request Timed Out";

    public static final int INVALID_ADREQEST_IMAGE = 7;
    public static final String INVALID_ADREQEST_IMAGE_MSG = "We're sorry, but something went wrong. /image";

    public static final int INVALID_ADREQEST_IMPRESSION = 6;
    public static final String INVALID_ADREQEST_IMPRESSION_MSG = "We're sorry, but something went wrong. /impression";

    public static final int INVALID_ADREQEST_CLICKED = 9;
    public static final String INVALID_ADREQEST_CLICKED_MSG = "We're sorry, but something went wrong. /clicked";

    public static final int INVALID_ADREQEST_DISPLAYED = 8;
    public static final String INVALID_ADREQEST_DISPLAYED_MSG = "We're sorry, but something went wrong. /displayed";

    public static final int INVALID_ADREQEST_ACTIVE = 13;
    public static final String INVALID_ADREQEST_ACTIVE_MSG = "We're sorry, but something went wrong. /active";

    public static final int AD_IMPRESSION_EXPIRED = 14;
    public static final String AD_IMPRESSION_EXPIRED_MSG = "This AD is expired";

    public static final int INVALID_SESSION_REQUEST = 12;
    public static final String INVALID_SESSION_REQUEST_MSG = "We're sorry, but something went wrong. /session";

    /* END Exception */
    


}
