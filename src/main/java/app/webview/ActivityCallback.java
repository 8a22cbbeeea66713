/*
 * Bundles three no-argument callbacks for the main activity into one Function0, with the case
 * chosen by mode. Mode 0 marks the activity as restored from saved state, mode 1 returns the
 * current portal host, and any other mode replaces the page with the error view.
 */
package app.webview;

import android.view.View;

import co.ixvanix.partner.MainActivity;

import databinding.ActivityMainBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityCallback implements Function0 {
    public final int mode;
    public final MainActivity activity;

    public ActivityCallback(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.mode;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                mainActivity.restoredFromState = true;
                return Unit.INSTANCE;
            case 1:
                // Reads the host afresh on each call, so it follows the activity's current config;
                // a portal URL without a host yields an empty string.
                return mainActivity.config.getPortalHost();
            default:
                // Setting loadFailed first keeps the page-finished callback from showing the
                // WebView over the error view.
                mainActivity.loadFailed = true;
                ActivityMainBinding activityMainBinding = mainActivity.binding;
                activityMainBinding.swipeRefresh.setRefreshing(false);
                ActivityMainBinding activityMainBinding2 = mainActivity.binding;
                // The error view becomes visible and the swipe-refresh layout is set to GONE
                // rather than INVISIBLE, so it no longer takes up space.
                activityMainBinding2.errorView.setVisibility(View.VISIBLE);
                ActivityMainBinding activityMainBinding3 = mainActivity.binding;
                activityMainBinding3.swipeRefresh.setVisibility(View.GONE);
                return Unit.INSTANCE;
        }
    }
}
