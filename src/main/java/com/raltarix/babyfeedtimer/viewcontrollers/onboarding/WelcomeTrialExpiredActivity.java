/*
 * Offers the lifetime package after the trial has run out, with three ways onward: buying it,
 * restoring an earlier purchase, or choosing the free version. UpgradeManager handles the store:
 * fetchOfferings supplies the package for both the price label and the purchase, while purchase2
 * and restorePurchases2 report back through callbacks. Each success path ends in openMainScreen,
 * which starts the main screen as a new task and finishes this one; every failure only shows a
 * dialog and leaves this screen in place.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.onboarding;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import app.analytics.UpgradeManager;
import app.purchases.OfferingsCallback;
import app.purchases.PurchaseCallback2;

/**
 * Shown when the trial has ended without premium or the free version. Not a BaseActivity, so it
 * does not run the trial check that opens it. Buying, restoring or choosing the free version
 * opens the main screen.
 */
public class WelcomeTrialExpiredActivity extends AppCompatActivity {

    private UpgradeManager billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_trial_expired);
        getSupportActionBar().hide();

        // Kept in a field because the purchase, restore and free-version handlers use it after
        // onCreate.
        billing = UpgradeManager.getInstance(this);

        String endText = billing.getTrialEndText();
        // An empty end text leaves the label as laid out.
        if (endText.length() > 0) {
            ((TextView) findViewById(R.id.trialEndText)).setText("Your free trial ended on " + endText + ".");
        }

        // Show store item cost in button
        billing.fetchOfferings(new OfferingsCallback() {
            @Override
            public void onResult(Package lifetimePackage) {
                // A null package leaves the button's label as laid out; purchasePremium fetches
                // again and reports the failure there.
                if (lifetimePackage != null) {
                    Button purchaseButton = (Button) findViewById(R.id.purchaseButton);
                    purchaseButton.setText("Buy - " + lifetimePackage.getProduct().getPrice().getFormatted());
                }
            }
        });
    }

    public void purchasePremium(View view) {
        // Offerings are fetched again rather than kept from onCreate, so a tap before the first
        // fetch has returned still gets a package.
        billing.fetchOfferings(new OfferingsCallback() {
            @Override
            public void onResult(Package lifetimePackage) {
                if (lifetimePackage == null) {
                    showMessage("Purchase Failed", "Unable to reach the store. Please try again later.");
                    return;
                }
                billing.purchase2(lifetimePackage, WelcomeTrialExpiredActivity.this, new PurchaseCallback2() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            openMainScreen();
                        } else {
                            showMessage("Purchase Failed", "The purchase was not completed.");
                        }
                    }
                });
            }
        });
    }

    public void restorePurchase(View view) {
        billing.restorePurchases2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                // Success depends only on whether the returned customer info shows the premium
                // product; any other outcome shows the nothing-to-restore message.
                if (billing.isProductPurchased2("sysavex_premium", customerInfo)) {
                    openMainScreen();
                } else {
                    showMessage("Nothing to Restore", "No premium purchase was found for this Google Play account.");
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                showMessage("Restore Failed", error.getMessage());
            }
        });
    }

    public void useFreeVersion(View view) {
        // The free-version flag is stored before the main screen opens, so that screen starts with
        // the choice already made.
        billing.setUsingFreeVersion(true);
        openMainScreen();
    }

    private void showMessage(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, MainScreen.class);
        // CLEAR_TASK with NEW_TASK removes every activity already in the task, this one and any
        // onboarding screens under it, so Back from the main screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
