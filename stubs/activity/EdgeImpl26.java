// Stand-in for AndroidX EdgeToEdgeApi26: content under the bars, bar colours from the styles, bar icons.
package activity;

import android.view.View;
import android.view.Window;

public class EdgeImpl26 extends EdgeImplBase {
    @Override
    public void applyBarStyles(BarStyle status, BarStyle navigation, Window window, View decor,
            boolean statusDark, boolean navDark) {
        fitContent(window, decor);
        colorBars(status, navigation, window, statusDark, navDark);
        lightIcons(window, decor, !statusDark, !navDark);
    }

    // 0x700 is SYSTEM_UI_FLAG_LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN.
    protected void fitContent(Window window, View decor) {
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | 0x700);
    }

    protected void colorBars(BarStyle status, BarStyle navigation, Window window, boolean statusDark,
            boolean navDark) {
        window.setStatusBarColor(status.scrim(statusDark));
        window.setNavigationBarColor(navigation.scrim(navDark));
    }

    // 0x2000 is SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and 0x10 SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.
    protected void lightIcons(Window window, View decor, boolean status, boolean nav) {
        // Unlike WindowInsetsControllerCompat, turning light icons on here neither clears
        // FLAG_TRANSLUCENT_STATUS nor sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on the window.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~0x2010 | (status ? 0x2000 : 0)
                | (nav ? 0x10 : 0));
    }
}
