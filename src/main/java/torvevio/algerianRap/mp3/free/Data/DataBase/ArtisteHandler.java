/*
 * Stores artists in their own table of the app's SQLite database, whose name and version come from
 * utils and are also used by FilesHandler. Each artist is one row keyed by its own id, and its
 * list of Files is kept as a single JSON string in the files column. sql_add serialises that list
 * with Gson, and sql_get and sql_getAll read rows back by column position and parse the JSON into
 * a List<Files> again. dropData empties the table, and onUpgrade rebuilds it without its rows.
 */
package torvevio.algerianRap.mp3.free.Data.DataBase;

import torvevio.algerianRap.mp3.free.Data.Modules.Artiste;
import torvevio.algerianRap.mp3.free.Data.Modules.Files;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ArtisteHandler extends SQLiteOpenHelper {

    /**
     * sql_get and sql_getAll read columns by index, so the column order in onCreate must stay id,
     * name, cover, description, files.
     */
    private static final String TABLE_Artiste = "artiste";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_COVER = "cover";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_FILES = "files";


    public ArtisteHandler(Context context) {
        super(context, utils.DATABASE_NAME, null, utils.DATABASE_VERSION);
        // SQLiteOpenHelper runs onCreate only when the database file is first created.
        // FilesHandler opens the same file, so whichever helper comes second would otherwise never
        // get its table. IF NOT EXISTS makes the repeated call harmless.
        onCreate(getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_ARTISTE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_Artiste + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_COVER + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_FILES + " TEXT"
                + ")";
        db.execSQL(CREATE_ARTISTE_TABLE);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Artiste);

        // Create tables again
        onCreate(db);
    }
    public void dropData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table, so inserts can follow straight away.
        String truncateTABLEArtist = "delete from "+ TABLE_Artiste;

        db.execSQL(truncateTABLEArtist);
    }
    public void sql_add(Artiste artiste) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The artist's own id is the primary key. SQLiteDatabase.insert returns -1 rather than
        // throwing when that id is already stored, so adding it again leaves the old row
        // unchanged.
        values.put(KEY_ID, artiste.getId());
        values.put(KEY_NAME, artiste.getName());
        values.put(KEY_COVER, artiste.getCover());
        values.put(KEY_DESCRIPTION, artiste.getDescription());
        // Files list is stored as JSON
            Gson gson = new Gson();
            // Gson writes the track list as a JSON array string, which sql_get parses back into
            // Files objects.
            String files_str = gson.toJson(artiste.getFiles());
            values.put(KEY_FILES, files_str);

        db.insert(TABLE_Artiste, null, values);
        db.close(); // Closing database connection
    }

    public boolean sql_is_exist(int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        // Only the row count matters, so just id and name are fetched. The result is true when at
        // least one row has this id.
        Cursor cursor = db.query(TABLE_Artiste, new String[] { KEY_ID,
                        KEY_NAME }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        if (cursor.getCount() <= 0) {
            cursor.close();
            db.close();
            return false;
        }
        cursor.close();
        db.close();

        return true;
    }

    public Artiste sql_get(int id) {


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_Artiste, new String[] { KEY_ID,
                        KEY_NAME,KEY_COVER,KEY_DESCRIPTION,KEY_FILES }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        // The query never returns null; with no row of this id there is no artiste to give.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // Cursor indices follow the projection above: 0 id, 1 name, 2 cover, 3 description, 4
        // files JSON.
        Artiste artiste = new Artiste();
        artiste.setId(cursor.getInt(0));
        artiste.setName(cursor.getString(1));
        artiste.setCover(cursor.getString(2));
        artiste.setDescription(cursor.getString(3));
        Log.d("TestData",cursor.getString(4));

        // Get files JSON and convert it again to List Object
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<Files> element type, which erasure would
        // otherwise lose, so Gson builds Files objects rather than generic maps.
        Type type = new TypeToken<List<Files>>(){}.getType();
        List<Files> files = gson.fromJson(cursor.getString(4), type);
        artiste.setFiles(files);
        cursor.close();

        return artiste;
    }

    /**
     * Getting all artists
     */
    public List<Artiste> sql_getAll() {
        List<Artiste> artisteList = new ArrayList<Artiste>();
        // SELECT * returns columns in table order, so index 4 is again the files JSON.
        String selectQuery = "SELECT  * FROM " + TABLE_Artiste;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Artiste artiste = new Artiste();

                artiste.setId(cursor.getInt(0));
                artiste.setName(cursor.getString(1));
                artiste.setCover(cursor.getString(2));
                artiste.setDescription(cursor.getString(3));
                Log.d("CURSOR_4",cursor.getString(4));
                // Get files JSON and convert it again to List Object
                Gson gson = new Gson();
                Type type = new TypeToken<List<Files>>(){}.getType();
                List<Files> files = gson.fromJson(cursor.getString(4), type);
                artiste.setFiles(files);
                artisteList.add(artiste);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return  list
        return artisteList;
    }
}
