/*
 * Drives the feed timer screen. Two start buttons begin a feed on the left or right breast, and
 * pause and stop buttons act on the running feed. The screen shows the running time, the other
 * breast's time, the time since the last feed, the next feed due and the current child. Timer
 * state lives in a SysaVex loaded from storage on resume and on each local "REFRESH" broadcast,
 * and every refresh runs refreshTimers before updateButtonState and updateNextFeedDue, because
 * both read values it sets. A one-second Runnable and a one-minute Runnable on a shared Handler
 * move the counters between refreshes; they are posted in onResume and removed in onPause along
 * with the broadcast receiver. Stopping a feed stores a LogEntry through FeedDatabase and
 * broadcasts REFRESH, a dialog changes the suggested breast and the reminder time, and a trial
 * banner opens the upgrade screen.
 */
package app.logs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.viewcontrollers.UpgradeNeededActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

import app.analytics.AnalyticsManager;
import app.analytics.SysaVex;
import app.analytics.UpgradeManager;
import app.base.FeedPrefs;
import app.util.AppRater;
import app.util.CrashLogger;
import app.util.ImageLoader;
import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;
import sysavex.db.LogEntry;

/**
 * The fragment is the single click listener for every button and for the child container, and
 * onClick dispatches by view id.
 */
public class TimerScreenFragment extends Fragment implements View.OnClickListener {

    /**
     * Persisted timer state: state 0 is idle, 1 counts up and 2 is the paused state that
     * pauseTimer toggles into; startBreast is 0 for left and 1 for right. onResume and each
     * REFRESH replace the object rather than mutate it, so a reference held elsewhere goes stale.
     */
    private SysaVex timerState;

    /**
     * Singleton set in onViewCreated; it stores finished feeds and reschedules reminders.
     */
    private FeedDatabase childRepository;
    /**
     * Gives next-feed dates and the suggested breast to updateNextFeedDue; other methods create
     * their own AnalyticsManager instead.
     */
    private AnalyticsManager feedScheduler;

    /**
     * In states 1 and 2 the start button of the other breast doubles as a "Switch to" button, and
     * the one for the running breast is hidden behind its Stop/Pause row.
     */
    private Button leftButton;
    private Button rightButton;

    /**
     * Pause buttons inside the left and right secondary rows; their label flips between Pause and
     * Resume with the state.
     */
    private Button leftPauseButton;
    private Button rightPauseButton;

    /**
     * timerText shows the running breast's time, and otherTimerText shows time already spent on
     * the other breast.
     */
    private TextView timerText;
    private TextView otherTimerText;

    private TextView changeChildText;

    /**
     * Tapping it opens the upgrade screen; the click listener is attached only when the banner is
     * made visible.
     */
    private View premiumBanner;
    private TextView trialBannerText;

    /**
     * Local copies in seconds. elapsedSeconds is reloaded by refreshTimers and then advanced only
     * by timerTick, so it can drift from storage until the next refresh.
     */
    private int elapsedSeconds = 0;
    private int otherElapsedSeconds = 0;
    /**
     * Carries both tick runnables; onPause removes both, so neither counts while the screen is
     * paused.
     */
    Handler handler = new Handler();
    Runnable timerTick = new Runnable() {
        public void run() {
            // Counts only in state 1. Idle and paused ticks still repost, so the loop keeps
            // running until onPause removes it.
            if(timerState.state == 1) {
                elapsedSeconds++;
                // Example: 3725 s gives 1 h, 2 min, 5 s, shown as "L 01:02:05" when startBreast is
                // 0.
                int hours = elapsedSeconds / 3600;
                int minutes = (elapsedSeconds % 3600) / 60;
                int seconds = (elapsedSeconds % 3600) % 60;
                String prefix = timerState.startBreast == 0 ? "L " : "R ";
                Formatter fmt = new Formatter();
                timerText.setText(fmt.format("%s%02d:%02d:%02d", prefix, hours, minutes, seconds).toString());
            }

            // Reposting itself every second makes this a loop. Posting it twice in one resume
            // would start two chains and the count would advance twice as fast.
            handler.postDelayed(this, 1000);
        }
    };

