/*
 * Drives the song rows' download buttons in a launched app that runs behind the check. The first
 * test downloads two songs back to back. It checks that the second waits in utils.DOWNLOAD_LIST,
 * that the saved bytes match the file host's copy, and that the icons change. The second test
 * covers having no network, a refused storage permission and then a granted one. Both tests open
 * the first artiste, whose songs are stored as 101 and 102.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import torvevio.algerianRap.mp3.free.Helpers.Services.DownloadService;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;

/** The row's download button and DownloadService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class DownloadTest extends BehindTheCheck {
    /**
     * Each test sets this first, because the downloadButton helper reads it.
     */
    private View list;

    @Test
    public void aDownloadSavesTheSongAndASecondRequestWaitsItsTurn() throws Exception {
        list = openArtiste(0).getView().findViewById(R.id.recycler_view);
        grantStorage();
        // The row tap starts the player screen. The test opens it from the started intent and
        // expects it to have finished already, then keeps it to check below that it ignores later
        // downloads.
        row(list, 0).performClick();
        Activity closed = host.open(shadowOf(app).getNextStartedActivity());
        assertTrue(closed.isDestroyed());

        tap(downloadButton(0));
        assertTrue(DownloadService.inProgress());
        // Calling performClick without running the host leaves the first download still running.
        // That is why song 102 is expected to be queued rather than to start a second service.
        downloadButton(1).performClick();
        assertEquals(Collections.singletonList(102), utils.DOWNLOAD_LIST);

        // Song 102 is downloaded last, so once it is local and the service has stopped, both
        // downloads are done.
        assertTrue(host.runUntil(() -> stored(102).isLocal && !DownloadService.inProgress(), 5000));
        assertTrue(utils.DOWNLOAD_LIST.isEmpty());
        // The first song's bytes must equal songs/song101.wav in the file host's data folder.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("filehost.data"), "songs/song101.wav").toPath()),
                Files.readAllBytes(new File(stored(101).LocalPath).toPath()));
        for (int position = 0; position < 2; position++)
            assertEquals(R.drawable.ic_cloud_done_white_24dp, icon(downloadButton(position)));
        // The closed player screen no longer hears of downloads.
        assertEquals(R.drawable.ic_file_download_white_24dp, icon(closed.findViewById(R.id.downloadButton)));
    }

    @Test
    public void offlineATapStartsNothingAndWithoutStorageThePermissionIsAsked() throws Exception {
        list = openArtiste(0).getView().findViewById(R.id.recycler_view);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is how the app sees being offline. The saved info is restored
        // afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(downloadButton(0));
        // Expects the app's offline toast text.
        assertEquals("لا يوجد لديك إتصال بالأنترنت", lastToast());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(network).setActiveNetworkInfo(online);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.permission_denied), lastToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The shadow app must report the permission as granted before the result is delivered, or
        // the download would still be refused.
        grantStorage();
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(host.runUntil(() -> stored(101).isLocal, 5000));
    }

    /** Taps the first song's download button and answers the permission request it makes. */
    private void answerStorageRequest(int answer) throws Exception {
        tap(downloadButton(0));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The test delivers the answer itself by calling the result callback with the request's
        // own code and permissions.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        host.run(200);
    }

    private View downloadButton(int position) throws Exception {
        return row(list, position).findViewById(R.id.download_button);
    }
}
