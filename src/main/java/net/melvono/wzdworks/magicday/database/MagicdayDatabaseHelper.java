/*
 * Stores and reads calendar entries in the SQLite table "wzd_magicday". Each row holds a type, a
 * date in milliseconds, a comment, an insert id and a delete tag. Most methods widen a given time
 * to its whole local day, from 00:00:00.000 to 23:59:59.999, and match rows whose date falls in
 * that range, so any time on a day selects the same rows. Rows with delete tag 1 stay in the
 * table, but the day and month reads and the duplicate check in isEnableForInsert skip them, while
 * getDeletedCalendar returns exactly those rows. All methods are static and get their database
 * through the shared DatabaseHelper instance.
 */
package net.melvono.wzdworks.magicday.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;

public class MagicdayDatabaseHelper {	
	/**
	 * Every MaLog call in this class passes this tag.
	 */
	private static final String TAG = "MagicdayDatabaseHelper";
	
	/**
	 * 데이터베이스에 데이터 삽입
	 * @param context - 컨텍스트 객체
	 * @param data - 칼린더 데이터 객체
	 */
	public static long insertData(Context context, CalendarData data) {
		// Stays 0 when the day already holds a live row of this type; otherwise it takes the
		// result of SQLiteDatabase.insert, which is the new row id, or -1 if the insert fails.
		long insertId = 0;
		
		//해당 일자에 같은 타입의 데이터가 있으면 삽입하지 않는다.
		if (false == isEnableForInsert(context, data.getType(), data.getDate())) {
			return insertId;
		}
		
		// The row copies the delete tag from data, so an entry passed in with tag 1 is stored as
		// already deleted. The date is stored as given, not cut to midnight; other methods group
		// rows by their day range instead.
		ContentValues values = new ContentValues();
		values.put("magicday_type", data.getType());
		values.put("magicday_date", data.getDate());
		values.put("magicday_comment", data.getComment());
		values.put("magicday_insert_id", data.getInsertId());
		values.put("magicday_delete_tag", data.getDeleteTag());
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		insertId = db.insert("wzd_magicday", null, values);
		
		return insertId;
	}
	
