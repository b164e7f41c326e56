/*
 * Opens Mp3Activity over a playing song, with CLOSE_ACTIVITY false as the notification tap passes
 * it, and checks three things. Share must start a chooser wrapping an ACTION_SEND with
 * R.string.share_message. A download from the screen must mark the song local and let set-as open
 * its dialog. When the song ends by itself, the screen must follow the service to the next song.
 * openPlayerScreen stores the activity in the screen field that every test then reads.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import filehost.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import torvevio.algerianRap.mp3.free.Helpers.Services.DownloadService;
import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;

/** The player screen (Mp3Activity opened as the notification's tap opens it): share, and keeping its song. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class PlayerScreenTest extends BehindTheCheck {
    private Mp3Activity screen;

    @Test
    public void shareOpensAChooserWithTheShareMessage() throws Exception {
        openPlayerScreen();

        tap(screen.findViewById(R.id.shareButton));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aDownloadFromTheScreenKeepsItsDoneIconAndAllowsSetAs() throws Exception {
        grantStorage();
        openPlayerScreen();

        tap(screen.findViewById(R.id.downloadButton));
        // Waits up to 10 s until DownloadService reports nothing in progress, then runs 200 ms
        // more so the screen can update.
        assertTrue(host.runUntil(() -> !DownloadService.inProgress(), 10000));
        host.run(200);
        assertTrue(stored(101).isLocal);

        // Once the download is done, set-as must open a showing dialog instead of the
        // need-to-download toast.
        assertEquals(R.drawable.ic_cloud_done_white_24dp, icon(screen.findViewById(R.id.downloadButton)));
        tap(screen.findViewById(R.id.setAsdButton));
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(app.getString(R.string.you_need_download_file), lastToast());
    }

    @Test
    public void aSongThatEndsByItselfLeavesTheScreenOnTheNextSong() throws Exception {
        openPlayerScreen();

        // Running one second past SONG_LENGTH lets 101 finish and 102 start on its own.
        host.run(AppHost.SONG_LENGTH + 1000);

        assertEquals(102, host.musicService().currentSong.getId());
        assertEquals("الأغنية الثانية", ((TextView) screen.findViewById(R.id.mp3Title)).getText().toString());
        // Like must apply to the song now on screen, 102, and leave 101's stored favourite flag
        // unset.
        tap(screen.findViewById(R.id.LikeButton));
        assertTrue(stored(102).isFav);
        assertFalse(stored(101).isFav);
    }

    /** Plays artiste 1's first song (101) and opens the player screen as the notification's tap does. */
    private void openPlayerScreen() throws Exception {
        playSong(0);
        screen = (Mp3Activity) host.open(new Intent(app, Mp3Activity.class).putExtra("CLOSE_ACTIVITY", false));
        host.run(200);
    }
}
