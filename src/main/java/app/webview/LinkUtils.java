/*
 * Static helpers for links that leave the WebView. openExternalLink fires an ACTION_VIEW intent
 * and, when no app resolves it, shows a toast chosen by scheme. isPortalUrl decides which URLs
 * stay inside the app. The class also declares abstract font and progress callbacks and two
 * preference-key factories that use none of this link logic.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Toast;

import androidx.datastore.preferences.core.Preferences;

import java.util.Locale;

import web.UrlMatcher;

/**
 * Opens a URL in the app best placed to handle it -- `tel:` in the dialler, `upi:` in a
 * UPI app -- with a friendly note when nothing can.
 */
public abstract class LinkUtils {

    public static void openExternalLink(Context context, Uri uri) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a Context that is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            String lowerCase2;
            String scheme = uri.getScheme();
            if (scheme != null) {
                lowerCase2 = scheme.toLowerCase(Locale.ROOT);
            } else {
                lowerCase2 = null;
            }
            // This default covers a null scheme and any scheme not listed below, for example
            // "geo".
            String message = "No app on this phone can open that link.";
            if (lowerCase2 != null) {
                // Matches on the lower-cased scheme, so "TEL:" still gets the dialer message.
                switch (lowerCase2) {
                    case "tel":
                        message = "No dialer app found on this phone.";
                        break;
                    case "mailto":
                        message = "No email app set up on this phone.";
                        break;
                    case "upi":
                        message = "No UPI app found. Install one, or pay using the bank details on the top-up page.";
                        break;
                    case "whatsapp":
                        message = "WhatsApp is not installed on this phone.";
                        break;
                    default:
                        break;
                }
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /** True for https URLs whose host matches the portal host. */
    public static boolean isPortalUrl(Uri uri, String portalHost) {
        String scheme = uri.getScheme();
        if (scheme != null) {
            Locale locale = Locale.ROOT;
            String lowerCase = scheme.toLowerCase(locale);
            if (lowerCase.equals("https")) {
                String host = uri.getHost();
                if (host != null) {
                    String str = host.toLowerCase(locale);
                    return UrlMatcher.matchesHost(str, portalHost);
                }
            }
        }
        return false;
    }

    public abstract void onFontChanged(Typeface typeface, boolean z);

    public abstract void onProgressChanged(int i);

    /**
     * Both factories wrap the name in a plain preferences key the same way.
     */
    public static final Preferences.Key createNamedToken(String str) {
        return new Preferences.Key(str);
    }

    public static final Preferences.Key createNamedHolder(String str) {
        return new Preferences.Key(str);
    }
}
