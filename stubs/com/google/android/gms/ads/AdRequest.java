// Stand-in for the mobile ads SDK's ad request (Google Mobile Ads' AdRequest); no ad
// network is reached here.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
