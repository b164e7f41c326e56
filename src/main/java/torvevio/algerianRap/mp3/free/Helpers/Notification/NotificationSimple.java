package torvevio.algerianRap.mp3.free.Helpers.Notification;

/**
 * Base of the app's ongoing notifications: the id they are posted and cancelled under.
 */
public class NotificationSimple
{
    /**
     * Reusing one id makes each new notification replace the shown one.
     */
    public static final int NOTIFICATION_ID = 1459;
}
