/*
 * Onboarding step that creates a sync account from an email and password, or lets the user skip to
 * the final screen. After input checks and a data-overwrite warning are accepted, a progress
 * dialog opens, polling starts, and the account is created asynchronously through SyncManager. The
 * poll runs every second on the activity's handler until the account status reaches 3 or no sync
 * is in progress. On status 3 it logs a sign-up event and moves on; otherwise it only closes the
 * dialog. onPause stops the polling, and onResume restarts it while the dialog is still showing.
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
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.raltarix.babyfeedtimer.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.SyncManager;

public class WelcomeSyncCreateActivity extends OnboardingActivity {
    private SyncManager syncManager;
    private ProgressDialog progressDialog;

    /**
     * Created during construction on the main thread, so the poll runs on the UI thread and can
     * touch the dialog directly.
     */
    Handler handler = new Handler();
    /**
     * Rechecks once a second while the status is not 3 and a sync is still running; for example, a
     * status of 1 with no sync running ends the loop, closes the dialog and leaves the user on
     * this screen.
     */
    Runnable pollLoginStatus = new Runnable() {
        @Override
        public void run() {
            // Account status 3 means the account is created and signed in
            if (syncManager.getAccountStatus() != 3 && SyncManager.syncInProgress) {
                handler.postDelayed(this, 1000);
                return;
            }
            // progressDialog is set before the first post in createAccount, so it is not null
            // here.
            progressDialog.cancel();
            if (syncManager.getAccountStatus() == 3) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "WelcomeSyncCreateActivity");
                FirebaseAnalytics.getInstance(WelcomeSyncCreateActivity.this).logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
                Intent intent = new Intent(WelcomeSyncCreateActivity.this, WelcomeFinishedActivity.class);
                startWithTransition(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_sync_create);
        getSupportActionBar().hide();
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        syncManager = new SyncManager(this);


        TextView passwordField = findViewById(R.id.password);
        // The keyboard's done key is labelled "Login" and runs the same path as the create button,
        // passing a null view, which createAccount never reads.
        passwordField.setImeActionLabel("Login", EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    createAccount(null);
                }
                // Returns true for every action, so the field handles all of its editor actions
                // itself.
                return true;
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling while the screen is not in front, so it does not run against a paused
        // activity; onResume restarts it while the progress dialog is up.
        handler.removeCallbacks(pollLoginStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts only while an account creation is still waiting on its progress dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.post(pollLoginStatus);
        }
    }


    private void hideKeyboard(){
        // With no focused view there is no keyboard window to hide, so nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void createAccount(View view){

        hideKeyboard();

        // Invalid input has already shown its own error dialog inside validateInput, so nothing
        // more happens here.
        if (validateInput()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Important!").setMessage("If you have logged data from another device then you should create your account using that device, as all other devices logging into this account will have their data deleted and replaced with this Phone's data.").setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Fields are read again, trimmed, when Accept is tapped, so the values sent
                    // are the ones on screen at that moment.
                    String email = ((TextView) findViewById(R.id.username)).getText().toString().trim();
                    String password = ((TextView) findViewById(R.id.password)).getText().toString().trim();
                    Boolean newsletter = ((SwitchCompat) findViewById(R.id.newsletterSwitch)).isChecked();
                    // The dialog is shown before polling starts because the poll cancels it when
                    // it ends.
                    progressDialog = ProgressDialog.show(WelcomeSyncCreateActivity.this, "Creating Account", "Creating account.\nPlease wait...", true);

                    // Posted before the create call; since the click runs on the same looper, the
                    // first check runs only after createAccountAsync has returned.
                    handler.post(pollLoginStatus);
                    syncManager.createAccountAsync(email, password, newsletter);
                }
            }).setNegativeButton("Decline", null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    private boolean validateInput(){
        String email = ((TextView) findViewById(R.id.username)).getText().toString().trim();
        String password = ((TextView) findViewById(R.id.password)).getText().toString().trim();
        if (email.length() > 0 && password.length() > 0) {
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                return true;
            } else {
                //Show error dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Email Invalid").setMessage("The email address entered is not valid.\n\nPlease check it and try again.").setPositiveButton("OK", null);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            //show error dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Field Empty").setMessage("A value is required for both the email and password field.").setPositiveButton("OK", null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // Reached on both failure branches, each after its error dialog has been shown.
        return false;
    }


    /**
     * Skipping needs confirmation; Continue logs a custom analytics event and goes to the final
     * screen without creating an account.
     */
    public void skip(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Skip Account Creation").setMessage("All data will be held locally only, and you will not be able to record data from other devices.\n\nYou can create an account later from the 'My Account' section in the 'More' tab.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseAnalytics mFirebaseAnalytics;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(WelcomeSyncCreateActivity.this);
                mFirebaseAnalytics.logEvent("Skip_Account_onboarding", null);

                Intent intent = new Intent(WelcomeSyncCreateActivity.this, WelcomeFinishedActivity.class);
                startWithTransition(intent);
            }
        }).setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
