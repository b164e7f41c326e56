/*
 * The device's media store, the host's part (README): Robolectric's own media provider throws on
 * a delete of rows it never had, so this stand-in keeps the rows it is given under the "media"
 * authority, as a device's media store would: insert answers the new row's uri, delete removes the
 * rows whose column equals the argument ("column=?"), and query answers from the rows.
 */
package filehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreHost extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.put(++lastId, new ContentValues(values));
        return ContentUris.withAppendedId(uri, lastId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        rows.entrySet().removeIf(row -> matches(uri, row, selection, args));
        return before - rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = projection != null ? projection : new String[]{BaseColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, ContentValues> row : rows.entrySet())
            if (matches(uri, row, selection, args)) {
                MatrixCursor.RowBuilder line = cursor.newRow();
                for (String column : columns)
                    line.add(BaseColumns._ID.equals(column) ? row.getKey() : row.getValue().get(column));
            }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // This changes no row and answers 0, unlike the platform's media store, which updates the
        // matching rows.
        return 0;
    }

    private static boolean matches(Uri uri, Map.Entry<Long, ContentValues> row, String selection, String[] args) {
        Long id = id(uri);
        return (id == null || id.equals(row.getKey())) && (selection == null
                || args[0].equals(row.getValue().getAsString(selection.split("=")[0].trim())));
    }

    /** The row id a row's uri ends with, or null for the table's uri. */
    private static Long id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }
}
