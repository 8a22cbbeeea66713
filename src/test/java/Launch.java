/*
 * A test-runner entry that starts the real activity under Robolectric and prints its visible
 * state. It can then feed a push message through the messaging service and replay a notification
 * tap. System properties steer each step: portal seeds the cached config, lead adds a launch
 * extra, the push values build the message, and tap decides whether the last notification is
 * opened. settle runs before every print, because start-up work has to finish before the views
 * mean anything.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import co.ixvanix.partner.MainActivity;
import co.ixvanix.partner.PartnerMessagingService;

import com.google.android.material.snackbar.SnackbarContentLayout;

import databinding.ActivityMainBinding;

import kotlinx.coroutines.Job;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric is this app's host here, so this does the host's part. It starts
 * MainActivity and prints what a person would see. Inputs are system properties: lead, portal,
 * push.title, push.body, push.leadId, tap. Run: mvn -q test -Dtest=Launch -Dlead=1234
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String portal = System.getProperty("portal");
        // commit writes synchronously, so the seeded config is in place before the activity is
        // built and reads it.
        if (portal != null) {
            // A config cached from an earlier session, pointing the app at this portal.
            app.getSharedPreferences("partner_config", 0).edit()
                    .putString("config_raw", new JSONObject().put("portalUrl", portal).toString()).commit();
        }
        Intent launch = new Intent(app, MainActivity.class);
        if (System.getProperty("lead") != null) launch.putExtra("leadId", System.getProperty("lead"));
        // setup drives create, start and resume, so start-up work has already been launched when
        // settle begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        settle(activity);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Startup's side effects are read straight from the system and the push preferences; the
        // token prints null until one has been stored.
        System.out.println("channel leads: " + notifications.getNotificationChannel("leads").getName());
        System.out.println("push token stored: " + app.getSharedPreferences("partner_push", 0).getString("fcm_token", null));
        print(activity);

        // Any one of the three push properties is enough to send a message, and putIfSet leaves
        // the absent ones off the intent.
        if (System.getProperty("push.title") != null || System.getProperty("push.body") != null
                || System.getProperty("push.leadId") != null) {
            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
            putIfSet(push, "title", "push.title");
            putIfSet(push, "body", "push.body");
            putIfSet(push, "leadId", "push.leadId");
            Robolectric.buildService(PartnerMessagingService.class, push).create().startCommand(0, 1);
            Notification last = null;
            // Every posted notification is printed with its channel, title, text and the leadId
            // its tap would carry; last ends up as the final one listed.
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                System.out.println("notification on " + n.getChannelId() + ": title=\"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\" text=\"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" tap leadId=" + tap.getStringExtra("leadId"));
                last = n;
            }
            if (last == null) System.out.println("no notification posted");
            // Boolean.getBoolean makes only -Dtap=true replay the tap, and the saved content
            // intent arrives through newIntent like a repeated launch.
            if (last != null && Boolean.getBoolean("tap")) {
                System.out.println("-- notification tapped");
                controller.newIntent(shadowOf(last.contentIntent).getSavedIntent());
                settle(activity);
                print(activity);
            }
        }
        controller.pause().stop().destroy();
    }

    private static void putIfSet(Intent intent, String extra, String property) {
        if (System.getProperty(property) != null) intent.putExtra(extra, System.getProperty(property));
    }

    /** Runs the main looper until the lifecycle scope's start-up work is done, 30 s at most. */
    private static void settle(MainActivity activity) throws InterruptedException {
        // Start-up work runs on other threads and posts back to the main looper, so one idle is
        // not enough. Each pass drains the looper and stops once the lifecycle scope's Job has no
        // children. E.g. an update check still waiting for its answer keeps one child, so the loop
        // sleeps 50 ms and tries again.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The scope reference stays empty until something uses the lifecycle scope, and then
            // no work was launched, so the loop ends.
            LifecycleCoroutineScopeImpl scope = (LifecycleCoroutineScopeImpl) activity.lifecycleRegistry.getInternalScopeRef().get();
            Job job = scope == null ? null : scope.getCoroutineContext().get(Job.Key);
            if (job == null || !job.getChildren().iterator().hasNext()) break;
            Thread.sleep(50);
        }
        // A final idle runs whatever the last finished job posted, and it runs even when the 30 s
        // limit ended the loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(MainActivity activity) {
        ActivityMainBinding b = activity.binding;
        System.out.println("webview loaded: " + shadowOf(b.webView).getLastLoadedUrl());
        System.out.println("error view: " + shown(b.errorView) + ", web view: " + shown(b.swipeRefresh)
                + ", update blocker: " + shown(b.updateBlocker));
        if (b.updateBlocker.getVisibility() == View.VISIBLE) {
            System.out.println("blocker message: \"" + b.updateMessage.getText() + "\", button \""
                    + b.updateAction.getText() + "\" " + (b.updateAction.isEnabled() ? "enabled" : "disabled"));
        }
        printBars(activity.getWindow().getDecorView());
    }

    private static void printBars(View view) {
        // Snackbars are found by walking the whole decor view tree, and only those currently shown
        // are printed; the action prints empty when its button is hidden.
        if (view instanceof SnackbarContentLayout && view.isShown()) {
            SnackbarContentLayout bar = (SnackbarContentLayout) view;
            System.out.println("bar: \"" + bar.messageView.getText() + "\", action \""
                    + (bar.actionView.getVisibility() == View.VISIBLE ? bar.actionView.getText() : "") + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printBars(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }
}
