/*
 * Gives the app's screens a slide-in enter transition, switches night mode from ambient light, and
 * reacts to the app moving between foreground and background. A static counter shared by every
 * subclass goes up in onStart and down in onStop. When it reaches one, the app starts a sync,
 * registers a significant-event receiver, checks whether the trial has lapsed and logs the user
 * type. onResume registers the light sensor when the auto dark mode preference is on and asks for
 * an interstitial ad. The receiver shows that ad once more than ten significant events have built
 * up.
 */
package app.base;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.MenuItem;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.viewcontrollers.onboarding.WelcomeTrialExpiredActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.analytics.SyncManager;
import app.analytics.UpgradeManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppRater;
import app.util.CrashLogger;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class BaseActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Counts BaseActivity instances that are between onStart and onStop across the whole app, so 0
     * means the app is in the background. It is static, so every subclass shares it, and lifecycle
     * callbacks change it on the main thread.
     */
    public static int startedCount = 0;

    private SensorManager sensorManager;
    private Sensor lightSensor;
    /**
     * Static, so one screen's light decision carries over to the next. It starts true, so the
     * first change it can make is to MODE_NIGHT_FOLLOW_SYSTEM once the light reaches lightLux.
     */
    private static boolean darkModeActive = true;
    /**
     * Set only in the onStart that raises startedCount to 1. A screen started while another is
     * already visible keeps it null, so loadInterstitialAd returns at once there.
     */
    private UpgradeManager billing = null;
    /**
     * Hysteresis band: at or below darkLux night mode turns on, and at or above lightLux it turns
     * off. A reading in between, for example 80 lux, changes nothing, so light near one threshold
     * does not flip the theme back and forth.
     */
    private float darkLux = 30;
    private float lightLux = 150;
    /**
     * Held until it is shown. The dismissed and failed-to-show callbacks clear it, which lets a
     * later onResume load a fresh one.
     */
    private InterstitialAd interstitialAd;

    protected void startWithTransition(Intent intent) {
        // The scene-transition bundle makes a target that sets an enter transition, as onCreate
        // does here, play it.
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides in from the right over 300 ms and leaves the status bar background out of the
        // animation. A null exit transition keeps the screen being left in place.
        Transition slide = new Slide(Gravity.RIGHT);
        slide.excludeTarget(android.R.id.statusBarBackground, true);
        slide.setDuration(300);

        getWindow().setEnterTransition(slide);
        getWindow().setExitTransition(null);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // Uses the theme-aware getColor overload to read the navigation bar colour, and only on
        // API 27 and above.
        if (Build.VERSION.SDK_INT >= 27) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.ft_navbar_colour, getTheme()));
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up button closes this screen with the reverse of its enter transition
            // instead of navigating to a parent.
            case android.R.id.home:
                finishAfterTransition();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops light readings while the screen is not in front. onResume registers again, so the
        // listener is active only between resume and pause.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume and defaults to on when never set. Turning it off stops further
        // switching but keeps whichever night mode was last chosen.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        Boolean useAutoDarkMode = sharedPref.getBoolean("pref_auto_dark_mode", true);
        if (useAutoDarkMode) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // onStart runs before onResume, so on the screen that brought the app forward billing is
        // already set here.
        loadInterstitialAd();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a TYPE_LIGHT sensor, values[0] is ambient illuminance in lux.
        float lux_value = event.values[0];

        if (lux_value <= darkLux && !darkModeActive) {
            darkModeActive = true;
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (lux_value >= lightLux && darkModeActive) {
            darkModeActive = false;
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shows the loaded interstitial only once the stored significant-event count is above 10, for
     * example 11. The count is reset when the ad actually appears.
     */
    private BroadcastReceiver significantEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppRater.getSignificantEventCount(BaseActivity.this) > 10 && interstitialAd != null) {
                interstitialAd.show(BaseActivity.this);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The count goes from 0 to 1 only when the app comes forward. Moving from one BaseActivity
        // screen to another keeps it above 0, because the new screen starts before the old one
        // stops.
        startedCount++;

        if (startedCount == 1) {
            //Was in background, now entering foreground
            CrashLogger.log("BaseActivity:  App entering foreground");
            SyncManager sync = new SyncManager(this);
            sync.startAsyncSync();
            sync.scheduleBackgroundSync(60);

            AppRater.onLaunch(this, false);
            // The receiver is held by this instance and unregistered when startedCount drops back
            // to 0 or this instance is destroyed.
            LocalBroadcastManager.getInstance(this).registerReceiver(significantEventReceiver, new IntentFilter("SIGNIFICANT_EVENT"));

            if (billing == null) {
                billing = UpgradeManager.getInstance(this);
            }


            // Sends the user to WelcomeTrialExpiredActivity only when all three conditions hold:
            // no sysavex_premium purchase, trial days below zero, and not the free version.
            // NEW_TASK with CLEAR_TASK empties the back stack so Back cannot return to this
            // screen, and overridePendingTransition(0,0) removes the switch animation.
            billing.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
                @Override
                public void onError(PurchasesError error) {
                    CrashLogger.log("BaseActivity:  ERROR: Unable to check if user on trial");
                    CrashLogger.log(error.getMessage());
                }

                @Override
                public void onReceived(@NonNull CustomerInfo customerInfo) {
                    if (!billing.isProductPurchased2("sysavex_premium", customerInfo) &&
                            billing.getDaysLeftForTrial() < 0 &&
                            !billing.isUsingFreeVersion()) {
                        Intent intent = new Intent(BaseActivity.this, WelcomeTrialExpiredActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                    }
                }
            });

            // Runs after billing has been set above, which logUserType needs.
            logUserType();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();

        // Every onStop lowers the shared count. Reaching 0 means no BaseActivity is started any
        // more.
        startedCount--;

        if (startedCount == 0) {
            //Was in foreground, now entering background
            CrashLogger.log("BaseActivity:  App entering background");
            // Unregisters this instance's receiver. LocalBroadcastManager does nothing when asked
            // to unregister a receiver it does not hold.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(significantEventReceiver);


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that finishes while others are still started lets go of its receiver here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(significantEventReceiver);
    }

    /**
     * Keeps at most one ad held. It returns while billing is unset or an ad is already loaded,
     * asks billing whether this customer sees ads, and only then requests one. A customer without
     * ads has the field cleared.
     */
    private void loadInterstitialAd() {
        if (billing == null) {
            return;
        }

        CrashLogger.log("BaseActivity:  Loading Interstitial Ad");

        if (interstitialAd != null) {
            CrashLogger.log("BaseActivity:  Interstitial Ad already available");
            return;
        }

        billing.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onError(PurchasesError error) {
                CrashLogger.log("BaseActivity:  ERROR:" + error.getMessage());
            }

            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                if (billing.shouldShowAds(customerInfo)) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(BaseActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            // The field is cleared once the ad is dismissed or cannot show, since
                            // an interstitial is shown only once. Showing it resets the
                            // significant-event count, so more than ten new events are needed
                            // before the receiver shows the next ad.
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    interstitialAd = null;
                                    CrashLogger.log("BaseActivity:  InterstitialAd: The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    interstitialAd = null;
                                    CrashLogger.log("BaseActivity:  InterstitialAd: The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    CrashLogger.log("BaseActivity: InterstitialAd: The ad was shown.");
                                    AppRater.resetSignificantEventCount(BaseActivity.this);
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            CrashLogger.log("BaseActivity:  IterstitialAd Error: " + adError.getMessage());
                            interstitialAd = null;
                        }
                    });
                } else {
                    interstitialAd = null;
                }
            }
        });
    }

    private void logUserType() {
        // Builds the UserType analytics value from parts. Trial state comes first: exactly 0 days
        // gives NoTrial, above 0 gives OnTrial, below 0 gives TrialEnd. Premium or Free follows,
        // then an optional BuyNoAds, then Ads or NoAds. For example, 3 days left, no purchases and
        // ads shown gives OnTrial_Free_Ads.
        billing.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onError(PurchasesError error) {
                CrashLogger.log("BaseActivity:  ERROR: Unable to determine user type as unable to query purchases");
                CrashLogger.log(error.getMessage());
            }

            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                String userVar = "";
                float daysLeft =  billing.getDaysLeftForTrial();
                if (daysLeft == 0.0F) {
                    userVar += "NoTrial_";
                } else if (daysLeft > 0.0F) {
                    userVar += "OnTrial_";
                } else {
                    userVar += "TrialEnd_";
                }

                if (billing.isProductPurchased2("sysavex_premium", customerInfo)) {
                    userVar += "Premium_";
                } else {
                    userVar += "Free_";
                }

                if (billing.isProductPurchased2("sysavex_ads", customerInfo)) {
                    userVar += "BuyNoAds_";
                }
                if (billing.shouldShowAds(customerInfo)) {
                    userVar += "Ads";
                } else {
                    userVar += "NoAds";
                }

                // can be Ads, BuyNoAds
                // OnTrial, Free, NoTrial, Premium, TrialEnd

                Bundle params = new Bundle();
                params.putString("UserType", userVar);
                FirebaseAnalytics.getInstance(BaseActivity.this).logEvent("UserType", params);

                // Records a Crashlytics non-fatal and a Freeloader event for a user who sees no
                // ads, has not bought sysavex_ads and has 0 or fewer trial days. A sysavex_premium
                // purchase is not part of this check.
                if (!billing.shouldShowAds(customerInfo) &&
                        !billing.isProductPurchased2("sysavex_ads", customerInfo) &&
                        billing.getDaysLeftForTrial() <= 0.0F) {
                    CrashLogger.log("BaseActivity:  User not shown ads but isn't on trial or made a purchase");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("FreeLoader"));
                    FirebaseAnalytics.getInstance(BaseActivity.this).logEvent("Freeloader", null);
                }
            }
        });
    }
}
