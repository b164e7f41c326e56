/*
 * Exercises Home against the file host's data. It checks the two stored artistes and their rows,
 * opens the second artiste's songs and goes back. It checks that a global FinishAppIntent
 * broadcast closes the screen. It also checks how a native ad row placed among the artistes shifts
 * positions without hiding any artiste.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.Data.Modules.Artiste;
import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.UI.Activities.Home;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/** Home lists the artistes, shows an artiste's songs, goes back, and closes on FinishAppIntent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class HomeTest extends BehindTheCheck {

    @Test
    public void listsTheArtistesShowsAnArtistesSongsAndGoesBack() throws Exception {
        launch();
        RecyclerView artistes = (RecyclerView) home.findViewById(R.id.recycler_view);
        // The file host's data holds two artistes.
        assertEquals(2, artistes.getAdapter().getItemCount());
        View first = row(artistes, 0);
        assertEquals("فنان الراب الأول", text(first, R.id.textView));
        assertEquals("راب من الجزائر العاصمة", text(first, R.id.textView2));
        View second = row(artistes, 1);
        assertEquals("فنان الراب الثاني", text(second, R.id.textView));
        assertEquals("راب من وهران", text(second, R.id.textView2));
        // The second artiste has no cover, so its avatar shows the no_image resource.
        assertEquals(R.drawable.no_image, icon(second.findViewById(R.id.artiste_avatar)));

        tap(second);
        Files_Fragment songs = (Files_Fragment) home.getSupportFragmentManager().findFragmentByTag("files");
        RecyclerView list = songs.getView().findViewById(R.id.recycler_view);
        // The second artiste's songs are the third and fourth songs.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("الأغنية الثالثة", text(row(list, 0), R.id.mp3_file_name));
        assertEquals("الأغنية الرابعة", text(row(list, 1), R.id.mp3_file_name));

        home.onBackPressed();
        host.run(200);
        // Back pops the "files" fragment, so the tag no longer finds it and the artiste list shows
        // again.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("files"));
        assertEquals("فنان الراب الأول", text(row(artistes, 0), R.id.textView));
    }

    @Test
    public void closesOnFinishAppIntent() throws Exception {
        launch();
        // The broadcast is global, which reaches the receiver Home registers with
        // registerReceiver.
        app.sendBroadcast(new Intent(utils.FinishAppIntent));
        host.run(200);
        // Once Home has finished, screen returns null.
        assertNull(host.screen(Home.class));
    }

    @Test
    public void anAdRowAtPosition6HidesNoArtiste() throws Exception {
        launch();
        for (int id = 3; id <= 7; id++)
            utils.artisteHandler.sql_add(new Artiste().setId(id).setName("artiste " + id).setCover("")
                    .setDescription("").setFiles(new ArrayList<Files>()));
        // Home reads the artiste list only on creation, so it must be launched again to see the
        // new rows.
        launch();
        RecyclerView artistes = (RecyclerView) home.findViewById(R.id.recycler_view);
        List<String> listed = new ArrayList<>();
        for (int position = 0; position < artistes.getAdapter().getItemCount(); position++) {
            // Scrolling makes each position lay out, so row can find a holder for it.
            artistes.scrollToPosition(position);
            View row = row(artistes, position);
            // The rows for eight positions are expected as follows. Positions 0 to 5 show artistes
            // one to six, position 6 shows the native ad, and position 7 shows artiste 7.
            if (position == 6)
                assertNotNull(row.findViewById(R.id.adView_native));
            else
                listed.add(text(row, R.id.textView));
        }
        assertEquals(Arrays.asList("فنان الراب الأول", "فنان الراب الثاني", "artiste 3", "artiste 4", "artiste 5",
                "artiste 6", "artiste 7"), listed);

        tap(row(artistes, 7));
        Files_Fragment songs = (Files_Fragment) home.getSupportFragmentManager().findFragmentByTag("files");
        // Tapping position 7 must pass 6. That is the artiste's index in the list, which is the
        // position minus the one ad row before it.
        assertEquals(6, songs.getArguments().getInt(utils.FILE_INTENT_KEY));
    }
}
