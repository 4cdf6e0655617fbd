// Stand-in for Facebook Audience Network (com.facebook.ads): the error a failed load reports.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    /** What every load of this stand-in ends with: no ad is served. */
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill: no ads are served");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
