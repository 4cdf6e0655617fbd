// Stand-in for Facebook Audience Network (com.facebook.ads): the error a failed load reports.
package com.facebook.ads;

public class AdError {
    /** What every load of this stand-in ends with: no ad is served. */
    public static final AdError NO_FILL = new AdError("No fill: no ads are served");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
