// Stand-in for the mobile ads SDK's interstitial load callback (app.interstitial).
package app.interstitial;

import app.ads.AdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(AdError adError) {
    }
}
