/*
 * Base card for the count-per-day screens: one large number for today, plus day, week and month
 * trend rows. onCreateView inflates the layout and creates the data helper, and onViewCreated
 * binds every view. On each onResume, the subclass's fillWithData sets today's value and the three
 * change fields, then updateTrendIcons turns each change into a chevron, signed text and caption.
 * That order matters, because the icons read the fields that fillWithData writes.
 */
package app.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltarix.babyfeedtimer.R;

import app.analytics.AnalyticsManager;
import app.util.CrashLogger;

public class TotalsTrendFragment extends Fragment {

    protected AnalyticsManager dataHelper;
    protected TextView titleView;
    protected TextView todayValueView;
    protected TextView dailyTrendText;
    protected TextView weeklyTrendText;
    protected TextView monthlyTrendText;
    protected ImageView dailyTrendIcon;
    protected ImageView weeklyTrendIcon;
    protected ImageView monthlyTrendIcon;
    protected TextView yesterdayCaptionText;
    protected TextView weeklyCaptionText;
    protected TextView monthlyCaptionText;

    /**
     * Differences of today from yesterday, the weekly rate and the monthly rate. They start at 0,
     * which renders as "=" until a subclass writes them.
     */
    protected int monthlyChange;
    protected int dailyChange;
    protected int weeklyChange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.analyse_screen_daily_weekly_monthly_totals_chart, container, false);
        // Created here so it exists before the subclass's fillWithData uses it during onResume.
        dataHelper = new AnalyticsManager(getActivity());


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses must call this super method before touching these fields in their own
        // onViewCreated, because they stay null until these lookups run.
        titleView = (TextView) view.findViewById(R.id.title);
        todayValueView = (TextView) view.findViewById(R.id.todayValue);
        dailyTrendText = (TextView) view.findViewById(R.id.dailyTrendText);
        weeklyTrendText = (TextView) view.findViewById(R.id.weeklyTrendText);
        monthlyTrendText = (TextView) view.findViewById(R.id.monthlyTrendText);
        dailyTrendIcon = (ImageView) view.findViewById(R.id.dailyTrendIcon);
        weeklyTrendIcon = (ImageView) view.findViewById(R.id.weeklyTrendIcon);
        monthlyTrendIcon = (ImageView) view.findViewById(R.id.monthlyTrendIcon);
        yesterdayCaptionText = (TextView) view.findViewById(R.id.yesterdayCaptionText);
        weeklyCaptionText = (TextView) view.findViewById(R.id.weeklyCaptionText);
        monthlyCaptionText = (TextView) view.findViewById(R.id.monthlyCaptionText);
    }

    @Override
    public void onResume() {
        CrashLogger.log("onResume");
        super.onResume();

        // fillWithData must run first; otherwise updateTrendIcons would show the previous or zero
        // changes.
        fillWithData();
        updateTrendIcons();
    }

    /**
     * Every subclass must override this: the base version throws, so resuming a fragment that does
     * not override it crashes.
     */
    protected void fillWithData() {
        throw new RuntimeException("Super class must implement this");
    }

    private void updateTrendIcons() {
        // The zero branches below write their own captions; a rise or fall keeps these.
        yesterdayCaptionText.setText("compared to yesterday");
        weeklyCaptionText.setText("compared to your weekly average");
        monthlyCaptionText.setText("compared to your monthly average");

        // For example, +3 shows an up chevron and "+3", -2 shows a down chevron and "-2" (the
        // minus comes from the int itself), and 0 shows a circle and "=".
        if (dailyChange>0) {
            dailyTrendIcon.setImageResource(R.drawable.bft_chevronup_icon);
            dailyTrendText.setText("+" + dailyChange);
        } else if (dailyChange<0) {
            dailyTrendIcon.setImageResource(R.drawable.bft_chevrondown_icon);
            dailyTrendText.setText("" + dailyChange);
        } else {
            dailyTrendIcon.setImageResource(R.drawable.bft_chevroncircle_icon);
            dailyTrendText.setText("=");
            yesterdayCaptionText.setText("equal to yesterday");

        }

        // Same three-way mapping as the daily row, with the week caption replaced only on a tie.
        if (weeklyChange>0) {
            weeklyTrendIcon.setImageResource(R.drawable.bft_chevronup_icon);
            weeklyTrendText.setText("+" + weeklyChange);
        } else if (weeklyChange<0) {
            weeklyTrendIcon.setImageResource(R.drawable.bft_chevrondown_icon);
            weeklyTrendText.setText("" + weeklyChange);
        } else {
            weeklyTrendIcon.setImageResource(R.drawable.bft_chevroncircle_icon);
            weeklyTrendText.setText("=");
            weeklyCaptionText.setText("equal to your weekly average");
        }

        // Same mapping for the month row; a tie swaps in the "equal to your monthly average"
        // caption.
        if (monthlyChange>0) {
            monthlyTrendIcon.setImageResource(R.drawable.bft_chevronup_icon);
            monthlyTrendText.setText("+" + monthlyChange);
        } else if (monthlyChange<0) {
            monthlyTrendIcon.setImageResource(R.drawable.bft_chevrondown_icon);
            monthlyTrendText.setText(""+monthlyChange);
        } else {
            monthlyTrendIcon.setImageResource(R.drawable.bft_chevroncircle_icon);
            monthlyTrendText.setText("=");
            monthlyCaptionText.setText("equal to your monthly average");
        }
    }
}
