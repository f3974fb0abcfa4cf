// Stand-in for the ad SDK class com.facebook.ads.AdError (no registry serves it): com.facebook.ads.AdError.
package com.facebook.ads;


public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
