// Stand-in for the mobile ads SDK's full-screen content callback (app.ads.InterstitialCallback).
package app.ads;

public abstract class InterstitialCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(ShowError showError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
