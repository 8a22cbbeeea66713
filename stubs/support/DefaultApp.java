// Stand-in for FirebaseApp.getInstance(): the default app is the running Application.
package support;

import android.app.ActivityThread;
import android.content.Context;

public final class DefaultApp {
    public final Context context;

    private DefaultApp(Context context) {
        this.context = context;
    }

    public static DefaultApp get() {
        // A new object each call, unlike Firebase's single instance.
        return new DefaultApp(ActivityThread.currentApplication());
    }
}
