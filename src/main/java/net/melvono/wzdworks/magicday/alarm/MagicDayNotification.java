package net.melvono.wzdworks.magicday.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.IntroActivity;

/**
 * Singleton that posts notifications opening IntroActivity.
 */
public class MagicDayNotification {
	
	private static final String TAG = "MagicDayNotification";
	
	private final String INTENT_LANDING_URL = "intent_langing_url";
	private final int SCREEN_ON_TIME = 5 * 1000;
	
	public static int ACTION_ON_TIME = 2;
	public static int ALARM_CENTER_NOTI_ID = 101;
	
    private Context mContext = null;
    private NotificationManager notiManager = null;
    private static MagicDayNotification mNotiManager;
    
    /**
     * 싱글톤 인스턴스 반환
     * 
     * @param context
     * @return
     */
    public static MagicDayNotification getInstance(Context context) {
        // Not synchronized. The first caller's context is kept for the life of the process, and
        // later contexts are ignored.
        if (mNotiManager == null) {
            mNotiManager = new MagicDayNotification(context);
        }
        
        return mNotiManager;
    }
    
    private MagicDayNotification(Context context){
        mContext = context;
        notiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    /**
     * 큰확장 뷰 노티 표시(푸시) : 사용자 알림::알람
     * 
     * @param alarmAction
     * @param alarmRequestCode
     * @param title
     * @param notiContent
     *            "\n" 으로 구분된 알림 내용
     * @param isAlarm
     * @param alarmType
     */
    public void showNotiInbox(int alarmAction, int alarmRequestCode, String title, String notiContent, boolean isAlarm, int alarmType) {
        String[] events = null;
        if(notiContent != null) {
            // The regex matches a backslash followed by 'n', not a newline character. Text with
            // that two-character sequence becomes several lines; a real line break leaves one.
            // Content made only of such separators splits to an empty array.
            events = notiContent.split("\\\\n");
        } else {
            events = new String[] {""};
        }
        
        // Sets a title for the Inbox style big view
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);

        // Moves events into the big view
        for (int i = 0; i < events.length; i++) {
            inboxStyle.addLine(events[i]);
        }
        
        // Moves the big view style object into the notification object.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(title)
                .setContentText(events[0])
                .setStyle(inboxStyle)
                .setAutoCancel(true);
        
        // Sound and vibration only for non-alarm notifications. The pattern waits 100 ms, then
        // alternates 200 ms on and 100 ms off.
        if(!isAlarm) {
            // 기본 알림음 재생
            builder.setDefaults(Notification.DEFAULT_SOUND)
            .setVibrate(new long[]{100, 200, 100, 200, 100, 200});
        }
        
        builder.setSmallIcon(R.drawable.android_noti_icon);
        
        // call to sendNoti for notification
        sendNoti(mContext.getApplicationContext(), ALARM_CENTER_NOTI_ID, builder, alarmAction, alarmRequestCode, alarmType);
        
        if(!isAlarm) {
            // 혹시 모를 Screen ON
            deviceScreenOn();
        }
    }
    
    /**
     * clear noti
     */
    public void clearNoti(int mID) {
        notiManager.cancel(mID);
    }
    
    /**
     * clear all noti
     */
    public void clearAllNoti() {
        notiManager.cancelAll();
    }
    
    @SuppressLint("Wakelock")
    private void deviceScreenOn() {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // The timed acquire releases itself after SCREEN_ON_TIME, 5000 ms, so no release call is
        // needed.
        powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MagicDayNotification SCREEN_ON").acquire(SCREEN_ON_TIME); // 5초 유지
    }
    
    // 알림 보내기 공용
    private void sendNoti(Context context, int mId, NotificationCompat.Builder mBuilder, int intentAction, int requestCode, int alramType) {
        sendNoti(context, mId, mBuilder, intentAction, requestCode, null, alramType);
    }
    
    // URL 링크 추가 Noti 보내기
    private void sendNoti(Context context, int mId, NotificationCompat.Builder mBuilder, int intentAction, int requestCode, String url, int alramType) {
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, IntroActivity.class);
        resultIntent.putExtra(INTENT_LANDING_URL, url);
        resultIntent.putExtra("notification", alramType);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // NEW_TASK is needed because the PendingIntent starts the activity outside any task.
        // CLEAR_TOP with SINGLE_TOP reuses a running IntroActivity instead of stacking another.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Fixed request code 1 with FLAG_UPDATE_CURRENT means all notifications share one
        // PendingIntent, whose extras become those of the latest call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        
        // call to send noti
        if(notiManager != null)
            notiManager.notify(mId, mBuilder.build());
    }
}
