package net.melvono.wzdworks.magicday.data;

/**
 * One row of the wzd_magicday table (memo, weight, pill, symptom, love ...). The field names are the
 * keys the calendar sync sends and reads.
 */
public class CalendarData {
	public long _id;
	public int _type = 0;
	/** Epoch milliseconds of the day. */
	public long _date = 0;
	public String _comment;
	public String _insertId = "";
	public int _deleteTag = 0;

	public long getId() {
		return _id;
	}
	public void setId(long id) {
		_id = id;
	}
	public int getType() {
		return _type;
	}
	public void setType(int type) {
		_type = type;
	}
	public long getDate() {
		return _date;
	}
	public void setDate(long date) {
		_date = date;
	}
	public String getComment() {
		return _comment;
	}
	public void setComment(String comment) {
		_comment = comment;
	}
	public String getInsertId() {
		return _insertId;
	}
	public void setInsertId(String insertId) {
		_insertId = insertId;
	}
	public int getDeleteTag() {
		return _deleteTag;
	}
	public void setDeleteTag(int deleteTag) {
		_deleteTag = deleteTag;
	}
}
