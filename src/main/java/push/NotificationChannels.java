/*
 * Builds a high-importance channel with the fixed id "leads" and the given name; prepare does
 * nothing, so calling it never matters.
 */
package push;

import android.app.NotificationChannel;
import android.app.NotificationManager;

// The "leads" notification channel.
public final class NotificationChannels {
    // Nothing to set up before a channel is made on the framework's own classes.
    public static void prepare() {
    }

    public static NotificationChannel newChannel(String name) {
        return new NotificationChannel("leads", name, NotificationManager.IMPORTANCE_HIGH);
    }
}
