package app.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import co.ixvanix.partner.MainActivity;

import java.util.Iterator;
import java.util.List;

import web.UrlMatcher;

/**
 * Native companion of the web app. Every method stays quiet unless the current page
 * passes {@link #isPortalHost()}.
 */
public final class AppBridge {

    /**
     * The bridge reads the current host, config and anchor hosts from this activity on every call.
     */
    public final MainActivity activity;

    public AppBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * True only when the current page host is non-empty, matches the portal host and
     * matches one of the anchor hosts.
     */
    public final boolean isPortalHost() {
        // The page callbacks set this; an empty host means no usable host, and such pages are
        // always refused.
        String host = activity.currentHost;
        if (host.length() != 0 && UrlMatcher.matchesHost(host, activity.config.getPortalHost())) {
            List anchorHosts = activity.anchorHosts;
            // With no anchor hosts, every page is refused, including the portal itself.
            if (!anchorHosts.isEmpty()) {
                Iterator iterator = anchorHosts.iterator();
                while (iterator.hasNext()) {
                    if (UrlMatcher.matchesHost(host, (String) iterator.next())) return true;
                }
            }
        }
        return false;
    }

    @JavascriptInterface
    public final String appVersion() {
        // Pages that fail the host check get an empty string instead of the version.
        if (!isPortalHost()) return "";
        return "1.0.5";
    }

    /** The stored push token, or an empty string when there is none. */
    @JavascriptInterface
    public final String getPushToken() {
        if (!isPortalHost()) return "";
        Context context = activity;
        // Mode 1 of PageCallback writes this key. A missing key yields the empty default.
        String token = context.getSharedPreferences("partner_push", Context.MODE_PRIVATE).getString("fcm_token", "");
        if (token == null) return "";
        return token;
    }

    /** Hands the permission request to the UI thread. */
    @JavascriptInterface
    public final void requestNotificationPermission() {
        if (!isPortalHost()) return;
        // JavaScript interface methods are called off the UI thread, so UI work has to be posted.
        activity.runOnUiThread(new UiThreadTask(16, this));
    }
}
