/*
 * Persists banner ad codes in a SQLite table keyed by id, with a used flag stored as the integer 0
 * or 1, and converts rows to and from BannerAd objects. The table lives in the database named by
 * utils.DATABASE_NAME, which the interstitial and native ad helpers also open, so the constructor
 * creates this table itself rather than relying on onCreate. Each public method opens the
 * database, runs one statement or query, closes it and returns. Callers can check sql_is_exist to
 * choose between sql_add, which inserts a new row, and sql_update, which rewrites an existing one.
 */
package torvevio.algerianRap.mp3.free.Data.DataBase.Ads;

import torvevio.algerianRap.mp3.free.Data.Modules.ads.BannerAd;
import torvevio.algerianRap.mp3.free.Helpers.utils.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BannerAdHandler extends SQLiteOpenHelper {
    private static final String TABLE_BannerAd = "banneradd";
    private static final String KEY_ID = "id";
    private static final String KEY_CODE = "code";
    private static final String KEY_IS_USED = "isUsed";
    /**
     * SQLiteOpenHelper calls onCreate only when the shared database file is first created, which
     * may be done by another helper, so the constructor runs the IF NOT EXISTS statement directly
     * to make sure this table is present.
     */
    public BannerAdHandler(Context context) {
        super(context, utils.DATABASE_NAME, null, utils.DATABASE_VERSION);
        this.onCreate(this.getWritableDatabase());

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_BANNER_AD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BannerAd + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CODE + " TEXT,"
                + KEY_IS_USED + " INTEGER" + ")";
        db.execSQL(CREATE_BANNER_AD_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only this table is dropped and recreated, so all stored banner rows are lost on a
        // version change; the helper that first opens the file at the new version is the one that
        // receives this call.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BannerAd);
        onCreate(db);
    }
    /**
     * Removes every row but keeps the table, so later inserts need no schema work.
     */
    public void dropData() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from "+ TABLE_BannerAd);
        database.close();
    }
    // Adding new ad
    public void sql_add(BannerAd bannerAd) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is written explicitly into the INTEGER PRIMARY KEY column; SQLiteDatabase.insert
        // returns -1 instead of throwing when that id already exists, and the result is ignored
        // here, so the existing row stays unchanged.
        values.put(KEY_ID, bannerAd.getId());
        values.put(KEY_CODE, bannerAd.getCode());
        // The boolean is stored as 1 or 0 because SQLite has no boolean column type; the readers
        // turn it back with == 1.
        if(bannerAd.isUsed)values.put(KEY_IS_USED, 1);
        else values.put(KEY_IS_USED, 0);
        // Inserting Row
        db.insert(TABLE_BannerAd, null, values);
        db.close(); // Closing database connection
    }
    /**
     * Returns true when at least one row has this id; the selected columns do not matter because
     * only the row count is read.
     */
    public boolean sql_is_exist(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_BannerAd, new String[] { KEY_ID,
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
    public BannerAd sql_get(int id) {
        // Precondition: a row with this id must exist, for example confirmed with sql_is_exist,
        // since the fields are read from the first cursor row without checking that one was found.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_BannerAd, new String[] { KEY_ID,
                        KEY_CODE, KEY_IS_USED }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        BannerAd bannerAd = new BannerAd();
        bannerAd.setId(cursor.getInt(0));
        bannerAd.setCode(cursor.getString(1));
        // Any stored value other than 1 reads as unused, so 0 gives false and 1 gives true.
        bannerAd.isUsed = cursor.getInt(2) == 1;
        // return ad
        cursor.close();
        db.close();
        return bannerAd;
    }

    // Getting all ads
    public List<BannerAd> sql_getAll() {
        List<BannerAd> bannerAdList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BannerAd;

        SQLiteDatabase db = this.getWritableDatabase();
        // On an empty table moveToFirst returns false and the method returns an empty list.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BannerAd bannerAd = new BannerAd();
                // SELECT * returns the columns in table order (id, code, isUsed), which is why
                // indexes 0, 1 and 2 are used.
                bannerAd.setId(cursor.getInt(0));
                bannerAd.setCode(cursor.getString(1));
                bannerAd.isUsed = cursor.getInt(2) == 1;
                // Adding ad to list
                bannerAdList.add(bannerAd);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return ad list
        return bannerAdList;
    }
    /**
     * isUsed is the stored flag to match: 0 returns unused rows and 1 used ones; it is concatenated
     * into the SQL, so pass only an int.
     */
    public List<BannerAd> sql_getAll_unUsed(int isUsed) {
        List<BannerAd> bannerAdList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BannerAd+" where "+KEY_IS_USED+" = "+isUsed;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BannerAd bannerAd = new BannerAd();
                bannerAd.setId(cursor.getInt(0));
                bannerAd.setCode(cursor.getString(1));
                bannerAd.isUsed = cursor.getInt(2) == 1;
                // Adding ad to list
                bannerAdList.add(bannerAd);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // return ad list
        return bannerAdList;
    }


    // Updating single ad
    public int sql_update(BannerAd bannerAd) {
        // Returns the number of rows changed: 1 when a row with this id exists and 0 when none
        // does, because id is the primary key.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is also in the new values, so it is rewritten with the same value that the WHERE
        // clause matches.
        values.put(KEY_ID, bannerAd.getId());
        values.put(KEY_CODE, bannerAd.getCode());
        if(bannerAd.isUsed)values.put(KEY_IS_USED, 1);
        else values.put(KEY_IS_USED, 0);
        // updating row
        int countOfRows = db.update(TABLE_BannerAd, values, KEY_ID + " = ?",
                new String[] { String.valueOf(bannerAd.getId())});
        db.close();
        return countOfRows;
    }

}
