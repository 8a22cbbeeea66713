/*
 * Turns each incoming push into a high-priority notification on the "leads" channel, unless
 * notifications are disabled for the app. Title and body come from the notification payload first,
 * then from the data map, with fallbacks. The lead ID rides in the tap intent so MainActivity can
 * open that lead. New tokens are kept in private preferences.
 */
package co.ixvanix.partner;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import in.co.ixvanix.partner.R;

import notification.BigText;
import notification.NotificationBuilder;
import notification.Notifier;

import payload.NotificationParams;

import push.PushMessage;
import push.PushNotification;

// Shows lead push messages as notifications and stores refreshed FCM tokens.
public final class PartnerMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(PushMessage message) {
        Bundle bundle = message.bundle;
        // The notification part is built from the bundle only when it is absent and the bundle
        // carries one; the second check below then finds it already set.
        if (message.notification == null && NotificationParams.isNotification(bundle)) {
            message.notification = new PushNotification(new NotificationParams(bundle));
        }
        PushNotification titleSource = message.notification;
        String str = titleSource != null ? titleSource.title : null;
        String title = str != null ? str : (String) message.data().get("title");
        // Title order: payload title, then data "title", then the app name.
        if (title == null) title = getString(R.string.app_name);

        if (message.notification == null && NotificationParams.isNotification(bundle)) {
            message.notification = new PushNotification(new NotificationParams(bundle));
        }
        PushNotification bodySource = message.notification;
        String body = bodySource != null ? bodySource.body : null;
        if (body == null) body = (String) message.data().get("body");
        // Body order: payload body, then data "body", then an empty string.
        if (body == null) body = "";

        String leadId = (String) message.data().get("leadId");

        Notifier manager = new Notifier(this);
        // Disabled notifications end here, before any intent is built.
        if (!manager.manager.areNotificationsEnabled()) return;

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service; MainActivity reads the "leadId"
        // extra in handleLeadIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (leadId != null) intent.putExtra("leadId", leadId);

        // The lead ID's hash is both the pending-intent request code and the notification ID, so a
        // repeat push for the same lead replaces its notification; pushes without an ID all share
        // 0.
        int hash = leadId != null ? leadId.hashCode() : 0;
        // FLAG_UPDATE_CURRENT, so the extras of the newest push replace those of
        // any earlier pending intent with the same code.
        PendingIntent pending =
                PendingIntent.getActivity(this, hash, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = new NotificationBuilder(this, "leads");
        builder.notification.icon = R.drawable.ic_launcher_monochrome;
        // Title, text and expanded text all pass through limitLength.
        builder.title = NotificationBuilder.limitLength(title);
        builder.text = NotificationBuilder.limitLength(body);
        BigText style = new BigText();
        style.bigText = NotificationBuilder.limitLength(body);
        builder.setStyle(style);
        // Priority matters below API 26; from 26 the channel's importance applies.
        builder.priority = Notification.PRIORITY_HIGH;
        builder.setAutoCancel(true);
        builder.contentIntent = pending;

        Notification notification = builder.build();
        try {
            new Notifier(this).post(hash, notification);
        } catch (SecurityException e) {
            // Notification permission missing; drop silently.
        }
    }

    @Override
    public final void onNewToken(String token) {
        // The token overwrites any previous value.
        SharedPreferences prefs = getSharedPreferences("partner_push", MODE_PRIVATE);
        // apply writes in the background, and the token itself is not logged.
        prefs.edit().putString("fcm_token", token).apply();
        Log.i("PartnerMessaging", "FCM token refreshed");
    }
}
