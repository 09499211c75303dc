/*
 * Lets the user buy or restore the premium product and shows its current state. On each resume it
 * asks UpgradeManager for the customer's purchase info twice, asynchronously. One request sets the
 * buy button to a disabled checkmark or to the offered package's price, and the other shows or
 * hides the trial banner. Tapping buy logs a checkout analytics event, fetches the current
 * offering and starts the purchase, then re-runs the button refresh if it succeeds. The
 * UpgradeManager instance is fetched once in onCreate and shared by every callback.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raltarix.babyfeedtimer.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import app.analytics.UpgradeManager;

import app.base.BaseActivity;

import app.util.CrashLogger;

import app.purchases.OfferingsCallback;

public class UpgradeScreen extends BaseActivity {

    /**
     * Singleton billing helper assigned in onCreate; onResume and the click handlers rely on it
     * being set, which holds because Android runs onCreate before onResume.
     */
    private UpgradeManager billing2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_screen);
        // Portrait is locked only when the portrait_only bool resource is true for the current
        // configuration; otherwise the device orientation is followed.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the up arrow, but only if this activity has an action bar at all.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        billing2 = UpgradeManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both refreshes run on every resume, so the screen reflects purchases made while it was
        // in the background; their callbacks may finish in either order because they update
        // different views.
        refreshPurchaseButton();
        refreshTrialBanner();
    }

    public void upgrade(View view){
        // Only the premium button starts checkout; clicks from any other view do nothing.
        if(view.getId() == R.id.premiumButton){
            Bundle params = new Bundle();
            params.putString("location", "UpgradeScreen");
            FirebaseAnalytics.getInstance(this).logEvent("StartCheckout", params);
            startPurchase("sysavex_premium", (Button) view);
        }
    }

    private void refreshPurchaseButton(){
        billing2.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                final Button button = findViewById(R.id.premiumButton);
                // If the product is already owned, the button shows a checkmark and is disabled so
                // it cannot start a second purchase. Otherwise the offering is fetched to show its
                // formatted price, and if no package comes back the button keeps its layout text.
                if (billing2.isProductPurchased2("sysavex_premium", customerInfo)) {
                    button.setText("✔");
                    button.setEnabled(false);
                    button.setBackground(getResources().getDrawable(R.drawable.buy_button_filled_grey));
                } else {
                    billing2.fetchOfferings(new OfferingsCallback() {
                        @Override
                        public void onResult(Package offeredPackage) {
                            if (offeredPackage != null) {
                                button.setText(offeredPackage.getProduct().getPrice().getFormatted());
                            }
                        }
                    });
                }
            }
            @Override
            public void onError(@NonNull PurchasesError error) {
                // Failures are only logged, and the button keeps whatever state it already had.
                CrashLogger.log("UpgradeScreen ERROR: " + error.getMessage());
            }
        });
    }

    private void refreshTrialBanner(){
        billing2.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                // The banner appears only while trial days remain and the product is not owned; in
                // every other case it is hidden.
                if(billing2.getDaysLeftForTrial() > 0
                        && !billing2.isProductPurchased2("sysavex_premium", customerInfo)){
                    View trialBanner = findViewById(R.id.premiumContentBanner);
                    trialBanner.setVisibility(View.VISIBLE);
                    float daysLeft = billing2.getDaysLeftForTrial();
                    String message;
                    int days;
                    TextView trialText = findViewById(R.id.TrialBannerText);
                    // The day count is truncated to a whole number: 3.7 days left shows "3 days"
                    // and 1.5 shows "1 days", while exactly 1 or less gives the "expires soon"
                    // wording.
                    if(daysLeft > 1){
                        days = (int) daysLeft;
                        message = "Trial expires in " + days + " days on " + billing2.getTrialEndText();
                        trialText.setText(message);
                    }
                    else{
                        message = "Trial expires soon, " + " " + billing2.getTrialEndText();
                        trialText.setText(message);
                    }
                }
                else{
                    findViewById(R.id.premiumContentBanner).setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(@NonNull PurchasesError error) {
                CrashLogger.log("UpgradeScreen ERROR: " + error.getMessage());
            }
        });
    }

    /**
     * Receives the purchase result; a false result leaves the button as it was.
     */
    private void refreshAfterPurchase(boolean success) {
        if (success) {
            refreshPurchaseButton();
        }
    }

    private void purchasePackage(Package rcPackage) {
        if (rcPackage != null) {
            // With a null package no purchase is started.
            billing2.purchase2(rcPackage, this, success -> refreshAfterPurchase(success));
        }
    }

    private void startPurchase(String productId, Button button) {
        // Runs as a chain: fetchOfferings, then purchasePackage, then purchase2, then
        // refreshAfterPurchase, using whatever package the offering returns.
        billing2.fetchOfferings(offeredPackage -> purchasePackage(offeredPackage));
    }

    public void restorePurchase(View view){
        // Logs the restored entitlements. If they include the premium product, the button gets the
        // same disabled checkmark state that refreshPurchaseButton sets; otherwise it is left
        // alone.
        billing2.restorePurchases2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                CrashLogger.log("UpgradeScreenRestorePurchase: " + customerInfo.getEntitlements().toString());
                if (billing2.isProductPurchased2("sysavex_premium", customerInfo)) {
                    Button button = findViewById(R.id.premiumButton);
                    button.setText("✔");
                    button.setEnabled(false);
                    button.setBackground(getResources().getDrawable(R.drawable.buy_button_filled_grey));
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                CrashLogger.log("UpgradeScreen ERROR:" + error.getMessage());
            }
        });
    }
}
