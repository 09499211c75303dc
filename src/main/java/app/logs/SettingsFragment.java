/*
 * Builds the settings screen from the preferences XML, fills in summaries from the stored values,
 * and wires click handlers that open the children, tracking, medication and privacy screens or
 * send a test crash report. While the fragment is resumed, it listens for shared-preference
 * changes and keeps related settings consistent. The two fixed breast-choice checkboxes exclude
 * each other, summaries are rewritten, feed reminders are rescheduled, and repeating alarms are
 * cancelled when their interval is turned off. The updating flag stops the listener from reacting
 * to writes it makes itself. On API 31 and later, the next-feed alert checkbox is tied to the
 * exact-alarm permission.
 */
package app.logs;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.BaseAdapter;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.managers.NotificationAlertManager;
import com.raltarix.babyfeedtimer.viewcontrollers.ChildrenScreen;
import com.raltarix.babyfeedtimer.viewcontrollers.MedicationActivity;
import com.raltarix.babyfeedtimer.viewcontrollers.SortableLogTypesScreen;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.FeedPrefs;
import app.util.CrashLogger;
import sysavex.db.FeedDatabase;

/**
 * A {@link PreferenceFragment} that shows the available preferences. It uses a number
 * of {@link Preference} objects that come from the XML definitions.
 */
