/*
 * Checks the ongoing playback notification that MusicService posts under
 * NotificationSimple.NOTIFICATION_ID: its title and text, its play, skip, previous and close
 * buttons, and its content tap. A button is pressed by applying the notification's RemoteViews to
 * real views and clicking the button, which fires the PendingIntent set on it. The host then runs
 * for 200 ms. A local receiver records each state that MusicService broadcasts, so the close step
 * can check that the close state was sent.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.Helpers.Notification.NotificationSimple;
import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/** The playback notification, its buttons and its tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class NotificationTest extends BehindTheCheck {

    @Test
    public void theNotificationShowsTheSongAndItsButtonsWork() throws Exception {
        Files_Fragment songs = playSong(0);
        MusicService service = host.musicService();
        List<String> states = new ArrayList<>();
        // Registered after playSong, so it records only states broadcast from this point on; the
        // list is read only at the end.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra(MusicService.BROADCAST_EXTRA_STATE));
            }
        }, new IntentFilter(MusicService.BROADCAST_ACTION));

        Notification shown = notification();
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("الأغنية الأولى", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("فنان الراب الأول", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The play button toggles: the first press pauses and the second resumes.
        press(R.id.notification_button_play);
        assertTrue(service.isPaused());
        press(R.id.notification_button_play);
        assertTrue(service.isPlaying());
        press(R.id.notification_button_skip);
        assertEquals(102, service.currentSong.getId());
        // The notification is read again after the skip, and its title must now follow song 102.
        assertEquals("الأغنية الثانية", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        press(R.id.notification_button_prev);
        assertEquals(101, service.currentSong.getId());
        assertTrue(service.isPlaying());

        // The content tap must open Mp3Activity on the current song, 101 after the previous press.
        // The screen is finished and run out before close is pressed.
        notification().contentIntent.send();
        host.run(200);
        Mp3Activity screen = host.screen(Mp3Activity.class);
        assertNotNull(screen);
        assertEquals("الأغنية الأولى", ((TextView) screen.findViewById(R.id.mp3Title)).getText().toString());
        screen.finish();
        host.run(200);

        // Close must stop playback, cancel the notification, broadcast BROADCAST_SERVICE_CLOSE and
        // hide the songs list's mini player.
        press(R.id.notification_close);
        assertFalse(service.isPlaying());
        assertNull(notification());
        assertTrue(states.contains(MusicService.BROADCAST_SERVICE_CLOSE));
        assertEquals(View.GONE, songs.getView().findViewById(R.id.player_fragment).getVisibility());
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification with this id is cancelled, which the close step
        // relies on.
        return shadowOf(manager).getNotification(NotificationSimple.NOTIFICATION_ID);
    }

    /** Taps the notification's button as the system does: through its PendingIntent. */
    private void press(int button) throws Exception {
        // Applied to a fresh FrameLayout parent to get real views. performClick returns true only
        // when a click listener ran, so a button without a click PendingIntent fails here.
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        assertTrue(shown.findViewById(button).performClick());
        host.run(200);
    }
}
