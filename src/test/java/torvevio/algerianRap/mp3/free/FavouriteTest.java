/*
 * Plays the first song, then sets and clears its favourite from three places: the row's heart, the
 * mini player's heart and the player screen's like button. After each tap it checks the stored
 * isFav and that every visible heart shows the same state. The last step checks that only the
 * playing song, 101, changed and that 102 did not.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.UI.Activities.Mp3Activity;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/** The row's heart, the mini player's heart and the player screen's like store isFav. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class FavouriteTest extends BehindTheCheck {

    @Test
    public void everyHeartStoresTheFavouriteAndTheOthersFollow() throws Exception {
        Files_Fragment songs = playSong(0);
        View list = songs.getView().findViewById(R.id.recycler_view);
        View player = songs.getView().findViewById(R.id.player_fragment);

        // The row heart sets the favourite, and the mini player's heart must follow.
        tap(row(list, 0).findViewById(R.id.like_button));
        assertTrue(stored(101).isFav);
        assertHeart(true, row(list, 0).findViewById(R.id.like_button));
        assertHeart(true, player.findViewById(R.id.favorite_button));

        // The mini player's heart clears it again, and the row must follow.
        tap(player.findViewById(R.id.favorite_button));
        assertFalse(stored(101).isFav);
        assertHeart(false, player.findViewById(R.id.favorite_button));
        assertHeart(false, row(list, 0).findViewById(R.id.like_button));

        // The CLOSE_ACTIVITY extra set to false keeps the player screen open. It is the same
        // intent a notification tap sends.
        Mp3Activity screen = (Mp3Activity) host.open(
                new Intent(app, Mp3Activity.class).putExtra("CLOSE_ACTIVITY", false));
        tap(screen.findViewById(R.id.LikeButton));
        assertTrue(stored(101).isFav);
        assertHeart(true, screen.findViewById(R.id.LikeButton));
        assertFalse(stored(102).isFav);
    }

    /**
     * Compares the drawable resource each heart shows: full when the song is a favourite, outlined
     * when it is not.
     */
    private static void assertHeart(boolean full, View heart) {
        assertEquals(full ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp,
                icon(heart));
    }
}
