/*
 * Holds one history row: a start date as year, month and day, an end date in the same three parts,
 * an insert id and a delete tag, exposed as public fields and through getters and setters.
 */
package net.melvono.wzdworks.magicday.data;

/**
 * 히스토리 데이터를 저장하기 위한 데이터로서 데이터베이스에 그대로 반영한다.
 */
public class HistoryData {
	public long _id;
	public int year = 0;
	public int _month = 0;
	public int _day = 0;
	public int _endYear = 0;
	public int _endMonth = 0;
	public int _endDate = 0;
	public String _insertId = "";
	public int _deleteTag = 0;
	
	public long getId() {
		return _id;
	}
	public void setId(long id) {
		_id = id;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return _month;
	}
	public void setMonth(int month) {
		_month = month;
	}
	public int getDay() {
		return _day;
	}
	public void setDay(int day) {
		_day = day;
	}
	public int getEndYear() {
		return _endYear;
	}
	public void setEndYear(int endYear) {
		_endYear = endYear;
	}
	public int getEndMonth() {
		return _endMonth;
	}
	public void setEndMonth(int endMonth) {
		_endMonth = endMonth;
	}
	/**
	 * getEndDay and setEndDay read and write the field _endDate.
	 */
	public int getEndDay() {
		return _endDate;
	}
	public void setEndDay(int endDay) {
		this._endDate = endDay;
	}
	public String getInsertId() {
		return _insertId;
	}
	public void setInsertId(String insertId) {
		_insertId = insertId;
	}
	/**
	 * The getter keeps the underscore name get_deleteTag while its setter is setDeleteTag, so
	 * calls must use these exact names.
	 */
	public int get_deleteTag() {
		return _deleteTag;
	}
	public void setDeleteTag(int deleteTag) {
		this._deleteTag = deleteTag;
	}


}
