/*
 * Lists medication doses in two lists: doses scheduled by the MedicationManager, and logged
 * medication entries returned by queryLogsWithinDays with a span of 1. onCreateView creates the
 * database handle, preferences and manager, and onViewCreated relies on them to build one row per
 * dose. Each row is a bold time followed by the dose text. A MedsFragment child is then placed in
 * the content container. The rows go into freshly inflated lists, so each new view starts empty.
 */
package app.analyse;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.managers.MedicationManager;

import java.util.ArrayList;

import app.analysis.MedsFragment;
import app.base.FeedPrefs;
import app.util.DimensionUtils;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

public class MedicationFragment extends Fragment {
    private FeedDatabase database;
    private FeedPrefs feedPrefs;
    private LinearLayout dueList;
    private LinearLayout takenList;
    private MedicationManager medicationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.analyse_screen_medication_fragment, container, false);
        // load data
        database = FeedDatabase.getInstance(getContext());
        feedPrefs = new FeedPrefs(getContext());
        medicationManager = new MedicationManager(getContext());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dueList = view.findViewById(R.id.medication_due_list);
        takenList = view.findViewById(R.id.medication_taken_list);

        // Scheduled doses use the child from getOrSelectChild, while the taken list below uses the
        // child stored in preferences.
        ArrayList<MedicationManager.ScheduledMedication> scheduledList = medicationManager.getScheduledDoses(database.getOrSelectChild());
        for(MedicationManager.ScheduledMedication sMed:scheduledList) {
            String time = DateUtils.formatDateTime(getContext(),sMed.time.getTime(), DateUtils.FORMAT_SHOW_TIME);
            // The dose text puts the amount first when one is set, e.g. "5 ml of Syrup"; a null
            // amount shows just the name.
            String name = sMed.medication.doseAmount!=null?sMed.medication.doseAmount + " of " + sMed.medication.name: sMed.medication.name;
            TextView timeView = new TextView(getContext());
            timeView.setText(time);
            // Times are coloured with the same log type code 256 that the taken query filters on.
            timeView.setTextColor(FeedDatabase.getLogColor(getContext(), 256));
            timeView.setTextSize(18);
            LinearLayout.LayoutParams linLayoutParam1 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 12dp right margin separates the time from the name in the horizontal row.
            linLayoutParam1.setMargins(0, 0, DimensionUtils.dpToPx(12,getContext()), 0);
            timeView.setLayoutParams(linLayoutParam1);
            timeView.setTypeface(null, Typeface.BOLD);

            TextView nameView = new TextView(getContext());
            nameView.setText(name);
            LinearLayout medView = new LinearLayout(getContext());
            medView.addView(timeView);
            medView.addView(nameView);
            dueList.addView(medView);
        }

        // Only logs matching the type filter are walked, and each row's medicineID is resolved
        // through the manager.
        Cursor c = database.queryLogsWithinDays(feedPrefs.getCurrentChild(), "logType = 256", 1);
        while (c.moveToNext()){
            LogEntry logEntry = new LogEntry(c);
            MedicationManager.Medication medication = medicationManager.findMedication(logEntry.medicineID);
            // Entries whose medication cannot be found are skipped, so the taken list may hold
            // fewer rows than the cursor.
            if(medication!=null) {
                String time = DateUtils.formatDateTime(getContext(),logEntry.entryDate.getTime(), DateUtils.FORMAT_SHOW_TIME);
                String name = medication.doseAmount != null ? medication.doseAmount + " of " + medication.name : medication.name;
                TextView timeView = new TextView(getContext());
                timeView.setText(time);
                timeView.setTextColor(FeedDatabase.getLogColor(getContext(), 256));
                timeView.setTextSize(18);
                LinearLayout.LayoutParams linLayoutParam1 =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linLayoutParam1.setMargins(0, 0, DimensionUtils.dpToPx(12, getContext()), 0);
                timeView.setLayoutParams(linLayoutParam1);
                timeView.setTypeface(null, Typeface.BOLD);

                TextView nameView = new TextView(getContext());
                nameView.setText(name);
                LinearLayout medView = new LinearLayout(getContext());
                medView.addView(timeView);
                medView.addView(nameView);
                takenList.addView(medView);
            }
        }
        c.close();
        MedsFragment medsFragment = new MedsFragment();
        // replace leaves one MedsFragment in contentContainer even when this runs again for a
        // recreated view.
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.contentContainer, medsFragment).commit();
    }
}
