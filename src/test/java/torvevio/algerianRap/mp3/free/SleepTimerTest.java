package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.UI.Activities.Home;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/** Job 11: the player's sleep timer closes the music and the screens when it fires. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class SleepTimerTest extends BehindTheCheck {

    @Test
    public void theTimerStopsTheSongTheNotificationAndTheScreens() throws Exception {
        Files_Fragment songs = playSong(0);
        MediaPlayer player = player(host.musicService());
        assertTrue(player.isPlaying());

        tap(songs.getView().findViewById(R.id.timer_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText minutes = editText(dialog.getWindow().getDecorView());
        assertEquals("30", minutes.getText().toString());
        minutes.setText("1");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        host.run(61000);

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(MusicService.instanceMusicService);
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertNull(host.screen(Home.class));
    }

    private static MediaPlayer player(MusicService service) throws ReflectiveOperationException {
        Field player = MusicService.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(service);
    }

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