	/**
	 * 서버로부터 읽은 데이터를 데이터베이스에 삽입한다.
	 * @param context - 컨텍스트 객체
	 * @param dataList - 칼린더 데이터 리스트
	 */
	public static void insertDataServer(Context context, List<CalendarData> dataList) {
		// Unlike insertData, this method stores every item in the list, and the duplicate check
		// below only chooses the delete tag each row gets.
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// All inserts of the loop run in one transaction, and marking it successful before ending
		// it commits them together.
		db.beginTransaction();
		
		// The list is read for its size first, so a null list throws here before any row is
		// written.
		MaLog.i(TAG, "insertDataServer size = ", Integer.toString(dataList.size()));		
		Iterator<CalendarData> iter = dataList.iterator();
		while (iter.hasNext()) {
			CalendarData data = iter.next();
			String comment = data.getComment();
			
			//내용이 없는 데이터는 삭제태그를 설정한다.
			switch (data.getType()) {
			case 0:
			case 6:
			case 2:
			case 3:
				if (comment == null || comment.length() == 0) {
					data.setDeleteTag(1);
				}
				break;
				
			case 4:
				//벡터에 데이터가 없는(빈데이터) 경우
				if (MaResourceUtil.isAllZero(MaResourceUtil.convertFromStringToArray(comment)) == true) {
					data.setDeleteTag(1);
				}
				break;
			}			
			
			//해당 일자에 같은 타입의 데이터가 있으면 삭제태그를 설정하여 삽입한다.
			if (true == isEnableForInsert(context, data.getType(), data.getDate())) {				
				ContentValues values = new ContentValues();
				values.put("magicday_type", data.getType());
				values.put("magicday_date", data.getDate());
				values.put("magicday_comment", data.getComment());
				values.put("magicday_insert_id", data.getInsertId());
				values.put("magicday_delete_tag", data.getDeleteTag());
				
				db.insert("wzd_magicday", null, values);
			}			
			else {
				// A live row of this type already exists on that day, so the new row is stored
				// with tag 1 whatever the switch set. The existing row stays the one that
				// day-level reads return.
				ContentValues values = new ContentValues();
				values.put("magicday_type", data.getType());
				values.put("magicday_date", data.getDate());
				values.put("magicday_comment", data.getComment());
				values.put("magicday_insert_id", data.getInsertId());
				values.put("magicday_delete_tag", 1);
				
				db.insert("wzd_magicday", null, values);
			}
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 칼린더 월단위로 데이터를 읽는다.
	 * @param context - 컨텍스트 객체
	 * @param timeInMillis - 시간(ms)
	 * @return 데이터 커서
	 */
	public static Cursor getCalendarMonthData(Context context, long timeInMillis) {
		//월별 시작날자 계산
		Calendar startCal = Calendar.getInstance();
		// The month start is day 1 at 00:00:00.000 in the default time zone from
		// Calendar.getInstance. Example: a time on 17 March at 14:05 gives 1 March 00:00:00.000.
		startCal.setTimeInMillis(timeInMillis);
		startCal.set(Calendar.DATE, 1);
		startCal.set(Calendar.HOUR_OF_DAY, 0);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.set(Calendar.MILLISECOND, 0);
		
		//월별 종료날자 계산
		Calendar endCal = Calendar.getInstance();		
		// The end starts from the normalized month start, not from timeInMillis, so the month
		// arithmetic below begins on the first of the month.
		endCal.setTimeInMillis(startCal.getTimeInMillis());
		// Month end is one month after the start, minus one millisecond. For example, 1 March
		// 00:00:00.000 becomes 1 April 00:00:00.000 and then 31 March 23:59:59.999.
		endCal.add(Calendar.MONTH, 1);
		endCal.add(Calendar.MILLISECOND, -1);
		
		//쿼리	
		StringBuffer sb = new StringBuffer()
		.append("SELECT * FROM ").append("wzd_magicday").append(" WHERE ")
		.append("magicday_date").append(" >= ").append(startCal.getTimeInMillis())
		.append(" AND ")
		.append("magicday_date").append(" <= ").append(endCal.getTimeInMillis())
		.append(" AND ")
		.append("magicday_delete_tag").append(" != 1");
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Both bounds are inclusive, and rows with tag 1 are left out. The cursor is returned
		// open, so the caller owns it and has to close it.
		Cursor cursor = db.rawQuery(sb.toString(), null);
		
		return cursor;
	}
	
	/**
	 * 해당 일자의 칼린더 데이터를 읽는다.
	 * @param context - 컨텍스트 객체
	 * @param type - 타입
	 * @param dateInMillis - 날자(ms)
	 * @return 칼린더 데이터 객체
	 */
	public static CalendarData getCalendarData(Context context, int type, long dateInMillis) {
		// Both bounds come from the same instant but with different time-of-day fields. Example:
		// 15:30 on a day gives 00:00:00.000 and 23:59:59.999 of that same day.
		Calendar calStart = Calendar.getInstance();
		calStart.setTimeInMillis(dateInMillis);
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);
		
		Calendar calEnd = Calendar.getInstance();		
		calEnd.setTimeInMillis(dateInMillis);
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);
		calEnd.set(Calendar.MILLISECOND, 999);
		
		StringBuffer sb = new StringBuffer()
			.append("SELECT * FROM ").append("wzd_magicday").append(" WHERE ")
			.append("magicday_date").append(" >= ").append(calStart.getTimeInMillis())
			.append(" AND ")
			.append("magicday_date").append(" <= ").append(calEnd.getTimeInMillis())
			.append(" AND ")
			.append("magicday_type").append(" = ").append(type)
			.append(" AND ")
			.append("magicday_delete_tag").append(" != 1");
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sb.toString(), null);
		
		CalendarData data = null;
		
