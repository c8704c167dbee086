/*
 * Keeps two in-memory alarm lists, one for menses and one for pregnancy, and stores each as a Gson
 * JSON array in preferences under "alarm_menses_data" and "alarm_pregnancy_data". Loading replaces
 * a list from preferences and sorts it. Adding assigns an order number and id, then appends, sorts
 * and saves. Removing and updating find an entry by id and save the whole list again. Two one-time
 * migrations turn older per-day preference flags into list entries and then reduce each list to
 * one AlarmInfo, so the lists must be filled before migrationAlarmInfo runs.
 */
package net.melvono.wzdworks.magicday.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.data.AlarmData;
import net.melvono.wzdworks.magicday.data.AlarmInfo;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaPreference;

public class AlarmDataManager {
    private final static String TAG = "AlarmDataManager";

    /**
     * Shared, public and mutable. The load methods replace the reference rather than filling the
     * existing list, so code that kept the old list object will not see loaded entries.
     */
    public static ArrayList<AlarmData> sMensesAlarmList = new ArrayList<AlarmData>();
    public static ArrayList<AlarmData> sPregnancyAlarmList = new ArrayList<AlarmData>();

    /**
     * Orders entries by id text, ignoring case. Ids start with the day offset, then the time text,
     * then 100 minus the add order. So entries group by day offset, "AM" times sort before "PM"
     * ones, and within one day and time a later-added entry (suffix 98) comes before an earlier
     * one (suffix 99). The comparison is textual, so a two-digit offset such as 10 would sort
     * before 2.
     */
    private static Comparator<AlarmData> sAlarmListComparator = new Comparator<AlarmData>() {
        @Override
        public int compare(AlarmData lhs, AlarmData rhs) {
            return lhs.mId.compareToIgnoreCase(rhs.mId);
        }
    };

    /**
     * 알람 정보를 읽어들인다.
     */
    public static AlarmInfo loadAlarmInfo(Context context, String key) {
        Gson gson = new Gson();
        String alarmString = MaPreference.getPreferences(context, key, "");

        // A fresh default AlarmInfo is returned when nothing is stored under the key, since the
        // default read is an empty string. Otherwise the stored JSON is parsed. There is no try
        // block here, unlike the list loaders, so malformed JSON reaches the caller as a Gson
        // exception.
        AlarmInfo alarmInfo = new AlarmInfo();
        if (alarmString != null && alarmString.length() > 0) {
            Type type = new TypeToken<AlarmInfo>(){}.getType();
            alarmInfo = gson.fromJson(alarmString, type);
        }

        return alarmInfo;
    }

    /**
     * Overwrites the key with the whole AlarmInfo as JSON. With a null context nothing is written
     * and no error is reported.
     */
    public static void saveAlarmInfo(Context context, AlarmInfo alarmInfo, String key) {
        if (context == null) return;
        Gson gson = new Gson();
        String alarmString = gson.toJson(alarmInfo);
        MaLog.d(TAG, "saveAlarmInfo alarmString = ", alarmString);
        MaPreference.setPreferences(context, key, alarmString);
    }

    /**
     * 알람 리스트를 읽어들인다.
     */
    public static void loadMensesAlarmData(Context context) {
        if (context == null) return;

        Gson gson = new Gson();
        try {
            String alarmString = MaPreference.getPreferences(context, "alarm_menses_data", "");
            MaLog.d(TAG, " loadMensesAlarmData sMensesAlarmList alarmString = ", alarmString);
            // An empty stored string leaves the current list as it is; it is not cleared.
            if (alarmString != null && alarmString.length() > 0) {
                // The TypeToken carries the full generic list type, so Gson builds AlarmData
                // elements instead of generic maps.
                Type type = new TypeToken<ArrayList<AlarmData>>(){}.getType();
                sMensesAlarmList = gson.fromJson(alarmString, type);
                MaLog.d(TAG, " loadMensesAlarmData sMensesAlarmList size = ", Integer.toString(sMensesAlarmList.size()));
                // Sorting here puts the loaded list in id order even if the stored JSON was
                // written unsorted.
                sortMensesAlarmList();
            }
        } catch (Exception e) {
            // A parse failure is only logged. Because the assignment never happened, the list
            // keeps its previous contents.
            MaLog.e(TAG, " loadMensesAlarmData exception e = ", e.toString());
        }
    }

