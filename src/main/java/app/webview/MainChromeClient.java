/*
 * A user-gesture popup gets a fresh, unattached WebView whose NavigationClient sends each
 * navigation to the main WebView or to an external app. File inputs go through the activity's
 * FileChooserState, and camera permission is requested first when the accepted types allow images
 * and the permission is missing.
 */
package app.webview;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import chooser.FileChooserState;

import co.ixvanix.partner.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * Browsing-context plumbing for the main WebView: new-window / popup forwarding, and the
 * HTML <input type="file"> picker.
 */
public final class MainChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Windows opened without a user gesture, such as a scripted window.open, are refused by
        // returning false.
        if (isUserGesture) {
            WebView.WebViewTransport webViewTransport;
            Object obj = resultMsg.obj;
            if (obj instanceof WebView.WebViewTransport) {
                webViewTransport = (WebView.WebViewTransport) obj;
            } else {
                webViewTransport = null;
            }
            if (webViewTransport != null) {
                // The popup WebView is never attached to a layout; it only receives the navigation
                // so that NavigationClient can reroute it.
                WebView webView = new WebView(view.getContext());
                webView.setWebViewClient(new NavigationClient(activity));
                webViewTransport.setWebView(webView);
                // Hands the new WebView back to the engine; the popup's navigation cannot start
                // until the message is sent.
                resultMsg.sendToTarget();
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        FileChooserState fileChooserState = activity.fileChooser;
        MainActivity chooserActivity = (MainActivity) fileChooserState.activity;
        ValueCallback<Uri[]> valueCallback = fileChooserState.filePathCallback;
        // A previous chooser still waiting for a result is answered with null before it is
        // replaced.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        fileChooserState.filePathCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        List arrayList = new ArrayList();
        // Blank accept entries are dropped, so [""] becomes an empty array, which then counts as
        // accepting anything.
        for (String str : acceptTypes) {
            if (!StringsKt.isBlank(str)) {
                arrayList.add(str);
            }
        }
        String[] accept2 = (String[]) arrayList.toArray(new String[0]);
        fileChooserState.acceptTypes = accept2;
        // The camera is offered when no type is given or any type accepts images.
        int boole;
        if (accept2.length == 0) {
            boole = 1;
        } else {
            boole = 0;
            for (String str2 : accept2) {
                if (StringsKt.startsWith(str2, "image/", false) || str2.equals("*/*")) {
                    boole = 1;
                    break;
                }
            }
        }
        // Launches the permission request and returns true, which leaves filePathCallback pending
        // until the permission result opens the chooser.
        if (boole != 0 && ContextCompat.checkSelfPermission(chooserActivity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            fileChooserState.permissionLauncher.launch("android.permission.CAMERA");
            return true;
        }
        // When camera types are wanted, the permission must already be granted to reach this
        // point, so the argument is true exactly when the camera applies.
        fileChooserState.openChooser(boole != 0
                && ContextCompat.checkSelfPermission(chooserActivity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED);
        return true;
    }
}
