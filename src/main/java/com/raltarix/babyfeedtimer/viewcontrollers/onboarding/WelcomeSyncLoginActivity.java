/*
 * Signs an onboarding user into an existing sync account and waits for that account to become
 * active. login checks the fields, asks for confirmation, then shows a progress dialog, queues
 * pollLoginStatus on the handler and starts loginAsync. The poll reschedules itself on the main
 * thread until the account status is 3 or no sync is running, then closes the dialog and, on
 * status 3, logs a login event and opens the finished screen. onPause stops the poll and onResume
 * restarts it while the progress dialog is still showing, so no checks run while the screen is
 * hidden.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.onboarding;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.SyncManager;

/**
 * Onboarding sign-in to an existing sync account. This phone's logs are replaced by the
 * account's after confirmation; the finished screen follows once the account is active.
 */
public class WelcomeSyncLoginActivity extends OnboardingActivity {
    private SyncManager syncManager;
    private ProgressDialog progressDialog;

    /**
     * Created with the activity on the main thread, so every posted run of the poll happens on
     * that thread and may touch the dialog and views.
     */
    Handler handler = new Handler();
    /**
     * Checks once a second while the account is not at status 3 and a sync is still in progress.
     * The dialog is always closed, but only status 3 moves on; otherwise the form stays for
     * another attempt.
     */
    Runnable pollLoginStatus = new Runnable() {
        @Override
        public void run() {
            if (syncManager.getAccountStatus() != 3 && SyncManager.syncInProgress) {
                handler.postDelayed(this, 1000);
                return;
            }
            progressDialog.cancel();
            // The status is read a second time here, so a run that stopped because the sync
            // finished still moves on if the account became active.
            if (syncManager.getAccountStatus() == 3) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "WelcomeSyncLoginActivity");
                // The login event records this screen's class name as its method parameter.
                FirebaseAnalytics.getInstance(WelcomeSyncLoginActivity.this).logEvent(FirebaseAnalytics.Event.LOGIN, params);
                Intent intent = new Intent(WelcomeSyncLoginActivity.this, WelcomeFinishedActivity.class);
                startWithTransition(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_sync_login);
        getSupportActionBar().hide();
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        syncManager = new SyncManager(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each run only schedules the next one itself, so removing the pending callback ends the
        // whole chain.
        handler.removeCallbacks(pollLoginStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is cancelled when the poll ends, so it is only still showing when a login was
        // started and not yet resolved.
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.post(pollLoginStatus);
        }
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void login(View view) {
        hideKeyboard();

        if (validateInput()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Important!").setMessage("All logs on this phone will be deleted and replaced by the account you are connecting with.\n\nThis may take several minutes.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The fields are read again at confirm time and trimmed the same way
                    // validateInput reads them.
                    String email = ((TextView) findViewById(R.id.emailAddress)).getText().toString().trim();
                    String password = ((TextView) findViewById(R.id.password)).getText().toString().trim();
                    progressDialog = ProgressDialog.show(WelcomeSyncLoginActivity.this, "Connecting to Account", "Connecting and synchronizing with account.\nPlease wait...", true);

                    // Only queued here, so the first check runs after loginAsync has been called.
                    handler.post(pollLoginStatus);
                    syncManager.loginAsync(email, password);
                }
            }).setNegativeButton("Cancel", null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Only checks that both fields are non-empty, as the sync screen's login does.
     */
    private boolean validateInput() {
        // Because of trim, a field holding only spaces counts as empty and fails the check.
        String email = ((TextView) findViewById(R.id.emailAddress)).getText().toString().trim();
        String password = ((TextView) findViewById(R.id.password)).getText().toString().trim();
        if (email.length() > 0 && password.length() > 0) {
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Field Empty").setMessage("A value is required for both the email and password field.").setPositiveButton("OK", null);

        AlertDialog dialog = builder.create();
        dialog.show();
        return false;
    }
}
