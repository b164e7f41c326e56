/*
 * Stores native ad codes in a SQLite table of id, code and a used flag held as 0 or 1, and builds
 * NativeAd objects from its rows. The database file, named by utils.DATABASE_NAME, is shared with
 * the banner and interstitial ad helpers, so the constructor creates the table directly, and
 * onCreate logs the statement it runs. The add, read and update methods open the database, perform
 * a single statement or query and close it. sql_is_exist tells callers whether an id needs sql_add
 * or sql_update, and sql_getAll_unUsed returns the rows matching a given flag.
 */
package torvevio.algerianRap.mp3.free.Data.DataBase.Ads;

import torvevio.algerianRap.mp3.free.Data.Modules.ads.NativeAd;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NativeAdHandler extends SQLiteOpenHelper {
    private static final String TABLE_NativeAd = "nativeadd";
    private static final String KEY_ID = "id";
    private static final String KEY_CODE = "code";
    private static final String KEY_IS_USED = "isUsed";
    /**
     * The constructor calls onCreate itself because SQLiteOpenHelper invokes it only when the
     * shared file is first created, which another helper may already have done; IF NOT EXISTS
     * makes repeat calls harmless.
     */
    public NativeAdHandler(Context context) {
        super(context, utils.DATABASE_NAME, null, utils.DATABASE_VERSION);
        this.onCreate(this.getWritableDatabase());

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_NATIVE_AD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NativeAd + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CODE + " TEXT,"
                + KEY_IS_USED + " INTEGER" + ")";
        // Logs the exact CREATE statement under the tag Start_CREATE_DB each time the table check
        // runs, including on every construction.
        Log.d("Start_CREATE_DB", CREATE_NATIVE_AD_TABLE);
        db.execSQL(CREATE_NATIVE_AD_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops only the native table and recreates it empty, so all saved native ad
        // rows are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NativeAd);
        onCreate(db);
    }
    /**
     * Clears every row but leaves the table in place.
     */
    public void dropData() {
        this.getWritableDatabase().execSQL("delete from "+ TABLE_NativeAd);
    }
    // Adding new ad
    public void sql_add(NativeAd nativeAd) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id comes from the object and fills the primary key; a duplicate id makes insert
        // return -1, which is not checked, so the first stored row wins.
        values.put(KEY_ID, nativeAd.getId());
        values.put(KEY_CODE, nativeAd.getCode());
        // Stored as 1 or 0; when rows are read, 1 means used and anything else means unused.
        if(nativeAd.isUsed)values.put(KEY_IS_USED, 1);
        else values.put(KEY_IS_USED, 0);
        // Inserting Row
        db.insert(TABLE_NativeAd, null, values);
        db.close(); // Closing database connection
    }
    /**
     * Any positive row count for the id means it exists; the columns listed in the query are not
     * read.
     */
    public boolean sql_is_exist(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NativeAd, new String[] { KEY_ID,
                        KEY_CODE }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if(cursor.getCount() <= 0){
            cursor.close();
            db.close();
            return false;
        }
        else {
            cursor.close();
            db.close();
            return true;
        }
    }
    // Getting single ad
    public NativeAd sql_get(int id) {
        // Call only with an id that has a row, for example after sql_is_exist returns true,
        // because the values are read from the first cursor row without checking that it exists.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NativeAd, new String[] { KEY_ID,
                        KEY_CODE, KEY_IS_USED }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        NativeAd nativeAd = new NativeAd();
        nativeAd.setId(cursor.getInt(0));
        nativeAd.setCode(cursor.getString(1));
        // Comparing with 1 turns the stored integer back into the boolean flag.
        nativeAd.isUsed = cursor.getInt(2) == 1;
        // return ad
        db.close();
        cursor.close();
        return nativeAd;
    }

    public List<NativeAd> sql_getAll() {
        List<NativeAd> nativeAdsList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NativeAd;

        SQLiteDatabase db = this.getWritableDatabase();
        // An empty table yields an empty list, because moveToFirst returns false and the loop
        // never runs.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NativeAd nativeAd = new NativeAd();
                // SELECT * keeps the table's column order, so id is index 0, code index 1 and
                // isUsed index 2.
                nativeAd.setId(cursor.getInt(0));
                nativeAd.setCode(cursor.getString(1));
                nativeAd.isUsed = cursor.getInt(2) == 1;

                // Adding ad to list
                nativeAdsList.add(nativeAd);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        // return ad list
        return nativeAdsList;
    }
    /**
     * isUsed selects rows whose flag equals it, 0 for unused and 1 for used, and is concatenated
     * into the SQL.
     */
    public List<NativeAd> sql_getAll_unUsed(int isUsed) {
        List<NativeAd> nativeAdsList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NativeAd+" where "+KEY_IS_USED+" = "+isUsed;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NativeAd nativeAd = new NativeAd();
                nativeAd.setId(cursor.getInt(0));
                nativeAd.setCode(cursor.getString(1));
                nativeAd.isUsed = cursor.getInt(2) == 1;
                // Adding ad to list
                nativeAdsList.add(nativeAd);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        // return ad list
        return nativeAdsList;
    }


    // Updating single ad
    public int sql_update(NativeAd nativeAd) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, nativeAd.getId());
        values.put(KEY_CODE, nativeAd.getCode());
        if(nativeAd.isUsed)values.put(KEY_IS_USED, 1);
        else values.put(KEY_IS_USED, 0);
        // updating row
        int countOfRows = db.update(TABLE_NativeAd, values, KEY_ID + " = ?",
                new String[] { String.valueOf(nativeAd.getId())});
        db.close();
        return countOfRows;
    }

}
