/*
 * Shows the selected child's timeline as a vertical RecyclerView list backed by TimelineAdapter,
 * with an expand button that opens the full timeline screen. onCreateView looks up the views and
 * attaches the adapter. onResume later uses those views to set the title and the click handler.
 */
package app.logs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.viewcontrollers.TimelineScreen;

import app.ui.timeline.TimelineAdapter;
import sysavex.db.FeedDatabase;

public class TimelineFragment extends Fragment {
    private RecyclerView timelineRecycler;
    private ImageButton expandButton;
    private TextView titleView;
    private TimelineAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void openTimeline(View v) {
        Intent intent = new Intent(getContext(), TimelineScreen.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reuses the timeline screen's layout, so this fragment shows the same recycler, title and
        // expand button.
        View view = inflater.inflate(R.layout.activity_timelime_screen, container, false);

        timelineRecycler = (RecyclerView) view.findViewById(R.id.recycleView);
        expandButton = (ImageButton) view.findViewById(R.id.expandButton);
        titleView = (TextView) view.findViewById(R.id.timelineTitle);
        adapter = new TimelineAdapter(getContext());
        timelineRecycler.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        timelineRecycler.setLayoutManager(manager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, replacing the previous listener rather than adding another one.
        expandButton.setOnClickListener((view) -> {
            openTimeline(view);
        });


        FeedDatabase db = FeedDatabase.getInstance(getContext());
        // Refreshed on every resume, so a child chosen elsewhere shows on return, e.g. a child
        // named Alex gives "Alex's Timeline".
        titleView.setText(db.getOrSelectChild().name + "'s Timeline");
    }
}
