/*
 * Hosts a screen of menu buttons whose single click handler sends each tap to sharing, settings,
 * log export, sync, upgrade, store rating, a social page or the support help center. onViewCreated
 * wires up the buttons and fetches the shared UpgradeManager. onResume and the support path both
 * use that manager, so they rely on the view having been created first. onResume asks the purchase
 * service for customer info and hides the upgrade button once the premium product is owned.
 * Opening support first writes a plain-text diagnostic file to the cache directory and attaches it
 * to the support request configuration.
 */
package app.logs;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.viewcontrollers.ExportLogsScreen;
import com.raltarix.babyfeedtimer.viewcontrollers.SettingsActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.SyncScreen;
import com.raltarix.babyfeedtimer.viewcontrollers.UpgradeScreen;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.analytics.SyncManager;
import app.analytics.UpgradeManager;
import app.util.AppRater;
import app.util.CrashLogger;
import zendesk.configurations.Configuration;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;

public class MoreScreenFragment extends Fragment implements View.OnClickListener {
    /**
     * Every CrashLogger message from this class starts with this prefix, so each log line can be
     * traced to this screen.
     */
    private static String TAG = "MoreScreenFragment";
    /**
     * Assigned in onViewCreated and null until then, so onResume and createDebugReportFiles depend
     * on the view having been created.
     */
    private UpgradeManager purchaseManager;

    /**
     * Kept after onViewCreated so the asynchronous customer-info callback in onResume can hide it.
     */
    private Button upgradeButton;

    /**
     * Writes one line per fact to debug.txt in the cache directory: app version, premium purchase,
     * free-version flag, trial end, sync account, sync status, last sync and Android version. Each
     * call overwrites the previous file, and the returned list holds that file. Adding the file is
     * the last step of the try block, so any IOException leaves the list empty and the support
     * request gets no attachment.
     */
    private List<File> createDebugReportFiles() {
        List<File> paths = new ArrayList<>();
        try {
            File debugTextFile = new File(getContext().getCacheDir(), "debug.txt");
            BufferedWriter writer = new BufferedWriter(new FileWriter(debugTextFile));
            // Default used when the package lookup throws, so a version line is written in every
            // case.
            String appVersion = "App Version: UNKNOWN";
            try {
                appVersion = "App Version: " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            writer.write(appVersion);
            writer.newLine();

            // The latch lets this synchronous method wait for the asynchronous purchase lookup.
            // Both onReceived and onError count it down, so the wait ends as soon as either
            // callback runs.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            purchaseManager.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
                @Override
                public void onReceived(@NonNull CustomerInfo customerInfo) {
                    String fullVersion = "full version: ";
                    // Compares the premium product identifier against the customer info that was
                    // just returned.
                    if (purchaseManager.isProductPurchased2("sysavex_premium", customerInfo))
                        fullVersion += "Yes";
                    else
                        fullVersion += "No";
                    try {
                        writer.write(fullVersion);
                        writer.newLine();
                    } catch (IOException e) {
                        CrashLogger.log(TAG + " ERROR: " + e.getLocalizedMessage());
                    }
                    countDownLatch.countDown();
                }

                @Override
                public void onError(@NonNull PurchasesError purchasesError) {
                    CrashLogger.log(TAG + " ERROR: " + purchasesError.getMessage());
                    countDownLatch.countDown();
                }
            });
            try {
                // Waits at most 500 ms. If no callback has run by then, writing carries on without
                // further waiting, and the boolean result of await is not checked.
                countDownLatch.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CrashLogger.log(TAG + " ERROR: " + e.getLocalizedMessage());
            }

            String freeVersion = "free version: ";
            if (purchaseManager.isUsingFreeVersion())
                freeVersion += "Yes";
            else
                freeVersion += "No";
            writer.write(freeVersion);
            writer.newLine();

            String trialEndDate = "trial expires: ";
            // A null end date means no trial has begun and is reported as Not Started. Otherwise
            // the date is formatted with SimpleDateFormat's default pattern for the default
            // locale.
            Date trialEnd = purchaseManager.getTrialEndDate();
            if (trialEnd == null) {
                trialEndDate += "Not Started";
            } else {
                trialEndDate += new SimpleDateFormat().format(trialEnd);
            }
            writer.write(trialEndDate);
            writer.newLine();

            // A new SyncManager built on this context supplies the account name, status code and
            // last-sync text below.
            SyncManager syncManager = new SyncManager(getContext());
            writer.write("Sync Account: " + syncManager.getSyncUsername());
            writer.newLine();

            String syncAccountStatus = "Sync Status: UNKNOWN";
            // Status codes 0 to 3 map to Inactive, Connected, Uploading and Active. Any other
            // value, such as 4, keeps the UNKNOWN text set above.
            switch (syncManager.getAccountStatus()) {
                case 0:
                    syncAccountStatus = "Sync Status: Inactive";
                    break;
                case 1:
                    syncAccountStatus = "Sync Status: Connected";
                    break;
                case 2:
                    syncAccountStatus = "Sync Status: Uploading";
                    break;
                case 3:
                    syncAccountStatus = "Sync Status: Active";
                    break;
            }
            writer.write(syncAccountStatus);
            writer.newLine();

            String lastSync = syncManager.getLastSyncText();
            writer.write("last sync: " + lastSync);
            writer.newLine();

            // Puts the release string and the SDK integer side by side, with no space before the
            // opening parenthesis.
            String androidVersion = "Android Version: " + Build.VERSION.RELEASE + "(Android API: " + Build.VERSION.SDK_INT + ")";
            writer.write(androidVersion);
            writer.newLine();

            // The writer is closed before the file is added, so the attachment is fully written
            // when the list is returned.
            writer.close();
            paths.add(debugTextFile);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Hands a plain-text subject and body to the system chooser, so the user can pick any app that
     * accepts ACTION_SEND.
     */
    private void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareSubject = "Try Baby Feed Timer";
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);

