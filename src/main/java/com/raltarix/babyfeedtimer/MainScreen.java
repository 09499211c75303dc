/*
 * Hosts the app's five tabs and swaps a new fragment into tabContent whenever a tab is chosen,
 * while a first run with no child hands over to onboarding instead. The tab to show comes from the
 * saved state after a recreate, else from pref_starting_tab. showTab records it in currentTab,
 * which onSaveInstanceState stores so the same tab is selected again.
 */
package com.raltarix.babyfeedtimer;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.raltarix.babyfeedtimer.viewcontrollers.WhatsNew;
import com.raltarix.babyfeedtimer.viewcontrollers.onboarding.WelcomeActivity;

import app.analytics.WhatsNewManager;
import app.base.BaseActivity;
import app.logs.AnalyseFragment;
import app.logs.LogScreenFragment;
import app.logs.MoreScreenFragment;
import app.logs.TimelineFragment;
import app.logs.TimerScreenFragment;
import sysavex.db.FeedDatabase;

/**
 * The app's start: a tab bar over the Timer, Logs, Analyse, Timeline and More tabs. A cold start
 * shows the tab named by pref_starting_tab; after that the last tab chosen stays shown.
 */
public class MainScreen extends BaseActivity {

    /**
     * Tab titles are also the names showTab switches on and the values currentTab holds; a title
     * with no case in showTab opens the Timer fragment.
     */
    private static final String[] TABS = {"Timer", "Logs", "Analyse", "Timeline", "More"};

    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First run: no baby yet, so onboarding takes over.
        if (FeedDatabase.getInstance(this).getAllChildren().length == 0) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            // The return skips the tab setup, which needs the layout that is never set on this
            // path.
            return;
        }

        setContentView(R.layout.activity_main_screen);

        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getString("currentTab");
        } else {
            currentTab = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_starting_tab", "Timer");
        }

        TabLayout tabBar = findViewById(R.id.tabBar);
        for (String name : TABS) {
            // Only the tab matching currentTab is selected; if none matches, none is selected and
            // getSelectedTabPosition gives -1.
            tabBar.addTab(tabBar.newTab().setText(name), name.equals(currentTab));
        }
        // The listener is added after the tabs, so the selection made while adding them does not
        // call showTab; the first fragment is shown below instead.
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // After a recreate the fragment manager restores the shown fragment itself, so only a
        // fresh start adds one. A -1 position from an unmatched starting tab falls back to Timer
        // at position 0.
        if (savedInstanceState == null) {
            showTab(TABS[Math.max(0, tabBar.getSelectedTabPosition())]);
        }

        if (WhatsNewManager.hasVersionChanged(this)) {
            startActivity(new Intent(this, WhatsNew.class));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentTab", currentTab);
    }

    private void showTab(String name) {
        currentTab = name;
        Fragment fragment;
        switch (name) {
            case "Logs":
                fragment = new LogScreenFragment();
                break;
            case "Analyse":
                fragment = new AnalyseFragment();
                break;
            case "Timeline":
                fragment = new TimelineFragment();
                break;
            case "More":
                fragment = new MoreScreenFragment();
                break;
            default:
                fragment = new TimerScreenFragment();
                break;
        }
        // replace drops the previous tab's fragment, so each tab switch builds its fragment fresh.
        getSupportFragmentManager().beginTransaction().replace(R.id.tabContent, fragment).commit();
    }
}
