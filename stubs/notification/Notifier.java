// Stand-in for AndroidX NotificationManagerCompat: hands on to the NotificationManager.
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class Notifier {
    public final NotificationManager manager;

    public Notifier(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    public void post(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
