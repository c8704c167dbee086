/*
 * Creates and migrates the app's SQLite file, which holds three tables whose column names come
 * from DatabaseContract. A fresh install runs onCreate, which builds every table in its current
 * shape; a file with a lower stored version runs onUpgrade, whose blocks add the columns and table
 * that later versions introduced. Callers get one shared helper from getInstance.
 */
package net.melvono.wzdworks.magicday.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import net.melvono.wzdworks.magicday.database.DatabaseContract.ContraceptiveColumns;
import net.melvono.wzdworks.magicday.database.DatabaseContract.MagicdayColumns;
import net.melvono.wzdworks.magicday.database.DatabaseContract.MagicdayHistoryColumns;
import net.melvono.wzdworks.magicday.utility.MaLog;

public class DatabaseHelper extends SQLiteOpenHelper {
	String TAG = this.getClass().getSimpleName();
	public static final String DATABASE_NAME = "wzd_magicday.db";
	/**
	 * Each CREATE statement here must match the shape onUpgrade produces for older files, or new
	 * and upgraded installs will differ.
	 */
	public interface Tables {
		
		public static final String TABLE_MAGICDAY = "wzd_magicday";
		/**
		 * The type and date columns are required integers and the comment may be null, while
		 * insert id and delete tag have defaults so inserts may omit them.
		 */
		public static final String CREATE_TABLE_MAGICDAY =
				"CREATE TABLE " + TABLE_MAGICDAY + " ("
							+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ MagicdayColumns.KEY_MAGICDAY_TYPE + " INTEGER NOT NULL,"
							+ MagicdayColumns.KEY_MAGICDAY_DATE + " INTEGER NOT NULL,"
							+ MagicdayColumns.KEY_MAGICDAY_COMMENT + " TEXT,"
							+ MagicdayColumns.KEY_MAGICDAY_INSERT_ID + " TEXT NOT NULL DEFAULT '',"
							+ MagicdayColumns.KEY_MAGICDAY_DELETE_TAG + " INTEGER NOT NULL DEFAULT 0)";

		public static final String TABLE_MAGICDAY_HISTORY = "wzd_magicday_history";
		public static final String CREATE_TABLE_MAGICDAY_HISTORY = 
				"CREATE TABLE " + TABLE_MAGICDAY_HISTORY + " ("
								+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ MagicdayHistoryColumns.KEY_HISTORY_YEAR + " INTEGER NOT NULL,"
								+ MagicdayHistoryColumns.KEY_HISTORY_MONTH + " INTEGER NOT NULL,"
								+ MagicdayHistoryColumns.KEY_HISTORY_DATE + " INTEGER NOT NULL,"
								+ MagicdayHistoryColumns.KEY_HISTORY_END_YEAR + " INTEGER NOT NULL,"
								+ MagicdayHistoryColumns.KEY_HISTORY_END_MONTH + " INTEGER NOT NULL,"
								+ MagicdayHistoryColumns.KEY_HISTORY_END_DATE + " INTEGER NOT NULL,"
								+ MagicdayHistoryColumns.KEY_HISTORY_INSERT_ID + " TEXT NOT NULL DEFAULT '',"
								+ MagicdayHistoryColumns.KEY_HISTORY_DELETE_TAG + " INTEGER NOT NULL DEFAULT 0)";
		
