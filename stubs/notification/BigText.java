// Stand-in for AndroidX NotificationCompat.BigTextStyle: the text shown when expanded.
package notification;

public final class BigText {
    public CharSequence bigText;
}
