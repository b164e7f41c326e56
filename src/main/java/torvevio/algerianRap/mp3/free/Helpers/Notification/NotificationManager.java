/*
 * Schedules alarm broadcasts and handles them when they fire. Each received broadcast first
 * re-arms a reminder notification that opens SplashActivity after a resource-configured number of
 * minutes, so the reminder keeps recurring once any alarm has fired. The broadcast then either
 * shuts the player down and asks the app to finish (close type), or posts the Notification it
 * carries (message type). scheduleNotificationClose and scheduleNotificationMessage register those
 * alarms with AlarmManager on the elapsed-realtime clock. getNotificationForActivity builds the
 * notification that a message alarm carries.
 */
package torvevio.algerianRap.mp3.free.Helpers.Notification;

import torvevio.algerianRap.mp3.free.Helpers.utils.AquaPlayerController;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.R;
import torvevio.algerianRap.mp3.free.UI.Activities.SplashActivity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class NotificationManager extends BroadcastReceiver
{
    /**
     * These extra keys and type values are shared between the scheduling methods and onReceive.
     * Changing one on a single side breaks the match.
     */
    public static String NOTIFICATION_ID                 = "notification-id";
    public static String NOTIFICATION                    = "notification";
    public static String NOTIFICATION_TYPE               = "notification-type";
    public static String ACTION_NOTIFICATION_CLOSE_APP   = "action-notification-close-app";
    public static String ACTION_NOTIFICATION_MESSAGE     = "action-notification-message";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Fully qualified, because this class's own name hides the platform NotificationManager.
        android.app.NotificationManager    notificationManager =(android.app.NotificationManager )context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification      = intent.getParcelableExtra(NOTIFICATION);
        // Falls back to 0 when the extra is absent. Close alarms carry an id, but only the message
        // branch reads it.
        int          notificationId    = intent.getIntExtra(NOTIFICATION_ID, 0);
        String       notificationType  = intent.getStringExtra(NOTIFICATION_TYPE);

        // The delay is minutes converted to milliseconds. For example, a resource value of 30
        // gives 1000 * 60 * 30 = 1,800,000 ms. The product is an int, which holds at most 35791
        // minutes. Because this runs on every receipt and reuses request code 0, it replaces any
        // reminder still pending.
        scheduleNotificationMessage(context, getNotificationForActivity(context, SplashActivity.class,context.getString(R.string.simple_notification_title),context.getString(R.string.simple_notification_content)), 1000 * 60 * context.getResources().getInteger(R.integer.simple_notification_show_after));

        if(notificationType.equals(ACTION_NOTIFICATION_CLOSE_APP))
        {
            // With the music already closed there is no notification to cancel.
            if (AquaPlayerController.musicService != null)
                AquaPlayerController.musicService.cancelNotification();
            // stopMusicService runs whether or not the service reference was set.
            AquaPlayerController.stopMusicService(context);
            // Receivers registered for utils.FinishAppIntent get the signal to close their
            // screens.
            context.sendBroadcast(new Intent(utils.FinishAppIntent));
        }
        else
            notificationManager.notify(notificationId, notification);
    }

    /**
     * The random id is only an extra; the PendingIntent identity comes from request code 1 and the
     * intent, so a new call replaces the pending close alarm but not the reminder.
     */
    public static void scheduleNotificationClose(Context context, int delay)
    {
        Random random = new Random();

        Intent notificationIntent = new Intent(context, NotificationManager.class);
        // Yields a multiple of 15245 between 0 and 1253 * 15245 = 19,101,985, which fits in an
        // int.
        notificationIntent.putExtra(NotificationManager.NOTIFICATION_ID,  random.nextInt(1254) * 15245);
        notificationIntent.putExtra(NotificationManager.NOTIFICATION_TYPE, ACTION_NOTIFICATION_CLOSE_APP);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // elapsedRealtime keeps counting during sleep, and the WAKEUP type wakes the device when
        // the delay in milliseconds has passed.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set() is inexact from API 19 on, so the system may deliver the broadcast somewhat late.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Builds a notification with the given title and text and the launcher icon. Tapping it starts
     * the activity class passed in.
     */
    public static Notification getNotificationForActivity(Context context,  Class<?> toWhere, String title, String content)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content );
        builder.setSmallIcon(R.mipmap.ic_launcher);

        Intent intent = new Intent(context, toWhere);

        // Request code 0 with flags 0 reuses any matching PendingIntent as it is. This is harmless
        // here because the intent carries no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    public static void scheduleNotificationMessage(Context context, Notification notification, int delay)
    {
        Intent notificationIntent = new Intent(context, NotificationManager.class);
        notificationIntent.putExtra(NotificationManager.NOTIFICATION_ID,  3842158);
        // The Notification is Parcelable, so it travels inside the alarm intent and is posted
        // unchanged when the alarm fires.
        notificationIntent.putExtra(NotificationManager.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationManager.NOTIFICATION_TYPE, ACTION_NOTIFICATION_MESSAGE);

        // Message alarms use request code 0 and close alarms 1, so each replaces only its own
        // kind's earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