    private int sinceFeedSeconds = 0;
    /**
     * Minute tick for the time since the last feed. It reads a fresh SysaVex from storage rather
     * than the field. It only advances while idle (state 0) and while a feed in the past day is
     * known, since refreshTimers sets sinceFeedSeconds to 0 beyond 24 h.
     */
    Runnable sinceFeedTick = new Runnable() {
        public void run() {
            SysaVex t = new SysaVex(getActivity());
            if(t.state == 0 && sinceFeedSeconds > 0) {
                // Adds a whole minute per tick, matching the 60 s repost. Example: 3660 s becomes
                // 3720 s, shown as "1 hr 2 mins".
                sinceFeedSeconds += 60;
                int hours = sinceFeedSeconds / 3600;
                int minutes = (sinceFeedSeconds % 3600) / 60;
                // Looked up through the activity on every tick, so the fragment must still be
                // attached; onPause removes the callback before that can stop being true.
                TextView timeSinceText = getActivity().findViewById(R.id.timeSinceLastFeed);
                // Singular below 2, so 1 gives "hr" or "min", and 0 minutes reads "0 min".
                String hours_string = hours > 1 ? " hrs" : " hr";
                String min_string = minutes > 1 ? " mins" : " min";

                if(hours > 0) {
                    timeSinceText.setText(hours + hours_string + " " + minutes + min_string);
                }
                else {
                    timeSinceText.setText(minutes + min_string);
                }

            }

            handler.postDelayed(this, 60000);
        }
    };