        String shareBody = "https://try.vendor.example";
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(shareIntent, "Sharing Baby Feed Timer"));
    }

    private void openExportLogs() {
        Intent intent = new Intent(getActivity(), ExportLogsScreen.class);
        startWithTransition(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startWithTransition(intent);
    }

    /**
     * The debug file is rebuilt on every tap, so each tap can wait up to the 500 ms latch timeout
     * in createDebugReportFiles before the help center opens.
     */
    private void openSupport() {
        Configuration requestConfig = RequestActivity.builder()
                .withRequestSubject("Android Issue - Baby Feed Timer")
                .withTags("baby_feed_timer")
                .withFiles(createDebugReportFiles())
                .config();

        // Config for Help Center
        Configuration helpCenterConfig = HelpCenterActivity.builder()
                .withArticlesForCategoryIds(200022452L)
                .config();

        // Both configurations go to show. The help-center one limits articles to the given
        // category id, and the request one carries the subject, tag and debug attachment.
        HelpCenterActivity.builder()
                .show(getActivity(), helpCenterConfig, requestConfig);
    }

    private void openSync() {
        Intent intent = new Intent(getActivity(), SyncScreen.class);
        startWithTransition(intent);
    }

    private void openUpgrade() {
        Intent intent = new Intent(getActivity(), UpgradeScreen.class);
        startWithTransition(intent);
    }

    /**
     * Each internal screen opens through this method, so each gets a scene transition animation
     * built from the host activity.
     */
    private void startWithTransition(Intent intent) {
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity());
        startActivity(intent, transitionActivityOptions.toBundle());
    }

    @Override
    public void onClick(View v) {
        // Each of the eight ids registered in onViewCreated has a case here. Any other id is only
        // logged.
        switch (v.getId()) {
            case R.id.shareButton:
                shareApp();
                break;
            case R.id.settingsButton:
                openSettings();
                break;
            case R.id.exportLogsButton:
                openExportLogs();
                break;
            case R.id.supportButton:
                openSupport();
                break;
            case R.id.syncButton:
                openSync();
                break;
            case R.id.upgradeButton:
                openUpgrade();
                break;
            case R.id.rateButton:
                AppRater.openStoreListing(getActivity());
                break;
            case R.id.facebook_like:
                openFacebook();
                break;
            default:
                CrashLogger.log("onClick: Unknown: " + v.getId());
                // Handle an unknown ID
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-queried on every resume, so a purchase made on the upgrade screen hides the button on
        // return. This callback only ever hides the button, and an error is just logged.
        purchaseManager.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                if (purchaseManager.isProductPurchased2("sysavex_premium", customerInfo))
                    upgradeButton.setVisibility(View.GONE);
            }

            @Override
            public void onError(@NonNull PurchasesError purchasesError) {
                CrashLogger.log(TAG + "ERROR: " + purchasesError.getMessage());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int[] buttons = new int[]{
                R.id.settingsButton,
                R.id.exportLogsButton,
                R.id.supportButton,
                R.id.syncButton,
                R.id.shareButton,
                R.id.upgradeButton,
                R.id.rateButton,
                R.id.facebook_like
        };
        for (int id : buttons) {
            // Makes this fragment the click listener for all eight buttons, and onClick then
            // dispatches by view id.
            view.findViewById(id).setOnClickListener(this);
        }

        // Fetched here, after the view exists and before the fragment lifecycle reaches onResume,
        // which uses it.
        purchaseManager = UpgradeManager.getInstance(getContext());
        // The rate button stays visible only while AppRater reports that a rating is due.
        if (!AppRater.isRatingDue(getContext())) {
            view.findViewById(R.id.rateButton).setVisibility(View.GONE);
        }

        upgradeButton = view.findViewById(R.id.upgradeButton);
    }

    /**
     * Starts a view intent for the page URL through the host activity.
     */
    private void openFacebook() {
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp/")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more_screen, container, false);
    }
}
