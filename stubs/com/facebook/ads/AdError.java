// Stand-in for Facebook Audience Network's AdError (the SDK is not available here).
// Only the no-fill error is ever reported, since loads never fill.
package com.facebook.ads;

/** Why an ad failed to load. */
public class AdError {

    /** The error every load in this stand-in ends with. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public final int errorCode;
    public final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** Numeric error code. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Human-readable error text. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
