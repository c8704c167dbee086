/*
 * Stores and reads date-range records in the wzd_magicday_history SQLite table through static
 * methods, each of which gets its database from DatabaseHelper.getInstance(context). A record
 * holds a start year, month and day and an end year, month and day as separate integer columns,
 * plus an insert id string and a delete tag. A delete tag of 1 marks a record as removed: most
 * reads filter it out with "!= 1", getDeletedHistory returns only those rows, and deleteHistory
 * and deleteHistoryInServer remove rows outright. The insertIfNotExists helpers call hasHistory
 * first so a start date already in use is skipped. insertHistoryServer writes a whole list inside
 * one transaction, and the insert id column separates rows that carry an id from rows whose id is
 * the empty string.
 */
package net.melvono.wzdworks.magicday.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;

/**
* 매직 다이어리 달력 테이블 데이터 관리 Class
 */
public class MagicdayHistoryDatabaseHelper {

    /**
     * Log tag passed to every MaLog call in this class.
     */
    private final static String TAG = "MagicdayHistoryDatabaseHelper";

    /**
     * 원하는 날짜의 프로그램 입력 여부 체크 함수
     * @param context
     * @param year
     * @param month
     * @param date
     * @return 날짜 데이터가 있는지 여부를 반환해준다.
     */
    public static boolean hasHistory(Context context, int year, int month, int date) {
        // The query is built by appending the int arguments directly, so the SQL text holds only
        // digits and an optional minus sign for each value.
        StringBuffer sbQuery = new StringBuffer();
        // The "!= 1" test also drops rows whose delete tag is NULL, because SQL compares NULL as
        // unknown and the row does not match.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_year").append("=").append(year)
                .append(" AND ").append("history_month").append("=").append(month).append(" AND ").append("history_date").append("=").append(date)
                .append(" AND ").append("history_delete_tag").append(" != 1");

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        // Only the row count is used. The rows themselves are never read.
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);

        // The cursor is closed on both the true and the false path before the method returns.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }
    
    /**
     * Matches only when the start triple and the end triple are both exactly equal. A stored range
     * that merely overlaps the given one does not count.
     */
    public static boolean hasHistory(Context context, int startYear, int startMonth, int startDate, int endYear, int endMonth, int endDate) {
        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_year").append("=").append(startYear)
                .append(" AND ").append("history_month").append("=").append(startMonth).append(" AND ").append("history_date").append("=").append(startDate)
                .append(" AND ").append("history_end_year").append("=").append(endYear)
                .append(" AND ").append("history_end_month").append("=").append(endMonth).append(" AND ").append("history_end_date").append("=").append(endDate)
                .append(" AND ").append("history_delete_tag").append(" != 1");

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }
    
    /**
     * 원하는 날짜의 프로그램 끝나는 날짜 여부 체크 함수
     * @param context 
     * @param year
     * @param month
     * @param date
     * @return 날짜 데이터가 있는지 여부를 반환해준다.
     */
    public static boolean hasEndHistory(Context context, int year, int month, int date) {
        StringBuffer sbQuery = new StringBuffer();
        // Looks only at the end columns, so a record is found by the day it finishes, whatever its
        // start.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_end_year").append("=").append(year)
                .append(" AND ").append("history_end_month").append("=").append(month).append(" AND ").append("history_end_date").append("=").append(date)
                .append(" AND ").append("history_delete_tag").append(" != 1");

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);

