// Stand-in for the mobile ads SDK's load error (Google Mobile Ads' LoadAdError): the reason an ad
// did not load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
