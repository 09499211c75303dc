/*
 * Wraps the platform NotificationChannel constructor in one static call that passes id, name and
 * importance through unchanged.
 */
package app.analytics;

import android.app.NotificationChannel;

public abstract class ChannelFactory {

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int channelImportance) {
        return new NotificationChannel(channelId, channelName, channelImportance);
    }
}
