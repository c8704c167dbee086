package net.melvono.wzdworks.magicday;

/**
 * One row of the old wzd_magicday table: an entry of a type (0 love, 1 drug, 2 memo) on a date
 * (epoch milliseconds) with a comment.
 */
public class Data {
	private long _id;
	private int _type;
	private long _date;
	private String _comment;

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
}
