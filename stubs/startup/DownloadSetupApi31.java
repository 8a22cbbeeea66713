// Stand-in for core-splashscreen's SplashScreen.Impl31: no splash theme here either.
package startup;

import android.app.Activity;

public class DownloadSetupApi31 extends DownloadSetup {
    public DownloadSetupApi31(Activity context) {
        super(context);
    }
}
