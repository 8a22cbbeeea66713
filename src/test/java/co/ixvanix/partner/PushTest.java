/*
 * Robolectric tests for push: the leads notification channel, how the messaging token is stored,
 * and how a Firebase message becomes a notification whose tap opens MainActivity on the lead.
 * Messages arrive by starting PartnerMessagingService with an intent built the way Firebase
 * delivers them. Notifications are read back from the shadow NotificationManager. Token tests
 * start MainActivity and then wait on the Firebase instance's initExecutor before reading prefs.
 */
package co.ixvanix.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;

import in.co.ixvanix.partner.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.webview.PageCallback;
import support.DefaultApp;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's NotificationManager; push and the tests read posted notifications
     * from it.
     */
    private final ShadowNotificationManager notifications =
            shadowOf(app.getSystemService(NotificationManager.class));

    /**
     * The store holding the fcm_token key that the tests check.
     */
    private SharedPreferences pushPrefs() {
        return app.getSharedPreferences("partner_push", 0);
    }

    /**
     * Starts MainActivity, then queues a task on the Firebase instance's initExecutor and waits up
     * to five seconds for it to run, giving the token fetch begun at startup its turn first. The
     * assert fails if the executor never reaches the task.
     */
    private MainActivity startAndAwaitToken() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CountDownLatch fetched = new CountDownLatch(1);
        FirebaseMessaging.getInstance(DefaultApp.get()).initExecutor.execute(fetched::countDown);
        assertTrue(fetched.await(5, TimeUnit.SECONDS));
        return activity;
    }

    private void deliver(Intent intent) {
        // Creates the service and calls onStartCommand with flags 0 and start id 1, which is how
        // the intent reaches the service's message or token handling.
        Robolectric.buildService(PartnerMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Arguments alternate key and value, and each pair is put as a string extra; an odd count
     * throws ArrayIndexOutOfBoundsException at the missing value. Returns the last notification in
     * the shadow's list, or null when none has been posted.
     */
    private Notification push(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        deliver(intent);
        return notifications.size() == 0 ? null : notifications.getAllNotifications().get(notifications.size() - 1);
    }

    private static String extra(Notification n, String key) {
        // Throws NullPointerException when the key is absent.
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void applicationCreatesLeadsChannel() {
        // No activity is started here: the channel exists once the application has been created.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("leads");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(app.getString(R.string.channel_leads_name), channel.getName().toString());
        assertEquals(app.getString(R.string.channel_leads_desc), channel.getDescription());
    }

    @Test
    public void tokenFetchedAtStartIsStoredAndReplacedByNewToken() throws InterruptedException {
        startAndAwaitToken();
        String token = pushPrefs().getString("fcm_token", null);
        assertFalse(token.isBlank());
        // A NEW_TOKEN intent with a token extra overwrites the token stored by the startup fetch.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh-token"));
        assertEquals("fresh-token", pushPrefs().getString("fcm_token", null));
    }

    @Test
    public void blankTokenIsIgnored() throws InterruptedException {
        MainActivity activity = startAndAwaitToken();
        String token = pushPrefs().getString("fcm_token", null);
        // Blank and null values passed to the callback leave the stored token unchanged.
        new PageCallback(activity, 1).invoke(" ");
        new PageCallback(activity, 1).invoke(null);
        assertEquals(token, pushPrefs().getString("fcm_token", null));
    }

    @Test
    public void apiOffSwitchStoresNoToken() throws InterruptedException {
        Bundle meta = new Bundle();
        // With this meta-data flag on the app's package info before start, the startup fetch
        // stores no token.
        meta.putBoolean("firebase_messaging_installation_id_enabled", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        startAndAwaitToken();
        assertNull(pushPrefs().getString("fcm_token", null));
    }

    @Test
    public void pushPostsLeadNotificationThatOpensTheLead() {
        // The notification-style keys give the title and text; the body also fills the expanded
        // big text.
        Notification n = push("gcm.notification.title", "New lead", "gcm.notification.body", "Call Asha", "leadId", "42");
        assertEquals("leads", n.getChannelId());
        assertEquals("New lead", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Call Asha", extra(n, Notification.EXTRA_TEXT));
        assertEquals("Call Asha", extra(n, Notification.EXTRA_BIG_TEXT));
        // Auto-cancel is set, so tapping the notification also removes it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Starting MainActivity with the tap's saved intent loads the lead page.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/leads/42"));
    }

    @Test
    public void titleAndTextFallBackToDataThenDefaults() {
        // Without gcm.notification keys, the plain data keys title and body are used.
        Notification n = push("title", "Data title", "body", "Data body", "leadId", "1");
        assertEquals("Data title", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Data body", extra(n, Notification.EXTRA_TEXT));
        // With neither kind of key, the title falls back to the app name and the text to an empty
        // string.
        n = push("leadId", "2");
        assertEquals(app.getString(R.string.app_name), extra(n, Notification.EXTRA_TITLE));
        assertEquals("", extra(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void leadIdGivesNotificationIdAndTapExtraAndSameLeadReplaces() {
        push("body", "first", "leadId", "42");
        push("body", "second", "leadId", "42");
        assertEquals(1, notifications.size());
        // The id is the lead id string's hashCode, so the second push for lead 42 replaced the
        // first instead of adding one.
        Notification n = notifications.getNotification("42".hashCode());
        assertEquals("second", extra(n, Notification.EXTRA_TEXT));
        assertEquals("42", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("leadId"));
        // Without a leadId, the notification is posted under id 0.
        push("body", "no lead");
        Intent tap = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        assertFalse(tap.hasExtra("leadId"));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap targets MainActivity with FLAG_ACTIVITY_CLEAR_TOP set and carries no lead extra.
        assertNotEquals(0, tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void disabledNotificationsPostNothing() {
        notifications.setNotificationsEnabled(false);
        // With notifications turned off for the app, nothing is posted and push returns null.
        assertNull(push("gcm.notification.title", "New lead", "leadId", "42"));
    }
}
