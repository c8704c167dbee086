/*
 * Stores calendar entries and day-history rows in SQLite and answers day- and month-level
 * questions about them. open() must run before any other method, because every query goes through
 * mDb; the memo screen calls close() right after each use. Day lookups work in two passes. First,
 * getDataForCalendar fetches every entry in the base date's month by a millisecond range. Then the
 * caller walks that cursor and matches type, year, month and day with Calendar. The year/month/day
 * overloads build a Calendar with a zero-based month and hand its milliseconds to the millisecond
 * versions.
 */
package net.melvono.wzdworks.magicday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;

import java.util.Calendar;

import net.melvono.wzdworks.magicday.database.DatabaseHelper;

public class MagicdayDBAdapter {
	
	/**
	 * Each *_INDEX is the cursor position of its column. These positions hold only because every
	 * column array over the entry table lists _id, type, date and comment in that order.
	 */
	public static final String KEY_ID = "_id";
	public static final int KEY_ID_INDEX = 0;
	
	public static final String KEY_TYPE = "magicday_type";
	public static final int KEY_TYPE_INDEX = 1;
	
	public static final String KEY_DATE = "magicday_date";
	public static final int KEY_DATE_INDEX = 2;

	public static final String KEY_COMMENT = "magicday_comment";
	public static final int KEY_COMMENT_INDEX = 3;
	
	/**
	 * The history table reuses the _id name for its own key. Its rows hold a plain year, month and
	 * day instead of milliseconds.
	 */
	public static final String KEY_HISTORY_ID = "_id";
	public static final String KEY_HISTORY_YEAR = "history_year";
	public static final String KEY_HISTORY_MONTH = "history_month";
	public static final String KEY_HISTORY_DATE = "history_date";
	
	private final Context mContext;
	private static final String DATABASE_NAME = "wzd_magicday.db";
	private static final String DATABASE_TABLE = "wzd_magicday";
	private static final String DATABASE_HISTORY_TABLE = "wzd_magicday_history";
	
	private SQLiteDatabase mDb;
	private static final int DATABASE_VERSION = 6;
	
	private SQLiteOpenHelper magicdayDBHelper;

    /**
     * In the entry table, type is an integer code (2 marks a memo in this code), date is epoch
     * milliseconds, and comment may be null.
     */
    public static final String DATABASE_CREATE = 
		"CREATE TABLE wzd_magicday (" +
		KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		KEY_TYPE + " INTEGER NOT NULL, " +
		KEY_DATE + " INTEGER NOT NULL, " +
		KEY_COMMENT + " TEXT" +
		"); ";
	
    public static final String DATABASE_HISTORY_CREATE = 
		"CREATE TABLE wzd_magicday_history (" +
		KEY_HISTORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		KEY_HISTORY_YEAR + " INTEGER NOT NULL, " +
		KEY_HISTORY_MONTH + " INTEGER NOT NULL, " +
		KEY_HISTORY_DATE + " INTEGER NOT NULL" +
		");";
    
    public MagicdayDBAdapter(Context context){
    	this.mContext = context;
    }

    /**
     * The file is the app's: open() takes DatabaseHelper's shared helper, which creates it or
     * upgrades it to the current version; close() closes it until the next open().
     */
    public MagicdayDBAdapter open() throws SQLException {
    	magicdayDBHelper = DatabaseHelper.getInstance(mContext);
    	mDb = magicdayDBHelper.getWritableDatabase();
        
    	return this;
    }
    
    /**
     * The handle is usable only between open() and close(), since close() closes the helper's
     * database that this handle came from.
     */
    public SQLiteDatabase getDB(){
    	return mDb;
    }
    
    public void close(){
    	magicdayDBHelper.close();
    }
   