    /**
     * 알람 리스트를 읽어들인다.
     */
    public static void loadPregnancyAlarmData(Context context) {
        if (context == null) return;

        Gson gson = new Gson();
        try {
            String alarmString = MaPreference.getPreferences(context, "alarm_pregnancy_data", "");
            MaLog.d(TAG, " loadPregnancyAlarmData alarmString = ", alarmString);
            // Same flow as the menses loader, using the pregnancy key and list.
            if (alarmString != null && alarmString.length() > 0) {
                Type type = new TypeToken<ArrayList<AlarmData>>(){}.getType();
                sPregnancyAlarmList = gson.fromJson(alarmString, type);
                MaLog.d(TAG, " loadPregnancyAlarmData sPregnancyAlarmList size = ", Integer.toString(sPregnancyAlarmList.size()));
                sortPregnancyAlarmList();
            }
        } catch (Exception e) {
            MaLog.e(TAG, " loadPregnancyAlarmData exception e = ", e.toString());
        }
    }

    /**
     * Writes the entire list in its current order. Add, remove and update pass
     * OnceConstant.sContext here, so if that is null the write is skipped and the change stays
     * only in memory.
     */
    public static void saveMensesAlarmData(Context context) {
        if (context == null) return;

        Gson gson = new Gson();
        String alarmString = gson.toJson(sMensesAlarmList);
        MaLog.d(TAG, "saveMensesAlarmData alarmString = ", alarmString);
        MaPreference.setPreferences(context, "alarm_menses_data", alarmString);
    }

    /**
     * Same as saveMensesAlarmData, for the pregnancy list and key.
     */
    public static void savePregnancyAlarmData(Context context) {
        if (context == null) return;

        Gson gson = new Gson();
        String alarmString = gson.toJson(sPregnancyAlarmList);
        MaLog.d(TAG, "savePregnancyAlarmData alarmString = ", alarmString);
        MaPreference.setPreferences(context, "alarm_pregnancy_data", alarmString);
    }

    public static void addMensesAlarmData(AlarmData alarmData) {
        // A null entry is ignored, and nothing is saved.
        if (alarmData == null) return;

        // The add order is one more than the number of entries already sharing this day offset.
        // For example, two existing entries with offset 0 give order 3 and id suffix 97. Order and
        // id must be set before the entry is appended, because the sort and later lookups key on
        // mId.
        int index = getMensesSameDayCount(alarmData.mBeforeDay);
        MaLog.d(TAG, "addMensesAlarmData index = ", Integer.toString(index));
        alarmData.mAddOrder = index;
        String id = getAlarmId(alarmData);
        MaLog.d(TAG, "addAlarmData id = ", id);
        alarmData.mId = id;

        // 알람 리스트에 추가
        sMensesAlarmList.add(alarmData);
        // Sorting runs before saving, so the stored JSON keeps id order.
        sortMensesAlarmList();
        // need save list
        saveMensesAlarmData(OnceConstant.sContext);
    }

    public static void addPregnancyAlarmData(AlarmData alarmData) {
        if (alarmData == null) return;

        // Counted against the pregnancy list only, so both lists can hold the same ids
        // independently.
        int index = getPregnancySameDayCount(alarmData.mBeforeDay);
        MaLog.d(TAG, "addPregnancyAlarmData index = ", Integer.toString(index));
        alarmData.mAddOrder = index;
        String id = getAlarmId(alarmData);
        MaLog.d(TAG, "addPregnancyAlarmData id = ", id);
        alarmData.mId = id;

        // 알람 리스트에 추가
        sPregnancyAlarmList.add(alarmData);
        sortPregnancyAlarmList();
        // need save list
        savePregnancyAlarmData(OnceConstant.sContext);
    }

    public static AlarmData getMensesAlarmData(String id) {
        // Returns null when no entry has this id.
        return findAlarmData(sMensesAlarmList, id);
    }

    public static AlarmData getPregnancyAlarmData(String id) {
        return findAlarmData(sPregnancyAlarmList, id);
    }

