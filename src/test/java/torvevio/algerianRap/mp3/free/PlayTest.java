/*
 * Plays the second song row through playSong(1) and checks that MusicService plays song 102.
 * Mp3Activity must not stay open, and the songs list's mini player must be visible and show that
 * song's name.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.Helpers.Services.MusicService;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/** A tap on a song's row plays it through Mp3Activity and MusicService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class PlayTest extends BehindTheCheck {

    @Test
    public void aTapOnASongPlaysItAndShowsTheMiniPlayer() throws Exception {
        // Row index 1 must map to song id 102, as the service's currentSong shows.
        Files_Fragment songs = playSong(1);

        MusicService service = host.musicService();
        assertEquals(102, service.currentSong.getId());
        assertTrue(service.isPlaying());
        // Playback must show only in the mini player, with no full player screen left open.
        assertNull(host.screen(Mp3Activity.class));
        View miniPlayer = songs.getView().findViewById(R.id.player_fragment);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertEquals("الأغنية الثانية", ((TextView) miniPlayer.findViewById(R.id.mp3_name)).getText().toString());
    }
}
