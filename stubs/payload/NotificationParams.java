// Stand-in for Firebase's NotificationParams: the notification part of a push lives under the
// keys "gcm.notification.title" and "gcm.notification.body".
package payload;

import android.os.Bundle;

public final class NotificationParams {
    private final Bundle bundle;

    public NotificationParams(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Firebase checks the gcm.n.e flag; this stub checks title or body.
     */
    public static boolean isNotification(Bundle bundle) {
        return bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body");
    }

    public String getString(String key) {
        return bundle.getString("gcm.notification." + key);
    }
}
