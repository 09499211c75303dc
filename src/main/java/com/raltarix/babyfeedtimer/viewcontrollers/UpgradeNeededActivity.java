/*
 * Offers the premium purchase. It fetches the store package from UpgradeManager to show the
 * formatted price on the purchase button. A tap logs a checkout event, fetches the package again
 * and starts the purchase. A successful purchase starts a sync and closes the screen; a null
 * package or a failed purchase leaves it open.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.analytics.SyncManager;
import app.analytics.UpgradeManager;
import app.purchases.OfferingsCallback;
import app.purchases.PurchaseCallback2;

import com.raltarix.babyfeedtimer.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class UpgradeNeededActivity extends Activity {

    UpgradeManager billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_needed);

        billing = UpgradeManager.getInstance(this);

        final Button purchaseButton = findViewById(R.id.purchaseButton);
        purchaseButton.setOnClickListener(v -> onPurchaseClick(v));

        // Show store item cost in button
        billing.fetchOfferings(new OfferingsCallback() {
            @Override
            public void onResult(com.revenuecat.purchases.Package pkg) {
                // With no package the button keeps the text from its layout.
                if (pkg != null) {
                    purchaseButton.setText("Buy - " + pkg.getProduct().getPrice().getFormatted());
                }
            }
        });
    }

    public void upgradeToPremium(View sender){

        // Track when user taps to unlock
        Bundle bundle = new Bundle();
        bundle.putString("location", "UpgradeNeeded_UnlockPremium");
        FirebaseAnalytics.getInstance(this).logEvent("StartCheckout", bundle);

        // The package is fetched again here rather than kept from onCreate, so a tap does not
        // depend on the first fetch having returned.
        billing.fetchOfferings(new OfferingsCallback() {
            @Override
            public void onResult(com.revenuecat.purchases.Package pkg) {
                if (pkg != null) {
                    billing.purchase2(pkg, UpgradeNeededActivity.this, new PurchaseCallback2() {
                        @Override
                        public void onResult(boolean success) {
                            // A new SyncManager starts a sync right after the purchase, and only
                            // success finishes the activity.
                            if (success) {
                                (new SyncManager(UpgradeNeededActivity.this)).startAsyncSync();
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    private void onPurchaseClick(View view) {
        upgradeToPremium(view);
    }

    /**
     * Closes without buying; sender is not read.
     */
    public void close(View sender){
        finish();
    }

}
