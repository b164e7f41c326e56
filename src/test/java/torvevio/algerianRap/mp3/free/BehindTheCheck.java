package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import filehost.AppHost;
import filehost.FileHost;
import filehost.RunApp;

import java.io.File;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;
import torvevio.algerianRap.mp3.free.UI.Activities.Home;
import torvevio.algerianRap.mp3.free.UI.Fragments.Files_Fragment;

/**
 * What the app's tests share: the file host's stand-in, the app launched from SplashActivity with
 * the device's part, and a user's taps. The other tests begin behind the check: each names
 * ShadowProtection in its @Config. ProtectionTest names none, and stays in front of it.
 */
public abstract class BehindTheCheck {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected FileHost fileHost;
    protected AppHost host;
    protected Home home;

    @Before
    public void startFileHost() throws Exception {
        fileHost = new FileHost();
        // Each test gets its own file host, and the app is pointed at it before launch.
        utils.FILE_HOST = fileHost.start();
    }

    @After
    public void stopFileHost() throws Exception {
        fileHost.shutdown();
    }

    /** Serves this folder in place of the file host's data. */
    protected void serve(File data) throws Exception {
        // The old host is shut down first, and FILE_HOST is set again to the new host's address.
        fileHost.shutdown();
        fileHost = new FileHost(data);
        utils.FILE_HOST = fileHost.start();
    }

    /** A copy of the file host's data where the file at this path holds the given text. */
    protected static File dataWith(String file, String content) throws Exception {
        // The system property filehost.data must name the data folder, or new File(null) throws
        // NullPointerException.
        Path source = new File(System.getProperty("filehost.data")).toPath();
        Path copy = java.nio.file.Files.createTempDirectory("filehost");
        try (Stream<Path> paths = java.nio.file.Files.walk(source)) {
            // Every file is copied along with its parent folders. Folders are not copied on their
            // own, so empty ones are lost.
            for (Path path : (Iterable<Path>) paths::iterator)
                if (!java.nio.file.Files.isDirectory(path))
                    java.nio.file.Files.copy(path, java.nio.file.Files.createDirectories(
                            copy.resolve(source.relativize(path)).getParent()).resolve(path.getFileName()));
        }
        // This overwrites the copied file, or creates it when the path is new; its folder must
        // already exist.
        java.nio.file.Files.writeString(copy.resolve(file), content);
        return copy.toFile();
    }

    protected Home launch() throws Exception {
        // Each call launches the app anew and replaces host and home, which is how HomeTest
        // rereads the artistes.
        host = RunApp.launch();
        home = host.screen(Home.class);
        return home;
    }

    /** Launches the app and taps the artiste at this position; returns the songs list it shows. */
    protected Files_Fragment openArtiste(int position) throws Exception {
        launch();
        tap(row(home.findViewById(R.id.recycler_view), position));
        Files_Fragment songs = (Files_Fragment) home.getSupportFragmentManager().findFragmentByTag("files");
        assertNotNull(songs);
        return songs;
    }

    /** Opens the first artiste and taps the song at this position, which plays it; returns the songs list. */
    protected Files_Fragment playSong(int position) throws Exception {
        Files_Fragment songs = openArtiste(0);
        tap(row(songs.getView().findViewById(R.id.recycler_view), position));
        return songs;
    }

    /** The list's row at this position, laid out as the screen shows it. */
    protected View row(View list, int position) throws Exception {
        // This lets the list lay out first. A row off screen has no holder and fails the assert,
        // so callers scroll to it beforehand.
        host.run(100);
        RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        return holder.itemView;
    }

    protected void tap(View view) throws Exception {
        view.performClick();
        // The 200 ms let the tap's work, such as fragment commits, finish before the next assert.
        host.run(200);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static Files stored(int id) {
        return utils.filesHandler.sql_get(id);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The drawable resource an image view shows. */
    protected static int icon(View image) {
        // Compares by the resource id the drawable was created from, not by its pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Stores the song as downloaded to this path. */
    protected static void markLocal(int id, String path) {
        // Only the flags are stored; nothing is written at the path.
        Files song = stored(id);
        song.isLocal = true;
        song.LocalPath = path;
        utils.filesHandler.sql_update(song);
    }
}
