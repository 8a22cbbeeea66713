/*
 * Robolectric tests that build MainActivity and then drive its WebView the way an intent, a touch
 * or a page would, reading results back through shadow objects. Every test first calls start,
 * which fills the controller, activity, web and client fields that the assertions use. loaded
 * reports the last URL the shadow WebView was asked to load. request fakes a main-frame GET in
 * which only the URL and the gesture flag vary. Shared preferences written before start serve as
 * the cached config or the stored push token that the screen reads.
 */
package co.ixvanix.partner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.*;
import app.webview.AppBridge;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The main screen's jobs, driven the way Launch, a person or a page drives them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Used as the failed request and the retry target in the error test, and as the portal page
     * that re-enables the bridge.
     */
    static final String HOME = "https://portal.example/login";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start. A second start in the same test replaces all four, so later reads see the new
     * activity and WebView.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView web;
    WebViewClient client;

    /**
     * With saved null the controller runs setup(); otherwise it runs setup(saved), which also
     * hands the bundle to create and restore. The WebViewClient is taken from the shadow so tests
     * can call its callbacks directly, without real network loads.
     */
    void start(Intent intent, Bundle saved) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        activity = (saved == null ? controller.setup() : controller.setup(saved)).get();
        web = activity.binding.webView;
        client = shadowOf(web).getWebViewClient();
    }

    void start() {
        start(new Intent(app, MainActivity.class), null);
    }

    /**
     * Null when nothing has been loaded yet, as after a restore.
     */
    String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Always a main-frame, non-redirect GET with no headers. Gesture true marks a link the user
     * tapped, which the popup test needs; false marks a load the page started itself.
     */
    static WebResourceRequest request(String url, boolean gesture) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startShowsCachedPortalEdgeToEdge() {
        // Written before start so the config is already stored when the activity is created; its
        // portalUrl then replaces HOME as the first load.
        app.getSharedPreferences("partner_config", 0).edit()
                .putString("config_raw", "{\"portalUrl\":\"https://m.portal.example/home\"}").commit();
        start();
        assertEquals("https://m.portal.example/home", loaded());
        WebSettings s = web.getSettings();
        // The user agent must end with the app's name and version 1.0.5, the same version the
        // bridge reports later.
        assertTrue(s.getJavaScriptEnabled() && s.getDomStorageEnabled() && s.supportMultipleWindows()
                && s.getUserAgentString().endsWith(" ExamplePartner/1.0.5"));
        assertFalse(CookieManager.getInstance().acceptThirdPartyCookies(web));
        // The bridge is registered under the name IxvaNixApp, and bridgeAnswersOnlyOnPortalPages
        // fetches it by that name.
        assertTrue(shadowOf(web).getJavascriptInterface("IxvaNixApp") instanceof AppBridge);
        View root = activity.binding.root;
        // System bar insets of 24 at the top and 48 at the bottom must come out as the root's top
        // and bottom padding.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        assertEquals(List.of(24, 48), List.of(root.getPaddingTop(), root.getPaddingBottom()));
    }

    @Test
    public void leadIdFromLaunchAndNewIntentOpensLeadPage() {
        start(new Intent(app, MainActivity.class).putExtra("leadId", "1234"), null);
        // The lead id goes onto the portal host as path /leads/1234, and the /login path of HOME
        // is dropped.
        assertEquals("https://portal.example/leads/1234", loaded());
        // The extra is removed once used, so the intent the activity keeps no longer carries the
        // lead.
        assertFalse(activity.getIntent().hasExtra("leadId"));
        // A later intent for the running activity loads the new lead in the same WebView.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("leadId", "77"));
        assertEquals("https://portal.example/leads/77", loaded());
    }

    @Test
    public void portalLinksStayOthersOpenOutsideOrToast() {
        start();
        // An https link on the portal host returns false, so the WebView itself follows it.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://portal.example/leads", true)));
        // The same host over plain http is not a portal URL: the call returns true and starts
        // another app with the URL as the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://portal.example/leads", false)));
        assertEquals("http://portal.example/leads", shadowOf(app).getNextStartedActivity().getDataString());
        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // resolves, so a tel: link with no dialer ends in the toast instead of a started activity.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:123", false)));
        assertEquals("No dialer app found on this phone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gesturePopupHandsOnItsFirstNavigationScriptedIsRefused() {
        start();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Handler main = new Handler(Looper.getMainLooper());
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // The arguments are the opener, isDialog false and isUserGesture true. Returning true
        // means a popup WebView was put into the transport.
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(main, 0, transport)));
        WebView popup = transport.getWebView();
        // The popup does not keep its first navigation: once the looper has run, the main WebView
        // has loaded that URL and the popup is destroyed.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request(HOME + "?next=9", true));
        // Runs anything posted to the main looper before the load is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME + "?next=9", loaded());
        assertTrue(shadowOf(popup).wasDestroyCalled());
        // The same request without a user gesture returns false, so no popup is created.
        assertFalse(chrome.onCreateWindow(web, false, false, Message.obtain(main, 0, web.new WebViewTransport())));
    }

    @Test
    public void errorViewRetryPullAndFinish() {
        start();
        client.onReceivedError(web, request(HOME, false), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // A host-lookup failure followed by onPageFinished for the same page must leave the error
        // view showing instead of the refresh layout.
        client.onPageFinished(web, HOME);
        assertEquals(View.VISIBLE, activity.binding.errorView.getVisibility());
        assertEquals(View.GONE, activity.binding.swipeRefresh.getVisibility());
        // Loading another page first shows that retry does not reload the latest URL: it loads
        // HOME again and hides the error view.
        web.loadUrl("https://portal.example/other");
        activity.binding.errorRetry.performClick();
        assertEquals(HOME, loaded());
        assertEquals(View.GONE, activity.binding.errorView.getVisibility());
        // A finger pulls the page down by 400px and lets go.
        for (int[] e : new int[][]{{0, 100}, {2, 300}, {1, 500}}) {
            // Each row is {action, y}: 0 is ACTION_DOWN at y 100, 2 is ACTION_MOVE at 300 and 1 is
            // ACTION_UP at 500. The y value also serves as the event time, and x stays at 50.
            activity.binding.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(0, e[1], e[0], 50, e[1], 0));
        }
        // The pull reloads the WebView once and leaves the spinner showing.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(activity.binding.swipeRefresh.isRefreshing());
        // A page start and finish with no error between them stop the spinner and bring the
        // refresh layout back into view.
        client.onPageStarted(web, HOME, null);
        client.onPageFinished(web, HOME);
        assertFalse(activity.binding.swipeRefresh.isRefreshing());
        assertEquals(View.VISIBLE, activity.binding.swipeRefresh.getVisibility());
    }

    @Test
    public void backWalksHistoryThenCloses() {
        start();
        // Two history entries give exactly one step back.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory("https://portal.example/leads");
        activity.onBackPressed();
        // The first press goes back inside the WebView and keeps the activity open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With nothing left to go back to, the next press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileInputAsksCameraThenChoosesAndAnswersPage() {
        start();
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // An image input returns true and first asks for the camera permission; no chooser opens
        // before the answer.
        assertTrue(chrome.onShowFileChooser(web, answers::add, images));
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, asked.requestedPermissions);
        // -1 is PERMISSION_DENIED. With the camera refused, the chooser opens without a capture
        // intent among its initial intents.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        Uri picked = Uri.parse("content://docs/7");
        // -1 is RESULT_OK, and the picked content URI reaches the page as a one-element array.
        shadow.receiveResult(chooser, -1, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        // A request still pending is answered null by the next one, and by the end of the activity.
        chrome.onShowFileChooser(web, answers::add, images);
        chrome.onShowFileChooser(web, answers::add, images);
        // Destroying the activity answers the request still open, so the list ends as [picked],
        // null, null.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(answers.get(0), null, null), answers);
    }

    @Test
    public void downloadsGoToDownloadManagerOtherSchemesOutside() {
        start();
        String url = "https://portal.example/files/report.pdf";
        CookieManager.getInstance().setCookie(url, "sid=42");
        DownloadListener listener = shadowOf(web).getDownloadListener();
        // An https portal file becomes one DownloadManager request, and a toast confirms it.
        listener.onDownloadStart(url, "UA/1", "attachment; filename=r.pdf", "application/pdf", 10);
        ShadowDownloadManager manager = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        // A market: link that reaches the download listener is not downloaded but opened in
        // another app, with the link as data.
        listener.onDownloadStart("market://details?id=x", "UA/1", null, null, 0);
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void bridgeAnswersOnlyOnPortalPages() {
        start();
        // Lets work posted during start finish before the test sets its own token and page state.
        shadowOf(Looper.getMainLooper()).idle();
        app.getSharedPreferences("partner_push", 0).edit().putString("fcm_token", "tok-1").commit();
        AppBridge bridge = (AppBridge) shadowOf(web).getJavascriptInterface("IxvaNixApp");
        // A page start on a host outside the portal marks the current page as foreign.
        client.onPageStarted(web, "https://other.example/", null);
        bridge.requestNotificationPermission();
        // The concatenation is empty only if both calls return empty strings; null values would
        // print as "null".
        assertEquals("", bridge.appVersion() + bridge.getPushToken());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // A finished load of HOME counts as a portal page again, so the same calls now answer.
        client.onPageFinished(web, HOME);
        bridge.requestNotificationPermission();
        assertEquals("1.0.5 tok-1", bridge.appVersion() + " " + bridge.getPushToken());
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void restoredStateKeepsPageWithoutHomeLoad() {
        start();
        Bundle saved = new Bundle();
        // Saves state as the system does before teardown, then destroys the activity so the next
        // start receives the bundle.
        controller.pause().saveInstanceState(saved).stop().destroy();
        start(new Intent(app, MainActivity.class), saved);
        // The restored activity asks its new WebView for no URL, and restoredFromState records
        // that it was restored.
        assertNull(loaded());
        assertTrue(activity.restoredFromState);
    }
}
