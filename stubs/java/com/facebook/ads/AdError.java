// Stand-in for the Facebook Audience Network, which can't be had here: the served 5.1.0 does not run in the Robolectric host.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    /**
     * errorCode is dropped; the SDK's AdError keeps it for getErrorCode.
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
