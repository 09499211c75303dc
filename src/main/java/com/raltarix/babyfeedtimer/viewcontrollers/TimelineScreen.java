/*
 * Shows the timeline full screen in landscape. It hides the status bar and action bar, attaches a
 * TimelineAdapter to a vertical RecyclerView on each resume, and closes when the minimise button
 * is tapped.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.raltarix.babyfeedtimer.R;

import app.ui.timeline.TimelineAdapter;

public class TimelineScreen extends BaseActivity {

    private TimelineAdapter timelineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // getSupportActionBar is used here without a null check, so the activity's theme must
        // supply an action bar.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_timelime_screen);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TextView)findViewById(R.id.timelineTitle)).setVisibility(View.GONE);
        ((ImageButton)findViewById(R.id.expandButton)).setVisibility(View.GONE);
        ((ImageButton)findViewById(R.id.minimiseButton)).setVisibility(View.VISIBLE);
        findViewById(R.id.minimiseButton).setOnClickListener(v -> minimiseScreen(v));
        //Sets up the timeline view.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        // A new adapter replaces the previous one each time the screen returns, so the list is
        // rebuilt rather than kept from before.
        timelineAdapter = new TimelineAdapter(this.getBaseContext());
        recyclerView.setAdapter(timelineAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getBaseContext()));
    }

    /**
     * Finishing returns to whichever screen opened the timeline.
     */
    private void minimiseScreen(View view){
        this.finish();
    }

}
