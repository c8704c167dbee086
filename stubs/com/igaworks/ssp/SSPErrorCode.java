// Stand-in for the old IGAWorks SSP ad API (not served by any registry; Central has only the renamed AdPopcornSSP): ads never fill.
package com.igaworks.ssp;

public class SSPErrorCode {
    public static final int NO_AD = 5002;

    private final int errorCode;
    private final String errorMessage;

    public SSPErrorCode(int errorCode, String errorMessage) { this.errorCode = errorCode; this.errorMessage = errorMessage; }

    public static SSPErrorCode noAd() { return new SSPErrorCode(NO_AD, "No ad to show"); }

    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
}
