/*
 * WebViewClient for the main WebView. It forwards page start, page finish and main-frame errors to
 * injected callbacks. It lets https portal URLs load in place and opens every other URL
 * externally. The portal host is fetched through a supplier on each navigation.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.ixvanix.partner.MainActivity;

public final class PageClient extends WebViewClient {

    public final MainActivity activity;
    public final ActivityCallback onGesture;
    public final PageCallback onPageFinished;
    public final ActivityCallback onMainFrameError;
    public final PageCallback onPageStarted;
    public final ActivityCallback portalHostSupplier;

    public PageClient(MainActivity activity, ActivityCallback portalHostSupplier, PageCallback onPageStarted, PageCallback onPageFinished, ActivityCallback onMainFrameError, ActivityCallback onGesture) {
        this.activity = activity;
        this.portalHostSupplier = portalHostSupplier;
        this.onPageStarted = onPageStarted;
        this.onPageFinished = onPageFinished;
        this.onMainFrameError = onMainFrameError;
        this.onGesture = onGesture;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.onPageFinished.invoke(url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.onPageStarted.invoke(url);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failures of subresources such as images are ignored; only errors on the main document
        // fire onMainFrameError.
        if (request.isForMainFrame()) {
            this.onMainFrameError.invoke();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // The gesture hook runs before the routing decision, for both portal and external links.
        if (request.hasGesture()) {
            this.onGesture.invoke();
        }
        if (LinkUtils.isPortalUrl(url, (String) this.portalHostSupplier.invoke())) {
            // Returning false lets this WebView load the URL itself, unlike NavigationClient,
            // which cancels the load and reissues it.
            return false;
        }
        LinkUtils.openExternalLink(this.activity, url);
        return true;
    }
}
