package net.melvono.wzdworks.magicday.view.calendar;

public class CalendarListData {
	/**
	 * Type values: pregnancy 0, checkup 1, weight 2, symptom 3, memo 4, pill 5.
	 */
	public int mType;		// 임신(0), 검진(1), 몸무게(2), 증상(3), 메모(4), 피임약(5)
	/**
	 * For type 3 this indexes the adapter's symptom icons.
	 */
	public int mSubType;	// 임의의 값(index 로 사용)
	public String mComment;

	public CalendarListData(int type, int subType, String comment) {
		mType = type;
		mSubType = subType;
		mComment = comment;
	}
}