public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Guards against re-entry. setChecked inside onSharedPreferenceChanged writes a preference,
     * which calls the listener again synchronously, and while this flag is true those nested calls
     * return right after logging.
     */
    private boolean updating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add 'general' preferences, defined in the XML file
        addPreferencesFromResource(R.xml.preferences);

        // Display current summaries
        CheckBoxPreference showAlert = (CheckBoxPreference) findPreference("pref_showalert");
        // On API 31 and later, a checked alert box is reset to match the permission, so it shows
        // unchecked when exact alarms cannot be scheduled.
        if (showAlert.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmMgr = (AlarmManager) getActivity().getBaseContext().getSystemService(Context.ALARM_SERVICE);
            showAlert.setChecked(alarmMgr.canScheduleExactAlarms());
        }

        EditTextPreference afterTimePref = (EditTextPreference) findPreference("pref_whichbreast_after_time");
        String afterTime = afterTimePref.getText();
        // For a stored value of 20, the summary reads "...lasted more than 20 mins...", the same
        // text the change listener sets.
        afterTimePref.setSummary(String.format("If previous feed lasted more than %s mins, suggest the opposite breast", afterTime));

        ListPreference fluidsUnit = (ListPreference) findPreference("pref_units_fluids");
        // Each unit summary shows the stored list value directly, e.g. "Measured in" followed by
        // that value.
        fluidsUnit.setSummary("Measured in " + fluidsUnit.getValue());

        ListPreference lengthUnit = (ListPreference) findPreference("pref_units_length");
        lengthUnit.setSummary("Measured in " + lengthUnit.getValue());

        ListPreference weightUnit = (ListPreference) findPreference("pref_units_weight");
        weightUnit.setSummary("Measured in " + weightUnit.getValue());

        ListPreference startingTab = (ListPreference) findPreference("pref_starting_tab");
        startingTab.setSummary("The " + startingTab.getValue() + " tab will be shown when Baby Feed Timer first starts. The last tab selected will be shown when resuming from the background");

        // Sets the parent breast-choice screen's summary from the current checkbox states before
        // any change is made.
        updateBreastSummary();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The dialog appears only when the permission is missing. With the permission granted,
            // the click returns true and no prompt is shown.
            showAlert.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlarmManager alarmMgr = (AlarmManager) getActivity().getBaseContext().getSystemService(Context.ALARM_SERVICE);
                    if (alarmMgr.canScheduleExactAlarms()) {
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Permission Required")
                            .setMessage("In order to schedule next feed alerts we require the Exact Alarm permission to be granted.")
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining unchecks the box, so the alert setting does not
                                    // stay on without the permission.
                                    showAlert.setChecked(false);
                                }
                            })
                            .setPositiveButton("Grant Permission", (dialog, id) -> {
                                // The positive button leaves the box as it is and opens the system
                                // page where the permission can be granted.
                                openExactAlarmSettings(dialog, id);
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return false;
                }

                private void openExactAlarmSettings(DialogInterface dialog, int id) {
                    // The URI names the package whose exact-alarm permission the system settings
                    // page shows.
                    Uri packageUri = Uri.parse("package:com.raltarix.babyfeedtimer");
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, packageUri);
                    startActivity(intent);
                }
            });
        }
        findPreference("pref_debug_report").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sends the non-fatal report first, then confirms with a dialog whose OK button
                // has no listener and only dismisses it.
                recordTestException();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Report Sent")
                        .setMessage("Please let our support team know that your report has been sent.")
                        .setPositiveButton("OK", null);
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });

        findPreference("pref_edit_children").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent goChildren = new Intent(getActivity(), ChildrenScreen.class);
                startActivity(goChildren);
                return true;
            }
        });

        findPreference("pref_what_to_track").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent goToSortableLogTypesScreen = new Intent(getActivity(), SortableLogTypesScreen.class);
                startActivity(goToSortableLogTypesScreen);
                return true;
            }
        });

        findPreference("pref_medications").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent goMedications = new Intent(getActivity(), MedicationActivity.class);
                startActivity(goMedications);
                return true;
            }
        });

        findPreference("pref_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/privacy_android.html"));
                startActivity(intent);
                return true;
            }
        });

        // Returning false from this listener rejects the edit and keeps the previously stored
        // hour.
        Preference preference = findPreference("pref_timeline_start_hour");
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // Accepts whole numbers from 0 to 12 inclusive. 0 and 12 pass, while 13, -1
                    // and text that does not parse, such as 7am, are rejected.
                    int timelineHour = Integer.parseInt(newValue.toString());
                    if (timelineHour >= 0 && timelineHour <= 12)
                        return true;
                    else
                        return false;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering in onResume means preference changes are handled only
        // while this screen is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The log call comes before the guard, so changes made by this method's own writes are
        // logged as well.
        CrashLogger.log("Prefs: " + String.format("preference %s changed", key));
        if (updating)
            return;
        updating = true;
        // Ticking always-switch clears always-same, and the nested change event from that write is
        // skipped by the guard. Afterwards the summary reports Method 1.
        if (key.equals("pref_whichbreast_always_switch")) {
            CheckBoxPreference otherMethod = (CheckBoxPreference) findPreference("pref_whichbreast_always_same");
            otherMethod.setChecked(false);
            updateBreastSummary();
        } else if (key.equals("pref_whichbreast_always_same")) {
            CheckBoxPreference otherMethod = (CheckBoxPreference) findPreference("pref_whichbreast_always_switch");
            otherMethod.setChecked(false);
            updateBreastSummary();
        } else if (key.equals("pref_whichbreast_after_time")) {
            // Editing the minute threshold clears both fixed methods, so updateBreastSummary then
            // reports Method 3, and the threshold summary is rebuilt from the new text.
            CheckBoxPreference otherMethod = (CheckBoxPreference) findPreference("pref_whichbreast_always_same");
            otherMethod.setChecked(false);
            otherMethod = (CheckBoxPreference) findPreference("pref_whichbreast_always_switch");
            otherMethod.setChecked(false);
            EditTextPreference afterTimePref = (EditTextPreference) findPreference("pref_whichbreast_after_time");
            String afterTime = afterTimePref.getText();
            afterTimePref.setSummary(String.format("If previous feed lasted more than %s mins, suggest the opposite breast", afterTime));
            updateBreastSummary();
        } else if (key.equals("pref_units_fluids") || key.equals("pref_units_length") || key.equals("pref_units_weight")) {
            ListPreference unitPref = (ListPreference) findPreference(key);
            unitPref.setSummary("Measured in " + unitPref.getValue());
        } else if (key.equals("pref_starting_tab")) {
            ListPreference startingTab = (ListPreference) findPreference(key);
            startingTab.setSummary("The " + startingTab.getValue() + " tab will be shown when Baby Feed Timer first starts. The last tab selected will be shown when resuming from the background");
        } else if (key.equals("pref_solid_resets_next_feed")) {
            // Changing whether solids reset the next feed reschedules the feed reminders through
            // the database.
            FeedDatabase db = FeedDatabase.getInstance(getActivity());
            db.scheduleFeedReminders();
        } else if (key.equals("pref_repeating_feed_interval")) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            try {
                // A missing value falls back to "30", which leaves alarms alone. Only 0, or text
                // that does not parse, cancels the alarm with code 3 for the current child.
                int intervalMins = Integer.parseInt(sharedPref.getString("pref_repeating_feed_interval", "30"));
                if (intervalMins == 0) {
                    NotificationAlertManager alertManager = new NotificationAlertManager(getActivity());
                    FeedPrefs feedPrefs = new FeedPrefs(getActivity());
                    alertManager.cancelAlarm(getActivity(), 3, feedPrefs.getCurrentChild());
                }
            } catch (NumberFormatException e) {
                NotificationAlertManager alertManager = new NotificationAlertManager(getActivity());
                FeedPrefs feedPrefs = new FeedPrefs(getActivity());
                alertManager.cancelAlarm(getActivity(), 3, feedPrefs.getCurrentChild());
            }
        } else if (key.equals("pref_repeating_sleep_interval")) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            try {
                // Follows the same rule as the feed interval, but cancels the alarm with code 4.
                int intervalMins = Integer.parseInt(sharedPref.getString("pref_repeating_sleep_interval", "30"));
                if (intervalMins == 0) {
                    NotificationAlertManager alertManager = new NotificationAlertManager(getActivity());
                    FeedPrefs feedPrefs = new FeedPrefs(getActivity());
                    alertManager.cancelAlarm(getActivity(), 4, feedPrefs.getCurrentChild());
                }
            } catch (NumberFormatException e) {
                NotificationAlertManager alertManager = new NotificationAlertManager(getActivity());
                FeedPrefs feedPrefs = new FeedPrefs(getActivity());
                alertManager.cancelAlarm(getActivity(), 4, feedPrefs.getCurrentChild());
            }
        }
        // Cleared at the end so the next change made by the user is handled again.
        updating = false;
    }

    private void updateBreastSummary() {
        // Checks are made in order: always-switch wins, then always-same, and with neither checked
        // Method 3 is reported.
        PreferenceScreen preference = (PreferenceScreen) findPreference("pref_whichbreast");


        CheckBoxPreference method1 = (CheckBoxPreference) findPreference("pref_whichbreast_always_switch");
        if (method1.isChecked()) {
            preference.setSummary("Choose how the next breast is chosen for the feed reminder - Currently using Method 1");
        } else {
            CheckBoxPreference method2 = (CheckBoxPreference) findPreference("pref_whichbreast_always_same");
            if (method2.isChecked()) {
                preference.setSummary("Choose how the next breast is chosen for the feed reminder - Currently using Method 2");
            } else {
                preference.setSummary("Choose how the next breast is chosen for the feed reminder - Currently using Method 3");
            }
        }

        // Refresh the layout
        ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();

    }

    /**
     * Records an exception; it does not crash the app.
     */
    private void recordTestException() {
        FirebaseCrashlytics.getInstance().recordException(new Exception("Intentional Crash"));
    }
}
