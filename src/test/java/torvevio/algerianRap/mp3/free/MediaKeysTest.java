/*
 * Drives MusicService with system broadcasts while a song plays: media button key events, the
 * audio-becoming-noisy intent and headset-plug intents. Each broadcast goes through send, which
 * posts it on the app and then runs the host for 200 ms so the service can act. assertPlaying then
 * checks the play state, the pause state and the current song id. The steps are ordered, because
 * each assertion depends on the state the previous broadcast left.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;

/** Media keys, becoming noisy and a headset plugged in, while a song plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class MediaKeysTest extends BehindTheCheck {
    /**
     * Set right after playSong starts playback; assertPlaying reads it, so it must be set before
     * the first check.
     */
    private MusicService service;

    @Test
    public void mediaKeysNoiseAndAHeadsetBecomeOrders() throws Exception {
        playSong(0);
        service = host.musicService();
        assertTrue(service.isPlaying());

        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertPlaying(false, 101);
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertPlaying(true, 101);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPlaying(false, 101);
        // HEADSETHOOK toggles like PLAY_PAUSE: here it resumes the song that PLAY_PAUSE paused.
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertPlaying(true, 101);
        // From 101, NEXT goes to 102 and PREVIOUS comes back to 101, and playback keeps running
        // throughout.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlaying(true, 102);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertPlaying(true, 101);

        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertPlaying(false, 101);
        // A plug with state 1 but microphone 0 leaves the song paused; only the next plug, with
        // microphone 1, resumes it.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 0));
        assertPlaying(false, 101);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        assertPlaying(true, 101);
    }

    private void key(int code) throws Exception {
        // Only an ACTION_DOWN event is sent, and the assertions require that one down event be
        // enough for the service to act.
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }

    private void send(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        host.run(200);
    }

    private void assertPlaying(boolean playing, int song) {
        assertEquals(playing, service.isPlaying());
        // Playing and paused are checked as opposites, so a stopped service, which is neither,
        // fails here too.
        assertEquals(!playing, service.isPaused());
        assertEquals(song, service.currentSong.getId());
    }
}
