// Stand-in for the VeldeTix ad SDK (not served by any registry): an SDK error, its message taken from the
// codes of VeldeTixPrivate unless the server sent one.
package com.veldetix.ads;

public class AdException extends Exception implements VeldeTixPrivate {
    private final int code;

    public AdException(int code) {
        this(code, messageOf(code));
    }

    public AdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AdException(Exception cause) {
        super(cause.getMessage(), cause);
        code = UNKOWN_ERROR;
    }

    private static String messageOf(int code) {
        switch (code) {
            case NO_APIKEY: return NO_APIKEY_MSG;
            case NO_ACTIVITY: return NO_ACTIVITY_MSG;
            case NO_INTERNET_CONNECTION: return NO_INTERNET_CONNECTION_MSG;
            case NO_DEVICE_ID: return NO_DEVICE_ID_MSG;
            case NO_NETWORK_STATUS: return NO_NETWORK_STATUS_MSG;
            case NO_APP_VERSION: return NO_APP_VERSION_MSG;
            case AD_TIMEOUT: return AD_TIMEOUT_MSG;
            case INVALID_ADREQEST_IMAGE: return INVALID_ADREQEST_IMAGE_MSG;
            case INVALID_ADREQEST_IMPRESSION: return INVALID_ADREQEST_IMPRESSION_MSG;
            case INVALID_ADREQEST_CLICKED: return INVALID_ADREQEST_CLICKED_MSG;
            case INVALID_ADREQEST_DISPLAYED: return INVALID_ADREQEST_DISPLAYED_MSG;
            case INVALID_ADREQEST_ACTIVE: return INVALID_ADREQEST_ACTIVE_MSG;
            case AD_IMPRESSION_EXPIRED: return AD_IMPRESSION_EXPIRED_MSG;
            case INVALID_SESSION_REQUEST: return INVALID_SESSION_REQUEST_MSG;
            default: return UNKOWN_ERROR_MSG;
        }
    }
}
