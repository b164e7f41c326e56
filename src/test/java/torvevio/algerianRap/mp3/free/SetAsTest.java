/*
 * Checks setting a downloaded song as a phone sound from the first artiste's songs list.
 * downloadFirstSong opens that list, grants storage, taps the first row's download button and
 * waits until song 101 is stored locally; every test starts with it and uses the list field it
 * fills. setAs taps one dialog button, then checks the toast and that the default sound of that
 * type changed to a media store row whose DATA column is the song's local path. The other tests
 * cover a song not yet downloaded, a denied write-settings grant and a media store that refuses
 * the insert.
 */
package torvevio.algerianRap.mp3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import filehost.MediaStoreHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Set a downloaded song as ringtone, notification or alarm from the songs list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProtection.class)
public class SetAsTest extends BehindTheCheck {
    private View list;

    @Test
    public void theMoreButtonOrALongPressSetsADownloadedSongAsEachSound() throws Exception {
        downloadFirstSong();
        // The same dialog object serves three choices in a row.
        tap(row(list, 0).findViewById(R.id.more_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        setAs(dialog, R.id.mobile_ringtone, RingtoneManager.TYPE_RINGTONE, R.string.rengtone_done);
        setAs(dialog, R.id.message_ringtone, RingtoneManager.TYPE_NOTIFICATION, R.string.notification_done);
        // Both the message and notification buttons set TYPE_NOTIFICATION with the same toast.
        // setAs still requires the default to change, so this second choice must write a row
        // different from the first.
        setAs(dialog, R.id.notification_ringtone, RingtoneManager.TYPE_NOTIFICATION, R.string.notification_done);

        // A long press on the row must open a new dialog, not reuse the one from the more button.
        row(list, 0).performLongClick();
        host.run(200);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        setAs(ShadowDialog.getLatestDialog(), R.id.alarm_ringtone, RingtoneManager.TYPE_ALARM, R.string.alarme_done);
    }

    @Test
    public void notDownloadedOrWithoutTheWriteSettingsGrantNoDialogOpens() throws Exception {
        downloadFirstSong();
        // Row 1, song 102, was never downloaded, so the more button must show only the
        // need-to-download toast.
        tap(row(list, 1).findViewById(R.id.more_button));
        assertEquals(app.getString(R.string.you_need_download_file), lastToast());

        // With OP_WRITE_SETTINGS errored, the more button must send the user to the
        // manage-write-settings screen for this package and open no dialog.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(row(list, 0).findViewById(R.id.more_button));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSongTheMediaStoreRefusesLeavesTheDefaultAndShowsNoSuccess() throws Exception {
        downloadFirstSong();
        // A preset default ringtone, checked after the refused insert to show the default did not
        // move.
        Uri phones = Uri.parse("content://media/internal/audio/media/7");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, phones);
        // Registers RefusingMediaStore under the media authority so the set-as insert returns
        // null. ShadowToast.reset drops the download's toasts, so lastToast reflects only the taps
        // below.
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        ShadowToast.reset();

        tap(row(list, 0).findViewById(R.id.more_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.mobile_ringtone));

        // When the insert returns null, the default must stay the preset URI and no toast may
        // show.
        assertEquals(phones, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(lastToast());
    }

    /** A media store that refuses every file, as a device's does for one outside the storage it indexes. */
    public static class RefusingMediaStore extends MediaStoreHost {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    private void downloadFirstSong() throws Exception {
        list = openArtiste(0).getView().findViewById(R.id.recycler_view);
        grantStorage();
        tap(row(list, 0).findViewById(R.id.download_button));
        // Waits up to 5 s for the stored song 101 to become local.
        assertTrue(host.runUntil(() -> stored(101).isLocal, 5000));
    }

    /** Taps the dialog's button; the default of this type is then a new media store row of the song. */
    private void setAs(Dialog dialog, int button, int type, int toast) throws Exception {
        // Read before the tap so the check below proves that this tap changed the default.
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        tap(dialog.findViewById(button));
        assertEquals(app.getString(toast), lastToast());
        Uri chosen = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        assertNotEquals(before, chosen);
        // The query runs through the app's content resolver, so the chosen URI must resolve to a
        // real row holding the song's local path.
        try (Cursor row = app.getContentResolver().query(chosen, null, null, null, null)) {
            assertTrue("no row at " + chosen, row.moveToFirst());
            assertEquals(stored(101).LocalPath, row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
    }
}
