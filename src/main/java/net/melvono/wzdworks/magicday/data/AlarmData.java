/*
 * Public-field alarm settings; a new instance is off, at PM 10:00, with empty text.
 */
package net.melvono.wzdworks.magicday.data;

public class AlarmData {
	
	// 유일성을 확보하기 위한 아이디
	public String mId = "";
	public int mBeforeDay = 0;
	public String mTime = "PM 10:00";
	public int mAddOrder = 1;
	public boolean mIsOn = false;
	public int mTextType = 0;
	public String mAlarmText = "";
	
}
