/*
 * Handles an alarm broadcast. It reads the alarm type and id extras, posts a notification whose
 * message depends on the type, then asks OnceAlarmManager to schedule the next alarm of the same
 * type. Most types use the user's custom text saved under a per-type AlarmInfo key and fall back
 * to a default string. Type 2 uses a fixed string, and type 3 uses text from the most recent
 * contraceptive record.
 */
package net.melvono.wzdworks.magicday.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.data.AlarmInfo;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.manager.AlarmDataManager;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;

public class AlarmReceiver extends BroadcastReceiver {
	String TAG = getClass().getSimpleName();
	/**
	 * These fields are set per broadcast in onReceive and read by showPush, so showPush relies on
	 * onReceive running first.
	 */
	private int mAlarmType = -1;
	private String mAlarmId = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		// If the type extra is missing, getInt returns 0, which selects the first case.
		mAlarmType = intent.getExtras().getInt("extra_alarm_type");
		mAlarmId = intent.getExtras().getString("extra_alarm_id");
		MaLog.i(TAG, "onReceive mAlarmType = ", Integer.toString(mAlarmType), " mAlarmId = ", mAlarmId);
		
		showPush(context);
		// The next alarm is scheduled after the notification is shown, so each delivery sets up
		// the following one.
		OnceAlarmManager.sendNextAlarm(context, mAlarmType);
	}

	protected void showPush(Context context) {
		AlarmInfo alarmInfo = null;
		String title = MaResourceUtil.getStringResource(context, R.string.app_name);
		String message = "";
		String defaultMessage = "";

		// Cases that load an AlarmInfo only set defaultMessage. Cases 2 and 3 set message directly
		// and leave alarmInfo null, so the block below keeps their text.
		switch (mAlarmType) {
		case 0:
		{
			defaultMessage = MaResourceUtil.getStringResource(context, R.string.setting_alarm_that_day_coming);
			alarmInfo = AlarmDataManager.loadAlarmInfo(context,
					"alarm_menses_info");
		}
			break;
		case 2:
			message = MaResourceUtil.getStringResource(context, R.string.today_out_period_alarm_text);
			break;
		case 6:
		{
			defaultMessage = MaResourceUtil.getStringResource(context, R.string.setting_alarm_fertile_window_coming);
			alarmInfo = AlarmDataManager.loadAlarmInfo(context,
					"alarm_fertile_start_info");
		}
			break;
		case 7:
		{
			defaultMessage = MaResourceUtil.getStringResource(context, R.string.setting_alarm_estimated_ovulation_day);
			alarmInfo = AlarmDataManager.loadAlarmInfo(context,
					"alarm_ovulation_info");
		}
			break;
		case 8:
		{
			defaultMessage = MaResourceUtil.getStringResource(context, R.string.setting_alarm_last_day_fertile_window);
			alarmInfo = AlarmDataManager.loadAlarmInfo(context,
					"alarm_fertile_end_info");
		}
			break;
		case 5:
		{
			defaultMessage = MaResourceUtil.getStringResource(context, R.string.setting_alarm_pms_coming);
			alarmInfo = AlarmDataManager.loadAlarmInfo(context,
					"alarm_pms_info");
		}
		break;
		case 4:
		{
			defaultMessage = MaResourceUtil.getStringResource(context, R.string.setting_alarm_estimated_date_passed);
			alarmInfo = AlarmDataManager.loadAlarmInfo(context,
					"alarm_menses_late_info");
		}
			break;

		case 3:
		{
			ContraceptiveData data = ContraceptiveDatabaseHelper.getRecentValidData(context);
			// Non-empty custom pill text wins; null or empty text falls back to the standard
			// reminder.
			if (data.mAlarmTextInput != null && 0 != data.mAlarmTextInput.length()) {
				message = data.mAlarmTextInput;
			} else {
				message = MaResourceUtil.getStringResource(context, R.string.setting_alarm_donot_forget_pill);
			}
		}
		break;

		// An unlisted type leaves the message empty, and a notification with the app name as title
		// is still posted.
		default:

			break;
		}

		// Non-empty saved text overrides the default. If loadAlarmInfo returns null, the message
		// stays empty rather than using the default.
		if (null != alarmInfo) {
			if (alarmInfo.mAlarmText != null && 0 != alarmInfo.mAlarmText.length()) {
				message = alarmInfo.mAlarmText;
			} else {
				message = defaultMessage;
			}
		}

		MaLog.i(TAG, "showPush title = ", title, " message = ", message);
		OnceNotification on = OnceNotification.getInstance(context);
		// The alarm type is passed along with the ON_TIME action for every type that arrives.
		on.showNotiInbox(OnceNotification.ACTION_ON_TIME, -1, title, message, true, mAlarmType);
	}
}
