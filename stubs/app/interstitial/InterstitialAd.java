// Stand-in for the mobile ads SDK's interstitial ad (app.interstitial.InterstitialAd). No ad
// network is reached: every load reports a failure to load with no fill, so no ad is ever shown.
package app.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.ads.AdError;
import app.ads.AdRequest;
import app.ads.InterstitialCallback;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        Log.i("InterstitialAd", "load " + adUnitId + ": no fill");
        callback.onAdFailedToLoad(new AdError(AdError.ERROR_CODE_NO_FILL, "No fill."));
    }

    public abstract void setFullScreenContentCallback(InterstitialCallback callback);

    public abstract void show(Activity activity);
}
