/*
 * Stores tracks in a files table of the same SQLite database that ArtisteHandler uses. Each track
 * is one row keyed by its id, holding its metadata, download state (local path, progress, byte
 * counts) and favourite flag as 0/1 integers. The full owning artist is copied into the row as
 * JSON, next to the plain artist id. sql_add inserts new rows and sql_update rewrites an existing
 * one by id. The read methods all rebuild Files objects by fixed column index, from one row, from
 * all rows, or from rows matching a single column.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Database files structure :
 * id : id of file
 * name : Name Files
 * description : Description Files
 * path : Path Files
 * LocalPath : local Path of Files
 * duration : duration of file
 * totalFileSize : totalFilSize
 * currentFileSize  : currentFileSize
 * progress : Progress
 * isLocal : check if file is on local (Download)
 * download_in_progress : check if file is download in progress
 * artiste : id of artiste
 * artiste_Full : full Artiste object as JSON
 * isFav : Check if file is on Fav
 * ---------------------------------------------
 */
public class FilesHandler extends SQLiteOpenHelper {

    private static final String TABLE_Files = "files";
    /**
     * The column names are public so callers can pass one as the myCol argument of the filtered
     * sql_getAll overloads.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_PATH = "path";
    public static final String KEY_LOCAL_PATH = "LocalPath";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_ARTISTE = "artiste";
    public static final String KEY_ARTISTE_FULL = "artiste_Full";
    public static final String KEY_PROGRESS = "progress";
    public static final String KEY_IS_LOCAL = "isLocal";
    public static final String KEY_IS_FAV = "isFav";
    public static final String KEY_DOWNLOAD_IN_PROGRESS = "download_in_progress";
    public static final String KEY_TOTAL_FILE_SIZE = "totalFileSize";
    public static final String KEY_CURRENT_FILE_SIZE = "currentFileSize";


    public FilesHandler(Context context) {
        super(context, utils.DATABASE_NAME, null, utils.DATABASE_VERSION);
        // SQLiteOpenHelper calls onCreate only when the shared database file is first created, so
        // it is run here to make sure this table exists even if ArtisteHandler created the file.
        onCreate(getWritableDatabase());
    }

    public void dropData() {
        // Removes every track row while keeping the table.
        SQLiteDatabase db = this.getWritableDatabase();
        String truncateTABLEFiles = "delete from "+ TABLE_Files;
        db.execSQL(truncateTABLEFiles);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indices 0 to 13 used by every read method. Duration
        // is declared TEXT, so an int such as 245 is stored as the text "245", and getInt turns it
        // back into 245.
        String CREATE_FILES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_Files + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_DURATION + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_PATH + " TEXT,"
                + KEY_ARTISTE + " TEXT,"
                + KEY_ARTISTE_FULL + " TEXT,"
                + KEY_IS_LOCAL + " INTEGER,"
                + KEY_LOCAL_PATH + " TEXT,"
                + KEY_IS_FAV + " INTEGER,"
                + KEY_PROGRESS + " INTEGER,"
                + KEY_CURRENT_FILE_SIZE + " INTEGER,"
                + KEY_TOTAL_FILE_SIZE + " INTEGER,"
                + KEY_DOWNLOAD_IN_PROGRESS + " INTEGER"
                + ")";
        db.execSQL(CREATE_FILES_TABLE);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Files);

        // Create tables again
        onCreate(db);
    }

    // The database is left open: DownloadService uses it on its own thread, and a close here
    // would close it under that thread's query (and the other way round).
    public void sql_add(Files files) {
        SQLiteDatabase db = this.getWritableDatabase();
        Gson gson = new Gson();
        ContentValues values = new ContentValues();

        values.put(KEY_ID, files.getId());
        values.put(KEY_NAME, files.getName());
        values.put(KEY_DURATION, files.getDuration());
        values.put(KEY_DESCRIPTION, files.getDescription());
        values.put(KEY_PATH, files.getPath());
        values.put(KEY_ARTISTE, files.getArtiste());
        // The artist is stored as a JSON copy, so later changes to the artiste table do not reach
        // rows already saved. The artiste column keeps only the id.
        String artiste_str = gson.toJson(files.artiste_Full);
        values.put(KEY_ARTISTE_FULL, artiste_str);
        // Boolean flags are bound as 1 or 0, which matches the == 1 checks in the read methods.
        values.put(KEY_IS_LOCAL, files.isLocal);
        values.put(KEY_LOCAL_PATH, files.LocalPath);
        values.put(KEY_IS_FAV, files.isFav);
        values.put(KEY_PROGRESS, files.getProgress());
        values.put(KEY_CURRENT_FILE_SIZE, files.getCurrentFileSize());
        values.put(KEY_TOTAL_FILE_SIZE, files.getTotalFileSize());
        values.put(KEY_DOWNLOAD_IN_PROGRESS, files.download_in_progress);

        // The insert returns -1 and keeps the old row when the id is already present, so changes
        // to a stored track must go through sql_update.
        db.insert(TABLE_Files, null, values);
    }

    public boolean sql_is_exist(int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        // The result is true when any row has this id. Only id and name are fetched because just
        // the count is used.
        Cursor cursor = db.query(TABLE_Files, new String[] { KEY_ID,
                        KEY_NAME }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();

        return true;
    }
    public Files sql_get(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Gson gson = new Gson();
        // The projection repeats the table's column order, so the indices below match those used
        // by the SELECT * readers.
        Cursor cursor = db.query(TABLE_Files, new String[] { KEY_ID,
                        KEY_NAME,KEY_DURATION,KEY_DESCRIPTION,KEY_PATH,KEY_ARTISTE,KEY_ARTISTE_FULL,KEY_IS_LOCAL,KEY_LOCAL_PATH,KEY_IS_FAV,KEY_PROGRESS,KEY_CURRENT_FILE_SIZE,KEY_TOTAL_FILE_SIZE,KEY_DOWNLOAD_IN_PROGRESS }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);


        if (cursor != null)
            cursor.moveToFirst();

        Files files = new Files();
        files.setId(cursor.getInt(0));
        files.setName(cursor.getString(1));
        files.setDuration(cursor.getInt(2));
        files.setDescription(cursor.getString(3));
        files.setPath(cursor.getString(4));
        files.setArtiste(cursor.getInt(5));
        // Get artiste JSON and convert it again to Artiste Object
        files.artiste_Full = gson.fromJson(cursor.getString(6), Artiste.class);
        // Only the integer 1 counts as true for the three flags. Any other stored value reads as
        // false.
        files.isLocal = (cursor.getInt(7) == 1);
        files.LocalPath = cursor.getString(8);
        files.isFav = (cursor.getInt(9) == 1);
        files.setProgress(cursor.getInt(10));
        files.setCurrentFileSize(cursor.getInt(11));
        files.setTotalFileSize(cursor.getInt(12));
        files.download_in_progress =  (cursor.getInt(13) == 1);
        cursor.close();
        return files;
    }
    /**
     * Getting all files
     */
    public List<Files> sql_getAll() {
        List<Files> filesList = new ArrayList<Files>();

        // SELECT * yields columns in table order, so index 6 is the artist JSON and 13 is the
        // download flag.
        String selectQuery = "SELECT  * FROM " + TABLE_Files;
        // Create gson instance to parse the artiste JSON
        Gson gson = new Gson();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Files files = new Files();
                files.setId(cursor.getInt(0));
                files.setName(cursor.getString(1));
                files.setDuration(cursor.getInt(2));
                files.setDescription(cursor.getString(3));
                files.setPath(cursor.getString(4));
                files.setArtiste(cursor.getInt(5));
                Log.d("CURSOR_6",cursor.getString(6));
                // Get artiste JSON and convert it again to Artiste Object
                files.artiste_Full = gson.fromJson(cursor.getString(6), Artiste.class);
                files.isLocal = (cursor.getInt(7) == 1);
                files.LocalPath = cursor.getString(8);
                files.isFav = (cursor.getInt(9) == 1);
                files.setProgress(cursor.getInt(10));
                files.setCurrentFileSize(cursor.getInt(11));
                files.setTotalFileSize(cursor.getInt(12));
                files.download_in_progress =  (cursor.getInt(13) == 1);
                filesList.add(files);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return  list
        return filesList;
    }

