/*
 * Single-argument callbacks for the main activity, bundled into one Function1 and chosen by mode:
 * back-press handling, push-token storage, and page-start and page-finish bookkeeping. The page
 * modes keep currentHost, which AppBridge checks, in step with the loaded URL. They also share the
 * loadFailed flag with ActivityCallback's error mode: page start clears it, a main-frame error
 * sets it, and page finish shows the WebView only while it is still clear.
 */
package app.webview;

import android.content.Context;
import android.net.Uri;

import androidx.activity.OnBackPressedCallback;

import co.ixvanix.partner.MainActivity;

import databinding.ActivityMainBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class PageCallback implements Function1 {
    public final int mode;
    public final MainActivity activity;

    public PageCallback(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.mode;
        String fallbackHost = "";
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0: {
                OnBackPressedCallback backPressCallback = (OnBackPressedCallback) obj;
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                // Back steps through the WebView's history first.
                if (activityMainBinding.webView.canGoBack()) {
                    ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                    activityMainBinding2.webView.goBack();
                } else {
                    // Nothing left to go back to: stop intercepting and let the system handle it.
                    backPressCallback.setEnabled(false);
                    // With this callback disabled, the dispatcher skips it and the system's
                    // default back action runs.
                    mainActivity.backDispatcher().onBackPressed();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Context context = mainActivity;
                String token = (String) obj;
                // Null or blank tokens are ignored, so they never overwrite a stored token;
                // AppBridge.getPushToken reads the same preferences file and key.
                if (token != null && !StringsKt.isBlank(token)) {
                    context.getSharedPreferences("partner_push", Context.MODE_PRIVATE).edit().putString("fcm_token", token).apply();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity mainActivity3 = mainActivity;
                String url = (String) obj;
                String host = Uri.parse(url).getHost();
                // A URL without a host, such as about:blank, records "", which fails AppBridge's
                // host check.
                mainActivity3.currentHost = host != null ? host : fallbackHost;
                // Clears the error flag so that this load's finish can show the WebView.
                mainActivity3.loadFailed = false;
                return Unit.INSTANCE;
            }
            default: {
                String str = (String) obj;
                MainActivity mainActivity4 = mainActivity;
                String host2 = Uri.parse(str).getHost();
                // The host is recorded again at finish, because the finished URL can differ from
                // the one that started.
                mainActivity4.currentHost = host2 != null ? host2 : fallbackHost;
                ActivityMainBinding activityMainBinding3 = mainActivity4.binding;
                activityMainBinding3.swipeRefresh.setRefreshing(false);
                if (!mainActivity4.loadFailed) {
                    mainActivity4.showWebView();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