    /**
     * Only assigned in showChangeReminderDialog; dismissed when the fragment is destroyed.
     */
    private Dialog activeDialog;
    /**
     * Singleton used for the trial and purchase check in onResume.
     */
    private UpgradeManager premiumManager;
    /**
     * Handles the local "REFRESH" broadcast sent after a feed stops or the child changes,
     * including broadcasts sent by this fragment itself; it is registered only between onResume
     * and onPause.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads state from storage first, so the refresh below reads what the sender saved.
            timerState = new SysaVex(context);
            refreshTimers();

            // Removing before reposting keeps a single minute chain. Without it each broadcast
            // would add another chain, and the since-feed count would gain several minutes per
            // real minute.
            handler.removeCallbacks(sinceFeedTick);
            handler.postDelayed(sinceFeedTick, 60000);

            // Order matters: refreshTimers sets elapsedSeconds and sinceFeedSeconds, and
            // updateButtonState and updateNextFeedDue read them.
            updateButtonState();
            updateNextFeedDue();
            updateBabyInfo();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashLogger.log("TimerScreenFragment:  onCreateView called");

        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.timer_screen_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every id here must resolve to a Button in the layout, because the loop calls
        // setOnClickListener on each lookup without a null check.
        int buttons[] = new int[] {
                R.id.startLeftButton,
                R.id.stopLeftButton,
                R.id.pauseLeftButton,
                R.id.startRightButton,
                R.id.stopRightButton,
                R.id.pauseRightButton,
                R.id.changeReminderButton
        };

        for(int id : buttons) {
            Button b = view.findViewById(id);
            b.setOnClickListener(this);
        }

        // The child header is clickable too and opens the child picker through onClick.
        view.findViewById(R.id.babyContainer).setOnClickListener(this);

        // The fields below are set only here, and onResume and the click handlers rely on them.
        childRepository = FeedDatabase.getInstance(getActivity());
        feedScheduler = new AnalyticsManager(getActivity());

        leftButton = (Button) view.findViewById(R.id.startLeftButton);
        rightButton = (Button) view.findViewById(R.id.startRightButton);

        leftPauseButton = (Button) view.findViewById(R.id.pauseLeftButton);
        rightPauseButton = (Button) view.findViewById(R.id.pauseRightButton);

        timerText = (TextView) view.findViewById(R.id.timerText);
        otherTimerText = (TextView) view.findViewById(R.id.secondTimerText);

        premiumBanner = view.findViewById(R.id.premiumContentBanner);
        trialBannerText = view.findViewById(R.id.TrialBannerText);

        // Stays hidden until refreshTimers finds time on the other breast.
        otherTimerText.setVisibility(View.INVISIBLE);

        // Placeholder that refreshTimers leaves in place while elapsedSeconds is 0, until
        // timerTick or a later refresh writes a value.
        timerText.setText("00:00:00");

        changeChildText = view.findViewById(R.id.change_child_text);

        premiumManager = UpgradeManager.getInstance(getActivity());
    }

    @Override
    public void onClick(View view) {
        // Stop and pause each have one handler for both sides, since they act on the single
        // running feed. Start passes the side, with true meaning left.
        switch (view.getId()) {
            case R.id.stopLeftButton:
            case R.id.stopRightButton: {
                stopTimer();
                break;
            }
            case R.id.pauseLeftButton:
            case R.id.pauseRightButton: {
                pauseTimer();
                break;
            }
            case R.id.startLeftButton: {
                startTimer(true);
                break;
            }
            case R.id.startRightButton: {
                startTimer(false);
                break;
            }
            case R.id.babyContainer: {
                showChildPicker();
                break;
            }
            case R.id.changeReminderButton: {
                showChangeReminderDialog();
                break;
            }
            // Any other id is only logged.
            default: {
                CrashLogger.log("TimerScreenFragment:  Unknown onClick: " + view.getId());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        CrashLogger.log("TimerScreenFragment:  onPause called");

        super.onPause();
        // Pairs with onResume, which posts both loops and registers the receiver again; without
        // this each resume would add another running loop.
        handler.removeCallbacks(timerTick);
        handler.removeCallbacks(sinceFeedTick);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        CrashLogger.log("TimerScreenFragment:  onResume called");

        super.onResume();
        // Reloaded because a feed may have been started, stopped or changed while the screen was
        // away.
        timerState = new SysaVex(getContext());

        // refresh the screen
        refreshTimers();
        updateButtonState();
        updateNextFeedDue();
        updateBabyInfo();

        // Hidden first. It is shown only once customer info arrives, the trial still has time
        // left, and "sysavex_premium" is not owned.
        premiumBanner.setVisibility(View.GONE);
        // The result comes back through a callback, so the banner can appear after the rest of the
        // screen has been drawn.
        premiumManager.getCustomerInfo2(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                // Example: 2.7 days left shows "Trial expires in 2 days", and 0.4 shows "Trial
                // expires soon". A value of 0 or less, or owning "sysavex_premium", keeps the
                // banner hidden.
                float daysLeft = premiumManager.getDaysLeftForTrial();
                if (daysLeft < 0 || premiumManager.isProductPurchased2("sysavex_premium", customerInfo) || daysLeft == 0) {
                    premiumBanner.setVisibility(View.GONE);
                    return;
                }

                premiumBanner.setVisibility(View.VISIBLE);
                premiumBanner.setOnClickListener(view -> openUpgradeScreen(view));

                if (daysLeft > 1) {
                    trialBannerText.setText("Trial expires in " + (int)daysLeft + " days - Tap to upgrade");
                }
                else if (daysLeft <= 1 && daysLeft > 0) {
                    trialBannerText.setText("Trial expires soon - Tap to upgrade");
                }
            }

            // On error the banner keeps the GONE state set before the request.
            @Override public void onError(@NonNull PurchasesError error) {
                CrashLogger.log("TimerScreenFragment:  ERROR:" + error.getMessage());
            }

            private void openUpgradeScreen(View view) {
                // Returns early when the fragment is detached or its activity is closing, so no
                // event is logged and no screen is started.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                Bundle params = new Bundle();
                params.putString("location", "TimerScreen");

                // Logged before leaving, with location "TimerScreen" recording where checkout
                // began.
                FirebaseAnalytics.getInstance(getContext()).logEvent("StartCheckout", params);

                Intent intent = new Intent(activity, UpgradeNeededActivity.class);
                startActivity(intent);
            }
        });

        // timerTick runs at once so the display does not wait a second. The minute tick waits a
        // full minute because refreshTimers has just written the value.
        handler.post(timerTick);
        handler.postDelayed(sinceFeedTick, 60000);

        // Registered after the state is loaded, so a broadcast arriving from now on refreshes
        // against current fields.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("REFRESH"));
    }

    private void showChildPicker() {
        // show a picker that allows selection from all the stored children
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select Child");

        FeedDatabase db = FeedDatabase.getInstance(getContext());
        final ChildRecord[] allChildren = db.getAllChildren();

        final FeedPrefs prefs = new FeedPrefs(getContext());
        ArrayList<String> names = new ArrayList<>();
        // Names are added in the same order as allChildren, so the index that setItems passes back
        // picks the matching record.
        for (ChildRecord child : allChildren) {
            names.add(child.name);
        }


        final String[] children = names.toArray(new String[names.size()]);
        // Cancel only closes the dialog; the current child changes only when an item is tapped.
        builder.setNegativeButton("Cancel", null);
        builder.setItems(children, (dialog, which) -> {
            switchChild(allChildren, prefs, dialog, which);
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showChangeReminderDialog() {
        // The current child is read again from FeedPrefs on each tap, so changes go to whichever
        // child is current at that moment.
        final FeedPrefs prefs = new FeedPrefs(getActivity());

        final AnalyticsManager scheduler = new AnalyticsManager(getActivity());

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

        builderSingle.setTitle("Change Reminder");

        // The content is built in code: a heading, a Left/Right toggle row, a divider, a second
        // heading and a Change Date/Change Time row.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(param);

        TextView heading = new TextView(getActivity());
        heading.setText("Change the breast to use");
        heading.setTextSize(14);
        heading.setPadding(26, 20, 26, 30);
        heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
        heading.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(heading);

        LinearLayout toggleLayout = new LinearLayout(getActivity());
        toggleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramToggle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        toggleLayout.setLayoutParams(paramToggle);

        final Button leftButton = new Button(getActivity());
        final Button rightButton = new Button(getActivity());

        // Shared by all four row buttons. Weight 1 with wrap_content width splits each row's spare
        // width evenly between its two buttons.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttonParams.setMarginStart(8);
        buttonParams.setMarginEnd(8);
        leftButton.setLayoutParams(buttonParams);
        leftButton.setText("Left");
        leftButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getActivity().getTheme()));
        leftButton.setPadding(26, 10, 26, 10);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setTypeface(leftButton.getTypeface(), Typeface.BOLD);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved at once, before Done; the highlight below only mirrors the choice. 0 is
                // left, the same numbering as startTimer.
                prefs.setNextBreast(0, prefs.getCurrentChild());

                leftButton.setBackgroundResource(R.drawable.buy_button_filled);
                leftButton.setTextColor(Color.WHITE);
                rightButton.setBackgroundColor(Color.TRANSPARENT);
                rightButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getActivity().getTheme()));
            }
        });

        toggleLayout.addView(leftButton);

        rightButton.setLayoutParams(buttonParams);
        rightButton.setText("Right");
        rightButton.setPadding(26, 10, 26, 10);
        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getActivity().getTheme()));
        rightButton.setTypeface(rightButton.getTypeface(), Typeface.BOLD);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 is right; saved at once like the left choice.
                prefs.setNextBreast(1, prefs.getCurrentChild());

                rightButton.setBackgroundResource(R.drawable.buy_button_filled);
                rightButton.setTextColor(Color.WHITE);
                leftButton.setBackgroundColor(Color.TRANSPARENT);
                leftButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getActivity().getTheme()));
            }
        });

        toggleLayout.addView(rightButton);

        // colour the buttons appropriately
        int nextBreast = scheduler.suggestedBreast(prefs.getCurrentChild());

        if(nextBreast == 0) {
            leftButton.setBackgroundResource(R.drawable.buy_button_filled);
            leftButton.setTextColor(Color.WHITE);
        }
        else { // right
            rightButton.setBackgroundResource(R.drawable.buy_button_filled);
            rightButton.setTextColor(Color.WHITE);
        }

        layout.addView(toggleLayout);

        // A 2 px light grey rule between the two sections.
        View divider = new View(getActivity());
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        dividerParams.setMargins(0, 20, 0, 20);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(Color.LTGRAY);
        layout.addView(divider);

        TextView heading2 = new TextView(getActivity());
        heading2.setText("Change the time for the reminder");
        heading2.setTextSize(14);
        heading2.setPadding(26, 40, 26, 0);
        heading2.setTypeface(heading2.getTypeface(), Typeface.BOLD);
        heading2.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(heading2);

        LinearLayout timeLayout = new LinearLayout(getActivity());
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramTime = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeLayout.setLayoutParams(paramTime);

        // Read once when the dialog opens. Each picker starts from this date and replaces only its
        // own fields in a copy of the date stored by then.
        final Date nextFeedDate = scheduler.nextFeedDateFrom(prefs.getCurrentChild());

        final Button dateButton = new Button(getActivity());
        dateButton.setLayoutParams(buttonParams);
        dateButton.setText("Change Date");
        dateButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getActivity().getTheme()));
        dateButton.setPadding(26, 10, 26, 10);
        dateButton.setBackgroundColor(Color.TRANSPARENT);
        dateButton.setTypeface(leftButton.getTypeface(), Typeface.BOLD);

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the date captured when the dialog was built, even if an
                // earlier pick in this dialog has since changed the stored date.
                Calendar cal = Calendar.getInstance();
                cal.setTime(nextFeedDate);
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar tempCal = Calendar.getInstance();
                        // Example: stored Tue 14:30, the time picker sets 16:00, then the date
                        // picker picks Wed. Reading storage again here yields Wed 16:00 rather
                        // than Wed 14:30.
                        tempCal.setTime(scheduler.nextFeedDateFrom(prefs.getCurrentChild()));
                        tempCal.set(Calendar.YEAR, year);
                        tempCal.set(Calendar.MONTH, monthOfYear);
                        // Hour, minute and seconds are kept from the stored date. monthOfYear is
                        // zero-based like Calendar.MONTH, so it passes straight through.
                        tempCal.set(Calendar.DATE, dayOfMonth);

                        // Stored as epoch milliseconds for the current child.
                        prefs.setNextFeedDate(tempCal.getTime().getTime(), prefs.getCurrentChild());
                    }
                };

                // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
                new DatePickerDialog(getActivity(), date, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        timeLayout.addView(dateButton);

        final Button timeButton = new Button(getActivity());
        timeButton.setLayoutParams(buttonParams);
        timeButton.setText("Change Time");
        timeButton.setTextColor(getResources().getColor(R.color.ft_action_colour, getActivity().getTheme()));
        timeButton.setPadding(26, 10, 26, 10);
        timeButton.setBackgroundColor(Color.TRANSPARENT);
        timeButton.setTypeface(leftButton.getTypeface(), Typeface.BOLD);

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(nextFeedDate);
                TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minuteOfHour) {
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.setTime(scheduler.nextFeedDateFrom(prefs.getCurrentChild()));
                        // The picker reports a 0 to 23 hour in both 12-hour and 24-hour display,
                        // which matches HOUR_OF_DAY.
                        tempCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        // The date part, seconds and milliseconds are kept from the stored date.
                        tempCal.set(Calendar.MINUTE, minuteOfHour);

                        prefs.setNextFeedDate(tempCal.getTime().getTime(), prefs.getCurrentChild());
                    }
                };

                // The picker follows the device's 12/24-hour setting.
                new TimePickerDialog(getActivity(), time, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
            }
        });

        timeLayout.addView(timeButton);

        layout.addView(timeLayout);

        builderSingle.setView(layout);

        // Done only refreshes the due label and reschedules reminders. The breast, date and time
        // were saved when picked, so closing the dialog another way keeps them saved without this
        // rescheduling.
        builderSingle.setPositiveButton(
                "Done",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        updateNextFeedDue();
                        childRepository.scheduleFeedReminders();
                        dialog.dismiss();
                    }
                });

        activeDialog = builderSingle.create();
        activeDialog.show();
    }

    /**
     * Seeds the local counters from stored state and repaints the time texts. The two timer texts
     * are written only when their value is positive, but the time-since label is always written.
     */
    private void refreshTimers() {
        elapsedSeconds = timerState.getElapsedSeconds();

        AnalyticsManager scheduler = new AnalyticsManager(getActivity());
        sinceFeedSeconds = scheduler.secondsSinceLastFeed();

        // Anything over a day becomes 0. updateNextFeedDue reads that as no recent feed, and
        // sinceFeedTick then stops counting.
        if (sinceFeedSeconds > 86400) {
            // no feeds recorded in the past day
            sinceFeedSeconds = 0;
        }

        // Skipped at 0, so the text keeps whatever it last showed, such as "00:00:00" from
        // onViewCreated.
        if (elapsedSeconds > 0) {
            int hours = elapsedSeconds / 3600;
            int minutes = (elapsedSeconds % 3600) / 60;
            int seconds = (elapsedSeconds % 3600) % 60;
            String direction = timerState.startBreast == 0 ? "L " : "R ";
            Formatter fmt = new Formatter();
            timerText.setText(fmt.format("%s%02d:%02d:%02d", direction, hours, minutes, seconds).toString());
        }

        // The label is the opposite of startBreast: with startBreast 0 (left) this line reads "R "
        // followed by the other side's time.
        otherElapsedSeconds = timerState.getBreastDuration();
        if (otherElapsedSeconds > 0) {
            int hours = otherElapsedSeconds / 3600;
            int minutes = (otherElapsedSeconds % 3600) / 60;
            int seconds = (otherElapsedSeconds % 3600) % 60;
            String direction = timerState.startBreast == 0 ? "R " : "L ";
            Formatter fmt = new Formatter();
            otherTimerText.setText(fmt.format("%s%02d:%02d:%02d", direction, hours, minutes, seconds).toString());
            otherTimerText.setVisibility(View.VISIBLE);
        } else {
            otherTimerText.setVisibility(View.INVISIBLE);
        }

        // Example: 5400 s gives 1 h 30 min, shown as "1 hr 30 mins". A value of 0 gives "0 min",
        // which updateNextFeedDue then replaces with a no-feeds message.
        int hours = sinceFeedSeconds / 3600;
        int minutes = (sinceFeedSeconds % 3600) / 60;
        // Found through the activity, so the fragment must be attached.
        TextView timeSinceText = getActivity().findViewById(R.id.timeSinceLastFeed);
        String hours_string = hours > 1 ? " hrs" : " hr";
        String min_string = minutes > 1 ? " mins" : " min";

        if (hours > 0) {
            timeSinceText.setText(hours + hours_string + " " + minutes + min_string);
        }
        else {
            timeSinceText.setText(minutes + min_string);
        }
    }

