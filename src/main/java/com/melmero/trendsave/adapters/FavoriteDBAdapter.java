/*
 * Stores favorite products in one SQLite table, keyed by product id, in the local database
 * "trends". Call open() before any other method. It builds the helper, which creates the table on
 * first use or upgrades an older schema, and keeps one writable database that the insert, query
 * and delete methods share until close(). insertItem first asks fetchWhereFavoriteIdList whether
 * the id is already stored, and inserts a row stamped with the current time only when it is not.
 * fetchAllFavoriteInfo returns every row newest first by that stamp.
 */
package com.melmero.trendsave.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.model.TrendsAveProduct;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Favorite items database access helper class.
 */
public class FavoriteDBAdapter {
    private static final String TAG = FavoriteDBAdapter.class.getSimpleName();

    private static final String DATABASE_NAME = "trends";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which needs a case for every step
     * from an older version.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String DATABASE_TABLE_FAVORITE_AVENUE = "favoriteavenue";

    // product id
    public static final String GD = "gd";

    // image url
    public static final String IU = "iu";

    // product name
    public static final String TITLE = "title";

    // product price
    public static final String PRICE = "price";

    public static final String SIZE = "size";

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";

    public static final String AT = "at";

    public static final String AMII = "amii";

    /*
     * measure fields
     * */
    public static final String MEASUREHEIGHT = "measureHeight";
    public static final String MEASUREWIDTH = "measureWidth";

    public static final String SID = "sid";

    /*
     * favorite store time
     * */
    public static final String INSERTTIME = "inserttime";

    /*
     * background color
     * */
    public static final String BGC = "bgc";

    public static final String GURL = "gurl";

    /**
     * Every column except gd and inserttime is declared without a type. gd is the integer primary
     * key, so there is one row per product id. Older tables gain bgc, gurl and st through
     * onUpgrade.
     */
    public static final String ST = "st";



    /**
     * Database creation sql statement
     */
    private static final String CREATE_TABLE_FAVORITE_AVENUE = "create table "
            + DATABASE_TABLE_FAVORITE_AVENUE
            + " ("
            + GD
            + " integer primary key, "
            + AT
            + ", "
            + AMII
            + ", "
            + IU
            + ", "
            + TITLE
            + ", "
            + PRICE
            + ", "
            + SIZE
            + ", "
            + SID
            + ", "
            + WIDTH
            + ", "
            + HEIGHT
            + ", "
            + MEASUREHEIGHT
            + ", "
            + MEASUREWIDTH
            + ", "
            + INSERTTIME
            + " date, "
            + BGC
            + ", "
            + GURL
            + ", "
            + ST
            + ");";

    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    /**
     * Both fields stay null until open(); calling close or any query method before it throws
     * NullPointerException.
     */
    private SQLiteDatabase mDb;

    /**
     * Database helper class to create/upgrade database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * A new install gets the full current schema here, including bgc, gurl and st, so
         * onUpgrade is not needed for it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // create table
            db.execSQL(CREATE_TABLE_FAVORITE_AVENUE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies each version step in order and keeps existing rows: going from version 1 to
            // 2 runs only case 1, which adds the st column.
            for (int version = oldVersion; version < newVersion; version++) {
                switch (version) {
                    case 0:
                        db.execSQL("ALTER TABLE favoriteavenue ADD " + BGC);
                        db.execSQL("ALTER TABLE favoriteavenue ADD " + GURL);
                        break;
                    case 1:
                        db.execSQL("ALTER TABLE favoriteavenue ADD " + ST);
                        break;
                }
            }
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public FavoriteDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     * initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public FavoriteDBAdapter open() throws SQLException {
        // Each call makes a fresh helper. getWritableDatabase opens the file, creating or
        // upgrading it as needed, and throws if it cannot.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    public boolean insertItem(TrendsAveProduct item) {
        // A product that is already stored is reported as success, and its row is left unchanged.
        boolean result = fetchWhereFavoriteIdList(item.getGd());

        if (TrendsAveManager.get().isDebug()) {
            Log.e(TAG, "------------------------------------------------");
            Log.e(TAG, "insertItem");
            Log.e(TAG, "isLike : " + item.isLike());
            Log.e(TAG, "result : " + result);
            Log.e(TAG, "title : " + item.getTitle());
            Log.e(TAG, "------------------------------------------------");
        }

        if (!result) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(GD, item.getGd());
            initialValues.put(IU, item.getIu());
            initialValues.put(TITLE, item.getTitle());
            initialValues.put(PRICE, item.getDraftPrice());
            initialValues.put(SIZE, item.getSize());
            initialValues.put(WIDTH, item.getWidth());
            initialValues.put(HEIGHT, item.getHeight());
            initialValues.put(AT, item.getAt());
            initialValues.put(AMII, item.getAmii());
            initialValues.put(BGC, item.getBgc());
            initialValues.put(GURL, item.getGurl());
            initialValues.put(SID, item.getSid());
            initialValues.put(ST, item.getSt());

            // Fixed-width year-to-second text sorts as a string in time order, which the ordering
            // in fetchAllFavoriteInfo relies on. The pattern formats in the device's default time
            // zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            initialValues.put(INSERTTIME, dateFormat.format(date));

            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // stored.
            return mDb.insert(DATABASE_TABLE_FAVORITE_AVENUE, null, initialValues) > 0;
        } else {
            // already stored as favorite
            return true;
        }
    }

    /**
     * Return a Cursor over the list of all favorites in the database
     *
     * @return Cursor over all favorites
     */
    public Cursor fetchAllFavoriteInfo() {
        // Returns all columns, newest insert first; the caller owns the returned cursor and must
        // close it.
        return mDb.query(DATABASE_TABLE_FAVORITE_AVENUE, null, null, null, null, null, INSERTTIME + " desc");
    }

    public boolean fetchWhereFavoriteIdList(String gd) {
        String query = "gd=?";

        if (TrendsAveManager.get().isDebug()) {
            Log.e(TAG, "fetchWhereFavoriteIdList");
            Log.e(TAG, query);
        }

        // The id is bound as an argument rather than placed in the SQL, and a null id becomes the
        // text "null" through String.valueOf. Only the row count is read, and the cursor is closed
        // on both paths.
        Cursor cursor = mDb.query(DATABASE_TABLE_FAVORITE_AVENUE, new String[]{GD}, query, new String[]{String.valueOf(gd)}, null, null, "gd asc");
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public boolean deleteItem(String gd) {
        String query = "gd=?";

        if (TrendsAveManager.get().isDebug()) {
            Log.e(TAG, "fetchWhereFavoriteIdList");
            Log.e(TAG, query);
        }

        // Returns true only when at least one row matched the id.
        int deleteRow = mDb.delete(DATABASE_TABLE_FAVORITE_AVENUE, query, new String[]{String.valueOf(gd)});
        if (deleteRow > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean deleteItemAll() {
        // Empties the table, returning false when it already held no rows.
        return mDb.delete(DATABASE_TABLE_FAVORITE_AVENUE, null, null) > 0;
    }

}
