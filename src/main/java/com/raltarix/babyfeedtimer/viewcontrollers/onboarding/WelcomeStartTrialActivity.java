/*
 * Onboarding step that lets a user start a free trial, buy the full version or restore an earlier
 * purchase before entering the baby's details. onResume loads the current offering to put its
 * price on the buy button. startTrial records a start date the first time; on later taps it
 * continues while days remain and otherwise shows an expiry message and greys out the trial
 * button. Every route forward goes through goToBabyDetails.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.onboarding;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltarix.babyfeedtimer.R;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.Date;

import app.purchases.OfferingsCallback;
import app.purchases.PurchaseCallback2;
import app.analytics.UpgradeManager;
import app.util.CrashLogger;

public class WelcomeStartTrialActivity extends OnboardingActivity{

    private UpgradeManager billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_start_trial);
        getSupportActionBar().hide();
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Shared purchase helper, used for offerings, purchases, restores and the trial dates.
        billingHelper = UpgradeManager.getInstance(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so the price label updates after returning to the screen; a
        // null package leaves the button text as it is.
        billingHelper.fetchOfferings(new OfferingsCallback() {
            @Override
            public void onResult(@Nullable Package aPackage) {
                if(null!=aPackage){
                    Button purchaseButton = (Button)findViewById(R.id.fullVersionButton);
                    purchaseButton.setText(aPackage.getProduct().getPrice().getFormatted());
                }
            }
        });
    }

    public void startTrial(View view){
        //check to see if already been used trial
        if(!billingHelper.canOfferTrial()) {
            // Any positive value, even 0.5, counts as still on trial; zero or below counts as
            // expired.
            float daysLeft = billingHelper.getDaysLeftForTrial();
            if(daysLeft > 0.0f){
                //on trial
                goToBabyDetails();
            }else{
                //trial expired.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Trial Expired").setMessage("A trial for your Google Play account has already been used.\nTo Use Baby Feed Timer it must now be purchased.").setPositiveButton("OK", null);

                AlertDialog dialog = builder.create();
                dialog.show();

                // The greyed look and the disabled button belong to this screen instance only; a
                // recreated screen shows the trial button enabled again.
                findViewById(R.id.startTrialContainer).setBackgroundColor(getResources().getColor(R.color.grey_switch_color,getTheme()));
                findViewById(R.id.trialButton).setEnabled(false);
                findViewById(R.id.trialButton).setBackground(getResources().getDrawable(R.drawable.buy_button_filled_darkgrey,getTheme()));


            }
        }else{
            //start trial
            billingHelper.setTrialStartDate(new Date());
            // Records now as the trial start before moving on, so later calls to canOfferTrial see
            // the trial as used.
            goToBabyDetails();
        }
    }

    /**
     * Navigation is posted to a Handler on the calling thread's looper, so it runs after the
     * current callback has returned.
     */
    private void goToBabyDetails(){
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeStartTrialActivity.this, WelcomeBabysDetailsActivity.class);
                startWithTransition(intent);
            }
        });

    }

    public void purchaseFullVersion(View view){
        billingHelper.fetchOfferings(new OfferingsCallback() {
            @Override
            public void onResult(@Nullable Package aPackage) {
                if(null!=aPackage){
                    // Buys whatever package the offering returns; a failed or cancelled purchase
                    // leaves the user on this screen with no message.
                    billingHelper.purchase2(aPackage, WelcomeStartTrialActivity.this, new PurchaseCallback2() {
                        @Override
                        public void onResult(boolean success) {
                            if(success){
                                goToBabyDetails();
                            }
                        }
                    });
                }
            }
        });
    }

    public void restorePurchase(View view){

        billingHelper.restorePurchases2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                CrashLogger.log("WelcomeStartTrialActivity" + "RestorePurchase: " + customerInfo.getEntitlements().toString());
                // Moves on only for the premium entitlement; restores without it, and errors, only
                // write to the log.
                if (billingHelper.isProductPurchased2("sysavex_premium", customerInfo)){
                    goToBabyDetails();
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                CrashLogger.log("WelcomeStartTrialActivity" + " ERROR:" + error.getMessage());
            }
        });
    }


}
