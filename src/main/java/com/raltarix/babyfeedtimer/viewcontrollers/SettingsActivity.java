package com.raltarix.babyfeedtimer.viewcontrollers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.raltarix.babyfeedtimer.R;

import app.base.BaseActivity;
import app.logs.SettingsFragment;

/**
 * Hosts the framework preference fragment as the whole screen.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // SettingsFragment is an android.preference.PreferenceFragment, so it needs the framework
        // fragment manager rather than the support one.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
