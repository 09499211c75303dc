/*
 * Feeds a RecyclerView one row per day: each row is inflated from the timeline row layout. On
 * bind, a new TimelineDayView whose dayOffset equals the adapter position replaces whatever the
 * row's FrameLayout held, so position 0 is today and higher positions go further back. The row
 * count depends on the current child's first log date, which is read from the database on every
 * getItemCount call.
 */
package app.ui.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.babyfeedtimer.R;

import java.util.Date;

import app.base.FeedPrefs;
import sysavex.db.FeedDatabase;

public class TimelineAdapter extends RecyclerView.Adapter {

    /**
     * Held for the lifetime of the adapter and passed to every day view and database lookup.
     */
    private Context context;

    public TimelineAdapter(Context context) {
        this.context = context;
    }

    public static class TimelineHolder extends RecyclerView.ViewHolder {

        private final FrameLayout contentView;

        public TimelineHolder(View itemView) {
            super(itemView);

            contentView = (FrameLayout) itemView.findViewById(R.id.contentView);
        }

        public FrameLayout getContentView() {
            return contentView;
        }
    }

    public void bindDayView(TimelineHolder holder, int position) {
        TimelineDayView dayView = new TimelineDayView(context);
        dayView.dayOffset = position;
        FrameLayout contentView = holder.getContentView();
        // Recycled holders still carry the previous day's view, so clearing first keeps exactly
        // one day view per row.
        contentView.removeAllViews();
        contentView.addView(dayView);
    }

    @Override
    public TimelineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_row_layout, parent, false);
        return new TimelineHolder(root);

    }

    @Override
    public int getItemCount() {
        // Calculate number of days from the first log to today
        // as a minimum, return 28 days
        FeedDatabase db = FeedDatabase.getInstance(context);
        Date firstLogDate = db.getFirstLogDate(new FeedPrefs(context).getCurrentChild());
        if (firstLogDate != null) {
            Date currentDate = new Date();
            long timeDiff = currentDate.getTime() - firstLogDate.getTime();
            // Elapsed milliseconds converted to fractional days.
            double diffDays = ((double) timeDiff / 1000.0) / 60.0 / 60.0 / 24.0;
            // Example: a first log 2.3 days ago gives ceil 3 plus 1 = 4 rows, which is raised to
            // the 28-row minimum; 40.1 days ago gives 41 + 1 = 42 rows.
            return Math.max((int) Math.ceil(diffDays) + 1, 28);
        } else {
            return 28;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TimelineHolder instances.
        bindDayView((TimelineHolder) holder, position);
    }
}
