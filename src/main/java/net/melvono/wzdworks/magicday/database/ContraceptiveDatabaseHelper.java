/*
 * Stores and queries the rows of the wzd_contraceptive SQLite table, one row per saved entry,
 * keyed for lookups by its save_time string and by its _id. Every method is static and fetches the
 * database from the DatabaseHelper singleton on each call, so no state is kept between calls. A
 * row is hidden rather than removed by setting delete_tag to 1, and most reads filter on
 * delete_tag != 1; the delete methods and getDeletedContraceptive are the ways to reach or remove
 * those hidden rows. New local rows come from insertContraceptive without an insert_id,
 * updateInsertId later attaches one, and deleteDataInServer and insertDataServer remove and reload
 * the rows that carry one. The methods that return a Cursor leave it open, while the list and
 * single-row methods copy each column into ContraceptiveData objects and close their cursor before
 * returning.
 */
package net.melvono.wzdworks.magicday.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;

/**
 * All members are static and the class holds no fields besides the log tag, so callers use it
 * without creating an instance.
 */
public class ContraceptiveDatabaseHelper {
	/**
	 * Log tag passed as the first argument to every MaLog call in this class.
	 */
	private static final String TAG = "ContraceptiveDatabaseHelper";
	
	/**
	 * Returns every row not soft-deleted, newest start_date first, as an open cursor. The caller
	 * owns the cursor and must close it. getAllData runs the same filter and order but copies the
	 * rows into objects.
	 */
	public static Cursor getContraceptiveCursor(Context context) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("delete_tag");
        query.append(" != 1");
        query.append(" ORDER BY ");
        query.append("start_date");
        query.append(" DESC");
        
