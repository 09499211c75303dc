/*
 * Creates a sync account from an email, a password and a newsletter switch. createAccount
 * validates the fields and asks the user to confirm. It then shows a modal progress dialog, starts
 * pollRunnable on the handler and calls SyncManager.createAccountAsync. pollRunnable checks once a
 * second until the account status is 3 or SyncManager.syncInProgress is false, then cancels the
 * dialog; on status 3 it logs a sign-up event and closes the screen. onPause and onResume stop and
 * restart polling, and whether progressDialog is showing tells onResume that an attempt is still
 * waiting.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;
import android.widget.TextView;

import app.analytics.SyncManager;
import app.base.BaseActivity;

import com.raltarix.babyfeedtimer.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SyncScreenCreateActivity extends BaseActivity {

    private SyncManager syncManager;
    private ProgressDialog progressDialog;

    /**
     * Built while the activity is constructed on the main thread, so pollRunnable and the dialog
     * calls it makes run on that thread.
     */
    Handler handler = new Handler();

    //Keeps checking at regular intervals to see if the progress can be dismissed.
    Runnable pollRunnable = new Runnable(){
        @Override
        public void run() {
            //Keep polling while the account is not active (status 3) and a sync is still running.
            if(syncManager.getAccountStatus() != 3 && SyncManager.syncInProgress){
                handler.postDelayed(this, 1000);
            } else {
                //Process has completed. Destroy progress dialog.
                progressDialog.cancel();

                //Check if the account is operational (ACTIVE) or something went wrong.
                if(syncManager.getAccountStatus() == 3)
                {
                    // Obtain the FirebaseAnalytics instance.
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SyncScreenCreateActivity.this);
                    // Track when user signs up
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "SyncScreenCreateActivity");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
                    // Only an active account closes the screen, and the analytics event is logged
                    // just then.
                    finishAfterTransition();
                }
            }
        }
    };

    /**
     * getCurrentFocus is null when no view has focus, and the hide call is then skipped.
     */
    private void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true only when both trimmed fields are non-empty and the email matches
     * Patterns.EMAIL_ADDRESS; otherwise it shows one alert and returns false. Example: a password
     * made only of spaces trims to empty and gives the Field Empty alert.
     */
    private boolean validateInputs(){
        TextView emailTV = findViewById(R.id.emailAddress);
        TextView passwordTV = findViewById(R.id.password);

        String email = emailTV.getText().toString().trim();
        String password = passwordTV.getText().toString().trim();

        if(email.length() > 0 && password.length() > 0){
            if(Patterns.EMAIL_ADDRESS.matcher(email).matches())
                return true;
            else {
                AlertDialog.Builder adb = new AlertDialog.Builder(SyncScreenCreateActivity.this);
                adb.setTitle("Email Invalid")
                        .setMessage("The email address entered is not valid.\n\nPlease check it and try again.")
                        .setPositiveButton("OK", null);

                AlertDialog alert = adb.create();
                alert.show();
            }
        } else {

            AlertDialog.Builder adb = new AlertDialog.Builder(SyncScreenCreateActivity.this);
            adb.setTitle("Field Empty")
                    .setMessage("A value is required for both the email and password field.")
                    .setPositiveButton("OK", null);

            AlertDialog alert = adb.create();
            alert.show();

        }

        return false;
    }

    /**
     * view is not read, which lets the keyboard Done action call this with null.
     */
    public void createAccount(View view){
        //Hide the keyboard form the screen
        hideKeyboard();

        if(validateInputs()) {
            //Create an alertdialog to as for confirmation before proceeding.

            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Important!")
                    .setMessage("If you have logged data from another device then you should create your account using that device, as all other devices logging into this account will have their data deleted and replaced with this Phone's data.")
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Fields are read again here because validateInputs returns only a
                            // boolean, not the values it checked.
                            TextView emailTV = findViewById(R.id.emailAddress);
                            TextView passwordTV = findViewById(R.id.password);

                            String email = emailTV.getText().toString().trim();
                            String password = passwordTV.getText().toString().trim();

                            //Show the progress bar to lock out the UI
                            progressDialog = ProgressDialog.show(SyncScreenCreateActivity.this, "Creating Account", "Creating account and uploading logs.\nPlease wait...", true);

                            // Posting queues the first poll to run after this click handler
                            // returns, so createAccountAsync below has already been called by
                            // then.
                            handler.post(pollRunnable);

                            //Get the newsletter 'opt-in' status.
                            Boolean newsletterOptIn = ((Switch)findViewById(R.id.newsletter_switch)).isChecked();

                            //Create the account
                            syncManager.createAccountAsync(email, password, newsletterOptIn);
                        }
                    })
                    .setNegativeButton("Decline", null);

            AlertDialog alert = adb.create();
            alert.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_screen_create);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(false);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        syncManager = new SyncManager(this);
        //Attach a listener so that when the user hits 'Done' on the keyboard the account is created.
        TextView passwordTV = findViewById(R.id.password);
        // Sets the label of the keyboard's action key; only IME_ACTION_DONE triggers
        // createAccount.
        passwordTV.setImeActionLabel("Login", EditorInfo.IME_ACTION_DONE);
        passwordTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                    createAccount(null);

                // Returning true consumes every editor action from this field, not only Done.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while paused; onResume restarts it while the progress dialog is up.
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dialog that is still showing means an attempt was started and onPause stopped its
        // polling, so one post restarts the cycle.
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.post(pollRunnable);
        }
    }
}
