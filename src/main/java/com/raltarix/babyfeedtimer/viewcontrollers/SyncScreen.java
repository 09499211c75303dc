/*
 * Shows the state of the sync account. When no account is connected it shows a sign-up or login
 * section; otherwise it shows the username, account status, last sync text and number of logs
 * waiting to upload. A fresh SyncManager is made on each resume and used by refreshStatus and the
 * button handlers, so those depend on onResume having run. The buttons open the create and login
 * screens, request a password reset, or change the email through a dialog that checks the address
 * before passing it to SyncManager with refreshStatus as the callback.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.analytics.SyncManager;
import app.base.BaseActivity;

import com.raltarix.babyfeedtimer.R;

public class SyncScreen extends BaseActivity {

    private SyncManager syncManager;

    /**
     * Reads every value from syncManager, so it can only run after onResume has created one.
     */
    private void refreshStatus(){

        TextView usernameTV = findViewById(R.id.accountUsername);
        usernameTV.setText(syncManager.getSyncUsername());

        TextView statusTV = findViewById(R.id.accountStatus);

        // Any code without a case, for example 1, is shown raw as UNKNOWN(1).
        switch(syncManager.getAccountStatus()){
            case 2: //Uploading
                statusTV.setText("UPLOADING");
                break;
            case 3: //Active
                statusTV.setText("ACTIVE");
                break;
            default:
                statusTV.setText("UNKNOWN("+syncManager.getAccountStatus()+")");
                break;

        }

        TextView lastSyncTV = findViewById(R.id.lastSyncDate);
        lastSyncTV.setText(syncManager.getLastSyncText());

        //Assign the status text, counting the number of logs ready for upload
        TextView pendingCountTV = findViewById(R.id.logsToUpload);
        int pendingCount = syncManager.getPendingCount();

        // Example: 3 pending shows "3 log(s) waiting to upload"; zero or a negative count shows
        // the all-uploaded text.
        if(pendingCount > 0)
            pendingCountTV.setText(pendingCount + " log(s) waiting to upload");
        else
            pendingCountTV.setText("All new logs uploaded");



    }

    /**
     * sender is not read; the method builds a dialog with an email-type text field.
     */
    public void changeEmail(View sender){

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        final EditText emailTV = new EditText(this);
        emailTV.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        adb.setTitle("Change Email Address")
            .setMessage("Please enter your new email address below")
                .setView(emailTV)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Update", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // The text is trimmed before matching, so surrounding spaces do not make a
                        // valid address fail.
                        String email = emailTV.getText().toString().trim();
                        boolean emailCorrect = Patterns.EMAIL_ADDRESS.matcher(email).matches();

                        if(emailCorrect) {

                            // The runnable re-reads all status labels so the new username appears
                            // once the change has been handled.
                            syncManager.changeEmailAsync(email, new Runnable() {
                                @Override
                                public void run() {
                                    refreshStatus();
                                }
                            });

                        } else {

                            // An invalid address only shows a message; the positive button has
                            // already closed the entry dialog, so the user must start the change
                            // again.
                            AlertDialog.Builder adb = new AlertDialog.Builder(SyncScreen.this);
                            adb.setTitle("Email not Valid")
                                    .setMessage("The email address entered is not valid.\n\nPlease check it and try again.")
                                    .setPositiveButton("OK", null);

                            AlertDialog alert = adb.create();
                            alert.show();

                        }

                    }

                });

        AlertDialog alert = adb.create();
        alert.show();

    }

    public void showCreateLogin(View view){
        Intent i = new Intent(this, SyncScreenCreateActivity.class);
        startActivity(i);
    }

    public void showLogin(View view){
        Intent i = new Intent(this, SyncScreenLoginActivity.class);
        startActivity(i);
    }

    public void resetPassword(View view) {
        syncManager.requestPasswordResetAsync();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_screen);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(false);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recreated on each resume so the screen reflects an account made or connected in the
        // create or login screens it launches.
        this.syncManager = new SyncManager(this);
        //A status of 0 means no account is connected.
        if(syncManager.getAccountStatus() == 0){
            (findViewById(R.id.statusSection)).setVisibility(View.GONE);
            (findViewById(R.id.accountSection)).setVisibility(View.VISIBLE);
        } else {
            (findViewById(R.id.accountSection)).setVisibility(View.GONE);
            (findViewById(R.id.statusSection)).setVisibility(View.VISIBLE);
            //Display the status labels with the appropriate text.
            refreshStatus();
        }

    }
}