    public static void removeMensesAlarmData(String id) {
        // If the id is absent, findAlarmData gives null, and ArrayList.remove(null) removes
        // nothing unless the list holds a null element. The list is saved either way.
        sMensesAlarmList.remove(findAlarmData(sMensesAlarmList, id));
        saveMensesAlarmData(OnceConstant.sContext);
    }

    public static void removePregnancyAlarmData(String id) {
        sPregnancyAlarmList.remove(findAlarmData(sPregnancyAlarmList, id));
        savePregnancyAlarmData(OnceConstant.sContext);
    }

    public static void updateMensesAlarmData(AlarmData alarmData) {
        // The entry whose mId equals alarmData.mId is replaced in place. If none matches, nothing
        // is added, but the list is still sorted and saved.
        replaceAlarmData(sMensesAlarmList, alarmData);
        sortMensesAlarmList();
        saveMensesAlarmData(OnceConstant.sContext);
    }

    public static void updatePregnancyAlarmData(AlarmData alarmData) {
        replaceAlarmData(sPregnancyAlarmList, alarmData);
        sortPregnancyAlarmList();
        savePregnancyAlarmData(OnceConstant.sContext);
    }

    /**
     * Linear scan that returns the first entry whose id equals the argument exactly, or null. The
     * match is case-sensitive, unlike the sort.
     */
    private static AlarmData findAlarmData(ArrayList<AlarmData> list, String id) {
        for (AlarmData alarmData : list) {
            if (alarmData.mId.equals(id)) return alarmData;
        }
        return null;
    }

    private static void replaceAlarmData(ArrayList<AlarmData> list, AlarmData alarmData) {
        AlarmData old = findAlarmData(list, alarmData.mId);
        // The new object takes over the old entry's position in the list.
        if (old != null) list.set(list.indexOf(old), alarmData);
    }

    /**
     * Alarm data의 id를 구한다.
     */
    public static String getAlarmId(AlarmData alarmData) {
        // A null entry yields an empty id.
        if (alarmData == null) return "";

        // The suffix is 100 minus mAddOrder, formatted with at least two digits. mAddOrder from 1
        // to 99 gives "99" down to "01", and 0 would give "100".
        int index = 100 - alarmData.mAddOrder;
        // Example: mBeforeDay 1, mTime "PM 10:00" and mAddOrder 1 give index 99 and id "1PM
        // 10:0099".
        String id = String.format("%d%s%02d", alarmData.mBeforeDay, alarmData.mTime, index);
        return id;
    }

    public static int getMensesSameDayCount(int beforeDay) {
        // Starts at 1, so the first entry for a day offset gets order 1 (suffix 99). Each existing
        // entry with the same offset adds one.
        int count = 1;
        for (AlarmData alarmData : sMensesAlarmList) {
            if (beforeDay == alarmData.mBeforeDay) {
                count++;
            }
        }
        return count;
    }

    public static int getPregnancySameDayCount(int beforeDay) {
        // Same counting rule over the pregnancy list.
        int count = 1;
        for (AlarmData alarmData : sPregnancyAlarmList) {
            if (beforeDay == alarmData.mBeforeDay) {
                count++;
            }
        }
        return count;
    }

    public static void sortMensesAlarmList() {
        // Sorts in place with the shared comparator, then logs every id in the new order. The
        // pregnancy sort does not log.
        Collections.sort(sMensesAlarmList, sAlarmListComparator);
        for (AlarmData alarmData : sMensesAlarmList) {
            MaLog.d(TAG, "sortMensesAlarmList data id = ", alarmData.mId);
        }
    }

    public static void sortPregnancyAlarmList() {
        Collections.sort(sPregnancyAlarmList, sAlarmListComparator);
    }

