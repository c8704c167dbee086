/*
 * Mutable record of contraceptive settings whose fields follow the contraceptive table's column
 * names, with mId for its _id; the three on/off fields start at 1 and texts start empty rather
 * than null.
 */
package net.melvono.wzdworks.magicday.data;

/**
 * 피임컬럼 설정값을 저장하기 위한 데이터
 *
 */
public class ContraceptiveData {
	public long mId;
	public String mSaveTime = "";
	public int mContraceptiveOn = 1;
	public int mStartDate = 0;
	public int mEndDate = 0;
	public int mDrugCount = 0;
	public String mDrugCheck = "";
	public int mOutPeriodOn = 1;
	public int mOutPeriodTerm = 0;
	public int mPlaceboCount = 0;
	public int mAlarmOn = 1;
	public String mAlarmTime = "";
	public int mAlarmTextType = 0;
	public String mAlarmTextInput = "";
	public int mStartMonth = 0;
	public int mEndMonth = 0;
	public int mFullAte = 0;
	public int mStartOutPeriod = 0;
	public int mEndOutPeriod = 0;
	public String mInsertId = "";
	public int mDeleteTag = 0;

}
