/*
 * Shows a list of release notes, with each row pairing a title and a message from WhatsNewManager.
 * A rating prompt appears only when AppRater reports that a rating is due. Both the rate and
 * get-started buttons close the screen, and rating first opens the store listing.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarix.babyfeedtimer.R;

import app.analytics.WhatsNewManager;

import app.util.AppRater;

public class WhatsNew extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        // The screen is shown without an action bar.
        getSupportActionBar().hide();

        ListView whatsNewList = findViewById(R.id.whatsnewlist);
        String[] headers = WhatsNewManager.getWhatsNewTitles();
        String[] messages = WhatsNewManager.getWhatsNewMessages();
        // Titles and messages are matched by index. The row count comes from the messages array,
        // so the titles array needs at least as many entries.
        WhatsNewAdapter whatsNewAdapter = new WhatsNewAdapter(this, headers, messages);
        whatsNewList.setAdapter(whatsNewAdapter);

        // When no rating is due, the rating section is set to GONE so it takes no space in the
        // layout.
        if(!AppRater.isRatingDue(this)) {
            findViewById(R.id.rate_section).setVisibility(View.GONE);
        }
    }

    public void rateApp(View view){
        // Opens the store listing first, then closes this screen.
        AppRater.openStoreListing(this);
        finish();
    }

    public void getStarted(View view){
        finish();
    }

    public class WhatsNewAdapter extends ArrayAdapter {
        private final Context context;
        private final String[] bodies;
        private final String[] headers;

        public WhatsNewAdapter(Context context, String[] headers, String[] messages) {
            // Passes -1 as the layout resource because getView inflates its own row; the messages
            // array sets the item count.
            super(context, -1, messages);
            this.context = context;
            bodies = messages;
            this.headers = headers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new whats_new_cell row for each call and fills it from both arrays at
            // that position.
            View rowView = inflater.inflate(R.layout.whats_new_cell, parent, false);
            TextView header = rowView.findViewById(R.id.header);
            TextView body = rowView.findViewById(R.id.body);

            header.setText(headers[position]);
            body.setText(bodies[position]);

            return rowView;
        }


    }
}
