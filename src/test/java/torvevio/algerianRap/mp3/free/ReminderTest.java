/*
 * Checks the reminder alarm that launching the app arms: exactly one alarm whose PendingIntent
 * targets the app's NotificationManager class, due simple_notification_show_after minutes from
 * now. Idling the main looper by that delay fires the alarm. The app must then post one
 * notification with the reminder title and text and arm the alarm again, the same delay after the
 * new time. The notification's content intent must open SplashActivity.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import torvevio.algerianRap.mp3.free.Helpers.Notification.NotificationManager;
import torvevio.algerianRap.mp3.free.UI.Activities.SplashActivity;

/** Home arms the reminder; when it fires the reminder is posted and armed again; its tap opens SplashActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class ReminderTest extends BehindTheCheck {

    @Test
    public void theReminderIsPostedWhenDueArmedAgainAndOpensTheApp() throws Exception {
        launch();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The resource is in minutes, so a value of 5 gives 5 × 60000 = 300000 ms.
        long after = 60000L * app.getResources().getInteger(R.integer.simple_notification_show_after);
        assertReminderArmedFor(alarms, SystemClock.elapsedRealtime() + after);

        // Advancing the looper clock by the delay reaches the trigger time, and the extra run lets
        // the notification be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after));
        host.run(100);

        List<Notification> posted = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        assertEquals(app.getString(R.string.simple_notification_title), shadowOf(reminder).getContentTitle());
        assertEquals(app.getString(R.string.simple_notification_content), shadowOf(reminder).getContentText());
        // Measured from the clock after idling, so the re-armed alarm must fall one whole delay
        // after the first.
        assertReminderArmedFor(alarms, SystemClock.elapsedRealtime() + after);

        reminder.contentIntent.send();
        assertTrue(host.runUntil(() -> host.screen(SplashActivity.class) != null, 1000));
    }

    /**
     * Exactly one alarm may be scheduled, so arming again must replace the earlier alarm rather
     * than add one. The 1000 ms margin absorbs the time between arming and this check.
     */
    private static void assertReminderArmedFor(AlarmManager alarms, long at) {
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(NotificationManager.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        assertTrue("armed for " + scheduled.get(0).triggerAtTime + ", not " + at,
                Math.abs(scheduled.get(0).triggerAtTime - at) < 1000);
    }
}
