/*
 * First onboarding screen: it logs the start of the tutorial and offers two routes, signing in to
 * an existing account or starting as a new user. The new-user route first asks the purchase helper
 * for the account's current purchase info, which arrives in an asynchronous callback. An active
 * "sysavex_premium" entitlement goes straight to the baby details screen, while no entitlement or
 * a failed lookup goes to the trial screen, so the user always moves forward.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.onboarding;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.raltarix.babyfeedtimer.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import app.analytics.UpgradeManager;
import app.analytics.WhatsNewManager;
import app.util.CrashLogger;

public class WelcomeActivity extends OnboardingActivity {
    private final static String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Shared purchase helper, fetched once in onCreate and used by the new-user route.
     */
    private UpgradeManager billingHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().hide();
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        billingHelper = UpgradeManager.getInstance(this);

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs the standard analytics tutorial-begin event each time this screen is created.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);

        WhatsNewManager.hasVersionChanged(this);
    }

    /**
     * Opens the sign-in screen for users who already have an account.
     */
    public void showLogin(View view){
        Intent intent = new Intent(this,WelcomeSyncLoginActivity.class);
        startWithTransition(intent);
    }

    /**
     * Checks existing purchases first. An account that already owns "sysavex_premium" skips the
     * trial screen and goes straight to the baby details.
     */
    public void showNewUser(View view){

        billingHelper.restorePurchases2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onError(@NonNull PurchasesError error) {
                // A failed lookup is logged and treated like a user without a purchase, so the
                // user still reaches the trial screen.
                CrashLogger.log(TAG + " ERROR:" + error.getMessage());
                Intent intent = new Intent(WelcomeActivity.this, WelcomeStartTrialActivity.class);
                startWithTransition(intent);
            }

            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                CrashLogger.log(TAG + "RestorePurchase: " + customerInfo.getEntitlements().toString());
                // Checks the returned info for the premium entitlement without another network
                // call.
                if (billingHelper.isProductPurchased2("sysavex_premium", customerInfo)){
                    Intent intent = new Intent(WelcomeActivity.this, WelcomeBabysDetailsActivity.class);
                    startWithTransition(intent);
                }else {

                    Intent intent = new Intent(WelcomeActivity.this, WelcomeStartTrialActivity.class);
                    startWithTransition(intent);
                }
            }
        });
    }

}
