/*
 * Date and duration helpers. The Date ones go through Calendar in the device's default time zone;
 * the second-count ones are plain integer arithmetic.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;

public abstract class TimeUtils {
    /**
     * Seconds are ignored, so 14:45:50 gives 14 + 45/60 = 14.75.
     */
    public static float toDecimalHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        float minute = calendar.get(Calendar.MINUTE);
        float hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour + (minute / 60);
    }

    public static Date clearSeconds(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date roundDateToNearestMinute(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int second = calendar.get(Calendar.SECOND);

        // Exactly 30 seconds rounds down, so 10:05:30 gives 10:05 and 10:05:31 gives 10:06.
        if (second > 30)
            calendar.add(Calendar.MINUTE, 1);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Leftover seconds are dropped, so 3725 gives "1 hr 2 mins" and 59 gives "0 min", since 0 and
     * 1 take the singular label.
     */
    public static String formatDuration(int seconds){
        int hours = seconds / 3600;
        int minutes = ((seconds % 3600) / 60);

        String hourLabel = (hours > 1) ? " hrs" : " hr";
        String minuteLabel = (minutes > 1) ? " mins" : " min";

        if (hours > 0){
            return hours + hourLabel + " " + minutes + minuteLabel;
        } else {
            return minutes + minuteLabel;
        }
    }

    /**
     * A remainder of exactly 30 rounds down: 90 gives 60, while 91 gives 120.
     */
    public static int roundSecondsToNearestMinute(int seconds){
        int secondsInLastMinute = seconds % 60;
        if (secondsInLastMinute == 0){
            return seconds;
        } else if (secondsInLastMinute > 30){
            int secondsToAdd = 60 - secondsInLastMinute;
            return seconds + secondsToAdd;
        } else {
            return seconds - secondsInLastMinute;
        }
    }
}
