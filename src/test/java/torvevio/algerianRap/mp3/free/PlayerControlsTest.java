/*
 * Drives MusicService through the mini player in the songs list: pause and start, previous and
 * next, shuffle and repeat, and the seek bar. play stores the service and the mini player in
 * fields that view and assertPlaying read, so each test calls it first. The second test catches
 * the MediaPlayer the service creates through ShadowMediaPlayer's create listener, then fires
 * errors on it to check that one error is retried.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import filehost.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/** The mini player's controls over MusicService (artiste 1 plays 101, 102). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class PlayerControlsTest extends BehindTheCheck {
    private View player;
    private MusicService service;

    @Test
    public void theMiniPlayerDrivesTheService() throws Exception {
        play(0);
        // Pause and start swap visibility, so only one of them is visible at a time, and the
        // hidden one is INVISIBLE rather than GONE.
        View pause = view(R.id.button_pause), start = view(R.id.button_start);

        tap(pause);
        assertTrue(service.isPaused());
        assertEquals(View.INVISIBLE, pause.getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        tap(start);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.INVISIBLE, start.getVisibility());

        // With two songs, previous from 101 wraps to 102 and next from 102 wraps back to 101.
        tap(view(R.id.button_prev));
        assertPlaying(102);
        tap(view(R.id.button_next));
        assertPlaying(101);
        tap(view(R.id.button_next));
        assertPlaying(102);
        assertEquals("الأغنية الثانية", ((TextView) view(R.id.mp3_name)).getText().toString());

        // Tapping repeat leaves repeat on and shuffle off, and the next shuffle tap turns shuffle
        // on and repeat off, so the two are never on together.
        tap(view(R.id.button_shuffle));
        tap(view(R.id.button_repeat));
        assertTrue(service.isRepeat());
        assertFalse(service.isShuffle());
        tap(view(R.id.button_shuffle));
        assertTrue(service.isShuffle());
        assertFalse(service.isRepeat());
        tap(view(R.id.button_shuffle));

        // Seeks to 50 percent of AppHost.SONG_LENGTH. After 1000 ms of play the position must lie
        // between half the length and half plus 1000 ms, and the time label must read 00:30 or
        // 00:31.
        drag(50);
        host.run(1000);
        int at = service.getPosition() - AppHost.SONG_LENGTH / 2;
        assertTrue("seek missed by " + at, at >= 0 && at <= 1000);
        assertTrue(((TextView) view(R.id.bufred_time)).getText().toString().matches("00:3[01]"));

        // Running the remaining half lets 102 end by itself, and with repeat off the service moves
        // on to 101.
        host.run(AppHost.SONG_LENGTH / 2);
        assertPlaying(101);

        // With repeat on, a drag to 99 percent and a 1000 ms run pass the song's end. The same
        // song, 101, must start over, so its position is back under 1000 ms.
        tap(view(R.id.button_repeat));
        drag(99);
        host.run(1000);
        assertPlaying(101);
        assertTrue(service.getPosition() < 1000);
    }

    @Test
    public void aPlayerErrorIsRetriedOnce() throws Exception {
        MediaPlayer[] created = new MediaPlayer[1];
        // created[0] holds the MediaPlayer created most recently; play(0) must create the
        // service's player here.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = mediaPlayer);
        play(0);
        ShadowMediaPlayer device = shadowOf(created[0]);

        // A single server-died error is retried: after 200 ms the same song plays again.
        device.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.run(200);
        assertPlaying(101);

        // Two more errors in a row, with no run between them, exceed the single retry: playback
        // stops, but currentSong stays 101.
        device.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        device.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.run(200);
        assertFalse(service.isPlaying());
        assertEquals(101, service.currentSong.getId());
    }

    private void play(int position) throws Exception {
        Files_Fragment songs = playSong(position);
        service = host.musicService();
        player = songs.getView().findViewById(R.id.player_fragment);
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    /** Moves the seek bar as a user's drag does. */
    private void drag(int percent) throws Exception {
        SeekBar bar = (SeekBar) view(R.id.seekBar);
        // Calls the listener directly with fromUser true, the flag that marks a user's drag; the
        // bar's own progress is not changed.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, percent, true);
    }

    private void assertPlaying(int id) {
        assertEquals(id, service.currentSong.getId());
        assertTrue(service.isPlaying());
    }
}
