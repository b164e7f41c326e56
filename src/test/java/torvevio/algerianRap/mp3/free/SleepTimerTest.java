/*
 * Checks the sleep timer set from the mini player's timer button. setTimer walks the dialog's view
 * tree to find its EditText, reads the minutes it offers, types new ones and confirms. When the
 * timer fires after one minute, the service's MediaPlayer must be released,
 * MusicService.instanceMusicService cleared, every notification cancelled and Home closed. No
 * local receivers may be left, and no main-looper task may be due within the next second. Two
 * helpers reach private state by reflection: MusicService's player field and
 * LocalBroadcastManager's mReceivers map.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import torvevio.algerianRap.mp3.free.Helpers.Notification.NotificationSimple;
import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.UI.Activities.Home;
import torvevio.algerianRap.mp3.free.UI.Activities.SplashActivity;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/** The player's sleep timer closes the music and the screens when it fires. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class SleepTimerTest extends BehindTheCheck {

    @Test
    public void theTimerStopsTheSongTheNotificationAndTheScreens() throws Exception {
        Files_Fragment songs = playSong(0);
        // Taken before the timer fires, because the service is gone afterwards; its END state is
        // then read through this reference.
        MediaPlayer player = player(host.musicService());
        assertTrue(player.isPlaying());
        // The songs list is left, and another artiste's opened, before the timer is set.
        home.onBackPressed();
        tap(row(home.findViewById(R.id.recycler_view), 1));
        // Looked up again by the "files" tag, because the earlier fragment belongs to the list
        // that was left; the timer is set from the new one.
        songs = (Files_Fragment) home.getSupportFragmentManager().findFragmentByTag("files");

        // The dialog offers 30 minutes; typing "1" sets one minute, so the 61000 ms run passes it.
        assertEquals("30", setTimer(songs, "1"));

        host.run(61000);

        // END is the state ShadowMediaPlayer enters after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(MusicService.instanceMusicService);
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertNull(host.screen(Home.class));
        // Nothing of the closed screens and service is left listening or refreshing.
        assertEquals(0, receivers().size());
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // The next task time is zero when nothing is queued; otherwise it must be over a second
        // away, so no periodic refresh is left running.
        assertTrue(next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 1000);
    }

    @Test
    public void theTimerClosesTheAppOpenedAgainAfterTheMusicIsClosed() throws Exception {
        Files_Fragment songs = playSong(0);
        // The one-minute timer is set before the app is opened again and the music is closed, and
        // it must still close Home when it fires.
        setTimer(songs, "1");
        // Opening the app again arms the reminder anew; then the music is closed from its notification.
        host.open(new Intent(app, SplashActivity.class));
        // SplashActivity finishes by itself, and runUntil waits up to 15 s for it to be gone.
        assertTrue(host.runUntil(() -> host.screen(SplashActivity.class) == null, 15000));
        View notification = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationSimple.NOTIFICATION_ID).contentView.apply(app, new FrameLayout(app));
        tap(notification.findViewById(R.id.notification_close));

        host.run(61000);

        assertNull(host.screen(Home.class));
    }

    @Test
    public void anEmptyOrTooLongTimeSetsNoTimer() throws Exception {
        Files_Fragment songs = playSong(0);
        // An empty field and 40000 minutes must both be refused: a second later the song still
        // plays and Home is still open.
        setTimer(songs, "");
        setTimer(songs, "40000");
        host.run(1000);

        assertTrue(player(host.musicService()).isPlaying());
        assertNotNull(host.screen(Home.class));
        // Only the reminder is armed.
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    /** Taps the player's timer button, types the minutes and confirms; returns the minutes it offered. */
    private String setTimer(Files_Fragment songs, String minutes) throws Exception {
        tap(songs.getView().findViewById(R.id.timer_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = editText(dialog.getWindow().getDecorView());
        // Read before setText overwrites it.
        String offered = field.getText().toString();
        field.setText(minutes);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return offered;
    }

    private static MediaPlayer player(MusicService service) throws ReflectiveOperationException {
        // getDeclaredField throws NoSuchFieldException if MusicService has no field with this
        // name, which fails the test.
        Field player = MusicService.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(service);
    }

    /** The receivers the app has registered with its LocalBroadcastManager. */
    private Map<?, ?> receivers() throws ReflectiveOperationException {
        // mReceivers is a private field of LocalBroadcastManager, so this lookup fails if that
        // class has no field with this name.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        return (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app));
    }

    /**
     * Depth-first search: returns the first EditText met in child order, or null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
