/*
 * Navigation client for popup WebViews: each navigation is taken away from the popup. https portal
 * URLs are loaded in the activity's main WebView, and everything else goes to an external app.
 */
package app.webview;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.ixvanix.partner.MainActivity;

import databinding.ActivityMainBinding;

public final class NavigationClient extends WebViewClient {

    public final MainActivity activity;

    public NavigationClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        MainActivity mainActivity = this.activity;
        if (LinkUtils.isPortalUrl(uri, mainActivity.config.getPortalHost())) {
            ActivityMainBinding activityMainBinding = mainActivity.binding;
            activityMainBinding.webView.loadUrl(uri.toString());
        } else {
            LinkUtils.openExternalLink(mainActivity, uri);
        }
        // Returning true means the popup itself never loads the URL.
        mainActivity.binding.webView.post(new UiThreadTask(17, view));
        return true;
    }
}
