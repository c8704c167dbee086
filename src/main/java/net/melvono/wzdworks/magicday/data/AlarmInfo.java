/*
 * Public-field alarm record; a new one is off, one day before, at AM 08:00.
 */
package net.melvono.wzdworks.magicday.data;

public class AlarmInfo {

	// 유일성을 확보하기 위한 아이디
	public String mId = "";
	public int mBeforeDay = 1;
	public String mTime = "AM 08:00";
	public boolean mIsOn = false;
	public String mAlarmText = "";
}
