/*
 * Lets the user reorder log types by dragging list rows and switch each type on or off with a
 * checkbox. The activity only hosts SortableLogTypesFragment. That fragment builds an order array
 * from the enabled types in FeedPrefs, followed by any default types not yet enabled, plus a
 * separate list of ticked types. The adapter draws rows from that array, the drop listener
 * rearranges it in place and refreshes the list, and onPause writes the ticked types back to
 * FeedPrefs in their current order. Both fields are shared by these parts, so onCreateView must
 * fill them before onResume builds the adapter.
 */
package com.raltarix.babyfeedtimer.viewcontrollers;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.base.BaseActivity;
import app.base.FeedPrefs;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.utils.TouchInterceptor;

import java.util.ArrayList;
import java.util.Arrays;

public class SortableLogTypesScreen extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait_only resource lets resource qualifiers decide, per device, whether rotation
        // is locked to portrait.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.setDisplayHomeAsUpEnabled(false);

        // Display the fragment as the main content.
        SortableLogTypesFragment fragment = new SortableLogTypesFragment();
        // Replacing android.R.id.content puts the fragment in the activity's root content area, so
        // the activity sets no layout of its own.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds all editing state for the screen. It is rebuilt from FeedPrefs whenever its view is
     * created, and saved back on every pause.
     */
    public static class SortableLogTypesFragment extends ListFragment {

        /**
         * Set in onResume from getListView, so the list in the layout must be a TouchInterceptor
         * or the cast fails; dropListener reads it to refresh the adapter after a drag.
         */
        private TouchInterceptor listView;

        //The array of log types to be sorted.
        private int logTypeOrder[];

        /**
         * Raw list of boxed Integer log types whose checkbox is ticked; only membership matters
         * here, because the saved order is taken from logTypeOrder.
         */
        private ArrayList checkedTypes;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_sortable_log_types_screen, container, false);

            //Fill the ArrayList with the currently active types
            FeedPrefs settings = new FeedPrefs(this.getActivity());
            int currentTypes[] = settings.getEnabledLogs();
            ArrayList currentTypesList = new ArrayList();

            for(int i: currentTypes){
                currentTypesList.add(i);
            }
            // The ticked list is copied before the default types are appended, so types added from
            // the defaults start unticked.
            checkedTypes = new ArrayList(currentTypesList);

            //Add in any types in the global list but not the current list.
            int globalTypes[] = settings.getDefaultLogs();
            // Example: enabled [4,1] and defaults [1,2,4] give the list [4,1,2] with 4 and 1
            // ticked; enabled types keep their saved order at the top and the rest follow in
            // default order.
            for(int i: globalTypes)
                if(!containsType(currentTypes, i))
                    currentTypesList.add(i);

            // Unboxed into a plain int array so the drop listener can shift entries by index.
            logTypeOrder = new int[currentTypesList.size()];

            for(int i= 0; i < currentTypesList.size(); i++)
                logTypeOrder[i] = (Integer)currentTypesList.get(i);


            return view;
        }

        @Override
        public void onPause(){
            super.onPause();

            //Save the enabled log types in their current order.
            //The order is stored in this.logTypeOrder; only the checked types are kept
            //and converted into an int array for storage in the prefs.
            ArrayList enabledTypes = new ArrayList();
            // Example: order [4,1,2] with 1 and 4 ticked saves [4,1]; each int is boxed for
            // contains, which matches by value. If nothing is ticked, an empty array is stored.
            for(int i : logTypeOrder)
                if(checkedTypes.contains(i))
                    enabledTypes.add(i);

            int[] enabledLogs = new int[enabledTypes.size()];
            for(int i = 0; i < enabledLogs.length; i++)
                enabledLogs[i] = (Integer)enabledTypes.get(i);

            FeedPrefs settings = new FeedPrefs(this.getActivity());
            settings.setEnabledLogs(enabledLogs);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The adapter is rebuilt on each resume from logTypeOrder, which onCreateView has
            // already filled.
            ListAdapter adapter = new LogTypeAdapter(getActivity(), logTypeOrder);
            setListAdapter(adapter);

            //Attach a listener for touch events to the list view so the items can be dragged around
            listView = (TouchInterceptor) getListView();
            listView.setDropListener(dropListener);
            //There is no context menu for this activity, so this does not do anything.
            registerForContextMenu(listView);
        }

        /**
         * Linear scan that returns true on the first match; an empty array gives false.
         */
        private boolean containsType(int[] types, int i){
            for(int k : types)
                if(k == i)
                    return true;

            return false;
        }

        /**
         * Rows are read by position straight from the fragment's logTypeOrder, and getCount
         * returns its length, so a drag shows up after notifyDataSetChanged without the adapter
         * holding its own copy.
         */
        private class LogTypeAdapter extends ArrayAdapter {

            private Context context;

            public LogTypeAdapter(Context context, int[] values) {
                super(context, 0);
                this.context = context;
            }



            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                int logType = logTypeOrder[position];
                View view;

                // A recycled convertView still shows an earlier type, so every field below is
                // reset for this position.
                if(convertView == null){
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.logtype_list_row, parent, false);
                } else {
                    view = convertView;
                }

                //The title is looked up from the string resource named after the log type.
                TextView title = view.findViewById(R.id.title);
                // A log type of 8 looks up the string resource named logType8; a matching resource
                // must exist for each type in the order array, because the id found is passed
                // straight to getString.
                int titleId =  getResources().getIdentifier( "logType"+logType, "string", context.getPackageName());
                title.setText(getResources().getString(titleId));


                //Each log type is a power of two; pick the matching icon.
                ImageView logTypeIcon = view.findViewById(R.id.logTypeIcon);
                // A type with no case keeps whatever icon the inflated or recycled row already
                // shows.
                switch(logType){
                    case 1:
                        logTypeIcon.setImageResource(R.drawable.right_breast);
                        break;
                    case 2:
                        logTypeIcon.setImageResource(R.drawable.bottle);
                        break;
                    case 4:
                        logTypeIcon.setImageResource(R.drawable.breast_pump);
                        break;
                    case 8:
                        logTypeIcon.setImageResource(R.drawable.nappy_wet);
                        break;
                    case 16:
                        logTypeIcon.setImageResource(R.drawable.solids);
                        break;
                    case 32:
                        logTypeIcon.setImageResource(R.drawable.reminder);
                        break;
                    case 64:
                        logTypeIcon.setImageResource(R.drawable.sleep);
                        break;
                    case 128:
                        logTypeIcon.setImageResource(R.drawable.growth);
                        break;
                    case 256:
                        logTypeIcon.setImageResource(R.drawable.bft_medication_icon);
                        break;
                    case 512:
                        logTypeIcon.setImageResource(R.drawable.bft_temperature_icon);
                        break;
                }


                final int fLogType = logType;
                final CheckBox checkBox = view.findViewById(R.id.checkBox);
                // The listener is cleared before setChecked so that the old listener of a recycled
                // row does not fire and add or remove the previous row's type.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(checkedTypes.contains(fLogType));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    private int logType = fLogType;
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The Integer cast makes remove drop the matching value rather than
                        // treating logType as an index.
                        if(!isChecked)
                            checkedTypes.remove((Integer)logType);
                        else
                            checkedTypes.add((Integer)logType);
                    }
                });

                return view;
            }

            @Override
            public int getCount() {
                return logTypeOrder.length;
            }

        }

        /**
         * Moves one entry from index from to index to, shifting the entries between them by one
         * place, then tells the adapter to redraw.
         */
        private TouchInterceptor.DropListener dropListener =
                new TouchInterceptor.DropListener() {
                    @Override
                    public void drop(int from, int to) {
                        System.out.println("Droplisten from:" + from + " to:" + to);
                        // 1. pick up the item
                        boolean down = from < to;
                        int tmp = logTypeOrder[from];
                        // 2. shift down the ones between from and to
                        for(int i=from; i!=to; i+=(down?1:-1)){
                            logTypeOrder[i] = logTypeOrder[i+(down?1:-1)];
                        }
                        // 3. drop it in place
                        logTypeOrder[to]=tmp;
                        System.out.println("Changed array is:" + Arrays.toString(logTypeOrder));
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                };


    }
}
