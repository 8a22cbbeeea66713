/*
 * Runs at the start of each app process, before any activity, so the channel exists before any
 * lead notification is posted.
 */
package co.ixvanix.partner;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.webkit.WebView;

import in.co.ixvanix.partner.R;

import java.util.Objects;

import push.NotificationChannels;

// Creates the leads notification channel and gives every process other than the main one
// its own WebView data directory suffix.
public final class PartnerApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();

        int sdkInt = Build.VERSION.SDK_INT;
        // Notification channels exist only from API 26, so older levels skip this step.
        if (sdkInt >= 26) {
            NotificationChannels.prepare();
            String channelName = getString(R.string.channel_leads_name);
            NotificationChannel channel =
                    NotificationChannels.newChannel(channelName);
            channel.setDescription(getString(R.string.channel_leads_desc));
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // getProcessName and setDataDirectorySuffix both need API 28; the main process keeps the
        // default directory.
        if (sdkInt < 28) return;
        String process = Application.getProcessName();
        if (Objects.equals(process, getPackageName())) return;
        // The suffix must be set before this process first uses a WebView.
        WebView.setDataDirectorySuffix(process);
    }
}
