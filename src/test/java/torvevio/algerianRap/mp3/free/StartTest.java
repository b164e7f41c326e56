package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import filehost.AppHost;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.UI.Activities.Home;
import torvevio.algerianRap.mp3.free.UI.Activities.SplashActivity;

/** The start from SplashActivity, its sync and its offline path. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class StartTest extends BehindTheCheck {
    /**
     * This is the songs list's path under the host's data directory, which two tests replace with
     * altered copies.
     */
    private static final String LIST = "s/mp3list/Mp3Listchilat.json";

    @Test
    public void syncStoresTheListsAndOpensHome() throws Exception {
        launch();

        assertEquals(2, utils.artisteHandler.sql_getAll().size());
        List<Files> songs = utils.filesHandler.sql_getAll();
        assertEquals(4, songs.size());
        // Each stored song's artiste id must match the artiste object it was linked to.
        for (Files song : songs)
            assertEquals(song.getArtiste(), song.artiste_Full.getId());
        // The apps list arrives after Home opens, so the device runs for up to 2000 ms until it
        // holds both entries.
        assertTrue(host.runUntil(() -> utils.APPS_LIST.size() == 2, 2000));
    }

    @Test
    public void aSecondStartKeepsStoredStateAndResetsALostDownload() throws Exception {
        launch();
        Files liked = stored(101);
        liked.isFav = true;
        utils.filesHandler.sql_update(liked);
        File kept = new File(app.getFilesDir(), "202.wav");
        assertTrue(kept.createNewFile());
        markLocal(202, kept.getPath());
        // gone.wav is never created, so song 102 points at a missing file.
        markLocal(102, new File(app.getFilesDir(), "gone.wav").getPath());

        // This second launch runs over the same database, and the sync runs again.
        launch();

        assertTrue(stored(101).isFav);
        assertTrue(stored(202).isLocal);
        assertEquals(kept.getPath(), stored(202).LocalPath);
        // The missing file resets song 102 to not local with an empty path. Song 202's existing
        // file keeps it local.
        assertFalse(stored(102).isLocal);
        assertEquals("", stored(102).LocalPath);
        // The sync adds no duplicate rows, so the count stays at 4.
        assertEquals(4, utils.filesHandler.sql_getAll().size());
    }

    @Test
    public void offlineClearsDownloadFlagsAndOpensHomeAfter12Seconds() throws Exception {
        launch();
        Files downloading = stored(201);
        downloading.download_in_progress = true;
        downloading.setProgress(40);
        utils.filesHandler.sql_update(downloading);
        // With the host shut down, the next start gets no answers.
        fileHost.shutdown();

        // A new AppHost resets the app's statics, as a new process would have them.
        AppHost offline = new AppHost();
        offline.open(new Intent(app, SplashActivity.class));
        // At 11000 ms Home is not open yet, but the download flag and progress are already
        // cleared. A further 1500 ms brings the total to 12500 ms, which is past 12 seconds.
        offline.run(11000);
        assertNull(offline.screen(Home.class));
        assertFalse(stored(201).download_in_progress);
        assertEquals(0, stored(201).getProgress());

        offline.run(1500);
        assertNotNull(offline.screen(Home.class));
    }

    @Test
    public void aListThatCantBeReadOrRepliesThatAreNoSuccessStillOpenHome() throws Exception {
        // The list is served as HTML, so it cannot be parsed as JSON, yet the start still reaches
        // Home.
        serve(dataWith(LIST, "<html>Moved</html>"));
        launch();

        // Every file is missing, so the lists, the apps and the ad codes all answer 404.
        serve(java.nio.file.Files.createTempDirectory("filehost").toFile());
        launch();
        // The test waits until the apps list and the ad codes have each been asked for once. It
        // then runs 200 ms more so their 404 replies are handled before the apps list is checked.
        assertTrue(host.runUntil(() -> fileHost.requestCount("/s/ourapps/listappsmchilat.json") == 1
                && fileHost.requestCount("/s/adscodes/admobid.json") == 1, 2000));
        host.run(200);
        assertTrue(utils.APPS_LIST.isEmpty());
    }

    @Test
    public void aSongWhoseArtisteIsNotListedIsStoredWithoutIt() throws Exception {
        String list = java.nio.file.Files.readString(new File(System.getProperty("filehost.data"), LIST).toPath());
        // The song whose entry ends with artiste 2 is moved to artiste 3, which is not among the
        // listed artistes.
        serve(dataWith(LIST, list.replace("\"artiste\": 2}", "\"artiste\": 3}")));
        launch();

        assertEquals(4, utils.filesHandler.sql_getAll().size());
        // Song 201 is still stored, but with no linked artiste, while song 101 keeps artiste 1.
        assertNull(stored(201).artiste_Full);
        assertEquals(1, stored(101).artiste_Full.getId());
    }
}
