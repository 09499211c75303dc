/*
 * Final onboarding screen: the finish button asks for the notification permission, and whatever
 * the answer, the user is sent to the main screen in a fresh task and the analytics
 * tutorial-complete event is logged.
 */
package com.raltarix.babyfeedtimer.viewcontrollers.onboarding;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class WelcomeFinishedActivity extends OnboardingActivity{

    /**
     * Registered as a field initializer, so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> onPermissionResult(isGranted));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_finished);
        getSupportActionBar().hide();
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Launching the request is the only thing the button does; moving on happens in the permission
     * callback.
     */
    public void finish(View view){
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    private void onPermissionResult(Boolean isGranted){
        //Whatever the result just move on.
        openMainScreen();
    }
    private void openMainScreen(){
        Intent mainActivityIntent = new Intent(this, MainScreen.class);
        // Clearing the task means Back from the main screen does not return to the onboarding
        // screens.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

}
