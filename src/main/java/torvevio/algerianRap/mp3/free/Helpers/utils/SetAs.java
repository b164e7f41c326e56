/*
 * Makes a local audio file the device's default ringtone, notification sound or alarm. Each method
 * builds the same media-store row for the file at files.LocalPath and deletes any row already
 * stored for that path. It then inserts the new row with the flag for its sound type, points the
 * matching RingtoneManager default at the inserted URI and shows a confirmation toast. The three
 * methods differ only in that flag, the RingtoneManager type and the toast text.
 */
package torvevio.algerianRap.mp3.free.Helpers.utils;

import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.R;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class SetAs {
    private static String CLASS_TAG = "SetAs";

    /**
     * Reads files.LocalPath and files.artiste_Full directly, so both must be non-null.
     */
    public static void setAsRingtone(Context context,Files files){
        File ringtoneFile = new File(files.LocalPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, files.getName());
        values.put(MediaStore.MediaColumns.SIZE, files.getTotalFileSize());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, files.artiste_Full.getName());
        // DURATION is the fixed value 230 for every file, not read from the audio itself.
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        // getContentUriForPath picks the external or internal audio table depending on whether the
        // path lies on external storage, and both the delete and the insert use that table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        // Replace it in the database
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
        // The insert answers null when the media store refuses the file; the default then stays.
        Uri newUri = context.getContentResolver().insert(uri, values);
        if (newUri == null) return;
        // The system stores the inserted content URI, not the file path, as the new default; the
        // application context is used for the write.
        RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);

        // Reached only after the insert succeeded and the default was set.
        Toast.makeText(context, R.string.rengtone_done, Toast.LENGTH_SHORT).show();

    }

    /**
     * Same steps as setAsRingtone, but the row is flagged IS_NOTIFICATION and the notification
     * default is set.
     */
    public static void setAsNOTIFICATION(Context context,Files files){
        File ringtoneFile = new File(files.LocalPath);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, files.getName());
        values.put(MediaStore.MediaColumns.SIZE, files.getTotalFileSize());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, files.artiste_Full.getName());
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        // Replace it in the database
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        // A null insert ends the call before the default or the toast is touched.
        if (newUri == null) return;
        RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);

        Toast.makeText(context, R.string.notification_done, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps again with IS_ALARM and the alarm default; as in the other two, any stored row
     * for the path is deleted before the insert runs, even if that insert then returns null.
     */
    public static void setAsALARM(Context context,Files files){
         File ringtoneFile = new File(files.LocalPath);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, files.getName());
            values.put(MediaStore.MediaColumns.SIZE, files.getTotalFileSize());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, files.artiste_Full.getName());
            values.put(MediaStore.Audio.Media.DURATION, 230);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            // Replace it in the database
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
            Uri newUri = context.getContentResolver().insert(uri, values);
            if (newUri == null) return;
            RingtoneManager.setActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_ALARM, newUri);

        // Shares the early return above, so the toast appears only once the alarm default points
        // at the new row.
        Toast.makeText(context, R.string.alarme_done, Toast.LENGTH_SHORT).show();
    }
}
