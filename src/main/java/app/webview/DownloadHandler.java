/*
 * Handles WebView download requests. http and https URLs are queued with the system
 * DownloadManager, carrying the page's User-Agent and cookies and saving to the public Downloads
 * directory with a notification on completion. Any other scheme goes to an external app. The
 * context comes from the activity's DownloadSetup, and a toast reports whether the request was
 * queued.
 */
package app.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import co.ixvanix.partner.MainActivity;

import startup.DownloadSetup;

import in.co.ixvanix.partner.R;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class DownloadHandler implements DownloadListener {
    public final MainActivity activity;

    public DownloadHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength) {
        DownloadSetup downloadSetup = this.activity.downloads;
        String cookieHeader = null;
        Context context = downloadSetup.context;
        Uri uri = Uri.parse(url);
        String[] schemes = {"http", "https"};
        // The allowed schemes are matched against the lower-cased scheme, so HTTPS or Http also
        // pass.
        Collection allowedSchemes = new LinkedHashSet<>(MapsKt.mapCapacity(2));
        for (int index = 0; index < 2; index++) {
            allowedSchemes.add(schemes[index]);
        }
        String scheme = uri.getScheme();
        String lowerScheme;
        if (scheme != null) {
            lowerScheme = scheme.toLowerCase(Locale.ROOT);
        } else {
            // A URL with no scheme leaves this null; the set never contains null, so such URLs
            // fall through to openExternalLink.
            lowerScheme = null;
        }
        // Anything but http(s) goes to whichever app handles the scheme.
        if (!allowedSchemes.contains(lowerScheme)) {
            LinkUtils.openExternalLink(context, uri);
            return;
        }
        // guessFileName derives the name from Content-Disposition, the URL path or the MIME type;
        // that one name serves as both the notification title and the saved file name.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(fileName);
            request.setMimeType(mimeType);
            if (userAgent != null) {
                // A blank user agent is dropped instead of being sent as an empty header.
                if (StringsKt.isBlank(userAgent)) {
                    userAgent = null;
                }
                if (userAgent != null) {
                    request.addRequestHeader("User-Agent", userAgent);
                }
            }
            // Copies the WebView's cookies for this URL, so the download request carries the same
            // session as the page.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                if (!StringsKt.isBlank(cookie)) {
                    cookieHeader = cookie;
                }
                if (cookieHeader != null) {
                    request.addRequestHeader("Cookie", cookieHeader);
                }
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            context.getSystemService(DownloadManager.class).enqueue(request);
            Toast.makeText(context, R.string.download_started, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
        }
    }
}
