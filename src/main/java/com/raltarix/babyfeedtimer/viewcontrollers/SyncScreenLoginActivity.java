package com.raltarix.babyfeedtimer.viewcontrollers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.analytics.SyncManager;
import app.base.BaseActivity;

import com.raltarix.babyfeedtimer.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Connects to an existing sync account, replacing this phone's logs after confirmation, and polls
 * until the account is active or the sync stops.
 */
public class SyncScreenLoginActivity extends BaseActivity {

    private SyncManager syncManager;
    private ProgressDialog progressDialog;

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
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SyncScreenLoginActivity.this);
                    // Track when user logs in
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "SyncScreenLoginActivity");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
                    // The login event is logged and the screen closed only on status 3. Otherwise
                    // the form stays open for another attempt.
                    finishAfterTransition();
                }
            }
        }
    };

    private void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only checks that both trimmed fields are non-empty; the email format is not matched.
     */
    private boolean validateInputs(){
        TextView emailTV = findViewById(R.id.emailAddress);
        TextView passwordTV = findViewById(R.id.password);

        String email = emailTV.getText().toString().trim();
        String password = passwordTV.getText().toString().trim();

        if(email.length() > 0 && password.length() > 0){
            return true;
        } else {

            AlertDialog.Builder adb = new AlertDialog.Builder(SyncScreenLoginActivity.this);
            adb.setTitle("Field Empty")
                    .setMessage("A value is required for both the email and password field.")
                    .setPositiveButton("OK", null);

            AlertDialog alert = adb.create();
            alert.show();
        }

        return false;
    }

    public void connectAccount(View view){
        //Hide the keyboard form the screen
        hideKeyboard();

        if(validateInputs()) {
            //Create an alertdialog to ask for confirmation before proceeding.

            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Important!")
                    .setMessage("All logs on this phone will be deleted and replaced by the account you are connecting with.\n\nThis may take several minutes.")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            //Show the progress bar to lock out the UI
                            progressDialog = ProgressDialog.show(SyncScreenLoginActivity.this, "Connecting to Account", "Connecting and synchronizing with account.\nPlease wait...", true);
                            // Posted before the fields are read, but the first poll still runs
                            // only after this handler returns, after loginAsync has been called.
                            handler.post(pollRunnable);

                            TextView emailTV = findViewById(R.id.emailAddress);
                            TextView passwordTV = findViewById(R.id.password);

                            String email = emailTV.getText().toString().trim();
                            String password = passwordTV.getText().toString().trim();
                            syncManager.loginAsync(email, password);
                        }
                    })
                    .setNegativeButton("Cancel", null);

            AlertDialog alert = adb.create();
            alert.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_screen_login);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(false);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        syncManager = new SyncManager(this);

        //Attach a listener so that when the user hits 'Done' on the keyboard the login button is triggered.
        TextView passwordTV = findViewById(R.id.password);
        passwordTV.setImeActionLabel("Login", EditorInfo.IME_ACTION_DONE);
        passwordTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                    connectAccount(null);
                // Consumes every editor action, not only Done.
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
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.post(pollRunnable);
        }
    }
}