    /**
     * Adds the row as given, without checking for an existing entry on that day. It returns the
     * new row id, or -1 if SQLite rejects the insert.
     */
    public long insertData(Data data){
    	ContentValues initialValues = new ContentValues();
    	
        initialValues.put(KEY_TYPE, data.getType());
    	initialValues.put(KEY_DATE, data.getDate());
        initialValues.put(KEY_COMMENT, data.getComment());

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    /**
     * Repeated calls for the same day add duplicate rows. hasHistory and deleteHistory still treat
     * them as one day, because both match on all three fields.
     */
    public long insertHistory(int year, int month, int date){
    	ContentValues initialValues = new ContentValues();
    	
        initialValues.put(KEY_HISTORY_YEAR, year);
        initialValues.put(KEY_HISTORY_MONTH, month);
        initialValues.put(KEY_HISTORY_DATE, date);

        return mDb.insert(DATABASE_HISTORY_TABLE, null, initialValues);
    }
    
    /**
     * Returns a cursor over every entry, of any type, dated within base_date's month: from the 1st
     * at 00:00:00 to the last day at 23:59:59 local time. The caller must close it.
     */
    public Cursor getDataForCalendar(long base_date){
    	/* first day of the month, 00:00 */
    	Time prevTime = new Time();
    	prevTime.set(base_date);
    	prevTime.monthDay = 1;
    	prevTime.hour = 0;
    	prevTime.minute = 0;
    	prevTime.second = 0;
    	
    	/* last day of the month, 23:59 */
    	Time nextTime = new Time();
    	nextTime.set(base_date);
    	// Day 0 of the next month normalises in toMillis to the last day of this month. For a base
    	// of 10 February 2024, month index 1 becomes 2 (March), and day 0 of March becomes 29
    	// February. For December, month 12 rolls into January of the next year, and day 0 lands
    	// back on 31 December.
    	nextTime.month++;
    	nextTime.monthDay = 0;
    	nextTime.hour = 23;
    	nextTime.minute = 59;
    	nextTime.second = 59;

    	String column[] = {
    		KEY_ID,
    		KEY_TYPE,
    		KEY_DATE,
    		KEY_COMMENT
    	};

    	// Both bounds are inclusive and are written into the selection as plain numbers, so no
    	// selection arguments are passed.
    	return mDb.query(DATABASE_TABLE, column, 
    					KEY_DATE + " >= " + prevTime.toMillis(true) + " AND " + KEY_DATE + " <= " + nextTime.toMillis(true), 
    					null, null, null, null);
    }

    /**
     * Loads one memo by id. Because of the type = 2 condition, an id that belongs to another type
     * returns null, just as an unknown id does.
     */
    public Data getMemo(long _id) {
    	String[] column = {
			KEY_ID,
			KEY_TYPE,
			KEY_DATE,
			KEY_COMMENT
		};

    	Cursor c = mDb.query(DATABASE_TABLE, column, KEY_ID + " = " + _id + " AND " + KEY_TYPE + " = " + 2, 
    			null, null, null, null);

    	Data returnData = null; 
    	
    	if(c.moveToFirst()){
        	returnData = new Data();
    		returnData.setId(c.getLong(KEY_ID_INDEX));
    		returnData.setType(c.getInt(KEY_TYPE_INDEX));
    		returnData.setDate(c.getLong(KEY_DATE_INDEX));
    		returnData.setComment(c.getString(KEY_COMMENT_INDEX));
    	}
    	c.close();
    	
		return returnData;
    }
    
    /**
     * True when at least one history row matches the exact year, month and day.
     */
    public boolean hasHistory(int year, int month, int date){
    	String[] column = {
    		KEY_HISTORY_ID,
    		KEY_HISTORY_YEAR,
    		KEY_HISTORY_MONTH,
    		KEY_HISTORY_DATE
    	};
    	
    	Cursor c = mDb.query(DATABASE_HISTORY_TABLE, column, 
    			KEY_HISTORY_YEAR + "=" + year + " AND " + KEY_HISTORY_MONTH + "=" + month + " AND " + KEY_HISTORY_DATE + "=" + date, 
    			null, null, null, null);
    	
    	boolean result = false;
    	
    	if(c.getCount() > 0)
    		result = true;

    	if (c != null){
        	c.close();
        }
        
        return result;
    }

    /**
     * Finds the memo on one day; month is zero-based as Calendar.set expects, so 5 means June. The
     * loop never stops early, so if several memos share the day, the last one in cursor order
     * wins. When none matches, memoID stays 0, an id AUTOINCREMENT never assigns, and the final
     * lookup returns null.
     */
    public Data getMemo(int year, int month, int day) {
    	Calendar current = Calendar.getInstance();
    	// Calendar.set keeps the current time of day, which does no harm because only this
    	// instant's month is used for the range.
    	current.set(year, month, day);
    	
    	Cursor c = getDataForCalendar(current.getTimeInMillis());
    	long memoID = 0;
    	// The if governs the whole do-while, so an empty month skips the loop instead of reading a
    	// cursor with no current row.
    	if (c.moveToFirst())
    	
    	do {
    		Calendar variableCalendar = Calendar.getInstance();
    		variableCalendar.setTimeInMillis(c.getLong(KEY_DATE_INDEX));
    		
    		// type 2 is a memo entry
    		if (2 == c.getInt(KEY_TYPE_INDEX) 
    				&& year == variableCalendar.get(Calendar.YEAR) 
    				&& month == variableCalendar.get(Calendar.MONTH) 
    				&& day == variableCalendar.get(Calendar.DATE)) {
    			memoID = c.getLong(KEY_ID_INDEX);
    		}
    	} while (c.moveToNext());
    	
    	if (c != null){
        	c.close();
        }
        
        return getMemo(memoID);
	}

    /**
     * Deletes the first entry of the given type on base_date's calendar day. If none is found, _id
     * stays 0, the delete by id matches no row, and the method returns false.
     */
    public boolean deleteData(int type, long base_date){
    	Cursor c = getDataForCalendar(base_date);
    	long _id = 0; // current __id
    	
    	if (c.moveToFirst())
    	do {
    		Calendar currentCalendar = Calendar.getInstance();
    		Calendar variableCalendar = Calendar.getInstance();
    			
    		currentCalendar.setTimeInMillis(base_date);
    		variableCalendar.setTimeInMillis(c.getLong(KEY_DATE_INDEX));
    		
    		if(type == c.getInt(KEY_TYPE_INDEX) && 
    			currentCalendar.get(Calendar.YEAR) == variableCalendar.get(Calendar.YEAR) && 
    			currentCalendar.get(Calendar.MONTH) == variableCalendar.get(Calendar.MONTH) && 
    			currentCalendar.get(Calendar.DATE) == variableCalendar.get(Calendar.DATE)){
    			_id = c.getLong(KEY_ID_INDEX);
    			break;
    		}
    	}while(c.moveToNext());

        if (c != null){
        	c.close();
        }
        
        return deleteData(_id);
    }
    
    /**
     * A null selection deletes every entry row. The result is false when the table was already
     * empty.
     */
    public boolean removeEventData(){
    	int returnValue = mDb.delete(DATABASE_TABLE, null, null);
    	return (returnValue > 0) ? true : false;
    }

    public boolean removeHistoryData(){
    	int returnValue = mDb.delete(DATABASE_HISTORY_TABLE, null, null);
    	return (returnValue > 0) ? true : false;
    }
    
    /**
     * Deletes every history row for that day, duplicates included, and returns true if any row was
     * removed.
     */
    public boolean deleteHistory(int year, int month, int date){
    	int result = mDb.delete(DATABASE_HISTORY_TABLE, 
				KEY_HISTORY_YEAR + "=" + year + " AND " + KEY_HISTORY_MONTH + "=" + month + " AND " + KEY_HISTORY_DATE + "=" + date, 
				null);
    	
    	return (result > 0) ? true : false;
    }
    
    /**
     * Month is zero-based, as in getMemo(int, int, int). The time of day that Calendar keeps does
     * not matter, because matching is by day.
     */
    public boolean deleteData(int type, int year, int month, int date){
    	Calendar current = Calendar.getInstance();
    	current.set(year, month, date);
    	
    	return deleteData(type, current.getTimeInMillis());
    }

    public boolean deleteData(long _id){
    	int returnValue = mDb.delete(DATABASE_TABLE, KEY_ID + "=" + _id, null);
    	return (returnValue > 0) ? true : false;
    }

    /**
     * Returns false when an entry of this type already exists on base_date's day, and true
     * otherwise, so callers read false as "an entry is present". An empty month returns true at
     * once.
     */
    public boolean isEnableForInsert(int type, long base_date){
    	Cursor c = getDataForCalendar(base_date);
    	
    	if (c == null || c.getCount() == 0){
    		if (c != null){
    			c.close();
    		}
    		
    		return true; 		
    	}
    	
    	c.moveToFirst();
    	do {
    		Calendar currentCalendar = Calendar.getInstance();
    		Calendar variableCalendar = Calendar.getInstance();
    			
    		currentCalendar.setTimeInMillis(base_date);
    		variableCalendar.setTimeInMillis(c.getLong(KEY_DATE_INDEX));
    		
    		if(type == c.getInt(KEY_TYPE_INDEX) && 
    			currentCalendar.get(Calendar.YEAR) == variableCalendar.get(Calendar.YEAR) && 
    			currentCalendar.get(Calendar.MONTH) == variableCalendar.get(Calendar.MONTH) && 
    			currentCalendar.get(Calendar.DATE) == variableCalendar.get(Calendar.DATE)){
                if (c != null){
                	c.close();
                }
    			return false;
    		}
    	}while(c.moveToNext());

        if (c != null){
        	c.close();
        }
        return true;
    }
    
    public boolean isEnableForInsert(int type, int year, int month, int date){
    	Calendar current = Calendar.getInstance();
    	current.set(year, month, date);
    	
    	return isEnableForInsert(type, current.getTimeInMillis());
    }
    
    /**
     * Works as an upsert by day. If an entry of data's type exists on the same calendar day, that
     * row gets the new type, date and comment; otherwise a new row is inserted.
     */
    public boolean updateMemo(Data data){
    	long memoNumber = -1; // id of the existing entry for this day, -1 if none.
    	Cursor c = getDataForCalendar(data.getDate());
    	
    	if (c.moveToFirst()) {
    		do {
    			Calendar currentCalendar = Calendar.getInstance();
    			Calendar variableCalendar = Calendar.getInstance();

    			currentCalendar.setTimeInMillis(data.getDate());
    			variableCalendar.setTimeInMillis(c.getLong(KEY_DATE_INDEX));
    			
    			if(data.getType() == c.getInt(KEY_TYPE_INDEX) &&
    				currentCalendar.get(Calendar.YEAR) == variableCalendar.get(Calendar.YEAR) &&
    				currentCalendar.get(Calendar.MONTH) == variableCalendar.get(Calendar.MONTH) &&
					currentCalendar.get(Calendar.DATE) == variableCalendar.get(Calendar.DATE)) {
    				memoNumber = c.getLong(KEY_ID_INDEX);
    				break;
    			}
    		} while (c.moveToNext());
    	}
    	
        if (c != null){
        	c.close();
        }
    	
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(KEY_TYPE, data.getType());
    	initialValues.put(KEY_DATE, data.getDate());
        initialValues.put(KEY_COMMENT, data.getComment());

    	if(memoNumber > -1){
        	int returnValue = mDb.update(DATABASE_TABLE, initialValues, KEY_ID + "=" + memoNumber, null);
        	
        	return (returnValue > 0) ? true : false;
    	} else {
    		// insert returns -1 on failure, and the > 0 test maps that to false; the update branch
    		// likewise returns true only when a row changed.
    		long returnValue = mDb.insert(DATABASE_TABLE, null, initialValues);
    		return (returnValue > 0) ? true : false;
    	}
    }
    
    /**
     * Opens the same file name and version as the constants above. onCreate builds both tables on
     * a new file, and onUpgrade leaves an older file's tables unchanged.
     */
    private static class MagicdayDatabaseHelper extends SQLiteOpenHelper{
    	
    	MagicdayDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

    	@Override
		public void onCreate(SQLiteDatabase db) {
        	db.execSQL(DATABASE_CREATE);
        	db.execSQL(DATABASE_HISTORY_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
    }
}
