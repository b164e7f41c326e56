/*
 * Keeps interstitial ad codes in a SQLite table whose rows hold an id, a code string and a 0 or 1
 * used flag, mapping them to and from InterstitialAd objects. The table shares the database file
 * named by utils.DATABASE_NAME with the banner and native ad helpers, so the constructor creates
 * it explicitly instead of waiting for onCreate. The add, read and update methods each open the
 * database, do one operation and close it before returning. sql_is_exist lets callers decide
 * whether to insert with sql_add or rewrite with sql_update, and sql_getAll_unUsed filters rows by
 * their flag.
 */
package torvevio.algerianRap.mp3.free.Data.DataBase.Ads;

import torvevio.algerianRap.mp3.free.Data.Modules.ads.InterstitialAd;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdHandler extends SQLiteOpenHelper {
    private static final String TABLE_InterstitialAd = "interstitialadd";
    private static final String KEY_ID = "id";
    private static final String KEY_CODE = "code";
    private static final String KEY_IS_USED = "isUsed";
    /**
     * Because onCreate runs only once for the whole shared database file, possibly from another
     * helper, calling it here with CREATE TABLE IF NOT EXISTS ensures this table exists whichever
     * helper made the file.
     */
    public InterstitialAdHandler(Context context) {
        super(context, utils.DATABASE_NAME, null, utils.DATABASE_VERSION);
        this.onCreate(this.getWritableDatabase());

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_INTERSTITIAL_AD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_InterstitialAd + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CODE + " TEXT,"
                + KEY_IS_USED + " INTEGER" + ")";
        db.execSQL(CREATE_INTERSTITIAL_AD_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the interstitial table is dropped and rebuilt empty, so its stored rows are
        // discarded when the database version rises.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_InterstitialAd);
        onCreate(db);
    }
    /**
     * Deletes all rows in one statement while keeping the table definition.
     */
    public void dropData() {
        this.getWritableDatabase().execSQL("delete from "+ TABLE_InterstitialAd);
    }
    // Adding new ad
    public void sql_add(InterstitialAd interstitialAd) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The caller supplies the id for the primary key column; if it is already taken, insert
        // reports -1 rather than throwing, and the row already stored is kept.
        values.put(KEY_ID, interstitialAd.getId());
        values.put(KEY_CODE, interstitialAd.getCode());
        // The flag is written as 1 for used and 0 for unused, matching the == 1 test used when
        // rows are read back.
        if(interstitialAd.isUsed)values.put(KEY_IS_USED, 1);
        else values.put(KEY_IS_USED, 0);
        // Inserting Row
        db.insert(TABLE_InterstitialAd, null, values);
        db.close(); // Closing database connection
    }
    /**
     * Only the number of matching rows is used: zero gives false, and one or more gives true.
     */
    public boolean sql_is_exist(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_InterstitialAd, new String[] { KEY_ID,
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
    public InterstitialAd sql_get(int id) {
        // Expects an existing id, for instance checked first with sql_is_exist, because the first
        // cursor row is read without testing whether the query found anything.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_InterstitialAd, new String[] { KEY_ID,
                        KEY_CODE, KEY_IS_USED }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        InterstitialAd interstitialAd = new InterstitialAd();
        interstitialAd.setId(cursor.getInt(0));
        interstitialAd.setCode(cursor.getString(1));
        // A stored 1 becomes true and any other integer becomes false.
        interstitialAd.isUsed = cursor.getInt(2) == 1;
        // return ad
        db.close();
        cursor.close();
        return interstitialAd;
    }

    public List<InterstitialAd> sql_getAll() {
        List<InterstitialAd> interstitialAdsList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_InterstitialAd;

        SQLiteDatabase db = this.getWritableDatabase();
        // When the table has no rows, moveToFirst is false, the loop is skipped and an empty list
        // comes back.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                InterstitialAd interstitialAd = new InterstitialAd();
                // Indexes 0, 1 and 2 follow the column order of the CREATE statement, id, code and
                // isUsed, which SELECT * keeps.
                interstitialAd.setId(cursor.getInt(0));
                interstitialAd.setCode(cursor.getString(1));
                interstitialAd.isUsed = cursor.getInt(2) == 1;

                // Adding ad to list
                interstitialAdsList.add(interstitialAd);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        // return ad list
        return interstitialAdsList;
    }
    /**
     * Returns rows whose isUsed column equals the argument, 0 for unused and 1 for used; the int
     * is joined into the SQL, so a call with 0 runs "where isUsed = 0".
     */
    public List<InterstitialAd> sql_getAll_unUsed(int isUsed) {
        List<InterstitialAd> interstitialAdsList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_InterstitialAd+" where "+KEY_IS_USED+" = "+isUsed;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                InterstitialAd interstitialAd = new InterstitialAd();
                interstitialAd.setId(cursor.getInt(0));
                interstitialAd.setCode(cursor.getString(1));
                interstitialAd.isUsed = cursor.getInt(2) == 1;
                // Adding ad to list
                interstitialAdsList.add(interstitialAd);
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();
        // return ad list
        return interstitialAdsList;
    }

    // Updating single ad
    public int sql_update(InterstitialAd interstitialAd) {
        SQLiteDatabase db = this.getWritableDatabase();

        // All three columns are rewritten, including id, which keeps the same value because the
        // WHERE clause selects that id.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, interstitialAd.getId());
        values.put(KEY_CODE, interstitialAd.getCode());
        if(interstitialAd.isUsed)values.put(KEY_IS_USED, 1);
        else values.put(KEY_IS_USED, 0);
        // updating row
        int countOfRows = db.update(TABLE_InterstitialAd, values, KEY_ID + " = ?",
                new String[] { String.valueOf(interstitialAd.getId())});
        // The returned count is 1 when the id matched a row and 0 when it did not, since id is
        // unique.
        db.close();
        return countOfRows;
    }

}