        if (cursor!= null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    /**
     * 원하는 시작날짜로부터 기간을 적용한 종료날짜와 함께 DB에 입력하는 함수
     * @param context
     * @param year
     * @param month
     * @param date
     * @param terminate
     * @return long
     */
    public static long insertHistory(Context context, int year, int month, int date, int terminate) {
        // The insert id and delete tag columns are not set here, so the new row gets whatever the
        // table gives an omitted column.
        ContentValues values = new ContentValues();
        values.put("history_year", year);
        values.put("history_month", month);
        values.put("history_date", date);

        // Calendar.set treats month as zero-based, and add() rolls over month and year ends. For
        // example, month 0, day 30 with terminate 5 becomes month 1, day 4. The end columns
        // therefore hold Calendar's zero-based month as well.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, date);
        // The end is start plus terminate days, so a start on day 1 with terminate 5 ends on day
        // 6. insertHistoryServer instead adds terminate - 1.
        cal.add(Calendar.DATE, terminate);
        values.put("history_end_year", cal.get(Calendar.YEAR));
        values.put("history_end_month", cal.get(Calendar.MONTH));
        values.put("history_end_date", cal.get(Calendar.DATE));

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        // Returns the new row id, or -1 if SQLiteDatabase.insert fails.
        return db.insert("wzd_magicday_history", null, values);
    }
    
    /**
     * 서버에서 받은 데이터를 입력하는 함수<br>
     * 이미 같은 시작날짜가 있으면 삭제 상태로 입력한다.
     * @param context
     * @param history
     */
    public static void insertHistoryServer(Context context, List<HistoryData> history) {
        // Every row in the list is written inside one transaction, which is committed only after
        // the loop finishes and setTransactionSuccessful is called.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        ContentValues values;
        HistoryData data;
        final int size = history.size();
        MaLog.i(TAG, "insertHistoryServer size = ", Integer.toString(size));
        for(int i = 0; i < size; i++) {
            data = history.get(i);
            // Looks for an existing non-deleted row with the same start date. When one is found,
            // the incoming record is still inserted, but in the else branch and tagged as deleted.
            if (!hasHistory(context, data.getYear(), data.getMonth(), data.getDay())) {
            	values = new ContentValues();
                values.put("history_year", data.getYear());
                values.put("history_month", data.getMonth());
                values.put("history_date", data.getDay());
                // An end year of 0 is read as "no end supplied", and the end is computed from the
                // stored term length.
                if (data.getEndYear() == 0) {
	                // The term comes from the "menses_term" preference, defaulting to 5, and is
	                // read through OnceConstant.sContext rather than the context argument.
	                int terminate = MaPreference.getPreferences(OnceConstant.sContext, "menses_term", 5);
	                Calendar cal = Calendar.getInstance();
	                cal.set(data.getYear(), data.getMonth(), data.getDay());
	                // Adds terminate - 1 so the start day counts as the first day. With the
	                // default 5, a start on day 10 gives an end on day 14, and a start on day 30
	                // of a 30-day month rolls into day 4 of the next month.
	                cal.add(Calendar.DATE, terminate - 1);
	                values.put("history_end_year", cal.get(Calendar.YEAR));
	                values.put("history_end_month", cal.get(Calendar.MONTH));
	                values.put("history_end_date", cal.get(Calendar.DATE));
                } else {
                	values.put("history_end_year", data.getEndYear());
	                values.put("history_end_month", data.getEndMonth());
	                values.put("history_end_date", data.getEndDay());
                }
                // The insert id and delete tag are copied from the incoming data, so a record that
                // arrives already tagged 1 is stored as deleted.
                values.put("history_insert_id", data.getInsertId());
                values.put("history_delete_tag", data.get_deleteTag());

                db.insert("wzd_magicday_history", null, values);
            } else {
            	// Duplicate start date: the record is stored anyway with delete tag 1, so the
            	// normal reads hide it and getDeletedHistory lists it. Its end fields are copied
            	// unchanged, even when the end year is 0.
            	values = new ContentValues();
                values.put("history_year", data.getYear());
                values.put("history_month", data.getMonth());
                values.put("history_date", data.getDay());
                values.put("history_end_year", data.getEndYear());
                values.put("history_end_month", data.getEndMonth());
                values.put("history_end_date", data.getEndDay());
                values.put("history_insert_id", data.getInsertId());
                values.put("history_delete_tag", 1);

                db.insert("wzd_magicday_history", null, values);
            }
        }
        // Marks the transaction successful before ending it. endTransaction then commits every
        // insert from the loop together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    /**
     * Stores the given end date as is, with no Calendar arithmetic. The caller must pass the month
     * in the same zero-based form the other methods use.
     */
    public static long insertHistory(Context context, int startYear, int startMonth, int startDate, int endYear, int endMonth, int endDate) {
        ContentValues values = new ContentValues();
        values.put("history_year", startYear);
        values.put("history_month", startMonth);
        values.put("history_date", startDate);

        values.put("history_end_year", endYear);
        values.put("history_end_month", endMonth);
        values.put("history_end_date", endDate);

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        return db.insert("wzd_magicday_history", null, values);
    }
    
    /**
     * Returns 0 when a non-deleted row with this start date already exists. Otherwise it returns
     * the result of insertHistory, which is a row id or -1.
     */
    public static long insertHistoryIfNotExists(Context context, int startYear, int startMonth, int startDate, int terminate) {
        if (!hasHistory(context, startYear, startMonth, startDate)) {
           return insertHistory(context, startYear, startMonth, startDate, terminate);
        } else {
        	return 0;
        }
    }
    
    /**
     * Only the start date is checked, so a stored row with the same start but a different end
     * still blocks the insert and the method returns 0.
     */
    public static long insertHistoryIfNotExists(Context context, int startYear, int startMonth, int startDate, int endYear, int endMonth, int endDate) {
        if (!hasHistory(context, startYear, startMonth, startDate)) {
           return insertHistory(context, startYear, startMonth, startDate, endYear, endMonth, endDate);
        } else {
        	return 0;
        }
    }
    
    public static void updateInsertId(Context context, int year, int month, int date, String insertId) {
    	// Does nothing when no non-deleted row has this start date.
    	if (hasHistory(context, year, month, date)) {
	        StringBuffer sbQuery = new StringBuffer();
	        // The insert id is bound through "?" because it is a string, while the date values are
	        // appended as ints. Every non-deleted row with this start date is updated, not just
	        // the first.
	        sbQuery.append("UPDATE ").append("wzd_magicday_history").append(" SET ").append("history_insert_id").append("=?")
	                .append(" WHERE ").append("history_year").append("=").append(year)
	                .append(" AND ").append("history_month").append("=").append(month).append(" AND ").append("history_date").append("=").append(date)
	                .append(" AND ").append("history_delete_tag").append(" != 1");
	
	        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
	        // execSQL binds the single element of the Object array to the one "?" placeholder.
	        db.execSQL(sbQuery.toString(), new Object[] { insertId });
    	}
    }
    
    /**
     * Targets one row by _id, whatever its current delete tag, so it can both mark a row deleted
     * (1) and restore it (any other value).
     */
    public static void updateDeleteTag(Context context, long id, int deleteTag) {
        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("UPDATE ").append("wzd_magicday_history").append(" SET ").append("history_delete_tag").append("=").append(deleteTag)
                .append(" WHERE ").append("_id").append("=").append(id);

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sbQuery.toString());
    }
    
    /**
     * Rewrites only the three end columns of the row with this _id. Nothing else is recalculated,
     * and the start columns stay as they are.
     */
    public static void updateEndHistory(Context context, long id, int endYear, int endMonth, int endDate) {
    	MaLog.d(TAG, "updateEndHistory id = ", Long.toString(id), " endYear = ", Integer.toString(endYear),
    			" endMonth = ", Integer.toString(endMonth), " endDay = ", Integer.toString(endDate));
        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("UPDATE ").append("wzd_magicday_history").append(" SET ").append("history_end_year").append("=").append(endYear).append(" , ")
                .append("history_end_month").append("=").append(endMonth).append(" , ")
                .append("history_end_date").append("=").append(endDate)
                .append(" WHERE ").append("_id").append("=").append(id);
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sbQuery.toString());
    }
    
