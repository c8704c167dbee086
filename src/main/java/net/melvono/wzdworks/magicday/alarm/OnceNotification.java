/*
 * Posts a single inbox-style notification that opens IntroActivity when tapped, and can light the
 * screen for a few seconds. One shared instance holds the context and NotificationManager.
 * showNotiInbox splits the text into lines, registers the high-importance channel on Android 8.0
 * and later, and builds the notification. It then hands the notification to sendNoti, which
 * attaches the tap intent, sets sound or vibration from the current ringer mode and posts it under
 * a fixed ID. Because the ID is fixed, each new post replaces the previous one, and clearNoti or
 * clearAllNoti remove it.
 */
package net.melvono.wzdworks.magicday.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.view.IntroActivity;

public class OnceNotification {
    /**
     * Fixed ID for every post from showNotiInbox, so a later post replaces the earlier one and
     * clearNoti with this ID removes it.
     */
    public static int ALARM_CENTER_NOTIFICATION_ID = 101;
    public static int ACTION_ON_TIME = 2;

    /**
     * Wake lock timeout in milliseconds; the lock releases itself after 5 seconds.
     */
    private final int SCREEN_ON_TIME = 5000;
    /**
     * Extra key under which sendNoti stores the landing URL; IntroActivity must read the same
     * string.
     */
    private final String INTENT_LANDING_URL = "intent_langing_url";
    String TAG = getClass().getSimpleName();

    private Context mContext = null;
    private NotificationManager mNotificationManager = null;
    private static OnceNotification mOnceNotificationManager = null;

    private OnceNotification(Context context)
    {
        mContext = context;
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the one shared instance, built with the first context passed; contexts passed on
     * later calls are not used.
     */
    public static OnceNotification getInstance(Context context)
    {
        if (mOnceNotificationManager == null)
            mOnceNotificationManager = new OnceNotification(context);

        return mOnceNotificationManager;
    }

    @SuppressLint("NewApi")
    public void showNotiInbox(int hour, int minute, String title, String strLongRanking, boolean bSilence, int nNotiType) {
        // Starts as one empty line so arrLongRanking[0] below exists even when no text is given.
        String arrLongRanking[] = {""};

        // The regex matches a literal backslash followed by n, not a newline character, so the raw
        // text A\nB gives the lines A and B, and A also becomes the collapsed content text.
        if(strLongRanking != null)
            arrLongRanking = strLongRanking.split("\\\\n");

        int nNumberOfLine = arrLongRanking.length;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Android 8.0부터
            NotificationChannel mChannel = new NotificationChannel("net.melvono.wzdworks.magicday", "OnceNotification", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // 채널에 다양한 생성 속성을 설정한다.

            try {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                        .setUsage(AudioAttributes.USAGE_ALARM).build();

                AudioManager nm = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

                // Only normal ringer mode gets the default notification sound, and only vibrate
                // mode gets the pattern; silent mode leaves both unset.
                if(nm.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                    mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
                else if(nm.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                {
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(new long[]{100, 200, 100, 200, 100, 200});
                }
            }
            catch(Exception e)
            {
                // A failure is only printed, and the channel is still registered below.
                e.printStackTrace();
            }
            mNotificationManager.createNotificationChannel(mChannel);
            // 채널을 NotificationManager에 등록한다.
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title); // 설정하려는 타이틀

        for(int i=0;i<nNumberOfLine;i++)
        {
            inboxStyle.addLine(arrLongRanking[i]);
        }

        // Auto-cancel removes the notification when the user taps it.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(mContext, "net.melvono.wzdworks.magicday")
                .setContentTitle(title)
                .setContentText(arrLongRanking[0])
                .setStyle(inboxStyle)
                .setAutoCancel(true);
        // A silent call skips the default sound, the vibration pattern and the screen wake, but
        // sendNoti may still set sound or vibration from the ringer mode.
        if(!bSilence)
            notiBuilder.setDefaults(Notification.DEFAULT_SOUND).setVibrate(new long[] { 100L, 200L, 100L, 200L, 100L, 200L });

        notiBuilder.setSmallIcon(R.drawable.android_noti_icon);

        sendNoti(mContext.getApplicationContext(), ALARM_CENTER_NOTIFICATION_ID, notiBuilder, hour, minute, nNotiType);

        if (!bSilence) {
            deviceScreenOn();
        }
    }

    public void clearNoti(int id)
    {
        mNotificationManager.cancel(id);
    }

    public void clearAllNoti()
    {
        mNotificationManager.cancelAll();
    }

    /**
     * Acquires a bright-screen wake lock that also turns the screen on, and relies on its timeout
     * to release it rather than calling release().
     */
    private void deviceScreenOn() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG + " SCREEN_ON");
        screenLock.acquire(SCREEN_ON_TIME);
    }

    /**
     * Overload without a landing URL, so that extra is stored as null.
     */
    private void sendNoti(Context context, int notificationId, NotificationCompat.Builder builder, int hour, int minute, int nNotiType) {
        sendNoti(context, notificationId, builder, hour, minute, null, nNotiType);
    }

    @SuppressLint("NewApi")
    private void sendNoti(Context context, int notificationId, NotificationCompat.Builder builder, int hour, int minute, String landingUrl, int nNotiType) {
        Intent notificationIntent = new Intent(context, IntroActivity.class);
        notificationIntent.putExtra(INTENT_LANDING_URL, landingUrl);

        // Carries nNotiType under the key notification for the launched activity.
        notificationIntent.putExtra("notification", nNotiType);
        // With CLEAR_TOP and SINGLE_TOP, an IntroActivity already in the task has the activities
        // above it cleared and receives this intent instead of a new copy being made; NEW_TASK
        // lets the intent start from a non-activity context.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Every call uses request code 1, and FLAG_UPDATE_CURRENT updates the extras of a matching
        // existing PendingIntent instead of making a new one, so the latest landing URL and type
        // win.
        PendingIntent launchIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(launchIntent);

        // Runs whatever bSilence is: normal mode sets the default sound and vibrate mode a
        // 1-second vibration. Each setDefaults call replaces the flags set earlier, so in vibrate
        // mode the DEFAULT_SOUND set in showNotiInbox is dropped.
        AudioManager nm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(nm.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
        {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        else if(nm.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
        {
            builder.setVibrate(new long[] { 1000L });
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // Set in the constructor; posting is skipped if the service lookup gave null.
        if(mNotificationManager != null)
        {
            mNotificationManager.notify(notificationId, builder.build());
        }
    }
}