    private void switchChild(final ChildRecord[] allChildren, final FeedPrefs prefs, DialogInterface dialog, int which) {
        // which is the tapped row index; it is in range because the item list was built from this
        // same array.
        ChildRecord child = allChildren[which];
        CrashLogger.log("Switching to child " + child.name);
        // Saved before broadcasting, so the receiver's refresh reads the new child.
        prefs.setCurrentChild(child.id);

        // While the fragment is resumed, this local broadcast also reaches its own
        // refreshReceiver, which redraws the whole screen for the new child.
        Intent in = new Intent("REFRESH");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(in);
    }

    private void pauseTimer() {
        // Synchronized on the fragment, as stopTimer is, so the state check and update of a pause
        // and a stop cannot overlap.
        synchronized (this) {
            // Ignored when idle.
            if (timerState.state == 1 || timerState.state == 2) {
                CrashLogger.log("TimerScreenFragment:  Paused button pressed");

                // The buttons update here without a reload; timerTick stops or resumes counting on
                // its next tick by reading the new state.
                timerState.togglePause();
                updateButtonState();
            }
        }
    }

    /**
     * Used both to begin a feed from idle and, from the "Switch to" button in states 1 and 2, to
     * move to the other breast. SysaVex.startFeed decides what happens in each case.
     */
    private void startTimer(boolean leftBreast) {
        CrashLogger.log("TimerScreenFragment:  Start button pressed");
        // true maps to 0 (left) and false to 1 (right), the same numbering as startBreast.
        int breast_used = leftBreast == true ? 0 : 1;
        timerState.startFeed(breast_used);
        // No REFRESH broadcast here; the screen is refreshed directly, in the usual order.
        refreshTimers();
        updateButtonState();
        updateNextFeedDue();

        // keep the screen on while timer is running
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void stopTimer() {
        synchronized (this) {
            // Only a running or paused feed can be stopped, so a second tap after stopping finds
            // state 0 and does nothing.
            if (timerState.state == 1 || timerState.state == 2) {
                CrashLogger.log("TimerScreenFragment:  Stop button pressed");

                // stopFeed returns the finished entry, which is then written to the database.
                LogEntry currentEntry = timerState.stopFeed();

                CrashLogger.log("TimerScreenFragment:  New Entry created " + currentEntry.toString());
                childRepository.addManualEntry(currentEntry);

                // The broadcast makes refreshReceiver reload state and redraw, which is what
                // returns the buttons to their idle look; nothing here calls updateButtonState.
                Intent in = new Intent("REFRESH");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(in);

                AppRater.onSignificantEvent(getActivity());

                // Undoes the flag set in startTimer.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Maps the state to which buttons are shown and what they say. A state other than 0, 1 or 2
     * leaves everything as it was.
     */
    private void updateButtonState() {
        CrashLogger.log("TimerScreenFragment:  Updating button state");
        int state = timerState.state;
        int currentBreast = timerState.startBreast;

        switch (state) {
            // Idle: both start buttons show their side images with no text, and both Stop/Pause
            // rows are hidden.
            case 0: {
                leftButton.setText("");
                leftButton.setBackground(getResources().getDrawable(R.drawable.timer_button_left, getActivity().getTheme()));
                rightButton.setText("");
                rightButton.setBackground(getResources().getDrawable(R.drawable.timer_button_right, getActivity().getTheme()));

                getActivity().findViewById(R.id.rightSecondaryButtons).setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.leftSecondaryButtons).setVisibility(View.INVISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                break;
            }
            // Running: the active side's start button is hidden and its Stop/Pause row is shown,
            // and the other side's button reads "Switch to" the opposite breast.
            case 1: {
                if (currentBreast == 1) {
                    // Three nested small tags shrink the first line well below the breast name
                    // that follows the break.
                    leftButton.setText(Html.fromHtml("<small><small><small>Switch to</small></small></small><BR>Left"));
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setBackground(getResources().getDrawable(R.drawable.button, getActivity().getTheme()));
                    getActivity().findViewById(R.id.leftSecondaryButtons).setVisibility(View.INVISIBLE);
                    rightButton.setText("Stop");
                    rightPauseButton.setText("Pause");
                    getActivity().findViewById(R.id.rightSecondaryButtons).setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.INVISIBLE);
                }
                else {
                    rightButton.setText(Html.fromHtml("<small><small><small>Switch to</small></small></small><BR>Right"));
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setBackground(getResources().getDrawable(R.drawable.button, getActivity().getTheme()));
                    getActivity().findViewById(R.id.rightSecondaryButtons).setVisibility(View.INVISIBLE);
                    leftButton.setText("Stop");
                    leftPauseButton.setText("Pause");
                    getActivity().findViewById(R.id.leftSecondaryButtons).setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                }

                // When the other breast already has time, both timers are redrawn here, with
                // timerText taken from the elapsedSeconds field that refreshTimers set.
                int duration = timerState.getBreastDuration();
                if (duration > 0) {
                    int hours = duration / 3600;
                    int minutes = (duration % 3600) / 60;
                    int seconds = (duration % 3600) % 60;
                    String direction = currentBreast == 0 ? "R " : "L ";
                    Formatter fmt = new Formatter();
                    otherTimerText.setText(fmt.format("%s%02d:%02d:%02d", direction, hours, minutes, seconds).toString());
                    otherTimerText.setVisibility(View.VISIBLE);

                    // Example: 125 s on a running left side gives "L 00:02:05".
                    int totalDuration = elapsedSeconds;

                    hours = totalDuration / 3600;
                    minutes = (totalDuration % 3600) / 60;
                    seconds = (totalDuration % 3600) % 60;
                    direction = timerState.startBreast == 0 ? "L " : "R ";
                    fmt = new Formatter();
                    timerText.setText(fmt.format("%s%02d:%02d:%02d", direction, hours, minutes, seconds).toString());
                }
                else {
                    otherTimerText.setVisibility(View.INVISIBLE);
                }

                break;
            }
            // Paused: both main buttons take the plain button background and the active side's
            // pause button reads Resume, while the other side's button reads "Switch to".
            case 2: {
                leftButton.setBackground(getResources().getDrawable(R.drawable.button, getActivity().getTheme()));
                rightButton.setBackground(getResources().getDrawable(R.drawable.button, getActivity().getTheme()));

                if (currentBreast == 1) {
                    leftButton.setText(Html.fromHtml("<small><small><small>Switch to</small></small></small><BR>Left"));
                    rightPauseButton.setText("Resume");
                    getActivity().findViewById(R.id.rightSecondaryButtons).setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.INVISIBLE);

                } else {
                    rightButton.setText(Html.fromHtml("<small><small><small>Switch to</small></small></small><BR>Right"));
                    leftPauseButton.setText("Resume");
                    getActivity().findViewById(R.id.leftSecondaryButtons).setVisibility(View.VISIBLE);
                    leftButton.setVisibility(View.INVISIBLE);
                }
                break;
            }

        }
    }

    /**
     * Fills the child header from the record returned by getOrSelectChild: photo, name and age.
     */
    private void updateBabyInfo() {
        // A local with the same name as the field; both come from FeedDatabase.getInstance.
        FeedDatabase childRepository = FeedDatabase.getInstance(getActivity());
        ChildRecord child = childRepository.getOrSelectChild();

        final ChildRecord[] allChildren = childRepository.getAllChildren();
        // Shown once more than one child exists; nothing in this method hides it again.
        if(allChildren.length > 1) {
            changeChildText.setVisibility(View.VISIBLE);
        }

        if(child != null) {
            ImageView babyPhotoView = (ImageView) getActivity().findViewById(R.id.babyImage);
            String photoFile = child.picURL;
            // Skipped for a null or empty path, and a null drawable from the loader leaves the
            // current image in place.
            if (photoFile != null && !photoFile.equals("")) {
                Drawable rounded = ImageLoader.loadRoundedDrawable(getActivity(), photoFile, 50);
                if (rounded != null)
                    babyPhotoView.setImageDrawable(rounded);
            }

            ((TextView) getActivity().findViewById(R.id.babyName)).setText(child.name);

            Date today = new Date();
            long differenceInMs = today.getTime() - child.dob.getTime();
            // Whole weeks by integer division of milliseconds. Example: 20 days gives 2 and "2
            // weeks old", under 7 days gives "0 weeks old", and exactly 1 gives "1 week old".
            int weeksOld = (int) (differenceInMs / 1000 / 60 / 60 / 24 / 7);
            TextView childAge = getActivity().findViewById(R.id.childAge);
            if (weeksOld == 1) {
                childAge.setText(weeksOld + " week old");
            } else {
                childAge.setText(weeksOld + " weeks old");
            }
        }
    }

    private void updateNextFeedDue() {
        // Depends on sinceFeedSeconds from refreshTimers: above 0 it shows the next due time and
        // breast, otherwise a no-feeds message.
        if(sinceFeedSeconds > 0) {

            final Date feedDate;

           // During a feed the due time is worked out from the feed's start date; when idle it
           // comes from the stored next-feed date.
           if(timerState.state != 0) {
                feedDate = feedScheduler.adjustNextFeedDate(new FeedPrefs(getActivity()).getCurrentChild(), timerState.startDate);
            }
            else {
                feedDate = feedScheduler.nextFeedDateFrom(new FeedPrefs(getActivity()).getCurrentChild());
            }

            // Full weekday name in the default locale, followed by the time in the device's
            // 12/24-hour format.
            SimpleDateFormat dayFmt = new SimpleDateFormat("EEEE");
            String formattedDay = dayFmt.format(feedDate);
            String formattedTime = DateUtils.formatDateTime(getActivity(), feedDate.getTime(), DateUtils.FORMAT_SHOW_TIME);

            ImageView leftBreastImage = getActivity().findViewById(R.id.next_breast_left);
            ImageView rightBreastImage = getActivity().findViewById(R.id.next_breast_right);

            // Both icons are hidden first, so neither shows when there are no recent feeds to
            // suggest from.
            leftBreastImage.setVisibility(View.INVISIBLE);
            rightBreastImage.setVisibility(View.INVISIBLE);

            String breastText = "";

            // Without recent feeds breastText stays empty and the text is only the day and time.
            if(feedScheduler.hasRecentFeeds(new FeedPrefs(getActivity()).getCurrentChild())) {
                if(feedScheduler.suggestedBreast(new FeedPrefs(getActivity()).getCurrentChild()) == 0) {
                    leftBreastImage.setVisibility(View.VISIBLE);
                    rightBreastImage.setVisibility(View.INVISIBLE);
                    breastText = " on the Left";
                }
                else {
                    leftBreastImage.setVisibility(View.INVISIBLE);
                    rightBreastImage.setVisibility(View.VISIBLE);
                    breastText = " on the Right";
                }
            }

            TextView textView = getActivity().findViewById(R.id.nextFeedDue);

            // create a font size span for the second half of the text
            String first = formattedDay + " " + formattedTime;
            SpannableString spannable = new SpannableString(first + breastText);

            // Typeface.create with a numeric weight exists from API 28, so older devices get only
            // the size span. Weight 300 is a light face.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Typeface tf = Typeface.create(null, 300, false);
                TypefaceSpan typefaceSpan = new TypefaceSpan(tf);
                // The span covers only the breast suffix; with an empty suffix the start equals
                // the end and nothing is styled.
                spannable.setSpan(typefaceSpan, first.length(), first.length() + breastText.length(), 0);
            }

            // 13 with dip set to true means 13 dp.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(13, true);
            spannable.setSpan(sizeSpan, first.length(), first.length() + breastText.length(), 0);
            textView.setText(spannable);

        }
        else {
            // Written to the time-since label, replacing the "0 min" that refreshTimers put there;
            // the next-feed text keeps its previous value.
            TextView timeSinceText = getActivity().findViewById(R.id.timeSinceLastFeed);
            timeSinceText.setText("No feeds recently recorded");

            ImageView leftBreastImage = getActivity().findViewById(R.id.next_breast_left);
            ImageView rightBreastImage = getActivity().findViewById(R.id.next_breast_right);

            leftBreastImage.setVisibility(View.INVISIBLE);
            rightBreastImage.setVisibility(View.INVISIBLE);
        }
    }
}
