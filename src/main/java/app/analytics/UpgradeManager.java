/*
 * Decides premium and ad-free access from purchase entitlements, a locally stored trial and a flag
 * set after sync, and wraps the purchase calls. One instance is shared. The first getInstance call
 * keeps its context and configures the Purchases SDK, which every other purchase method reaches
 * through its shared instance, so getInstance must run before them. The trial start date, trial
 * length in days and the free-version and sync flags live in the default shared preferences.
 * Results of the SDK calls reach callers only through callbacks.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.purchases.OfferingsCallback;
import app.purchases.PurchaseCallback2;
import app.util.CrashLogger;

public class UpgradeManager {

    protected Context context;

    /**
     * Created once by getInstance and never replaced, so context arguments passed to later calls
     * are ignored.
     */
    protected static UpgradeManager instance;

    private UpgradeManager(Context context)
    {
        this.context = context;
    }

    public static UpgradeManager getInstance(Context context)
    {
        if(instance == null) {
            instance = new UpgradeManager(context);
            Purchases.setDebugLogsEnabled(true);
            Purchases.configure(new PurchasesConfiguration.Builder(context, "YOUR_REVENUECAT_API_KEY").build());
        }
        return instance;
    }

    /**
     * A trial can be offered only while no start date has been saved, and this class never clears
     * a saved one.
     */
    public boolean canOfferTrial()
    {
        Date trialStartDate = getTrialStartDate();

        boolean result = (trialStartDate == null);
        CrashLogger.log("UpgradeManager:  canOfferTrial: " + result);
        return result;
    }

    public void setUsingFreeVersion(boolean usingFreeVersion)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sysavex_use_free_version", usingFreeVersion).apply();
    }

    public boolean isUsingFreeVersion()
    {
        boolean result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sysavex_use_free_version", false);
        CrashLogger.log("UpgradeManager:  isUsingFreeVersion: " + result);
        return result;
    }

    public void setTrialStartDate(Date trialStartDate)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putLong("sysavex_trial_start_date", trialStartDate.getTime());
        prefsEditor.apply();
    }

    /**
     * A stored 0 or a missing key means no trial has started, and both return null.
     */
    public Date getTrialStartDate()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long startDate = prefs.getLong("sysavex_trial_start_date", 0);

        if(startDate == 0)
        {
            CrashLogger.log("UpgradeManager:  getTrialStartDate: null ");
            return null;
        }

        Date date = new Date(startDate);
        CrashLogger.log("UpgradeManager:  getTrialStartDate: " + date);
        return date;
    }

    public Date getTrialEndDate()// Calculates the trial end date based on start and amount of days.
    {
        Date startDate = getTrialStartDate();

        if(startDate == null) {
            CrashLogger.log("UpgradeManager:  getTrialEndDate: null");
            return null;
        }

        Calendar time = Calendar.getInstance();
        time.setTime(startDate);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The length in days comes from sysavex_trial_duration, or 7 when unset. Adding on the
        // Calendar keeps the start's time of day, so a trial begun at 15:00 ends at 15:00 seven
        // days later.
        time.add(Calendar.DATE, prefs.getInt("sysavex_trial_duration", 7));
        Date endDate = time.getTime();
        CrashLogger.log("UpgradeManager:  getTrialEndDate: " + endDate);
        return endDate;
    }

    /**
     * Returns fractional days from now to the trial end, negative once it has passed: 36 hours
     * left gives 1.5. With no trial, it returns 0.
     */
    public float getDaysLeftForTrial()
    {
        Date currentDate = new Date();
        Date trialEndDate = getTrialEndDate();

        if(trialEndDate == null) {
            CrashLogger.log("UpgradeManager:  getDaysLeftForTrial: " + 0);
            return 0;
        }

        float diff = (trialEndDate.getTime() - currentDate.getTime());
        float millisInADay = (24 * 60 * 60 * 1000);

        float daysLeft = diff / millisInADay;
        CrashLogger.log("UpgradeManager:  getDaysLeftForTrial: " + daysLeft);
        return daysLeft;
    }

    /**
     * Ads are hidden by an active premium or ad-removal entitlement, the sync flag, or any trial
     * time left. customerInfo must not be null, since both product checks read its entitlements.
     */
    public boolean shouldShowAds(CustomerInfo customerInfo)
    {
        boolean result = !(isProductPurchased2("sysavex_premium", customerInfo)
                || isProductPurchased2("sysavex_ads", customerInfo)
                || getDaysLeftForTrial() > 0);
        CrashLogger.log("UpgradeManager:  shouldShowAds: " + result);
        return result;
    }

    /**
     * Set through setPurchasedViaSync; isProductPurchased2 counts it as premium whatever the
     * entitlements say.
     */
    private boolean isPurchasedViaSync()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("PREMIUM_PURCHASE_VIA_SYNC", false);
    }

    public void setPurchasedViaSync(boolean purchased)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        prefs.edit().putBoolean("PREMIUM_PURCHASE_VIA_SYNC", purchased).apply();
    }

    /**
     * Premium checks only the premium entitlement and the sync flag. Any other product is also
     * satisfied by those two or by its own active entitlement, so premium unlocks every product.
     */
    public boolean isProductPurchased2(String product, CustomerInfo customerInfo)
    {
        boolean result;
        if (product.equals("sysavex_premium")) {
            result = (customerInfo.getEntitlements().get("sysavex_premium") != null && customerInfo.getEntitlements().get("sysavex_premium").isActive())
                    || isPurchasedViaSync();
        } else {
            result = (customerInfo.getEntitlements().get("sysavex_premium") != null && customerInfo.getEntitlements().get("sysavex_premium").isActive())
                    || isPurchasedViaSync()
                    || (customerInfo.getEntitlements().get(product) != null && customerInfo.getEntitlements().get(product).isActive());
        }
        CrashLogger.log("UpgradeManager: isProductPurchased(" + product + "): " + result);
        return result;
    }


    public void getCustomerInfo2(ReceiveCustomerInfoCallback callback)
    {
        Purchases.getSharedInstance().getCustomerInfo(callback);
    }

    /**
     * Reports true only when the premium entitlement is active after the purchase, so a completed
     * purchase that grants some other entitlement still yields false. Cancellation and failure
     * both yield false, and only failures are written to the error log.
     */
    public void purchase2(com.revenuecat.purchases.Package packageToPurchase, Activity activity, PurchaseCallback2 callback)
    {
        Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(activity, packageToPurchase).build(), new PurchaseCallback() {
            @Override
            public void onCompleted(@NonNull StoreTransaction purchase, @NonNull CustomerInfo customerInfo) {
                FirebaseCrashlytics.getInstance().log("UpgradeManager: Purchase successful");

                // Check whether the premium entitlement is active
                EntitlementInfo entitlementInfo = customerInfo.getEntitlements().get("sysavex_premium");

                if (entitlementInfo != null && entitlementInfo.isActive()) {
                    callback.onResult(true);
                }
                else{
                    callback.onResult(false);
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                if(!userCancelled)
                    Log.e("Purchases Sample", error.getMessage());

                // Error
                CrashLogger.log("UpgradeManager:  Purchase canceled or failed");
                callback.onResult(false);
            }
        });
    }

    /**
     * Passes the current offering's lifetime package to the callback. It passes null when the
     * offerings call fails or there is no current offering.
     */
    public void fetchOfferings(OfferingsCallback callback) {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override
            public void onError(@NonNull PurchasesError error) {
                Log.e("Purchases Sample", error.getMessage());
                callback.onResult(null);// failed to get details
            }

            @Override
            public void onReceived(@NonNull Offerings offerings) {
                Offering currentOffering = offerings.getCurrent();// get the current offering

                if(currentOffering != null) {
                    callback.onResult(currentOffering.getLifetime());
                }
                else{
                    callback.onResult(null);// failed to get details
                }
            }
        });
    }

    /**
     * Formats the end as weekday name and day of month, then " at " and a 12-hour time, using the
     * device's default locale. Returns an empty string when no trial has started.
     */
    public String getTrialEndText()
    {
        String dateString = "";
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d");
        SimpleDateFormat tdf = new SimpleDateFormat("h:mm a");

        Date endDate = getTrialEndDate();

        if(endDate == null) {
            return "";
        }

        dateString += sdf.format(endDate);
        dateString += " at ";
        dateString += tdf.format(endDate);

        return dateString;
    }

    /**
     * Hands the request straight to the SDK; callers receive the restored customer info through
     * the callback.
     */
    public void restorePurchases2(ReceiveCustomerInfoCallback callback)
    {
        Purchases.getSharedInstance().restorePurchases(callback);
    }
}