		public static final String TABLE_CONTRACEPTIVE = "wzd_contraceptive";
		/**
		 * start_month and end_month are declared TEXT here while the other counters and flags are
		 * INTEGER; INTEGER columns without a default must be given on every insert.
		 */
		public static final String CREATE_TABLE_CONTRACEPTIVE = 
				"CREATE TABLE " + TABLE_CONTRACEPTIVE + " ("
								+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ ContraceptiveColumns.KEY_CONTRACEPTIVE_ON + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_SAVE_TIME + " TEXT NOT NULL DEFAULT '',"
								+ ContraceptiveColumns.KEY_ALARM_ON + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_ALARM_TIME + " TEXT NOT NULL DEFAULT '',"
								+ ContraceptiveColumns.KEY_START_DATE + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_END_DATE + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_DRUG_COUNT + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_DRUG_CHECK + " TEXT NOT NULL DEFAULT '',"
								+ ContraceptiveColumns.KEY_OUT_PERIOD_ON + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_OUT_PERIOD_TERM + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_PLACEBO_COUNT + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_ALARM_TEXT_TYPE + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_ALARM_TEXT_INPUT + " TEXT NOT NULL DEFAULT '',"
								+ ContraceptiveColumns.KEY_START_MONTH + " TEXT NOT NULL DEFAULT '',"
								+ ContraceptiveColumns.KEY_END_MONTH + " TEXT NOT NULL DEFAULT '',"
								+ ContraceptiveColumns.KEY_FULL_ATE + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_START_OUT_PERIOD + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_END_OUT_PERIOD + " INTEGER NOT NULL,"
								+ ContraceptiveColumns.KEY_INSERT_ID + " TEXT NOT NULL DEFAULT '',"
								+ ContraceptiveColumns.KEY_DELETE_TAG + " INTEGER NOT NULL DEFAULT 0)";
	}
	
	/**
	 * Opening a file whose stored version is lower makes the base class call onUpgrade with the
	 * old number, so raising this needs a matching block there.
	 */
	private static final int DATABASE_VERSION = 9;
	
	private static DatabaseHelper instance = null;
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new file gets all three tables at once with nothing migrated, so these statements must
		// already include every column.
		db.execSQL(DatabaseHelper.Tables.CREATE_TABLE_MAGICDAY);
		db.execSQL(DatabaseHelper.Tables.CREATE_TABLE_MAGICDAY_HISTORY);
		db.execSQL(DatabaseHelper.Tables.CREATE_TABLE_CONTRACEPTIVE);
	}

	/**
	 * Builds the helper on the first call; later calls return that same object and their context
	 * argument is not used.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public String getDatabaseName() {
		return DATABASE_NAME;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MaLog.i(TAG, "onUpgrade oldVersion = ", Integer.toString(oldVersion), " newVersion = ", Integer.toString(newVersion));
		// The blocks are not else-if, so an old file runs every step after its version: from 6,
		// all three blocks run in order, while from 8 only the contraceptive table is created.
		if (oldVersion <= 6) {
			// SQLite only accepts adding a NOT NULL column with a non-null default, so existing
			// history rows get 0 for each end date part.
			db.execSQL("ALTER TABLE " + Tables.TABLE_MAGICDAY_HISTORY + " ADD " + MagicdayHistoryColumns.KEY_HISTORY_END_YEAR + " INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE " + Tables.TABLE_MAGICDAY_HISTORY + " ADD " + MagicdayHistoryColumns.KEY_HISTORY_END_MONTH + " INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE " + Tables.TABLE_MAGICDAY_HISTORY + " ADD " + MagicdayHistoryColumns.KEY_HISTORY_END_DATE + " INTEGER NOT NULL DEFAULT 0");
		}
		if (oldVersion <= 7) {
			db.execSQL("ALTER TABLE " + Tables.TABLE_MAGICDAY_HISTORY + " ADD " +
								MagicdayHistoryColumns.KEY_HISTORY_INSERT_ID + " TEXT NOT NULL DEFAULT ''");
			db.execSQL("ALTER TABLE " + Tables.TABLE_MAGICDAY_HISTORY + " ADD " +
								MagicdayHistoryColumns.KEY_HISTORY_DELETE_TAG + " INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE " + Tables.TABLE_MAGICDAY + " ADD " +
								MagicdayColumns.KEY_MAGICDAY_INSERT_ID + " TEXT NOT NULL DEFAULT ''");
			db.execSQL("ALTER TABLE " + Tables.TABLE_MAGICDAY + " ADD " +
					MagicdayColumns.KEY_MAGICDAY_DELETE_TAG + " INTEGER NOT NULL DEFAULT 0");
		}
		if (oldVersion <= 8) {
			// Plain CREATE TABLE fails if the table exists, so this relies on files from version 8
			// or earlier not having it yet.
			db.execSQL(DatabaseHelper.Tables.CREATE_TABLE_CONTRACEPTIVE);
		}
	}
}