    /**
     * Removes the row physically by _id. Unlike updateDeleteTag, nothing stays behind for
     * getDeletedHistory to return.
     */
    public static void deleteHistory(Context context, long id) {
    	MaLog.d(TAG, "deleteHistory() id = ", Long.toString(id));
    	
        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("DELETE FROM ").append("wzd_magicday_history")
                .append(" WHERE ").append("_id").append("=").append(id);

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sbQuery.toString());
    }

    /**
     * Deletes every row whose insert id is a non-empty string, whatever its delete tag. Rows with
     * an empty id stay, and so do rows whose id is NULL, since "!= ''" does not match NULL.
     */
    public static void deleteHistoryInServer(Context context) {
        StringBuffer sbQuery = new StringBuffer();
        sbQuery.append("DELETE FROM ").append("wzd_magicday_history")
                .append(" WHERE ").append("history_insert_id").append(" != ''");

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        db.execSQL(sbQuery.toString());
    }
    
    /**
     * 가장 최신의 월경 시작날짜를 얻어주는 함수
     * @param context
     * @return HistoryData 데이터를 반환해준다.
     */
    public static HistoryData getLastHistoryDate(Context context) {
        StringBuffer sbQuery = new StringBuffer();
        // Sorting by year, then month, then day in descending order puts the latest start date
        // first, so only the first row is read.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_delete_tag").append(" != 1").append(" ORDER BY ")
                .append("history_year DESC,").append("history_month DESC,").append("history_date DESC");

        long id;
        int year;
        int month;
        int date;
        int endYear;
        int endMonth;
        int endDate;
        String insertId;
        int deleteTag;

        HistoryData data = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        // When there are no non-deleted rows, data stays null and null is returned.
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            year = cursor.getInt(cursor.getColumnIndexOrThrow("history_year"));
            month = cursor.getInt(cursor.getColumnIndexOrThrow("history_month"));
            date = cursor.getInt(cursor.getColumnIndexOrThrow("history_date"));
            endYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_year"));
            endMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_month"));
            endDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_date"));
            insertId = cursor.getString(cursor.getColumnIndexOrThrow("history_insert_id"));
            deleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("history_delete_tag"));
            
            MaLog.d(TAG, "getLastHistoryDate id = ", Long.toString(id), " year = ", Integer.toString(year),
                    " month = ", Integer.toString(month), " date = ", Integer.toString(date),
                    " endYear = ", Integer.toString(endYear), " end month = ", Integer.toString(endMonth),
                    " end date = ", Integer.toString(endDate), " insertId = ", insertId, " deleteTag = ", Integer.toString(deleteTag));

            data = new HistoryData();
            data.setId(id);
            data.setYear(year);
            data.setMonth(month);
            data.setDay(date);
            data.setEndYear(endYear);
            data.setEndMonth(endMonth);
            data.setEndDay(endDate);
            data.setInsertId(insertId);
            data.setDeleteTag(deleteTag);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return data;
   }

    /**
     * 월경 시작 날짜가 주어진 날짜와 같거나 이전인 가장 최근의 월경 정보를 반환해 주는 함수
     * @param context
     * @param year
     * @param month
     * @param date
     * @return HistoryData
     */
    public static HistoryData getStartHistoryData(Context context, int year, int month, int date) {
    	// Packs a date into one comparable integer. Months run 0 to 11 and days at most 31, so
    	// month*100 + day is at most 1131, which stays below 10000 and never spills into the year
    	// part. For example, month 2, day 9 of year Y gives Y*10000 + 209.
    	final int compareDate = year * 10000 + month * 100 + date;
    			
    			
        StringBuffer sbQuery = new StringBuffer();
        // The SQL keeps only rows whose start year is not after the target year. The exact month
        // and day comparison is done in Java on the packed value.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_year").append(" <= ").append(year)
        		.append(" AND ").append("history_delete_tag").append(" != 1").append(" ORDER BY ")
                .append("history_year DESC,").append("history_month DESC,").append("history_date DESC");

        long id;
        int startYear;
        int startMonth;
        int startDate;
        int endYear;
        int endMonth;
        int endDate;
        String insertId;
        int deleteTag;
        int startCompareDate;

        HistoryData data = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are resolved once, before the loop, and reused for every row.
            int idIdx = cursor.getColumnIndexOrThrow("_id");
            int startYearIdx = cursor.getColumnIndexOrThrow("history_year");
            int startMonthIdx = cursor.getColumnIndexOrThrow("history_month");
            int startDateIdx = cursor.getColumnIndexOrThrow("history_date");
            int endYearIdx = cursor.getColumnIndexOrThrow("history_end_year");
            int endMonthIdx = cursor.getColumnIndexOrThrow("history_end_month");
            int endDateIdx = cursor.getColumnIndexOrThrow("history_end_date");
            int insertIdIdx = cursor.getColumnIndexOrThrow("history_insert_id");
            int deleteTagIdx = cursor.getColumnIndexOrThrow("history_delete_tag");
            // Rows arrive newest start first, so the first row whose packed start is on or before
            // the target is the latest such record. The loop stops there.
            do {
	        	id = cursor.getLong(idIdx);
	            startYear = cursor.getInt(startYearIdx);
	            startMonth = cursor.getInt(startMonthIdx);
	            startDate = cursor.getInt(startDateIdx);
	            endYear = cursor.getInt(endYearIdx);
	            endMonth = cursor.getInt(endMonthIdx);
	            endDate = cursor.getInt(endDateIdx);
	            insertId = cursor.getString(insertIdIdx);
	            deleteTag = cursor.getInt(deleteTagIdx);
	            startCompareDate = startYear * 10000 + startMonth * 100 + startDate;
	            // Example: with target Y*10000 + 209 and stored starts Y*10000 + 215 and Y*10000 +
	            // 120, the first is skipped and the second is returned. If no row qualifies, null
	            // is returned.
	            if (startCompareDate <= compareDate) {
	            	data = new HistoryData();
		            data.setId(id);
		            data.setYear(startYear);
		            data.setMonth(startMonth);
		            data.setDay(startDate);
		            data.setEndYear(endYear);
		            data.setEndMonth(endMonth);
		            data.setEndDay(endDate);
		            data.setInsertId(insertId);
		            data.setDeleteTag(deleteTag);
		            
		        	break;
	            }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
   }
    
    /**
     * 월경 종료 날짜가 주어진 날짜와 같은 월경 정보를 반환해 주는 함수
     * @param context
     * @param year
     * @param month
     * @param date
     * @return HistoryData
     */
    public static HistoryData getEndHistoryData(Context context, int year, int month, int date) {
    	// Packs the target the same way as getStartHistoryData, for an exact match against each
    	// row's packed end date.
    	final int compareDate = year * 10000 + month * 100 + date;
    			
    			
        StringBuffer sbQuery = new StringBuffer();
        // Filters on the start year but orders by the end date, newest first. A record whose start
        // year is later than the target year is never examined, even if its end falls on the
        // target.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_year").append(" <= ").append(year)
        		.append(" AND ").append("history_delete_tag").append(" != 1").append(" ORDER BY ")
                .append("history_end_year DESC,").append("history_end_month DESC,").append("history_end_date DESC");

        long id;
        int startYear;
        int startMonth;
        int startDate;
        int endYear;
        int endMonth;
        int endDate;
        String insertId;
        int deleteTag;
        int endCompareDate;

        HistoryData data = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIdx = cursor.getColumnIndexOrThrow("_id");
            int startYearIdx = cursor.getColumnIndexOrThrow("history_year");
            int startMonthIdx = cursor.getColumnIndexOrThrow("history_month");
            int startDateIdx = cursor.getColumnIndexOrThrow("history_date");
            int endYearIdx = cursor.getColumnIndexOrThrow("history_end_year");
            int endMonthIdx = cursor.getColumnIndexOrThrow("history_end_month");
            int endDateIdx = cursor.getColumnIndexOrThrow("history_end_date");
            int insertIdIdx = cursor.getColumnIndexOrThrow("history_insert_id");
            int deleteTagIdx = cursor.getColumnIndexOrThrow("history_delete_tag");
            do {
	        	id = cursor.getLong(idIdx);
	            startYear = cursor.getInt(startYearIdx);
	            startMonth = cursor.getInt(startMonthIdx);
	            startDate = cursor.getInt(startDateIdx);
	            endYear = cursor.getInt(endYearIdx);
	            endMonth = cursor.getInt(endMonthIdx);
	            endDate = cursor.getInt(endDateIdx);
	            insertId = cursor.getString(insertIdIdx);
	            deleteTag = cursor.getInt(deleteTagIdx);
	            // Unlike getStartHistoryData, this needs exact equality. The first row in end-date
	            // order whose end equals the target is returned, and null is returned when none
	            // does.
	            endCompareDate = endYear * 10000 + endMonth * 100 + endDate;
	            if (endCompareDate == compareDate) {
		        	data = new HistoryData();
		            data.setId(id);
		            data.setYear(startYear);
		            data.setMonth(startMonth);
		            data.setDay(startDate);
		            data.setEndYear(endYear);
		            data.setEndMonth(endMonth);
		            data.setEndDay(endDate);
		            data.setInsertId(insertId);
		            data.setDeleteTag(deleteTag);
		            
		        	break;
	            }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
   }
    /**
     * 전체 월경 시작 정보를 얻어주는 함수<br>
     * 삭제된 정보는 제외한다.
     * @param context
     * @return ArrayList<HistoryData> 데이터 리스트
     */
    public static ArrayList<HistoryData> getHistoryAllData(Context context) {
        StringBuffer sbQuery = new StringBuffer();
        // Returns every non-deleted row, latest start first.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_delete_tag").append(" != 1").append(" ORDER BY ")
                .append("history_year DESC,").append("history_month DESC,").append("history_date DESC");

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);

        long id;
        int year;
        int month;
        int date;
        int endYear;
        int endMonth;
        int endDate;
        String insertId;
        int deleteTag;

        HistoryData data;

        ArrayList<HistoryData> arrayList = new ArrayList<HistoryData>();

        // moveToNext starts from before the first row, so every row is visited. An exception is
        // printed and the rows collected so far are returned.
        try {
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                year = cursor.getInt(cursor.getColumnIndexOrThrow("history_year"));
                month = cursor.getInt(cursor.getColumnIndexOrThrow("history_month"));
                date = cursor.getInt(cursor.getColumnIndexOrThrow("history_date"));
                endYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_year"));
                endMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_month"));
                endDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_date"));
                insertId = cursor.getString(cursor.getColumnIndexOrThrow("history_insert_id"));
                deleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("history_delete_tag"));
                MaLog.d(TAG, "getHistoryAllData id = ", Long.toString(id), " year = ", Integer.toString(year),
                        " month = ", Integer.toString(month), " date = ", Integer.toString(date),
                        " endYear = ", Integer.toString(endYear), " endMonth = ", Integer.toString(endMonth),
                        " endDate = ", Integer.toString(endDate), " insertId = ", insertId,  " deleteTag = ", Integer.toString(deleteTag));
                data = new HistoryData();
 
                data.setId(id);
                data.setYear(year);
                data.setMonth(month);
                data.setDay(date);
                data.setEndYear(endYear);
                data.setEndMonth(endMonth);
                data.setEndDay(endDate);
                data.setInsertId(insertId);
                data.setDeleteTag(deleteTag);
                arrayList.add(data);
            }
        } catch(Exception e) {
        	e.printStackTrace();
        } finally {
	        // The finally block closes the cursor on both the normal path and the exception path.
	        if (cursor != null) {
	            cursor.close();
	        }
        }
        return arrayList;
    }
    
    public static ArrayList<HistoryData> getEmptyInsertId(Context context) {
        StringBuffer sbQuery = new StringBuffer();
        // Selects rows whose insert id is exactly the empty string, deleted or not. Rows with a
        // NULL id are not matched by "= ''".
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_insert_id").append(" = ''").append(" ORDER BY ")
                .append("history_year DESC,").append("history_month DESC,").append("history_date DESC");

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);

        long id;
        int year;
        int month;
        int date;
        int endYear;
        int endMonth;
        int endDate;
        String insertId;
        int deleteTag;

        HistoryData data;

        ArrayList<HistoryData> arrayList = new ArrayList<HistoryData>();

        // Iterates all matching rows. This method has no try/finally, so an exception here leaves
        // the cursor open.
        while (cursor.moveToNext()) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            year = cursor.getInt(cursor.getColumnIndexOrThrow("history_year"));
            month = cursor.getInt(cursor.getColumnIndexOrThrow("history_month"));
            date = cursor.getInt(cursor.getColumnIndexOrThrow("history_date"));
            endYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_year"));
            endMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_month"));
            endDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_date"));
            insertId = cursor.getString(cursor.getColumnIndexOrThrow("history_insert_id"));
            deleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("history_delete_tag"));
            MaLog.d(TAG, "getEmptyInsertId id = ", Long.toString(id), " year = ", Integer.toString(year),
                    " month = ", Integer.toString(month), " date = ", Integer.toString(date),
                    " endYear = ", Integer.toString(endYear), " insertId = ", insertId,  " deleteTag = ", Integer.toString(deleteTag));
            data = new HistoryData();
 
            data.setId(id);
            data.setYear(year);
            data.setMonth(month);
            data.setDay(date);
            data.setEndYear(endYear);
            data.setEndMonth(endMonth);
            data.setEndDay(endDate);
            data.setInsertId(insertId);
            data.setDeleteTag(deleteTag);
            arrayList.add(data);
        }
        cursor.close();
        return arrayList;
    }
    
    public static ArrayList<HistoryData> getDeletedHistory(Context context) {
        StringBuffer sbQuery = new StringBuffer();
        // Selects only rows with delete tag 1, latest start first.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_delete_tag").append(" = 1").append(" ORDER BY ")
                .append("history_year DESC,").append("history_month DESC,").append("history_date DESC");

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);

        long id;
        int year;
        int month;
        int date;
        int endYear;
        int endMonth;
        int endDate;
        String insertId;
        int deleteTag;

        HistoryData data;

        ArrayList<HistoryData> arrayList = new ArrayList<HistoryData>();

        while (cursor.moveToNext()) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            year = cursor.getInt(cursor.getColumnIndexOrThrow("history_year"));
            month = cursor.getInt(cursor.getColumnIndexOrThrow("history_month"));
            date = cursor.getInt(cursor.getColumnIndexOrThrow("history_date"));
            endYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_year"));
            endMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_month"));
            endDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_date"));
            insertId = cursor.getString(cursor.getColumnIndexOrThrow("history_insert_id"));
            deleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("history_delete_tag"));
            MaLog.d(TAG, "getEmptyInsertId id = ", Long.toString(id), " year = ", Integer.toString(year),
                    " month = ", Integer.toString(month), " date = ", Integer.toString(date),
                    " endYear = ", Integer.toString(endYear), " insertId = ", insertId,  " deleteTag = ", Integer.toString(deleteTag));
            // Repeats the SQL filter, so only rows whose tag reads back as 1 are added to the
            // list.
            if (deleteTag == 1) {
	            data = new HistoryData();
	 
	            data.setId(id);
	            data.setYear(year);
	            data.setMonth(month);
	            data.setDay(date);
	            data.setEndYear(endYear);
	            data.setEndMonth(endMonth);
	            data.setEndDay(endDate);
	            data.setInsertId(insertId);
	            data.setDeleteTag(deleteTag);
	            arrayList.add(data);
            }
        }
        cursor.close();
        return arrayList;
    }
    
    /**
     * 전체 월경 시작 정보를 Cursor형태로 얻어주는 함수
     * @param context
     * @return Cursor
     */
    public static Cursor getHistoryCursor(Context context) {
        StringBuffer sbQuery = new StringBuffer();
        // Applies the same filter and order as getHistoryAllData but hands back the live cursor.
        // The caller owns it and must close it.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_delete_tag").append(" != 1").append(" ORDER BY ")
                .append("history_year DESC,").append("history_month DESC,").append("history_date DESC");

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        return db.rawQuery(sbQuery.toString(), null);
    }
    
    public static int GetHistoryCount(Context context) {
        StringBuffer sbQuery = new StringBuffer();
        // count(*) returns a single value, so a compiled statement with simpleQueryForLong is
        // enough and no cursor is needed.
        sbQuery.append("SELECT count(*) FROM ").append("wzd_magicday_history").append(" WHERE ").append("history_delete_tag").append(" != 1");
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        SQLiteStatement prog = db.compileStatement(sbQuery.toString());
        try {
            // The long count is narrowed to int. The statement is closed in finally even if the
            // query throws.
            return (int)prog.simpleQueryForLong();
        } finally {
            prog.close();
        }
    }
    
    /**
     * 원하는 월경 시작날짜의 월경 정보를 얻어주는 함수
     * @param context
     * @param year
     * @param month
     * @param date
     * @return HistoryData
     */
    public static HistoryData getHistoryData(Context context, int year, int month, int date) {        
    	StringBuffer sbQuery = new StringBuffer();
        // Matches one exact start date among non-deleted rows. No ORDER BY is given, so if several
        // rows share the date, which one comes first is up to SQLite.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ")
        		.append("history_year").append("=").append(year)
        		.append(" AND ").append("history_month").append("=").append(month)
        		.append(" AND ").append("history_date").append("=").append(date)
        		.append(" AND ").append("history_delete_tag").append(" != 1");

        long id;
        int startYear;
        int startMonth;
        int startDate;
        int endYear;
        int endMonth;
        int endDate;
        String insertId;
        int deleteTag;

        HistoryData data = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        // Reads only the first matching row. Null is returned when nothing matches.
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            startYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_year"));
            startMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_month"));
            startDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_date"));
            endYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_year"));
            endMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_month"));
            endDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_date"));
            insertId = cursor.getString(cursor.getColumnIndexOrThrow("history_insert_id"));
            deleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("history_delete_tag"));
            
            MaLog.d(TAG, "getLastHistoryDate id = ", Long.toString(id), " startYear = ", Integer.toString(startYear),
                    " startMonth = ", Integer.toString(startMonth), " startDay = ", Integer.toString(startDate),
                    " endYear = ", Integer.toString(endYear), " endMonth = ", Integer.toString(endMonth),
                    " endDay = ", Integer.toString(endDate), " insertId = ", insertId, " deleteTag = ", Integer.toString(deleteTag));

            data = new HistoryData();
            data.setId(id);
            data.setYear(startYear);
            data.setMonth(startMonth);
            data.setDay(startDate);
            data.setEndYear(endYear);
            data.setEndMonth(endMonth);
            data.setEndDay(endDate);
            data.setInsertId(insertId);
            data.setDeleteTag(deleteTag);
        }
        // The cursor is closed before returning, whether or not a row was found.
        cursor.close();
   
        return data;
    }
    
    /**
     * 월경 정보의 id값으로 월경 정보를 얻어오는 함수
     * @param context
     * @param id
     * @return HistoryData
     */
    public static HistoryData getHistoryData(Context context, long id) {        
    	StringBuffer sbQuery = new StringBuffer();
        // Looks up by primary key, but a row tagged deleted is excluded, so null is returned for
        // it even though the _id exists.
        sbQuery.append("SELECT * FROM ").append("wzd_magicday_history").append(" WHERE ")
        		.append("_id").append("=").append(id)
        		.append(" AND ").append("history_delete_tag").append(" != 1");

        long _id;
        int startYear;
        int startMonth;
        int startDate;
        int endYear;
        int endMonth;
        int endDate;
        String insertId;
        int deleteTag;

        HistoryData data = null;

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        // At most one row can match the _id, so the first row is the only one read.
        if (cursor != null && cursor.moveToFirst()) {
        	_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            startYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_year"));
            startMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_month"));
            startDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_date"));
            endYear = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_year"));
            endMonth = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_month"));
            endDate = cursor.getInt(cursor.getColumnIndexOrThrow("history_end_date"));
            insertId = cursor.getString(cursor.getColumnIndexOrThrow("history_insert_id"));
            deleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("history_delete_tag"));
            
            MaLog.d(TAG, "getLastHistoryDate id = ", Long.toString(_id), " startYear = ", Integer.toString(startYear),
                    " startMonth = ", Integer.toString(startMonth), " startDay = ", Integer.toString(startDate),
                    " endYear = ", Integer.toString(endYear), " endMonth = ", Integer.toString(endMonth),
                    " endDay = ", Integer.toString(endDate), " insertId = ", insertId, " deleteTag = ", Integer.toString(deleteTag));

            data = new HistoryData();
            data.setId(_id);
            data.setYear(startYear);
            data.setMonth(startMonth);
            data.setDay(startDate);
            data.setEndYear(endYear);
            data.setEndMonth(endMonth);
            data.setEndDay(endDate);
            data.setInsertId(insertId);
            data.setDeleteTag(deleteTag);
        }
        // The cursor is closed before returning.
        cursor.close();
   
        return data;
    }
}