    public List<Files> sql_getAll(String myCol,String myVal) {
        List<Files> filesList = new ArrayList<Files>();
        // myCol is written into the SQL text and must be one of the column names, while myVal is
        // bound to the ? placeholder. For example, sql_getAll(KEY_IS_FAV, "1") runs "where isFav =
        // ?" with "1" and returns the favourite tracks.
        String selectQuery = "SELECT  * FROM " + TABLE_Files + " where " +myCol +" = ?";
        // Create gson instance to parse the artiste JSON
        Gson gson = new Gson();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(myVal) });


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Files files = new Files();
                files.setId(cursor.getInt(0));
                files.setName(cursor.getString(1));
                files.setDuration(cursor.getInt(2));
                files.setDescription(cursor.getString(3));
                files.setPath(cursor.getString(4));
                files.setArtiste(cursor.getInt(5));
                // Get artiste JSON and convert it again to Artiste Object
                files.artiste_Full = gson.fromJson(cursor.getString(6), Artiste.class);
                files.isLocal = (cursor.getInt(7) == 1);
                files.LocalPath = cursor.getString(8);
                files.isFav = (cursor.getInt(9) == 1);
                files.setProgress(cursor.getInt(10));
                files.setCurrentFileSize(cursor.getInt(11));
                files.setTotalFileSize(cursor.getInt(12));
                files.download_in_progress =  (cursor.getInt(13) == 1);
                filesList.add(files);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return  list
        return filesList;
    }

    public List<Files> sql_getAll(String myCol,int myVal) {
        List<Files> filesList = new ArrayList<Files>();
        // Here the value is written directly into the SQL text. For example,
        // sql_getAll(KEY_ARTISTE, 7) runs "SELECT  * FROM files where artiste = 7" and returns the
        // tracks of artist 7.
        String selectQuery = "SELECT  * FROM " + TABLE_Files + " where " +myCol +" = " + myVal;
        // Create gson instance to parse the artiste JSON
        Gson gson = new Gson();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Files files = new Files();
                files.setId(cursor.getInt(0));
                files.setName(cursor.getString(1));
                files.setDuration(cursor.getInt(2));
                files.setDescription(cursor.getString(3));
                files.setPath(cursor.getString(4));
                files.setArtiste(cursor.getInt(5));
                // Get artiste JSON and convert it again to Artiste Object
                files.artiste_Full = gson.fromJson(cursor.getString(6), Artiste.class);
                files.isLocal = (cursor.getInt(7) == 1);
                files.LocalPath = cursor.getString(8);
                files.isFav = (cursor.getInt(9) == 1);
                files.setProgress(cursor.getInt(10));
                files.setCurrentFileSize(cursor.getInt(11));
                files.setTotalFileSize(cursor.getInt(12));
                files.download_in_progress =  (cursor.getInt(13) == 1);
                filesList.add(files);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // return  list
        return filesList;
    }
    public int sql_update(Files files)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Gson gson = new Gson();

        ContentValues values = new ContentValues();
        // Every column except id, name and artiste is overwritten, so those three keep the values
        // from sql_add.
        values.put(KEY_DURATION, files.getDuration());
        values.put(KEY_DESCRIPTION, files.getDescription());
        values.put(KEY_PATH, files.getPath());
        // Passing Artiste.class tells Gson the declared type, so a null artiste_Full is written as
        // "null".
        String artiste_str = gson.toJson(files.artiste_Full,Artiste.class);
        values.put(KEY_ARTISTE_FULL, artiste_str);
        // The flags are written as explicit 1 or 0 so the == 1 checks on read see them.
        if(files.isLocal)
            values.put(KEY_IS_LOCAL, 1);
        else
            values.put(KEY_IS_LOCAL, 0);
        values.put(KEY_LOCAL_PATH, files.LocalPath);
        if(files.isFav)
            values.put(KEY_IS_FAV, 1);
        else
            values.put(KEY_IS_FAV, 0);
        values.put(KEY_PROGRESS, files.getProgress());
        values.put(KEY_CURRENT_FILE_SIZE, files.getCurrentFileSize());
        values.put(KEY_TOTAL_FILE_SIZE, files.getTotalFileSize());
        if(files.download_in_progress)
            values.put(KEY_DOWNLOAD_IN_PROGRESS, 1);
        else
            values.put(KEY_DOWNLOAD_IN_PROGRESS, 0);

        // updating row

        int returnupdate =db.update(TABLE_Files, values,   KEY_ID + " = ?" ,
                new String[] { String.valueOf(files.getId()) });
        Log.d("IS_FILE_UPDATE","Update : "+ returnupdate);
        return returnupdate;
    }
}