        // The database is not closed here because the returned cursor still reads from it.
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        return database.rawQuery(query.toString(), null);		
	}
	
    /**
     * Reports whether any row not soft-deleted has a start_date exactly equal to saveDate. Because
     * saveDate is an int, it is appended straight into the SQL text rather than bound as a
     * parameter.
     */
    public static boolean hasContraceptive(Context context, int saveDate) {
        boolean ret = false;

        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("start_date");
        query.append("=");
        query.append(saveDate);
    	query.append(" AND ");
    	query.append("delete_tag");
    	query.append(" != 1");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);

        // Only the row count matters here, so the cursor is closed without reading any columns.
        // Zero rows gives false.
        if (cursor != null &&  cursor.getCount() > 0) {
            ret = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Decides whether the pill day that falls on the globally selected date
     * (OnceConstant.sSelectedYear, sSelectedMonth, sSelectedDay) has a check state of 1 or 3. The
     * month's candidate rows come from getMonthContraceptive. For each candidate, the loop walks
     * forward one calendar day per pill day from the row's start date until it reaches the
     * selected date. Returns false when no row covers that date or the state there is something
     * else.
     */
    public static boolean hasContraceptiveFinished(Context context) {
        ArrayList<ContraceptiveData> dataList;
        Calendar calendar;

        boolean ret = false;
        // Packs the selected year and month into a yyyyMM number so it can be compared with
        // start_month and end_month. For example, year 2023 with month 7 formats to "202307" and
        // parses to 202307.
        String yyyyMM = String.format("%04d%02d", OnceConstant.sSelectedYear, OnceConstant.sSelectedMonth);
    	int saveDate = Integer.parseInt(yyyyMM);
    	
    	dataList = getMonthContraceptive(context, saveDate);
    	for (int i = 0; i < dataList.size(); i++) {
    		ContraceptiveData data = dataList.get(i);
    		
    		// Rows with a start_date of 0 cannot be placed on the calendar, so they are skipped.
    		if (data.mStartDate != 0) {
    			calendar = MaTimeUtil.getCalendarStartDate(data.mStartDate);
    			// One state value per pill day, read by the day index j. The array must hold at
    			// least mDrugCount entries, or states[j] throws.
    			int[] states = MaResourceUtil.convertFromStringToArray(data.mDrugCheck);
    			// Walk the pill days until the selected date is reached
    			for (int j = 0; j < data.mDrugCount; j++) {
    				// Calendar.MONTH is zero-based (January is 0) and is compared directly with
    				// sSelectedMonth below, so both values must use the same base for a match.
    				int year = calendar.get(Calendar.YEAR);
    				int month = calendar.get(Calendar.MONTH);
    				int day = calendar.get(Calendar.DAY_OF_MONTH);
    				
                	// On a match the inner loop stops whatever the state is. The outer loop stops
                	// only when ret became true, so a later row covering the same day can still
                	// report a match.
                	if (year == OnceConstant.sSelectedYear && month == OnceConstant.sSelectedMonth && day == OnceConstant.sSelectedDay) {
                		int state = states[j];
                		if (state == 1 || state == 3) {
            				ret = true;
                		}
                		break;
                	}
    				// Calendar.add rolls across month and year ends. Adding a day to the 31st of a
    				// 31-day month gives the 1st of the next month, so a pill run spanning months
    				// is walked correctly.
    				calendar.add(Calendar.DATE, 1);
    			}
	            // One matching row is enough, so the remaining rows are not examined.
	            if (ret)
	            	break;
    		}
    	}

        return ret;
    }
	
	/**
	 * Reports whether a row not soft-deleted has this save_time. The value is bound as a ?
	 * parameter. A soft-deleted row with the same save_time does not count, so such a row is
	 * reported as absent.
	 */
	public static boolean hasSaveTime(Context context, String saveTime) {
        boolean ret = false;

        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("save_time");
        query.append("=?");
    	query.append(" AND ");
    	query.append("delete_tag");
    	query.append(" != 1");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), new String[] { saveTime });

        // Any match at all gives true, so duplicates are not distinguished from a single row.
        if (cursor != null &&  cursor.getCount() > 0) {
            ret = true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }	

    /**
     * Inserts one row from data and returns the new row id, or -1 when SQLiteDatabase.insert
     * fails. _id, insert_id and delete_tag are not written, so they take whatever the table
     * assigns by default. Compare insertDataServer, which also writes insert_id and delete_tag.
     */
    public static long insertContraceptive(Context context, ContraceptiveData data) {
        ContentValues values = new ContentValues();

        values.put("contraceptive_on", data.mContraceptiveOn);
        values.put("save_time", data.mSaveTime);
        values.put("alarm_on", data.mAlarmOn);
        values.put("alarm_time", data.mAlarmTime);
        values.put("start_date", data.mStartDate);
        values.put("end_date", data.mEndDate);
        values.put("drug_count", data.mDrugCount);
        values.put("drug_check", data.mDrugCheck);
        values.put("out_period_on", data.mOutPeriodOn);
        values.put("out_period_term", data.mOutPeriodTerm);
        values.put("placebo_count", data.mPlaceboCount);
        values.put("alarm_text_type", data.mAlarmTextType);
        values.put("alarm_text_input", data.mAlarmTextInput);
        values.put("start_month", data.mStartMonth);
        values.put("end_month", data.mEndMonth);
        values.put("full_ate", data.mFullAte);
        values.put("start_out_period", data.mStartOutPeriod);
        values.put("end_out_period", data.mEndOutPeriod);
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        return database.insert("wzd_contraceptive", null, values);
    }	

    /**
     * Bulk-inserts the given list inside one transaction. It skips each entry whose save_time is
     * not an integer according to MaResourceUtil.isInteger, and each entry whose save_time already
     * exists in a row that is not soft-deleted, checked through hasSaveTime. Unlike
     * insertContraceptive, it copies insert_id and delete_tag from each entry as well.
     */
    public static void insertDataServer(Context context, List<ContraceptiveData> list) {
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        
        database.beginTransaction();

        // Logs only the incoming size, which can be larger than the number of rows actually
        // inserted because of the skip rule below.
        MaLog.i(TAG, "insertDataServer size = ", Integer.toString(list.size()));
        for(ContraceptiveData data : list) {
        	// Non-numeric save_time values are dropped here, so only numeric keys ever enter the
        	// table through this path.
        	if (MaResourceUtil.isInteger(data.mSaveTime) && !hasSaveTime(context, data.mSaveTime)) {
	            ContentValues values = new ContentValues();
	
	            values.put("contraceptive_on", data.mContraceptiveOn);
	            values.put("save_time", data.mSaveTime);
	            values.put("alarm_on", data.mAlarmOn);
	            values.put("alarm_time", data.mAlarmTime);
	            values.put("start_date", data.mStartDate);
	            values.put("end_date", data.mEndDate);
	            values.put("drug_count", data.mDrugCount);
	            values.put("drug_check", data.mDrugCheck);
	            values.put("out_period_on", data.mOutPeriodOn);
	            values.put("out_period_term", data.mOutPeriodTerm);
	            values.put("placebo_count", data.mPlaceboCount);
	            values.put("alarm_text_type", data.mAlarmTextType);
	            values.put("alarm_text_input", data.mAlarmTextInput);
	            values.put("start_month", data.mStartMonth);
	            values.put("end_month", data.mEndMonth);
	            values.put("full_ate", data.mFullAte);
	            values.put("start_out_period", data.mStartOutPeriod);
	            values.put("end_out_period", data.mEndOutPeriod);
	            values.put("insert_id", data.mInsertId);
	            values.put("delete_tag", data.mDeleteTag);
	            // The return value of insert is ignored, so a failed insert of one entry does not
	            // stop the rest of the loop.
	            database.insert("wzd_contraceptive", null, values);
        	}
        }

        // The transaction commits at endTransaction only because it was marked successful first.
        // Without this call every insert in the batch would be rolled back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }
	
    /**
     * Permanently removes every row with this save_time, soft-deleted or not. A null or empty
     * saveTime is logged and then ignored with no SQL run.
     */
    public static void deleteContraceptive(Context context, String saveTime) {
        MaLog.d(TAG, "deleteContraceptive() saveTime = ", saveTime);
        if (saveTime != null && saveTime.length() != 0) {
            StringBuffer sql = new StringBuffer();
            sql.append("DELETE FROM ");
            sql.append("wzd_contraceptive");
            sql.append(" WHERE ");
            sql.append("save_time");
            sql.append("=?");

            SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
            database.execSQL(sql.toString(), new Object[] { saveTime });
        }
    }
    
    /**
     * Permanently removes the row with this _id. The id is a long, so it is appended directly into
     * the SQL text.
     */
    public static void deleteContraceptive(Context context, long id) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ");
        sql.append("wzd_contraceptive");
        sql.append(" WHERE ");
        sql.append("_id");
        sql.append("=");
        sql.append(id);

        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        database.execSQL(sql.toString());
    }
    
    /**
     * Permanently removes every row whose insert_id is not the empty string, whatever its
     * delete_tag. Rows whose insert_id is '' are kept. Under SQL comparison rules, rows whose
     * insert_id is NULL are also kept, because NULL != '' is not true.
     */
    public static void deleteDataInServer(Context context) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ");
        sql.append("wzd_contraceptive");
        sql.append(" WHERE ");
        sql.append("insert_id");
        sql.append(" != ''");

        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        database.execSQL(sql.toString());
    }
    
    /**
     * Sets insert_id on the rows that are not soft-deleted and have this save_time. The existence
     * check with hasSaveTime runs first, and when it finds nothing no UPDATE is issued. Both
     * values are bound as parameters, with insertId first to match the order of the placeholders.
     */
    public static void updateInsertId(Context context, String saveTime, String insertId) {
    	if (hasSaveTime(context, saveTime)) {
	        StringBuffer sql = new StringBuffer();
	        sql.append("UPDATE ");
	        sql.append("wzd_contraceptive");
	        sql.append(" SET ");
	        sql.append("insert_id");
	        sql.append("=?");
	        sql.append(" WHERE ");
	        sql.append("save_time");
	        sql.append("=?");
	    	sql.append(" AND ");
	    	sql.append("delete_tag");
	    	sql.append(" != 1");
	
	        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
	        database.execSQL(sql.toString(), new Object[] { insertId, saveTime });
    	}
    }
	
    /**
     * Sets delete_tag on every row with this save_time, including rows already tagged. Passing 1
     * hides the rows from most reads here and makes them visible to getDeletedContraceptive
     * instead. deleteTag is an int and is appended into the SQL text, while saveTime is bound.
     */
    public static void updateDeleteTag(Context context, String saveTime, int deleteTag) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ");
        sql.append("wzd_contraceptive");
        sql.append(" SET ");
        sql.append("delete_tag");
        sql.append("=");
        sql.append(deleteTag);
        sql.append(" WHERE ");
        sql.append("save_time");
        sql.append("=?");

        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        database.execSQL(sql.toString(), new Object[] { saveTime });
    }
	
    /**
     * Copies every row that is not soft-deleted into a new list, newest start_date first. An empty
     * table gives an empty list, not null. Each column is looked up by name with
     * getColumnIndexOrThrow, which throws IllegalArgumentException if the column is missing from
     * the table.
     */
    public static ArrayList<ContraceptiveData> getAllData(Context context) {
    	ArrayList<ContraceptiveData> contraceptiveList = new ArrayList<ContraceptiveData>();
    	
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("delete_tag");
        query.append(" != 1");
        query.append(" ORDER BY ");
        query.append("start_date");
        query.append(" DESC");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);
        
        // moveToNext starts before the first row, so this loop visits every row, and it runs zero
        // times when the query matches nothing.
        while (cursor.moveToNext()) {
        	ContraceptiveData data = new ContraceptiveData();
        	
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("start_out_period"));
        	data.mEndOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("end_out_period"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));

        	// Logs every copied field of each row at debug level.
        	MaLog.d(TAG, "getAllData mId = ", Long.toString(data.mId), 
        			" mContraceptiveOn = ", Integer.toString(data.mContraceptiveOn),
        			" mSaveTime = ", data.mSaveTime,
        			" mAlarmOn = ", Integer.toString(data.mAlarmOn),
        			" mAlarmTime = ", data.mAlarmTime,
        			" mStartDate = ", Integer.toString(data.mStartDate),
        			" mEndDate = ", Integer.toString(data.mEndDate),
        			" mDrugCount = ", Integer.toString(data.mDrugCount),
        			" mDrugCheck = ", data.mDrugCheck,
        			" mOutPeriodOn = ", Integer.toString(data.mOutPeriodOn),
        			" mOutPeriodTerm = ", Integer.toString(data.mOutPeriodTerm),
        			" mPlaceboCount = ", Integer.toString(data.mPlaceboCount),
        			" mAlarmTextType = ", Integer.toString(data.mAlarmTextType),
        			" mAlarmTextInput = ", data.mAlarmTextInput,
        			" mStartMonth = ", Integer.toString(data.mStartMonth),
        			" mEndMonth = ", Integer.toString(data.mEndMonth),
        			" mStartOutPeriod = ", Integer.toString(data.mStartOutPeriod),
        			" mEndOutPeriod = ", Integer.toString(data.mEndOutPeriod),
        			" mInsertId = ", data.mInsertId,
        			" mDeleteTag = ", Integer.toString(data.mDeleteTag));    		    		
        	contraceptiveList.add(data);
        }
        
        // The cursor is closed only after the loop finishes, so an exception while reading rows
        // leaves it open.
        cursor.close();
        return contraceptiveList;
    }
    
    /**
     * Like getAllData, but limited to rows whose contraceptive_on is 0, still excluding
     * soft-deleted rows and ordered newest start_date first.
     */
    public static ArrayList<ContraceptiveData> getPastData(Context context) {
    	ArrayList<ContraceptiveData> contraceptiveList = new ArrayList<ContraceptiveData>();
    	
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("contraceptive_on");
        query.append(" = 0");
        query.append(" AND ");
        query.append("delete_tag");
        query.append(" != 1");
        query.append(" ORDER BY ");
        query.append("start_date");
        query.append(" DESC");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);
        
        while (cursor.moveToNext()) {
        	ContraceptiveData data = new ContraceptiveData();
        	
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("start_out_period"));
        	data.mEndOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("end_out_period"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));

        	// This log line leaves out mStartMonth, mEndMonth, mStartOutPeriod and mEndOutPeriod,
        	// although all four are read above.
        	MaLog.d(TAG, "getPastData mId = ", Long.toString(data.mId), 
        			" mContraceptiveOn = ", Integer.toString(data.mContraceptiveOn),
        			" mSaveTime = ", data.mSaveTime,
        			" mAlarmOn = ", Integer.toString(data.mAlarmOn),
        			" mAlarmTime = ", data.mAlarmTime,
        			" mStartDate = ", Integer.toString(data.mStartDate),
        			" mEndDate = ", Integer.toString(data.mEndDate),
        			" mDrugCount = ", Integer.toString(data.mDrugCount),
        			" mDrugCheck = ", data.mDrugCheck,
        			" mOutPeriodOn = ", Integer.toString(data.mOutPeriodOn),
        			" mOutPeriodTerm = ", Integer.toString(data.mOutPeriodTerm),
        			" mPlaceboCount = ", Integer.toString(data.mPlaceboCount),
        			" mAlarmTextType = ", Integer.toString(data.mAlarmTextType),
        			" mAlarmTextInput = ", data.mAlarmTextInput,
        			" mInsertId = ", data.mInsertId,
        			" mDeleteTag = ", Integer.toString(data.mDeleteTag));    		    		
        	contraceptiveList.add(data);
        }
        
        cursor.close();
        return contraceptiveList;
    }
    
    /**
     * Cursor form of getPastData with the same filter and order. The caller must close the
     * returned cursor.
     */
    public static Cursor getPastCursor(Context context) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("contraceptive_on");
        query.append(" = 0");
        query.append(" AND ");
        query.append("delete_tag");
        query.append(" != 1");
        query.append(" ORDER BY ");
        query.append("start_date");
        query.append(" DESC");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        return database.rawQuery(query.toString(), null);		
    }
    
    /**
     * Finds the single row with contraceptive_on = 1 that is not soft-deleted and has the latest
     * start_date, using LIMIT 1. It never returns null. When nothing matches, it returns a freshly
     * constructed ContraceptiveData with none of its fields set from the database, and
     * isValidContraceptive recognises that case by an mStartDate of 0.
     */
    public static ContraceptiveData getRecentValidData(Context context) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("contraceptive_on");
        query.append(" = 1");
        query.append(" AND ");
        query.append("delete_tag");
        query.append(" != 1");
        query.append(" ORDER BY ");
        query.append("start_date");
        query.append(" DESC Limit 1");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);
        
        ContraceptiveData data = new ContraceptiveData();
        // With LIMIT 1 there is at most one row, so a single moveToNext either positions on it or
        // leaves data unfilled.
        if (cursor.moveToNext()) {        	
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("start_out_period"));
        	data.mEndOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("end_out_period"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));

        	MaLog.d(TAG, "getRecentValidData mId = ", Long.toString(data.mId), 
        			" mContraceptiveOn = ", Integer.toString(data.mContraceptiveOn),
        			" mSaveTime = ", data.mSaveTime,
        			" mAlarmOn = ", Integer.toString(data.mAlarmOn),
        			" mAlarmTime = ", data.mAlarmTime,
        			" mStartDate = ", Integer.toString(data.mStartDate),
        			" mEndDate = ", Integer.toString(data.mEndDate),
        			" mDrugCount = ", Integer.toString(data.mDrugCount),
        			" mDrugCheck = ", data.mDrugCheck,
        			" mOutPeriodOn = ", Integer.toString(data.mOutPeriodOn),
        			" mOutPeriodTerm = ", Integer.toString(data.mOutPeriodTerm),
        			" mPlaceboCount = ", Integer.toString(data.mPlaceboCount),
        			" mAlarmTextType = ", Integer.toString(data.mAlarmTextType),
        			" mAlarmTextInput = ", data.mAlarmTextInput,
        			" mStartMonth = ", Integer.toString(data.mStartMonth),
        			" mEndMonth = ", Integer.toString(data.mEndMonth),
        			" mStartOutPeriod = ", Integer.toString(data.mStartOutPeriod),
        			" mEndOutPeriod = ", Integer.toString(data.mEndOutPeriod),
        			" mInsertId = ", data.mInsertId,
        			" mDeleteTag = ", Integer.toString(data.mDeleteTag));    		    		
        }
        cursor.close();
        return data;
    }

    /**
     * Lists rows whose insert_id equals the empty string, ordered by save_time descending. This
     * query has no delete_tag filter, so soft-deleted rows are included. A row whose insert_id is
     * NULL does not satisfy = '' in SQL and is not returned.
     */
    public static ArrayList<ContraceptiveData> getEmptyInsertId(Context context) {
    	ArrayList<ContraceptiveData> contraceptiveList = new ArrayList<ContraceptiveData>();
    	
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("insert_id");
        query.append(" = ''");
        query.append(" ORDER BY ");
        query.append("save_time");
        query.append(" DESC");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);
        
        while (cursor.moveToNext()) {
        	ContraceptiveData data = new ContraceptiveData();
        	
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("start_out_period"));
        	data.mEndOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("end_out_period"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));

        	// This log line leaves out mEndDate, mStartMonth, mEndMonth, mStartOutPeriod and
        	// mEndOutPeriod, although they are read above.
        	MaLog.d(TAG, "getEmptyInsertId mId = ", Long.toString(data.mId), 
        			" mContraceptiveOn = ", Integer.toString(data.mContraceptiveOn),
        			" mSaveTime = ", data.mSaveTime,
        			" mAlarmOn = ", Integer.toString(data.mAlarmOn),
        			" mAlarmTime = ", data.mAlarmTime,
        			" mStartDate = ", Integer.toString(data.mStartDate),
        			" mDrugCount = ", Integer.toString(data.mDrugCount),
        			" mDrugCheck = ", data.mDrugCheck,
        			" mOutPeriodOn = ", Integer.toString(data.mOutPeriodOn),
        			" mOutPeriodTerm = ", Integer.toString(data.mOutPeriodTerm),
        			" mPlaceboCount = ", Integer.toString(data.mPlaceboCount),
        			" mAlarmTextType = ", Integer.toString(data.mAlarmTextType),
        			" mAlarmTextInput = ", data.mAlarmTextInput,
        			" mInsertId = ", data.mInsertId,
        			" mDeleteTag = ", Integer.toString(data.mDeleteTag));    		    		
        	contraceptiveList.add(data);
        }
        
        cursor.close();
        return contraceptiveList;
    }
    
    /**
     * Lists the soft-deleted rows, those with delete_tag = 1, newest save_time first. This and the
     * delete methods are the paths here that reach rows hidden from the other reads.
     */
    public static ArrayList<ContraceptiveData> getDeletedContraceptive(Context context) {
    	ArrayList<ContraceptiveData> contraceptiveList = new ArrayList<ContraceptiveData>();
    	
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("delete_tag");
        query.append(" = 1");
        query.append(" ORDER BY ");
        query.append("save_time");
        query.append(" DESC");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);
        
        while (cursor.moveToNext()) {
        	ContraceptiveData data = new ContraceptiveData();
        	
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("start_out_period"));
        	data.mEndOutPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("end_out_period"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));
        	
        	// This repeats the SQL filter, so every row the query returns passes it.
        	if (data.mDeleteTag == 1)
        		contraceptiveList.add(data);
        }
        
        cursor.close();
        return contraceptiveList;
    }
    
    /**
     * Returns the row with this _id if it is not soft-deleted, or null otherwise. mStartOutPeriod
     * and mEndOutPeriod are not read here, so they keep whatever value a new ContraceptiveData
     * starts with.
     */
    public static ContraceptiveData getContraceptiveData(Context context, long id) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("_id");
        query.append("=");
        query.append(id);
        query.append(" AND ");
        query.append("delete_tag");
        query.append(" != 1");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);

        // Only the first row is used. _id matches at most one row.
        if (cursor.moveToFirst()) {
            ContraceptiveData data = new ContraceptiveData();
            
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));
        	
            // The cursor is closed on both return paths, here and after the if, so neither path
            // leaves it open.
            cursor.close();
            return data;
        }

        cursor.close();
        return null;
    }    
	
    /**
     * Returns the first row that is not soft-deleted and has this save_time, or null. The query
     * has no ORDER BY, so if several rows share the save_time, which one is returned is not
     * defined. As in the id overload, the out-period fields are not read.
     */
    public static ContraceptiveData getContraceptiveData(Context context, String saveTime) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("save_time");
        query.append("=?");
        query.append(" AND ");
        query.append("delete_tag");
        query.append(" != 1");
        
    	SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), new String[] { saveTime });

        if (cursor.moveToFirst()) {
            ContraceptiveData data = new ContraceptiveData();
            
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));
        	
            cursor.close();
            return data;
        }

        cursor.close();
        return null;
    }    

    /**
     * Lists the rows that are not soft-deleted and whose start_month..end_month range covers
     * saveDate, with both ends inclusive. saveDate is compared as a plain number, and
     * hasContraceptiveFinished passes a yyyyMM value such as 202307. Rows come back newest
     * save_time first, and the out-period fields are not read.
     */
    public static ArrayList<ContraceptiveData> getMonthContraceptive(Context context, int saveDate) {
    	ArrayList<ContraceptiveData> contraceptiveList = new ArrayList<ContraceptiveData>();
    	
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("start_month");
        query.append(" <= ");
        query.append(saveDate);
    	query.append(" AND ");
        query.append("end_month");
        query.append(" >= ");
        query.append(saveDate);
        query.append(" AND ");
        query.append("delete_tag");
        query.append(" != 1");
        query.append(" ORDER BY ");
        query.append("save_time");
        query.append(" DESC");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);
        
        while (cursor.moveToNext()) {
        	ContraceptiveData data = new ContraceptiveData();
        	
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));
        	
        	contraceptiveList.add(data);
        }
        
        cursor.close();
        return contraceptiveList;		

    }

    /**
     * Lists the rows that are not soft-deleted and whose start_date..end_date range covers
     * saveDate, with both ends inclusive, newest save_time first. The comparison is numeric, so it
     * selects the right rows only if dates are stored as integers whose numeric order follows
     * calendar order. The out-period fields are not read.
     */
    public static ArrayList<ContraceptiveData> getContraceptiveRange(Context context, int saveDate) {
    	ArrayList<ContraceptiveData> contraceptiveList = new ArrayList<ContraceptiveData>();
    	
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("start_date");
        query.append(" <= ");
        query.append(saveDate);
    	query.append(" AND ");
        query.append("end_date");
        query.append(" >= ");
        query.append(saveDate);
        query.append(" AND ");
        query.append("delete_tag");
        query.append(" != 1");
        query.append(" ORDER BY ");
        query.append("save_time");
        query.append(" DESC");
        
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.rawQuery(query.toString(), null);
        
        while (cursor.moveToNext()) {
        	ContraceptiveData data = new ContraceptiveData();
        	
        	data.mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        	data.mContraceptiveOn = cursor.getInt(cursor.getColumnIndexOrThrow("contraceptive_on"));
        	data.mSaveTime = cursor.getString(cursor.getColumnIndexOrThrow("save_time"));
        	data.mAlarmOn = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_on"));
        	data.mAlarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm_time"));
        	data.mStartDate = cursor.getInt(cursor.getColumnIndexOrThrow("start_date"));
        	data.mEndDate = cursor.getInt(cursor.getColumnIndexOrThrow("end_date"));
        	data.mDrugCount = cursor.getInt(cursor.getColumnIndexOrThrow("drug_count"));
        	data.mDrugCheck = cursor.getString(cursor.getColumnIndexOrThrow("drug_check"));
        	data.mOutPeriodOn = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_on"));
        	data.mOutPeriodTerm = cursor.getInt(cursor.getColumnIndexOrThrow("out_period_term"));
        	data.mPlaceboCount = cursor.getInt(cursor.getColumnIndexOrThrow("placebo_count"));
        	data.mAlarmTextType = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_text_type"));
        	data.mAlarmTextInput = cursor.getString(cursor.getColumnIndexOrThrow("alarm_text_input"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mFullAte = cursor.getInt(cursor.getColumnIndexOrThrow("full_ate"));
        	data.mStartMonth = cursor.getInt(cursor.getColumnIndexOrThrow("start_month"));
        	data.mEndMonth = cursor.getInt(cursor.getColumnIndexOrThrow("end_month"));
        	data.mInsertId = cursor.getString(cursor.getColumnIndexOrThrow("insert_id"));
        	data.mDeleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("delete_tag"));
        	
        	contraceptiveList.add(data);
        }
        
        cursor.close();
        return contraceptiveList;		

    }    

    /**
     * Reports whether any row that is not soft-deleted has a start_out_period..end_out_period
     * range covering saveDate, with both ends inclusive. Only the count is used, so the ORDER BY
     * does not change the result.
     */
    public static boolean isValidOutPeriod(Context context, int saveDate) {
        boolean ret = false;

        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append("wzd_contraceptive");
        query.append(" WHERE ");
        query.append("start_out_period");
        query.append(" <= ");
        query.append(saveDate);
        query.append(" AND ");
        query.append("end_out_period");
        query.append(" >= ");
        query.append(saveDate);
        query.append(" AND ");
        query.append("delete_tag");
        query.append(" != 1");
        query.append(" ORDER BY ");
        query.append("start_date");
        query.append(" DESC");
        
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance(context).getReadableDatabase();
            cursor = database.rawQuery(query.toString(), null);

            // The cursor may be closed here and again in the finally block. The finally block also
            // closes it when no row matched or when getCount throws.
            if (cursor != null &&  cursor.getCount() > 0) {
                ret = true;
                cursor.close();
            }
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }

        return ret;		
    }

    /**
     * Returns true only when the "is_done_login" preference is set and an active row exists with a
     * nonzero start date. The preference is read through OnceConstant.sContext rather than the
     * context argument, so OnceConstant.sContext must be set before this method is called.
     */
    public static boolean isValidContraceptive(Context context) {
    	if (!MaPreference.getPreferences(OnceConstant.sContext, "is_done_login", false)) {
    		return false;
    	}
    	
    	// getRecentValidData never returns null. The mStartDate == 0 check below is how an empty
    	// result is told apart from a found row.
    	ContraceptiveData data = getRecentValidData(context);
    	if (data.mStartDate == 0) {
    		return false;
    	}
    	
    	// getRecentValidData selects only rows with contraceptive_on = 1, so any row that gets
    	// this far makes this check true.
    	return (data.mContraceptiveOn == 1) ? true : false;
    }

}
