// Stand-in for core-splashscreen's SplashScreen.Impl: no splash theme here, nothing to hand over.
package startup;

import android.app.Activity;

public class DownloadSetup {
    public final Activity context;

    public DownloadSetup(Activity context) {
        this.context = context;
    }

    public void install() {
    }
}
