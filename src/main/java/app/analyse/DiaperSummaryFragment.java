/*
 * Shows diaper counts on the day cards each time the fragment resumes. The eight cards get weekday
 * titles and four counts each, the summary container is hidden, and a LastDiaperFragment child is
 * placed in the content container. All figures come from the inherited stats calculator. The views
 * come from BaseSummaryFragment's onCreateView, which has run before onResume.
 */
package app.analyse;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.analysis.LastDiaperFragment;

public class DiaperSummaryFragment extends BaseSummaryFragment {
    private void populateDiaperStats(){
        DayViewHolder weekHolder = new DayViewHolder(weekSummaryView);
        DayViewHolder monthHolder = new DayViewHolder(monthSummaryView);

        // The container is found through the activity's view hierarchy rather than this fragment's
        // root.
        getActivity().findViewById(R.id.analyse_screen_day_container).setVisibility(View.VISIBLE);
        DateFormat tmf = new SimpleDateFormat("EEEE");
        for(int i=0;i<8;i++){
            if(i==0){
                ((TextView)dayViews[i].findViewById(R.id.analyse_day_title)).setText("Today");
            }else{
                // Card i is titled with the weekday i days before today's midnight, in the default
                // locale. On a Wednesday, i = 1 gives "Tuesday" and i = 7 gives "Wednesday" again.
                Calendar adjustedToday = Calendar.getInstance();
                adjustedToday.set(Calendar.SECOND, 0);
                adjustedToday.set(Calendar.MINUTE, 0);
                adjustedToday.set(Calendar.HOUR_OF_DAY, 0);
                adjustedToday.add(Calendar.DAY_OF_YEAR, -i);
                ((TextView)dayViews[i].findViewById(R.id.analyse_day_title)).setText(tmf.format(adjustedToday.getTime()));
            }
        }

        // Hides the view with id analyse_screen_container, which BaseSummaryFragment uses as the
        // parent of the week and month cards.
        getActivity().findViewById(R.id.analyse_screen_container).setVisibility(View.GONE);
        for(int i=0;i<8;i++){
            DayViewHolder holder = new DayViewHolder(dayViews[i]);
            // Type codes 1, 2 and 3 feed the wet, dirty and wet-and-dirty rows. The total row is
            // their sum, e.g. 3 + 1 + 2 = 6.
            int wetCount = statsCalculator.countDiaperType(1, i);
            int dirtyCount = statsCalculator.countDiaperType(2, i);
            int wetDirtyCount = statsCalculator.countDiaperType(3, i);

            holder.label1.setText("Total number of " + getActivity().getResources().getString(R.string.diapers));
            holder.value1.setText(Html.fromHtml("<B><font color='" + colorHex(8) + "'>" +
                    (wetCount+dirtyCount+wetDirtyCount)+"</font></B>"));
            holder.label2.setText("Number of wet " + getActivity().getResources().getString(R.string.diapers));
            holder.value2.setText(Html.fromHtml("<B><font color='" + colorHex(8) + "'>" +
                    wetCount+"</font></B>"));
            holder.label3.setText("Number of dirty " + getActivity().getResources().getString(R.string.diapers));
            holder.value3.setText(Html.fromHtml("<B><font color='" + colorHex(8) + "'>" +
                    dirtyCount+"</font></B>"));
            holder.label4.setText("Number of wet & dirty " + getActivity().getResources().getString(R.string.diapers));
            holder.value4.setText(Html.fromHtml("<B><font color='" + colorHex(8) + "'>" +
                    wetDirtyCount+"</font></B>"));
        }

        LastDiaperFragment lastDiaperFragment = new LastDiaperFragment();
        // replace removes whatever child the previous resume put in contentContainer, so repeated
        // resumes leave a single LastDiaperFragment.
        getChildFragmentManager().beginTransaction().setReorderingAllowed(true).replace(R.id.contentContainer, lastDiaperFragment).commit();
    }

    @Override
    public void onResume(){
        super.onResume();
        populateDiaperStats();
    }
}
