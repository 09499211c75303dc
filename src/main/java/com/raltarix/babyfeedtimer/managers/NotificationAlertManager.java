/*
 * Schedules reminder alarms with AlarmManager and, as the BroadcastReceiver those alarms target,
 * posts the matching notifications when they fire. Every alarm intent carries extras for type,
 * title, message and notification id. The PendingIntent request code is built from the type and an
 * id, so scheduling and cancelling the same pair address the same alarm. When an alarm fires,
 * onReceive sends timer types 3 and 4 to the running-timer notification and every other type to
 * the feed-style notification. Methods that read the context field need the Context constructor,
 * while onReceive uses only the Context it is given.
 */
package com.raltarix.babyfeedtimer.managers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.raltarix.babyfeedtimer.MainScreen;
import com.raltarix.babyfeedtimer.R;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.BottleEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.ExpressEntry;
import com.raltarix.babyfeedtimer.viewcontrollers.manualentry.SleepEntry;

import app.analytics.SysaVex;
import app.util.CrashLogger;
import app.util.TimeUtils;

import sysavex.db.ChildRecord;
import sysavex.db.FeedDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class NotificationAlertManager extends BroadcastReceiver {

    private Context context;


    /**
     * No-argument constructor for when the system creates the receiver to deliver a broadcast. The
     * context field stays null here, so only onReceive and the methods that take a Context are
     * usable on this instance.
     */
    public NotificationAlertManager() {

    }

    /**
     * Creates the notification channels so they exist before any notification is posted on Android
     * O and later.
     */
    public NotificationAlertManager(Context context) {

        this.context = context;
        createNotificationChannels();
    }

    /**
     * Builds the tap target from the extras. The bottle flag opens BottleEntry, otherwise type 5
     * opens ExpressEntry, and anything else opens MainScreen.
     */
    private void showFeedNotification(Context c, Intent i)
    {
        //Build the back stack for the screen opened when tapped
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);

        boolean feedTypeBottle = i.getBooleanExtra("NOTIFICATION_FEED_TYPE_BOTTLE", false);
        if(feedTypeBottle)
        {
            stackBuilder.addNextIntentWithParentStack(new Intent(c, BottleEntry.class));
        }
        else
        {
            boolean isExpressReminder = (5 == i.getExtras().getInt("NOTIFICATION_TYPE"));
            if(isExpressReminder)
            {
                stackBuilder.addNextIntentWithParentStack(new Intent(c, ExpressEntry.class));
            }
            else
            {
                stackBuilder.addNextIntentWithParentStack(new Intent(c, MainScreen.class));
            }
        }


        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        String msg = i.getExtras().getString("NOTIFICATION_MSG");
        String title = i.getExtras().getString("NOTIFICATION_TITLE");
        int id = i.getExtras().getInt("NOTIFICATION_MSG_ID");
        int type = i.getExtras().getInt("NOTIFICATION_TYPE");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(c, "FEED_REMINDER_CHANNEL_ID")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.small_icon)
                        .setLargeIcon(((BitmapDrawable) c.getResources().getDrawable(R.drawable.icon_xhdpi)).getBitmap())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory("alarm")
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setLights(Color.argb(255, 255, 69, 153), 500, 700)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Uri loudSound = Uri.parse("android.resource://" + c.getPackageName() + "/" + R.raw.loud_reminder);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        // The default notification sound is replaced by the bundled loud sound for type 1 only
        // when pref_loud_feedreminder is on (default off). For type 2 it happens unless
        // pref_loud_reminder is turned off (default on).
        if(type == 1 && sharedPref.getBoolean("pref_loud_feedreminder",false) == true) {
            mBuilder.setSound(loudSound);
        }
        else if(type == 2 && sharedPref.getBoolean("pref_loud_reminder",true) == true) {
            mBuilder.setSound(loudSound);
        }

        NotificationManager mNotifyMgr =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same NOTIFICATION_MSG_ID replaces any notification already shown for
        // that alarm.
        mNotifyMgr.notify(id, mBuilder.build());
    }

    private void showRunningTimerNotification(Context c, Intent i)
    {
        //Build the back stack for the screen opened when tapped
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);

        String title = i.getExtras().getString("NOTIFICATION_TITLE");
        int id = i.getExtras().getInt("NOTIFICATION_MSG_ID");
        int type = i.getExtras().getInt("NOTIFICATION_TYPE");
        long startTime = i.getExtras().getLong("NOTIFICATION_REPEAT_START");
        String babyName = i.getExtras().getString("NOTIFICATION_REPEAT_BABY_NAME");


        String msg = null;
        // Feed elapsed time comes from SysaVex when the alarm fires, while sleep time is
        // measured from NOTIFICATION_REPEAT_START. For any other type msg stays null; onReceive
        // sends only types 3 and 4 here.
        if(type == 3) {
            SysaVex timer = new SysaVex(c);
            msg = babyName + " has been feeding for " + TimeUtils.formatDuration(timer.getElapsedSeconds());
            stackBuilder.addNextIntentWithParentStack(new Intent(c, MainScreen.class));
        }
        else if(type == 4) {
            // Elapsed time is measured from the start time stored when the alarm was scheduled.
            // For example, a start at 10:00 and a firing at 10:45 give 2700 seconds.
            long diff = new Date().getTime() - startTime;
            msg = babyName + " has been sleeping for " + TimeUtils.formatDuration((int)(diff/(1000)));
            stackBuilder.addNextIntentWithParentStack(new Intent(c, SleepEntry.class));
        }

        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(c, "TIMER_RUNNING_CHANNEL_ID")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.small_icon)
                        .setLargeIcon(((BitmapDrawable) c.getResources().getDrawable(R.drawable.icon_xhdpi)).getBitmap())
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory("alarm")
                        .setVibrate(new long[] { 200, 200, 500, 200 } )
                        .setLights(Color.argb(255, 255, 69, 153), 500, 700)
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);



        NotificationManager mNotifyMgr =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(id, mBuilder.build());
    }

    /**
     * Channels exist only from API 26. Creating a channel whose id is already registered does not
     * create a duplicate.
     */
    private void createNotificationChannels()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("FEED_REMINDER_CHANNEL_ID", "Next Feed Reminders", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Reminders for when the next feed is due");

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            NotificationChannel timerChannel = new NotificationChannel("TIMER_RUNNING_CHANNEL_ID", "Running Timer Reminders", NotificationManager.IMPORTANCE_DEFAULT);
            timerChannel.setDescription("Reminders for running sleep or feed timers");

            notificationManager.createNotificationChannel(timerChannel);
        }
    }

    public void cancelAlarm(Context context, int type, long id)
    {
        // Must match scheduleAlarm's "" + type + id so the same PendingIntent is found. For
        // example, type 1 and child 42 give 142. Throws NumberFormatException if the joined digits
        // exceed the int range or id is negative. Medication reminders (type 7) use the
        // given id as is, as in scheduleAlarm.
        int computedID = type == 7 ? (int) id : Integer.parseInt("" + type + id);

        Intent myIntent = new Intent(context, NotificationAlertManager.class);

        // PendingIntent matching ignores extras, so this bare intent with the same request code
        // finds the alarm that scheduleAlarm set up with extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, computedID, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void scheduleAlarm(Context context, String title, String message, Date date, int type, long id)
    {
        Intent myIntent = new Intent(context, NotificationAlertManager.class);

        // Type 6 is rewritten to 1 before the id is built, so its alarm gets a type-1 request
        // code. Cancelling it therefore needs cancelAlarm with type 1.
        if(type == 6)
        {
            //Bottle planner is the same as bottle feed except for the screen opened when tapped
            myIntent.putExtra("NOTIFICATION_FEED_TYPE_BOTTLE", true);
            type = 1;
        }

        myIntent.putExtra("NOTIFICATION_MSG", message);
        myIntent.putExtra("NOTIFICATION_TITLE", title);
        myIntent.putExtra("NOTIFICATION_TYPE", type);

        //Medication reminders (type 7) use the given id as is
        int computedID = (int)id;
        if(type != 7)
        {
            // For example, type 2 and id 42 give request code 242. The same code is also used as
            // the notification id.
            computedID = Integer.parseInt("" + type + id);
        }

        myIntent.putExtra("NOTIFICATION_MSG_ID", computedID);
        // FLAG_UPDATE_CURRENT puts the new extras on an existing matching PendingIntent, and
        // setExact with an equal PendingIntent replaces that alarm's earlier time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, computedID, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // On Android 12 and later the reminder is only logged and dropped when exact alarms
            // are not allowed. No inexact alarm is set instead.
            if(alarmManager.canScheduleExactAlarms())
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent); //trigger the broadcast / notification
            else
                CrashLogger.log("Reminder not scheduled as missing Exact Alarm permission");
        }
        else
        {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent); //trigger the broadcast / notification
        }
    }

    /**
     * Uses the context field, so it needs an instance built with a Context.
     */
    public void scheduleMedicationReminders(ChildRecord childRecord)
    {
        //Access the medications list and schedule each one
        if(childRecord == null) return;

        MedicationManager medicationManager = new MedicationManager(context);
        ArrayList<MedicationManager.ScheduledMedication> scheduledMeds = medicationManager.getScheduledDoses(childRecord);

        for(MedicationManager.ScheduledMedication scheduledMed : scheduledMeds)
        {
            // A name-based UUID of the medication id gives the same hash on every run. Adding the
            // child id separates the same medication for different children, so each run finds and
            // replaces its own earlier alarm.
            int notificationId = UUID.nameUUIDFromBytes(scheduledMed.medication.id.getBytes()).hashCode();
            notificationId += childRecord.id;

            // The old alarm is cancelled before the future-time check, so a dose already due
            // leaves no stale alarm behind.
            cancelAlarm(context, 7, notificationId);


            Date scheduledTime = scheduledMed.time;

            //Only schedule if this is a future reminder
            if(scheduledTime.getTime() > (new Date()).getTime())
            {
                String medMessage = scheduledMed.medication.name;
                if(scheduledMed.medication.doseAmount != null)
                {
                    medMessage += ", " + scheduledMed.medication.doseAmount;
                }

                // The message takes the form "name, amount is now due for <child name>.", and the
                // amount part is left out when it is null.
                medMessage += " is now due for " + childRecord.name + ".";
                scheduleAlarm(context, "Medication Due", medMessage, scheduledTime, 7, notificationId);
                CrashLogger.log("Scheduling Med Reminder for " + medMessage + " at " + scheduledTime.toString());

            }

        }
    }

    /**
     * Only types 3 and 4 read an interval, from preferences, with a default of "30" minutes. Any
     * other type, a non-numeric value or a value of 0 or less leaves minutes at 0 and returns
     * before anything is scheduled.
     */
    public void scheduleRepeatingAlarm(Context context, String title, Date date, int type, long id)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String interval = "0";
        int minutes = 0;
        try {
            if (type == 3) {
                interval = sharedPref.getString("pref_repeating_feed_interval", "30");

                minutes = Integer.parseInt(interval);
            } else if (type == 4) {
                interval = sharedPref.getString("pref_repeating_sleep_interval", "30");

                minutes = Integer.parseInt(interval);
            }
        }
        catch(NumberFormatException e)
        {}

        if(minutes <= 0)
            return;

        // Uses the same type-then-id request code as cancelAlarm, so cancelAlarm(context, 3, id)
        // stops a repeating feed timer alarm.
        int idForType = Integer.parseInt("" + type + id);
        FeedDatabase db = FeedDatabase.getInstance(context);
        ChildRecord child = db.getChild(id);
        String babyName = child.name;

        Intent myIntent = new Intent(context, NotificationAlertManager.class);
        myIntent.putExtra("NOTIFICATION_REPEAT_START", date.getTime());
        myIntent.putExtra("NOTIFICATION_TITLE", title);
        myIntent.putExtra("NOTIFICATION_MSG_ID", idForType);
        myIntent.putExtra("NOTIFICATION_TYPE", type);
        myIntent.putExtra("NOTIFICATION_REPEAT_BABY_NAME", babyName);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idForType, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long interval_ms = minutes * 60 * 1000;
        // The first alarm fires one interval after the start, then it repeats. For example, 30
        // minutes gives 1,800,000 ms. AlarmManager treats setRepeating as inexact from API 19.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime()+interval_ms, interval_ms, pendingIntent); //trigger the broadcast / notification
  }

  @Override
  public void onReceive(Context c, Intent i)
  {
      //Types 3 and 4 are running feed and sleep timers
      int type = i.getExtras().getInt("NOTIFICATION_TYPE");
      if(type == 3 || type == 4)
      {
          showRunningTimerNotification(c, i);
      }
      else
      {
          showFeedNotification(c, i);
      }

  }
}