		// Only the first matching row is read. The query has no ORDER BY, so if several live rows
		// of this type share the day, the query does not fix which one comes first. When nothing
		// matches, the method returns null.
		if (cursor.moveToFirst()) {
			data = new CalendarData();			
			data.setId(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
			data.setType(cursor.getInt(cursor.getColumnIndexOrThrow("magicday_type")));
			data.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("magicday_date")));
			data.setComment(cursor.getString(cursor.getColumnIndexOrThrow("magicday_comment")));
			data.setInsertId(cursor.getString(cursor.getColumnIndexOrThrow("magicday_insert_id")));
			data.setDeleteTag(cursor.getInt(cursor.getColumnIndexOrThrow("magicday_delete_tag")));
			
			MaLog.i(TAG, "getCalendarData id = ", Long.toString(data.getId()), 
					" type = ", Integer.toString(data.getType()), 
					" date = ", Long.toString(data.getDate()),
					" comment = ", data.getComment(),  
					" insertId = ", data.getInsertId(),
					" deleteTag = ", Integer.toString(data.getDeleteTag()));
		}
		
		// The cursor is closed before returning. The returned object holds only values read from
		// the row.
		cursor.close();
		
		return data;
	}
	
	/**
	 * 해당 일자의 데이터를 삭제한다.(해당 날자의 테이블 삭제)
	 * @param context - 컨텍스트 객체
	 * @param type - 컨텐츠 타입
	 * @param dateInMillis - 날자(ms)
	 */
	public static void deleteData(Context context, int type, long dateInMillis) {
		// Unlike the reads, this removes rows of the type on that day whatever their delete tag
		// is. So rows with tag 1 also go, and getDeletedCalendar will no longer list them.
		MaLog.i(TAG, "deleteData type = ", Integer.toString(type), 
				" date = ", Long.toString(dateInMillis));
		
		// These day bounds are built the same way as in getCalendarData.
		Calendar calStart = Calendar.getInstance();
		calStart.setTimeInMillis(dateInMillis);
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);
		
		Calendar calEnd = Calendar.getInstance();		
		calEnd.setTimeInMillis(dateInMillis);
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);
		calEnd.set(Calendar.MILLISECOND, 999);
		
		StringBuffer sb = new StringBuffer()
			.append("DELETE FROM ").append("wzd_magicday").append(" WHERE ")
			.append("magicday_date").append(" >= ").append(calStart.getTimeInMillis())
			.append(" AND ")
			.append("magicday_date").append(" <= ").append(calEnd.getTimeInMillis())
			.append(" AND ")
			.append("magicday_type").append(" = ").append(type);
			
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sb.toString());
	}
	
	/**
	 * 해당 일자의 데이터를 삭제한다.(한 레코드 삭제)
	 * @param context - 컨텍스트 객체
	 * @param id - 데이터베이스 상의 아이디
	 */
	public static void deleteData(Context context, long id) {
		// Removes only the row whose _id matches. An id with no row deletes nothing and raises no
		// error.
		MaLog.d(TAG, "deleteData() _id = ", Long.toString(id));
		
		StringBuffer sb = new StringBuffer()
			.append("DELETE FROM ").append("wzd_magicday").append(" WHERE ")
			.append(BaseColumns._ID).append("=").append(id);
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sb.toString());
	}
	
	/**
	 * InsertId가 있는(서버에 등록된) 데이터를 삭제한다.
	 * @param context - 컨텍스트 객체
	 */
	public static void deleteDataInServer(Context context) {
		// A row goes when its insert id compares unequal to the empty string, whatever its date,
		// type or delete tag. Rows whose insert id is the empty string stay.
		StringBuffer sb = new StringBuffer()
			.append("DELETE FROM ").append("wzd_magicday").append(" WHERE ")
			.append("magicday_insert_id").append(" != ''");
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(sb.toString());
	}
	
	/**
	 * 해당 일자에 데이터 삽입이 가능한지 계산한다.
	 * @param context - 컨텍스트 객체
	 * @param type - 컨텐츠 타입 
	 * @param dateInMillis - 날자(ms)
	 * @return 삽입 가능하면 <code>true</code>, 아니면 <code>false</code>
	 */
	public static boolean isEnableForInsert(Context context, int type, long dateInMillis) {
		// These day bounds are built the same way as in getCalendarData, so both methods agree on
		// which rows share a day.
		Calendar calStart = Calendar.getInstance();
		calStart.setTimeInMillis(dateInMillis);
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);
		
		Calendar calEnd = Calendar.getInstance();		
		calEnd.setTimeInMillis(dateInMillis);
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);
		calEnd.set(Calendar.MILLISECOND, 999);
		
		StringBuffer sb = new StringBuffer()
			.append("SELECT * FROM ").append("wzd_magicday").append(" WHERE ")
			.append("magicday_date").append(" >= ").append(calStart.getTimeInMillis())
			.append(" AND ")
			.append("magicday_date").append(" <= ").append(calEnd.getTimeInMillis())
			.append(" AND ")
			.append("magicday_type").append(" = ").append(type)
			.append(" AND ")
			.append("magicday_delete_tag").append(" != 1");
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sb.toString(), null);
		
		Boolean returnValue;			
		// Returns true only when no live row of this type lies in the day. Rows with tag 1 do not
		// block an insert. Example: a day holding only a type 3 row with tag 1 gives a count of 0
		// and returns true.
		if (cursor != null && cursor.getCount() > 0) {
			returnValue = false;
		} else {
			returnValue = true;
		}
		
		// Only the row count is needed, so the cursor is closed before returning.
		cursor.close();
		
		return returnValue;		
	}
	
	/**
	 * InsertId가 없은 데이터들을 읽는다.
	 * @param context - 컨텍스트 객체
	 * @return InsertId가 없은 데이터들
	 */
	public static ArrayList<CalendarData> getEmptyInsertId(Context context) {
		// Matches rows whose insert id is exactly the empty string, across all dates and types.
		// Rows with tag 1 are included, because the query does not filter on the tag.
		StringBuffer sb = new StringBuffer()
			.append("SELECT * FROM ").append("wzd_magicday")
			.append(" WHERE ")
			.append("magicday_insert_id").append(" = ''");
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sb.toString(), null);
		
		// Each matching row becomes a new CalendarData in cursor order. With no match, an empty
		// list is returned rather than null.
		ArrayList<CalendarData> dataList = new ArrayList<CalendarData>();		
		CalendarData data;
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("magicday_type"));
			long date = cursor.getLong(cursor.getColumnIndexOrThrow("magicday_date"));
			String comment = cursor.getString(cursor.getColumnIndexOrThrow("magicday_comment"));
			String insertId = cursor.getString(cursor.getColumnIndexOrThrow("magicday_insert_id"));
			int deleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("magicday_delete_tag"));
			
			MaLog.d(TAG, "getEmptyInsertId() id = ", Long.toString(id), 
					" type = ", Integer.toString(type), 
					" date = ", Long.toString(date),
					" comment = ", comment, 
					" insertId = ", insertId, 
					" deleteTag = ", Integer.toString(deleteTag));
				
			data = new CalendarData();
			data.setId(id);
			data.setType(type);
			data.setDate(date);
			data.setComment(comment);
			data.setInsertId(insertId);
			data.setDeleteTag(deleteTag);
			
			dataList.add(data);
		}
		
		cursor.close();
		
		return dataList;
	}
	
	/**
	 * 삭제태그가 설정된 데이터들을 읽는다.
	 * @param context - 컨텍스트 객체
	 * @return 삭제된 데이터들
	 */
	public static ArrayList<CalendarData> getDeletedCalendar(Context context) {
		// Matches only rows whose tag equals 1. Other nonzero tag values are not treated as
		// deleted here.
		StringBuffer sb = new StringBuffer()
			.append("SELECT * FROM ").append("wzd_magicday")
			.append(" WHERE ")
			.append("magicday_delete_tag").append(" = 1");
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sb.toString(), null);
		
		// Builds the list the same way as getEmptyInsertId; with no match, an empty list is
		// returned.
		ArrayList<CalendarData> dataList = new ArrayList<CalendarData>();		
		CalendarData data;
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("magicday_type"));
			long date = cursor.getLong(cursor.getColumnIndexOrThrow("magicday_date"));
			String comment = cursor.getString(cursor.getColumnIndexOrThrow("magicday_comment"));
			String insertId = cursor.getString(cursor.getColumnIndexOrThrow("magicday_insert_id"));
			int deleteTag = cursor.getInt(cursor.getColumnIndexOrThrow("magicday_delete_tag"));
			
			MaLog.d(TAG, "getDeletedCalendar() id = ", Long.toString(id), 
					" type = ", Integer.toString(type), 
					" date = ", Long.toString(date),
					" comment = ", comment, 
					" insertId = ", insertId, 
					" deleteTag = ", Integer.toString(deleteTag));
				
			data = new CalendarData();
			data.setId(id);
			data.setType(type);
			data.setDate(date);
			data.setComment(comment);
			data.setInsertId(insertId);
			data.setDeleteTag(deleteTag);
			
			dataList.add(data);
		}
		
		cursor.close();
		
		return dataList;
	}
	
	/**
	 * 해당 일자 데이터의 InsertId를 갱신한다. 
	 * @param context - 컨텍스트 객체
	 * @param data - 데이터 객체
	 */
	public static void updateCalendarInsertId(Context context, CalendarData data) {
		// The date and type of data choose the target row; its own _id is not used in the match.
		Calendar calStart = Calendar.getInstance();
		calStart.setTimeInMillis(data.getDate());
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);
		
		Calendar calEnd = Calendar.getInstance();		
		calEnd.setTimeInMillis(data.getDate());
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);
		calEnd.set(Calendar.MILLISECOND, 999);
		
		// Only the row of that day and type without delete tag 1 gets the id. The id and type are
		// bound as arguments rather than appended to the SQL text.
		StringBuffer sb = new StringBuffer()
			.append("UPDATE ").append("wzd_magicday").append(" SET ")
			.append("magicday_insert_id").append("=?").append(" WHERE ")
			.append("magicday_date").append(" >= ").append(calStart.getTimeInMillis())
			.append(" AND ")
			.append("magicday_date").append(" <= ").append(calEnd.getTimeInMillis())
			.append(" AND ")
			.append("magicday_type").append("=?")
			.append(" AND ")
			.append("magicday_delete_tag").append(" != 1");
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The arguments follow the order of the placeholders: the insert id fills the SET
		// placeholder and the type fills the WHERE placeholder. If several live rows of this type
		// share the day, all of them receive the id.
		db.execSQL(sb.toString(), new Object[] { data.getInsertId(), data.getType() });
	}
	
	/**
	 * 디비의 DeleteTag를 갱신한다.
	 * @param context - 컨텍스트 객체
	 * @param timeInMillis - 갱신하려는 디비의 해당 일자
	 * @param type - 갱신하려는 디비의 해당 컨텐츠
	 * @param deleteTag - 갱신하려는 디비의 삭제태그값
	 */
	public static void updateDeleteTag(Context context, long timeInMillis, int type, int deleteTag) {
		// Unlike the reads, the match ignores the current tag, so every row of the type on that
		// day gets the new value. Example: a day holding a live type 2 row and a type 2 row stored
		// with tag 1 by insertDataServer ends with both at 0 after a call with deleteTag 0. Both
		// then count as live for the reads and for isEnableForInsert.
		Calendar calStart = Calendar.getInstance();
		calStart.setTimeInMillis(timeInMillis);
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);
		
		Calendar calEnd = Calendar.getInstance();		
		calEnd.setTimeInMillis(timeInMillis);
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);
		calEnd.set(Calendar.MILLISECOND, 999);
		
		StringBuffer sb = new StringBuffer()
		.append("UPDATE ").append("wzd_magicday").append(" SET ")
		.append("magicday_delete_tag").append("=").append(deleteTag).append(" WHERE ")
		.append("magicday_date").append(" >= ").append(calStart.getTimeInMillis())
		.append(" AND ")
		.append("magicday_date").append(" <= ").append(calEnd.getTimeInMillis())
		.append(" AND ")
		.append("magicday_type").append(" = ").append(type);
		
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// No transaction is opened here; the UPDATE runs as a single statement on the writable
		// database.
		db.execSQL(sb.toString());		
	}
}