    /**
     * 이전 버전의 알람 설정 정보를 최신 버전에 맞춰 migration 한다.
     */
    public static void migrateAlarmData(Context context) {
        // Runs only while "is_first_alarm_data_update" is still true, which is the default on
        // first run. The flag is cleared after this block, outside it, so later calls skip the
        // block even if nothing was added.
        if (MaPreference.getPreferences(context, "is_first_alarm_data_update", true)) {
            // 생리 예정 안내 알람 설정
            int textType = MaPreference.getPreferences(context, "alarm_menses_text_type", 0);
            String directText = MaPreference.getPreferences(context, "alarm_menses_text_direct_text", "");
            // 당일
            if (MaPreference.getPreferences(context, "alarm_menses_same_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_menses_same_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 0;
                    alarmData.mIsOn = true;
                    addMensesAlarmData(alarmData);
                }
            }
            // 하루전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_menses_before_one_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_menses_one_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 1;
                    alarmData.mIsOn = true;
                    addMensesAlarmData(alarmData);
                }
            }
            // 이틀전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_menses_before_two_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_menses_two_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 2;
                    alarmData.mIsOn = true;
                    addMensesAlarmData(alarmData);
                }
            }
            // 사흘전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_menses_before_three_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_menses_three_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 3;
                    alarmData.mIsOn = true;
                    addMensesAlarmData(alarmData);
                }
            }
            // 나흘전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_menses_before_four_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_menses_four_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 4;
                    alarmData.mIsOn = true;
                    addMensesAlarmData(alarmData);
                }
            }
            // 닷새전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_menses_before_five_day", false)) {
                String time = MaPreference.getPreferences(OnceConstant.sContext, "alarm_menses_five_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 5;
                    alarmData.mIsOn = true;
                    addMensesAlarmData(alarmData);
                }
            }
            // 설정된 알람이 없으면 기본 알람 추가
            if (sMensesAlarmList.size() == 0) {
                AlarmData currentData = new AlarmData();
                // 당일
                currentData.mBeforeDay = 0;
                currentData.mTime = "AM 08:00";
                addMensesAlarmData(currentData);

                // 하루전
                AlarmData beforeOneDay = new AlarmData();
                beforeOneDay.mBeforeDay = 1;
                beforeOneDay.mTime = "PM 10:00";
                addMensesAlarmData(beforeOneDay);
            }

            // 임신 예정 안내 알람 설정
            textType = MaPreference.getPreferences(context, "alarm_pregnancy_text_type", 0);
            directText = MaPreference.getPreferences(context, "alarm_pregnancy_text_direct_text", "");
            // 당일
            if (MaPreference.getPreferences(context, "alarm_pregnancy_same_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_pregnancy_same_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 0;
                    alarmData.mIsOn = true;
                    addPregnancyAlarmData(alarmData);
                }
            }
            // 하루전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_pregnancy_before_one_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_pregnancy_one_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 1;
                    alarmData.mIsOn = true;
                    addPregnancyAlarmData(alarmData);
                }
            }
            // 이틀전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_pregnancy_before_two_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_pregnancy_two_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 2;
                    alarmData.mIsOn = true;
                    addPregnancyAlarmData(alarmData);
                }
            }
            // 사흘전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_pregnancy_before_three_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_pregnancy_three_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 3;
                    alarmData.mIsOn = true;
                    addPregnancyAlarmData(alarmData);
                }
            }
            // 나흘전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_pregnancy_before_four_day", false)) {
                String time = MaPreference.getPreferences(context, "alarm_pregnancy_four_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 4;
                    alarmData.mIsOn = true;
                    addPregnancyAlarmData(alarmData);
                }
            }
            // 닷새전
            if (MaPreference.getPreferences(OnceConstant.sContext, "alarm_pregnancy_before_five_day", false)) {
                String time = MaPreference.getPreferences(OnceConstant.sContext, "alarm_pregnancy_five_day_time", "");
                if (time != null) {
                    AlarmData alarmData = new AlarmData();
                    alarmData.mTextType = textType;
                    if (textType == 2) {
                        alarmData.mAlarmText = directText;
                    }
                    alarmData.mTime = time;
                    alarmData.mBeforeDay = 5;
                    alarmData.mIsOn = true;
                    addPregnancyAlarmData(alarmData);
                }
            }
            // 설정된 알람이 없으면 기본 알람 추가
            if (sPregnancyAlarmList.size() == 0) {
                AlarmData currentData = new AlarmData();
                // 당일
                currentData.mBeforeDay = 0;
                currentData.mTime = "AM 08:00";
                addPregnancyAlarmData(currentData);

                // 하루전
                AlarmData beforeOneDay = new AlarmData();
                beforeOneDay.mBeforeDay = 1;
                beforeOneDay.mTime = "PM 10:00";
                addPregnancyAlarmData(beforeOneDay);
            }

            // Cancels the old scheduling only after both lists are built and saved.
            OnceAlarmManager.cancelOldAlarm(context);
        }
        MaPreference.setPreferences(context, "is_first_alarm_data_update", false);
    }

    public static void migrationAlarmInfo(Context context) {
        // Unlike migrateAlarmData, the flag is cleared before the work, so a failure midway is not
        // retried on the next call.
        if (MaPreference.getPreferences(context, "is_first_alarm_info_update", true)) {
            MaPreference.setPreferences(context, "is_first_alarm_info_update", false);
            AlarmInfo mensesAlarmInfo = new AlarmInfo();
            boolean isFindMensesInfo = false;
            // Takes the first entry in the current sorted order that is on, and copies its day
            // offset, time, on state and text into an AlarmInfo. Example: with "0AM 08:0099" off
            // and "1PM 10:0099" on, the info gets day 1 and "PM 10:00". This reads the in-memory
            // list, so the list must already be loaded or migrated.
            for (int i = 0; i < sMensesAlarmList.size(); i++) {
                AlarmData mensesAlarmData = sMensesAlarmList.get(i);
                if (!mensesAlarmData.mIsOn) continue;

                mensesAlarmInfo.mBeforeDay = mensesAlarmData.mBeforeDay;
                mensesAlarmInfo.mTime = mensesAlarmData.mTime;
                mensesAlarmInfo.mIsOn = mensesAlarmData.mIsOn;
                mensesAlarmInfo.mAlarmText = mensesAlarmData.mAlarmText;
                saveAlarmInfo(context, mensesAlarmInfo, "alarm_menses_info");
                isFindMensesInfo = true;
                break;
            }
            // If no entry is on, the first entry is used and keeps its off state. An empty list
            // saves nothing under the key.
            if (!isFindMensesInfo && sMensesAlarmList.size() > 0) {
                AlarmData mensesAlarmData = sMensesAlarmList.get(0);
                mensesAlarmInfo.mBeforeDay = mensesAlarmData.mBeforeDay;
                mensesAlarmInfo.mTime = mensesAlarmData.mTime;
                mensesAlarmInfo.mIsOn = mensesAlarmData.mIsOn;
                mensesAlarmInfo.mAlarmText = mensesAlarmData.mAlarmText;
                saveAlarmInfo(context, mensesAlarmInfo, "alarm_menses_info");
            }

            AlarmInfo pregnancyAlarmInfo = new AlarmInfo();
            boolean isFindPregnancyInfo = false;
            // Same selection for the pregnancy list, stored under "alarm_fertile_start_info".
            for (int i = 0; i < sPregnancyAlarmList.size(); i++) {
                AlarmData pregnancyAlarmData = sPregnancyAlarmList.get(i);
                if (!pregnancyAlarmData.mIsOn) continue;

                pregnancyAlarmInfo.mBeforeDay = pregnancyAlarmData.mBeforeDay;
                pregnancyAlarmInfo.mTime = pregnancyAlarmData.mTime;
                pregnancyAlarmInfo.mIsOn = pregnancyAlarmData.mIsOn;
                pregnancyAlarmInfo.mAlarmText = pregnancyAlarmData.mAlarmText;
                saveAlarmInfo(context, pregnancyAlarmInfo, "alarm_fertile_start_info");
                isFindPregnancyInfo = true;
                break;
            }
            if (!isFindPregnancyInfo && sPregnancyAlarmList.size() > 0) {
                AlarmData pregnancyAlarmData = sPregnancyAlarmList.get(0);
                pregnancyAlarmInfo.mBeforeDay = pregnancyAlarmData.mBeforeDay;
                pregnancyAlarmInfo.mTime = pregnancyAlarmData.mTime;
                pregnancyAlarmInfo.mIsOn = pregnancyAlarmData.mIsOn;
                pregnancyAlarmInfo.mAlarmText = pregnancyAlarmData.mAlarmText;
                saveAlarmInfo(context, pregnancyAlarmInfo, "alarm_fertile_start_info");
            }

            // Both alarm kinds are cancelled only after their infos are saved.
            OnceAlarmManager.cancelMensesAlarm(context);
            OnceAlarmManager.cancelPregnancyAlarm(context);
        }

    }
}
