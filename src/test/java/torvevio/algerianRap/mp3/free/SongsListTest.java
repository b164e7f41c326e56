/*
 * Sets up song state in the database and on disk after a launch, then opens the songs list from
 * Home's first row, so the list shows that state when it draws its rows. It reads each row's name,
 * like icon and download icon, then taps the second row. After that tap it checks that the mini
 * player is shown and that only the tapped row has a ColorDrawable background.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/** The songs list draws each song's state, hides the mini player until a song is loaded, and highlights the current song. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class SongsListTest extends BehindTheCheck {

    @Test
    public void rowsShowTheSongsStateAndTheCurrentSongIsHighlighted() throws Exception {
        launch();
        // Song 101 is marked liked and written back through the handler, because the list reads
        // the liked flag from the stored row.
        Files liked = stored(101);
        liked.isFav = true;
        utils.filesHandler.sql_update(liked);
        // An empty file is enough for this check; song 102 is then marked local at that file's
        // path.
        File saved = new File(app.getFilesDir(), "102.wav");
        assertTrue(saved.createNewFile());
        markLocal(102, saved.getPath());

        // Tapping Home's first row opens the songs fragment, which is looked up by its "files"
        // tag.
        tap(row(home.findViewById(R.id.recycler_view), 0));
        Files_Fragment songs = (Files_Fragment) home.getSupportFragmentManager().findFragmentByTag("files");
        RecyclerView list = songs.getView().findViewById(R.id.recycler_view);
        assertEquals(View.GONE, songs.getView().findViewById(R.id.player_fragment).getVisibility());
        View first = row(list, 0), second = row(list, 1);
        assertEquals("الأغنية الأولى", text(first, R.id.mp3_file_name));
        // Row one is liked but has no local file, so it shows a filled heart and the download
        // icon. Row two is the reverse, so it shows a bordered heart and cloud-done.
        assertEquals(R.drawable.ic_favorite_white_24dp, icon(first.findViewById(R.id.like_button)));
        assertEquals(R.drawable.ic_file_download_white_24dp, icon(first.findViewById(R.id.download_button)));
        assertEquals("الأغنية الثانية", text(second, R.id.mp3_file_name));
        assertEquals(R.drawable.ic_favorite_border_white_24dp, icon(second.findViewById(R.id.like_button)));
        assertEquals(R.drawable.ic_cloud_done_white_24dp, icon(second.findViewById(R.id.download_button)));

        // Before this tap no song has been loaded, so the player container is still GONE.
        tap(second);
        assertEquals(View.VISIBLE, songs.getView().findViewById(R.id.player_fragment).getVisibility());
        View current = row(list, 1);
        // The highlight is the withe_selected colour as a ColorDrawable; the untapped row's
        // background is a different kind of drawable.
        assertEquals(app.getColor(R.color.withe_selected), ((ColorDrawable) current.getBackground()).getColor());
        assertFalse(row(list, 0).getBackground() instanceof ColorDrawable);
    }
}
