// Stand-in for Firebase's RemoteMessage.Notification: the notification part's title and body.
package push;

import payload.NotificationParams;

public final class PushNotification {
    public final String title;
    public final String body;

    public PushNotification(NotificationParams params) {
        title = params.getString("title");
        body = params.getString("body");
    }
}
