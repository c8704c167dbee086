/*
 * Keeps the local history, calendar and contraceptive records in step with the server, and applies
 * the local edits that feed that sync. Edits mark rows in one of two ways: a row never uploaded
 * (null or empty insert id) is deleted outright, while an uploaded row gets delete tag 1. syncData
 * and syncDataToast then send rows lacking an insert id as inserts and flagged rows as deletes
 * through MalangAPI. They write the returned insert ids back and remove flagged rows once the
 * server confirms. Writers called with sync true also recompute period values, reset alarms and
 * run a sync; inserts and deletes of history and contraceptive records also report record counts.
 */
package net.melvono.wzdworks.magicday.manager;

import static net.melvono.wzdworks.magicday.define.OnceConstant.sContext;
import static net.melvono.wzdworks.magicday.define.OnceConstant.sDoingSyncData;

import android.content.Context;

import com.tapjoy.Tapjoy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaNetworkUtil;
import net.melvono.wzdworks.magicday.utility.MaPreference;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.utility.OneSignalUtil;
import net.melvono.wzdworks.magicday.view.base.MaToast;

/**
 * 서버 백업(데이터 전송) Manager
 */
public class ServerBackupManager {

    private static final String TAG = "ServerBackupManager";
    /**
     * Per-request completion and success flags for syncDataToast, one slot per request: 0 history
     * insert, 1 history delete, 2 calendar insert, 3 calendar delete, 4 contraceptive insert, 5
     * contraceptive delete. They are static, so a new syncDataToast call resets the slots of any
     * earlier run still waiting on responses.
     */
    private static boolean[] mIsResponse = new boolean[6];
    private static boolean[] mIsSuccess = new boolean[6];

    /**
     * Set true while updateContraceptive runs; cleared when that method finds the device offline
     * or when its insert request answers either way.
     */
    public static boolean mIsUpdatingContraceptive;

    /**
     * Pushes pending changes without user feedback; offline it only sends the 404 broadcast. Each
     * sendAll step returns at once when it has nothing pending, so only non-empty groups reach the
     * server, and the six requests run independently with no ordering between them. saveSyncTime
     * runs right after the requests are dispatched, so the stored time marks dispatch rather than
     * completion.
     */
    public static void syncData(Context context) {
        if (!MaNetworkUtil.isOnline(context)) {
            MessageHandlerManager.sendBroadcastEmpty(404);
            return;
        }

        sendAllInsertHistory(context);
        sendAllDeleteHistory(context);
        sendAllInsertCalendar(context);
        sendAllDeleteCalendar(context);
        sendAllInsertContraceptive(context);
        sendAllDeleteContraceptive(context);
        saveSyncTime();
    }

    /**
     * User-started sync that reports the outcome with a toast. Unlike syncData it sends all six
     * requests even when a list is empty, because checkSuccessSyncData needs an answer in every
     * slot before it acts. Returns false only when offline; true means the requests were
     * dispatched, not that they succeeded.
     */
    public static boolean syncDataToast(Context context) {
        boolean ret = false;

        if (!MaNetworkUtil.isOnline(context)) {
            MaToast.show(context, R.string.no_network_connection_toast);
            MessageHandlerManager.sendBroadcastEmpty(404);
            return ret;
        }

        ArrayList<HistoryData> historyInsertData = MagicdayHistoryDatabaseHelper.getEmptyInsertId(sContext);
        // Both flag arrays are cleared before any request goes out, so only responses from this
        // run are counted.
        for (int i = 0; i < mIsResponse.length; i++) {
            mIsResponse[i] = false;
            mIsSuccess[i] = false;
        }

        ret = true;
        MalangAPI.insertHistory(context, historyInsertData, new MalangCallback<List<HistoryData>>() {
            @Override
            public void onResponse(List<HistoryData> historyList) {
                mIsResponse[0] = true;
                mIsSuccess[0] = true;
                // The flags are set and checked before the insert ids are written, so the final
                // toast and broadcasts can fire while this loop is still updating rows.
                checkSuccessSyncData(mIsResponse, mIsSuccess);
                for (int i = 0; i < historyList.size(); i++) {
                    HistoryData data = historyList.get(i);
                    if (data != null) {
                        // Server results are matched to local rows by year, month and day, which
                        // act as the key for a history entry.
                        MagicdayHistoryDatabaseHelper.updateInsertId(sContext,
                                data.getYear(), data.getMonth(), data.getDay(), data.getInsertId());
                    }
                }
            }

            @Override
            public void onException(int status, Exception e) {
                mIsResponse[0] = true;
                mIsSuccess[0] = false;
                checkSuccessSyncData(mIsResponse, mIsSuccess);
            }
        });

        // The deleted rows are read once before the request; the callback removes exactly this
        // captured list, so rows flagged after dispatch wait for the next sync.
        final ArrayList<HistoryData> allDeletedHistory = MagicdayHistoryDatabaseHelper.getDeletedHistory(sContext);

        MalangAPI.deleteHistory(context, allDeletedHistory, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean isSuccess) {
                mIsResponse[1] = true;
                mIsSuccess[1] = true;
                checkSuccessSyncData(mIsResponse, mIsSuccess);

                // A false body still marks the slot as a success, but nothing is removed locally,
                // so the rows keep their delete tag and are sent again next time.
                if (isSuccess) {
                    for (int i = 0; i < allDeletedHistory.size(); i++) {
                        HistoryData deleteData = allDeletedHistory.get(i);
                        if (deleteData != null) {
                            MagicdayHistoryDatabaseHelper.deleteHistory(sContext, deleteData.getId());
                        }
                    }
                }
            }

            @Override
            public void onException(int status, Exception e) {
                mIsResponse[1] = true;
                mIsSuccess[1] = false;
                checkSuccessSyncData(mIsResponse, mIsSuccess);
            }
        });

        MalangAPI.insertCalendar(context, MagicdayDatabaseHelper.getEmptyInsertId(sContext), new MalangCallback<List<CalendarData>>() {
            @Override
            public void onResponse(List<CalendarData> calendarList) {
                mIsResponse[2] = true;
                mIsSuccess[2] = true;
                checkSuccessSyncData(mIsResponse, mIsSuccess);
                for (CalendarData cData : calendarList) {
                    MagicdayDatabaseHelper.updateCalendarInsertId(sContext, cData);
                }
            }

            @Override
            public void onException(int status, Exception e) {
                mIsResponse[2] = true;
                mIsSuccess[2] = false;
                checkSuccessSyncData(mIsResponse, mIsSuccess);
            }
        });

        final ArrayList<CalendarData> allDeletedCalendar = MagicdayDatabaseHelper.getDeletedCalendar(sContext);

        MalangAPI.deleteCalendar(context, allDeletedCalendar, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean isSuccess) {
                mIsResponse[3] = true;
                mIsSuccess[3] = true;
                checkSuccessSyncData(mIsResponse, mIsSuccess);

                if (isSuccess) {
                    for (CalendarData deleteData : allDeletedCalendar) {
                        MagicdayDatabaseHelper.deleteData(sContext, deleteData.getId());
                    }
                }
            }

            @Override
            public void onException(int status, Exception e) {
                mIsResponse[3] = true;
                mIsSuccess[3] = false;
                checkSuccessSyncData(mIsResponse, mIsSuccess);
            }
        });

        MalangAPI.insertContraceptive(context, ContraceptiveDatabaseHelper.getEmptyInsertId(context), new MalangCallback<List<ContraceptiveData>>() {
            @Override
            public void onResponse(List<ContraceptiveData> allInsertData) {
                mIsResponse[4] = true;
                mIsSuccess[4] = true;
                checkSuccessSyncData(mIsResponse, mIsSuccess);
                for (ContraceptiveData data : allInsertData) {
                    // Contraceptive results are matched back to local rows by save time.
                    ContraceptiveDatabaseHelper.updateInsertId(sContext, data.mSaveTime, data.mInsertId);
                }
            }

            @Override
            public void onException(int status, Exception e) {
                mIsResponse[4] = true;
                mIsSuccess[4] = false;
                checkSuccessSyncData(mIsResponse, mIsSuccess);
            }
        });

        final ArrayList<ContraceptiveData> allDeletedData = ContraceptiveDatabaseHelper.getDeletedContraceptive(context);

        MalangAPI.deleteContraceptive(context, allDeletedData, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean isSuccess) {
                mIsResponse[5] = true;
                mIsSuccess[5] = true;
                checkSuccessSyncData(mIsResponse, mIsSuccess);

                if (isSuccess) {
                    for (ContraceptiveData data : allDeletedData) {
                        ContraceptiveDatabaseHelper.deleteContraceptive(sContext, data.mId);
                    }
                }
            }

            @Override
            public void onException(int status, Exception e) {
                mIsResponse[5] = true;
                mIsSuccess[5] = false;
                checkSuccessSyncData(mIsResponse, mIsSuccess);
            }
        });

        return ret;
    }

    /**
     * Called after every callback and does nothing until all six slots have answered. Then one
     * success is enough for the success path: five failures and one success still show the success
     * toast, save the sync time and send broadcast 8. Only when all six failed does the fail toast
     * appear. Either way it clears sDoingSyncData and sends broadcasts 7 and 404.
     */
    private static void checkSuccessSyncData(boolean[] isResponse, boolean[] isSuccess) {
        for (boolean isDone : isResponse) {
            if (!isDone) {
                return;
            }
        }

        boolean isAllFail = true;
        for (boolean success : isSuccess) {
            if (success) {
                isAllFail = false;
                break;
            }
        }

        if (isAllFail) {
            MaToast.show(sContext, R.string.setting_auto_sync_fail);
        } else {
            MaToast.show(sContext, R.string.setting_auto_sync_success);
            saveSyncTime();

            MessageHandlerManager.sendBroadcastEmpty(8);
        }

        sDoingSyncData = false;

        MessageHandlerManager.sendBroadcastEmpty(7);
        MessageHandlerManager.sendBroadcastEmpty(404);
    }

    /**
     * Stores the current local time at minute resolution, in the yyyy.MM.dd HH:mm pattern, as a
     * string under server_last_sync_time.
     */
    public static void saveSyncTime() {
        String curTimeString = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Calendar calendar = Calendar.getInstance();

        curTimeString = sdf.format(calendar.getTime());
        MaLog.i(TAG, "syncData time = ", curTimeString);
        MaPreference.setPreferences(sContext, "server_last_sync_time", curTimeString);
    }

    /**
     * Uploads history rows that have no insert id yet. The callback hands the database writes to a
     * new thread and sends the 404 broadcast only after that loop ends. Null responses and errors
     * send it at once and leave the rows without ids, so a later sync sends them again.
     */
    public static void sendAllInsertHistory(Context context) {
        ArrayList<HistoryData> allData = MagicdayHistoryDatabaseHelper.getEmptyInsertId(sContext);
        if (allData.size() == 0) {
            return;
        }

        MalangAPI.insertHistory(context, allData, new MalangCallback<List<HistoryData>>(){

            @Override
            public void onResponse(List<HistoryData> historyList) {
                if (historyList != null) {
                    MaLog.i(TAG, "sendAllInsertHistory onResponse response count = ", Integer.toString(historyList.size()));
                    // One thread per response and nothing joins it, so callers cannot wait for the
                    // ids to be written.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (HistoryData data : historyList) {
                                if (data == null) {
                                    continue;
                                }

                                MaLog.i(TAG, "sendAllInsertHistory data.getInsertId() = ", data.getInsertId());
                                MagicdayHistoryDatabaseHelper.updateInsertId(sContext,
                                        data.getYear(), data.getMonth(), data.getDay(), data.getInsertId());
                            }

                            MessageHandlerManager.sendBroadcastEmpty(404);
                        }
                    });
                    thread.start();
                } else {
                    MessageHandlerManager.sendBroadcastEmpty(404);
                    MaLog.e(TAG, "sendAllInsertHistory onResponse response null!");
                }
            }

            @Override
            public void onException(int status, Exception e) {
                MessageHandlerManager.sendBroadcastEmpty(404);
                MaLog.i(TAG, "sendAllInsertHistory onException errorCode = ", Integer.toString(status));
            }
        });
    }

    /**
     * Sends history rows carrying the delete tag. Local rows are removed by id only after the
     * server answers true; a false answer or an error keeps them flagged for the next sync.
     */
    public static void sendAllDeleteHistory(Context context) {
        final ArrayList<HistoryData> allData = MagicdayHistoryDatabaseHelper.getDeletedHistory(sContext);
        if (allData.size() == 0) {
            return;
        }

        MalangAPI.deleteHistory(context, allData, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (response) {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            for (HistoryData deleteData : allData) {
                                MagicdayHistoryDatabaseHelper.deleteHistory(sContext, deleteData.getId());
                            }
                            MessageHandlerManager.sendBroadcastEmpty(404);
                        }
                    });
                    thread.start();
                } else {
                    MaLog.e(TAG, "sendAllDeleteHistory onResponse response = ", Boolean.toString(response));
                    MessageHandlerManager.sendBroadcastEmpty(404);
                }
            }

            @Override
            public void onException(int status, Exception e) {
                MaLog.e(TAG, "sendAllDeleteHistory onException errorCode = ", Integer.toString(status));
                MessageHandlerManager.sendBroadcastEmpty(404);
            }
        });
    }

    /**
     * Same pattern as the history insert: pending calendar rows go up, and each returned entry is
     * written back through updateCalendarInsertId on a worker thread before the 404 broadcast.
     */
    public static void sendAllInsertCalendar(Context context) {
        final ArrayList<CalendarData> allData = MagicdayDatabaseHelper.getEmptyInsertId(sContext);
        if (allData.size() == 0) {
            return;
        }

        MaLog.d(TAG, "sendAllInsertCalendar allData size = ", Integer.toString(allData.size()));
        MalangAPI.insertCalendar(context, allData, new MalangCallback<List<CalendarData>>() {
            @Override
            public void onResponse(List<CalendarData> calendarList) {
                MaLog.d(TAG, "sendAllInsertCalendar onResponse calendarList count = ", Integer.toString(calendarList.size()));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (CalendarData cData : calendarList) {
                            MagicdayDatabaseHelper.updateCalendarInsertId(sContext, cData);
                        }
                        MessageHandlerManager.sendBroadcastEmpty(404);
                    }
                });
                thread.start();
            }

            @Override
            public void onException(int status, Exception e) {
                MessageHandlerManager.sendBroadcastEmpty(404);
            }
        });
    }

    /**
     * Uploads calendar rows flagged for deletion and, after a true answer, deletes them locally by
     * id on a worker thread.
     */
    public static void sendAllDeleteCalendar(Context context) {
        final ArrayList<CalendarData> allData = MagicdayDatabaseHelper.getDeletedCalendar(sContext);
        MaLog.i(TAG, "sendAllDeleteCalendar allData size = ", Integer.toString(allData.size()));
        if (allData.size() == 0) {
            return;
        }

        MalangAPI.deleteCalendar(context, allData, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (response) {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            MaLog.i(TAG, "sendAllDeleteCalendar allData size = ", Integer.toString(allData.size()));
                            for (CalendarData deleteData : allData) {
                                MagicdayDatabaseHelper.deleteData(sContext, deleteData.getId());
                            }

                            MessageHandlerManager.sendBroadcastEmpty(404);
                        }
                    });
                    thread.start();
                } else {
                    MessageHandlerManager.sendBroadcastEmpty(404);
                }
            }

            @Override
            public void onException(int status, Exception e) {
                MessageHandlerManager.sendBroadcastEmpty(404);
            }
        });
    }

    /**
     * Uploads contraceptive rows without an insert id; the returned ids are written back keyed by
     * mSaveTime.
     */
    public static void sendAllInsertContraceptive(Context context) {
        final ArrayList<ContraceptiveData> allData = ContraceptiveDatabaseHelper.getEmptyInsertId(context);
        MaLog.d(TAG, "sendAllInsertContraceptive allData size = ", Integer.toString(allData.size()));
        if (allData.size() == 0) {
            return;
        }

        MalangAPI.insertContraceptive(context, allData, new MalangCallback<List<ContraceptiveData>>() {
            @Override
            public void onResponse(List<ContraceptiveData> list) {
                MaLog.d(TAG, "sendAllInsertContraceptive onResponse ContraceptiveData count = ", Integer.toString(list.size()));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (ContraceptiveData data : list) {
                            ContraceptiveDatabaseHelper.updateInsertId(sContext, data.mSaveTime, data.mInsertId);
                        }
                        MessageHandlerManager.sendBroadcastEmpty(404);
                    }
                });
                thread.start();
            }

            @Override
            public void onException(int status, Exception e) {
                MessageHandlerManager.sendBroadcastEmpty(404);
            }
        });
    }

    /**
     * Sends flagged contraceptive rows and removes them locally by mId once the server answers
     * true; otherwise they stay flagged.
     */
    public static void sendAllDeleteContraceptive(Context context) {
        final ArrayList<ContraceptiveData> allData = ContraceptiveDatabaseHelper.getDeletedContraceptive(context);
        MaLog.i(TAG, "sendAllDeleteContraceptive allData size = ", Integer.toString(allData.size()));
        if (allData.size() == 0) {
            return;
        }

        MalangAPI.deleteContraceptive(context, allData, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (response) {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            MaLog.i(TAG, "sendAllDeleteContraceptive allData size = ", Integer.toString(allData.size()));
                            for (ContraceptiveData deleteData : allData) {
                                ContraceptiveDatabaseHelper.deleteContraceptive(sContext, deleteData.mId);
                            }

                            MessageHandlerManager.sendBroadcastEmpty(404);
                        }
                    });
                    thread.start();
                } else {
                    MessageHandlerManager.sendBroadcastEmpty(404);
                }
            }

            @Override
            public void onException(int status, Exception e) {
                MessageHandlerManager.sendBroadcastEmpty(404);
            }
        });
    }


    /************************* Calendar ******************************/

    /**
     * 자식을 가지거나 유산을 한 경우 저장한다.
     * @param type <br> @see CalendarData#TYPE_CHILD, CalendarData#TYPE_BIRTH and CalendarData#TYPE_MISCARRIAGE
     * @param date 날짜(회귀년) <br> @see CalendarData#getDateType()
     * @param comment 기본적으로 아기 이름
     * @param sync 동기화 여부
     */
    public static void sendInsertCalendar(int type, long date, String comment, boolean sync) {
        MaLog.i(TAG, "sendInsertCalendar type = ", Integer.toString(type), " date = ", Long.toString(date), " comment = ", comment, " isSync = ", Boolean.toString(sync));

        CalendarData data = new CalendarData();
        data.setType(type);
        data.setDate(date);
        data.setComment(comment);

        // insertData must return a positive row id; only then, and only with sync true, is the new
        // row pushed. With sync false the row waits without an insert id for the next sync.
        if (MagicdayDatabaseHelper.insertData(sContext, data) > 0) {
            if (sync) {
                syncData(sContext);
            }
        } else {
            MaLog.e(TAG, "sendInsertCalendar insertData fail.");
        }
    }

    /**
     * Calendar Data 삭제
     * @param type <br> @see CalendarData#TYPE_CHILD, CalendarData#TYPE_BIRTH and CalendarData#TYPE_MISCARRIAGE
     * @param date 날짜(회귀년) <br> @see CalendarData#getDateType()
     * @param sync 동기화 여부
     */
    public static void sendDeleteCalendar(int type, long date, boolean sync) {
        // Rows never uploaded (null or empty insert id) are deleted locally at once because the
        // server holds nothing to remove. Uploaded rows only get delete tag 1 and are removed
        // after a later delete sync confirms. When no row matches, the call does nothing. The
        // direct-delete branch sends the 404 broadcast but never syncs, even with sync true.
        CalendarData data = MagicdayDatabaseHelper.getCalendarData(sContext, type, date);
        MaLog.i(TAG, "sendDeleteCalendar type = ", Integer.toString(type), " date = ", Long.toString(date));
        if (data != null) {
            String insertId = data.getInsertId();
            if (insertId == null || insertId.length() == 0) {
                MagicdayDatabaseHelper.deleteData(sContext, type, date);
                MessageHandlerManager.sendBroadcastEmpty(404);
            } else {
                MagicdayDatabaseHelper.updateDeleteTag(sContext, date, type, 1);
                if (sync) {
                    syncData(sContext);
                }
            }
        }
    }

    /**
     * 이름 수정 - 날짜가 바뀌는 경우가 있다.
     * @param type <br> @see CalendarData#TYPE_CHILD, CalendarData#TYPE_BIRTH and CalendarData#TYPE_MISCARRIAGE
     * @param date 날짜(회귀년) <br> @see CalendarData#getDateType()
     * @param comment 기본적으로 아기 이름
     */
    public static void updateCalendar(int type, long date, String comment) {
        MaLog.i(TAG, "updateCalendar type = ", Integer.toString(type), " date = ", Long.toString(date), " comment = ", comment);

        // The delete runs with sync false so the single sync started by the insert carries both
        // the delete flag and the new row.
        sendDeleteCalendar(type, date, false);
        sendInsertCalendar(type, date, comment, true);
    }


    /************************* Period History ******************************/

    /**
     * 달력 상세에 추가한다.
     * @param year 년
     * @param month 월
     * @param day 일
     * @param type 생리, 배란기 관계, 꿀피부 효과
     * @param value 웰컴투마법생리양, 짜잔요생리양
     * @param sync 동기화 여부
     * @return id 성공하면 id(양수)
     */
    public static long sendInsertHistory(int year, int month, int day, int type, int value, int ragStatus, boolean sync) {
        // insertHistoryIfNotExists returns a positive id only when it added a row; zero or less is
        // logged and returned unchanged, so callers can test id > 0.
        long id = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(sContext, year, month, day, type, value, ragStatus);
        if (id > 0 ) {
            // The cohort count is sent on every successful insert, whether or not sync is
            // requested.
            sendHistoryCohortCount();
            if (sync) {
                // With sync true the cycle, term and date step are recomputed in this order before
                // the alarms are reset and the data synced.
                PeriodManager.calMensesCycle();
                PeriodManager.calMensesTerm();
                PeriodManager.calcDateStep(sContext);
                OnceAlarmManager.resetAlarm(sContext);
                syncData(sContext);
            }
        } else {
            MaLog.e(TAG, "sendInsertHistory insertHistory fail.");
        }

        return id;
    }

    /**
     * Selected Info Dialog에서 사용
     * @param year 년
     * @param month 월
     * @param day 일
     * @param type 생리, 배란기 관계, 꿀피부 효과
     * @param sync 동기화 여부
     */
    public static void sendInsertHistory(int year, int month, int day, int type, boolean sync) {
        // Overload without value or status; same success test and follow-up as the full version,
        // but the id is not returned.
        long id = MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(sContext, year, month, day, type);
        if (id > 0 ) {
            sendHistoryCohortCount();
            if (sync) {
                PeriodManager.calMensesCycle();
                PeriodManager.calMensesTerm();
                PeriodManager.calcDateStep(sContext);
                OnceAlarmManager.resetAlarm(sContext);
                syncData(sContext);
            }
        } else {
            MaLog.e(TAG, "sendInsertHistory insertHistory fail.");
        }
    }

    /**
     * Same two-way delete as for calendar rows, found by date here. Unlike the calendar version,
     * the cohort count and the optional recalculation and sync run in both branches, so a flagged
     * row is uploaded in the same call when sync is true.
     */
    public static void sendDeleteHistory(int year, int month, int day, boolean sync) {
        HistoryData data = MagicdayHistoryDatabaseHelper.getHistoryData(sContext, year, month, day);
        if (data != null) {
            String insertId = data.getInsertId();
            if (insertId == null || insertId.length() == 0) {
                MagicdayHistoryDatabaseHelper.deleteHistory(sContext, data.getId());
                MessageHandlerManager.sendBroadcastEmpty(404);
            } else {
                MagicdayHistoryDatabaseHelper.updateDeleteTag(sContext, data.getId(), 1);
            }

            sendHistoryCohortCount();
            if (sync) {
                PeriodManager.calMensesCycle();
                PeriodManager.calMensesTerm();
                PeriodManager.calcDateStep(sContext);
                OnceAlarmManager.resetAlarm(sContext);
                syncData(sContext);
            }
        }
    }

    /**
     * Same as the date-based overload, but the row is looked up and removed by its local id.
     */
    public static void sendDeleteHistory(long id, boolean sync) {
        HistoryData data = MagicdayHistoryDatabaseHelper.getHistoryData(sContext, id);
        if (data != null) {
            String insertId = data.getInsertId();
            if (insertId == null || insertId.length() == 0) {
                MagicdayHistoryDatabaseHelper.deleteHistory(sContext, id);
                MessageHandlerManager.sendBroadcastEmpty(404);
            } else {
                MagicdayHistoryDatabaseHelper.updateDeleteTag(sContext, id, 1);
            }

            sendHistoryCohortCount();
            if (sync) {
                PeriodManager.calMensesCycle();
                PeriodManager.calMensesTerm();
                PeriodManager.calcDateStep(sContext);
                OnceAlarmManager.resetAlarm(sContext);
                syncData(sContext);
            }
        }
    }

    /**
     * 날짜 오류로 수정할 때를 위해.
     * @param id id
     * @param year 년
     * @param month 월
     * @param day 일
     * @param type 생리시작, 생리종료, 생리, 배란기/ 관계, 피임
     * @param value 웰컴투마법생리양, 짜잔요생리양
     */
    public static void updateHistory(long id, int year, int month, int day, int type, int value, int detail) {
        // Deleting without sync and then inserting with sync makes the recalculation, alarm reset
        // and sync run once, from the insert step, and only if that insert adds a row.
        sendDeleteHistory(id, false);
        sendInsertHistory(year, month, day, type, value, detail, true);
    }

    /**
     * 달력 상세에서 수정할 때
     * @param year 년
     * @param month 월
     * @param day 일
     * @param type 생리시작, 생리종료, 배란기, 생리, 관계, 피임, 피부효과
     * @param value 웰컴투마법생리양, 짜잔요생리양
     */
    public static void updateHistory(int year, int month, int day, int type, int value, int detail) {
        // Same order as the id-based update, but the old row is found by date and the new row is
        // stored on that same date.
        sendDeleteHistory(year, month, day, false);
        sendInsertHistory(year, month, day, type, value, detail, true);
    }


    /************************* 기타 ******************************/

    /**
     * 서버에서 기록 초기화
     * @param context Context
     */
    public static void deleteAllDataFromServer(Context context) {
        // The contraceptive alarm is unregistered before the three helpers' server delete calls;
        // afterwards period values are recomputed and alarms reset from the remaining data.
        OnceAlarmManager.unregisterContraceptiveAlarm(context);

        MagicdayDatabaseHelper.deleteDataInServer(context);
        MagicdayHistoryDatabaseHelper.deleteHistoryInServer(context);
        ContraceptiveDatabaseHelper.deleteDataInServer(context);

        PeriodManager.calMensesCycle();
        PeriodManager.calMensesTerm();
        PeriodManager.calcDateStep(context);
        OnceAlarmManager.resetAlarm(context);

        // Broadcast 101 goes out before the average-cycle preference is reset to false and the
        // day's magazine item is reloaded.
        MessageHandlerManager.sendBroadcastEmpty(101);
        MaPreference.setPreferences(sContext, "is_average_menses_cycle", false);

        MagazineManager.loadTodayItem();
    }

    /**
     * 사용자 정보 갱신
     */
    public static void updateUserInfo() {
        // Pushes four profile fields as separate requests whose listeners ignore the outcome, so a
        // failure is neither retried nor reported. A true gender preference maps to "F" and false
        // to "M"; pregnancy preparation maps to "Y" or "N"; the birth year is sent as its decimal
        // string and the weight unit as stored.
        boolean femaleGender = AccountManager.getPreferenceUserGender();
        String gender = ( !femaleGender )?"M":"F";
        AccountManager.OnAccountListener listener = new AccountManager.OnAccountListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(long error) {
            }
        };
        AccountManager.updateGender(sContext, gender, listener);

        int yearInt = AccountManager.getPreferenceUserBirthYear();
        String changedeYear = Integer.toString(yearInt);
        AccountManager.OnAccountListener listener1 = new AccountManager.OnAccountListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(long error) {
            }
        };
        AccountManager.updateBirthYear(sContext, changedeYear, listener1);

        boolean prepared = AccountManager.getPreferenceUserPreparePregnancy();
        String t = ( prepared) ? "Y" : "N";
        AccountManager.OnAccountListener listener2 = new AccountManager.OnAccountListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(long error) {
            }
        };
        AccountManager.updatePreparePregnancy(sContext, t, listener2);

        String wu = AccountManager.getPreferenceMeasureWeight();
        AccountManager.OnAccountListener listener3 = new AccountManager.OnAccountListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(long error) {
            }
        };
        AccountManager.updateWeightUnit(sContext, wu, listener3);
    }

    /**
     * 생리 기록 마케팅 분석을 위한 카운트를 전송
     */
    private static void sendHistoryCohortCount() {
        // Counts every history row the helper returns and sends that count as a decimal string to
        // a Tapjoy cohort variable and a OneSignal tag.
        ArrayList<HistoryData> allHistoryData = MagicdayHistoryDatabaseHelper.getHistoryAllData(sContext);
        String countStr = String.format("%d", allHistoryData.size());
        // Tapjoy
        Tapjoy.setUserCohortVariable(2, countStr);
        // One Signal
        OneSignalUtil.sendTag("PeriodDataCount", countStr);
    }

    /*********************************************************************
     * Contraceptive
     ********************************************************************/
    public static long sendInsertContraceptive(Context context, ContraceptiveData data, boolean sync) {
        // A record with the same mSaveTime blocks the insert and returns -1 without touching the
        // database, so save time acts as the record key.
        if (ContraceptiveDatabaseHelper.hasSaveTime(context, data.mSaveTime)) {
            return -1;
        }

        // A positive id triggers the cohort count and, with sync true, the recalculation, alarm
        // reset and sync; otherwise the failure is only logged and the id returned.
        long id = ContraceptiveDatabaseHelper.insertContraceptive(context, data);
        if (id > 0) {
            sendContraceptiveCohortCount();
            if (sync) {
                PeriodManager.calMensesCycle();
                PeriodManager.calMensesTerm();
                PeriodManager.calcDateStep(sContext);
                OnceAlarmManager.resetAlarm(sContext);
                syncData(sContext);
            }
        } else {
            MaLog.e(TAG, "sendInsertHistory insertHistory fail.");
        }

        return id;
    }

    public static void sendDeleteContraceptive(Context context, ContraceptiveData deleteData, boolean sync) {
        // Null input is ignored without any broadcast.
        if (deleteData == null) {
            return;

        }

        String insertId = deleteData.mInsertId;
        // Never-uploaded records are deleted by save time at once; uploaded ones get delete tag 1
        // and are removed by a later delete sync.
        if (insertId == null || insertId.length() == 0) {
            ContraceptiveDatabaseHelper.deleteContraceptive(context, deleteData.mSaveTime);
            MessageHandlerManager.sendBroadcastEmpty(404);
        } else {
            ContraceptiveDatabaseHelper.updateDeleteTag(context, deleteData.mSaveTime, 1);
        }

        sendContraceptiveCohortCount();
        if (sync) {
            PeriodManager.calMensesCycle();
            PeriodManager.calMensesTerm();
            PeriodManager.calcDateStep(context);
            OnceAlarmManager.resetAlarm(context);
            syncData(sContext);
        }
    }

    public static void updateContraceptive(final Context context, final ContraceptiveData data, int[] drugCheck, int startDay) {
        // mSaveTime must hold an integer string; otherwise the method returns before changing any
        // state, mIsUpdatingContraceptive included.
        if (!MaResourceUtil.isInteger(data.mSaveTime)) {
            return;
        }

        mIsUpdatingContraceptive = true;

        // Scans the first startDay entries of drugCheck, which must hold at least that many
        // values. Any 0 clears fullAte, and offset ends as the last index holding 1. Example:
        // {1,1,0,1} with startDay 4 gives fullAte 0 and offset 3. Values other than 0 and 1 change
        // neither.
        int fullAte = 1;
        int offset = 0;
        for (int i = 0; i < startDay; i++) {
            if (drugCheck[i] == 0) {
                fullAte = 0;
            } else if (drugCheck[i] == 1) {
                offset = i;
            }
        }

        // The out period starts offset days after mStartDate and ends 20 days later, 21 days
        // counting both ends; with offset 3 it runs from day 3 to day 23 after mStartDate.
        Calendar calendar = MaTimeUtil.getCalendarStartDate(data.mStartDate);
        calendar.add(Calendar.DATE, offset);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(calendar.getTime());
        calendarEnd.add(Calendar.DATE, 20);

        // Both bounds are stored as eight-digit yyyyMMdd integers, so numeric comparison orders
        // them like the dates they hold.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String outStart = sdf.format(calendar.getTime());
        String outEnd = sdf.format(calendarEnd.getTime());
        data.mStartOutPeriod = Integer.parseInt(outStart);
        data.mEndOutPeriod = Integer.parseInt(outEnd);
        MaLog.d(TAG, "updateContraceptive outStart = ", outStart, " outEnd = ", outEnd);

        data.mFullAte = fullAte;
        // drugCheck is stored in Arrays.toString form, brackets and commas included.
        data.mDrugCheck = Arrays.toString(drugCheck);

        // The alarm is cleared before the record is replaced and registered again only if
        // isValidContraceptive reports true afterwards.
        OnceAlarmManager.unregisterContraceptiveAlarm(context);

        MaLog.i(TAG, "updateContraceptive data.mInsertId = ", data.mInsertId);
        // Same split as sendDeleteContraceptive: unuploaded records go at once, uploaded ones are
        // flagged. The edited data is then inserted only when hasSaveTime finds no row with that
        // save time.
        if (data.mInsertId == null || data.mInsertId.length() == 0) {
            ContraceptiveDatabaseHelper.deleteContraceptive(context, data.mSaveTime);
        } else {
            ContraceptiveDatabaseHelper.updateDeleteTag(context, data.mSaveTime, 1);
        }

        if (!ContraceptiveDatabaseHelper.hasSaveTime(context, data.mSaveTime)) {
            ContraceptiveDatabaseHelper.insertContraceptive(context, data);
        }

        if (ContraceptiveDatabaseHelper.isValidContraceptive(sContext)) {
            OnceAlarmManager.registerContraceptiveAlarm(sContext);
        }

        // Offline, the local changes stay pending for a later sync; the updating flag is cleared
        // and broadcasts 401 and 404 are sent before returning.
        if (!MaNetworkUtil.isOnline(context)) {
            mIsUpdatingContraceptive = false;
            MessageHandlerManager.sendBroadcastEmpty(401);
            MessageHandlerManager.sendBroadcastEmpty(404);
            return;
        }

        final ArrayList<ContraceptiveData> allDeletedData = ContraceptiveDatabaseHelper.getDeletedContraceptive(context);
        MaLog.i(TAG, "updateContraceptive allDeletedData size = ", Integer.toString(allDeletedData.size()));

        // Delete and insert are dispatched together with no ordering. Only the insert callback
        // clears mIsUpdatingContraceptive and sends 401, so the flag's lifetime follows the insert
        // request alone.
        MalangAPI.deleteContraceptive(context, allDeletedData, new MalangCallback<Boolean>() {
            @Override
            public void onResponse(Boolean isSuccess) {
                if (isSuccess) {
                    MaLog.i(TAG, "updateContraceptive allDeletedData size = ", Integer.toString(allDeletedData.size()));
                    for (ContraceptiveData data : allDeletedData) {
                        ContraceptiveDatabaseHelper.deleteContraceptive(sContext, data.mId);
                    }

                    MessageHandlerManager.sendBroadcastEmpty(404);
                }
            }

            @Override
            public void onException(int status, Exception e) {
                MessageHandlerManager.sendBroadcastEmpty(404);
            }
        });

        final ArrayList<ContraceptiveData> allInsertData = ContraceptiveDatabaseHelper.getEmptyInsertId(context);
        MaLog.d(TAG, "updateContraceptive allInsertData size = ", Integer.toString(allInsertData.size()));

        MalangAPI.insertContraceptive(context, allInsertData, new MalangCallback<List<ContraceptiveData>>() {
            @Override
            public void onResponse(List<ContraceptiveData> allInsertData) {
                MaLog.d(TAG, "updateContraceptive onResponse ContraceptiveData count = ", Integer.toString(allInsertData.size()));
                for (ContraceptiveData data : allInsertData) {
                    ContraceptiveDatabaseHelper.updateInsertId(sContext, data.mSaveTime, data.mInsertId);
                }

                mIsUpdatingContraceptive = false;
                MessageHandlerManager.sendBroadcastEmpty(401);
                // Broadcast 400 is sent only after a successful insert, not on failure.
                MessageHandlerManager.sendBroadcastEmpty(400);
                MessageHandlerManager.sendBroadcastEmpty(404);
            }

            @Override
            public void onException(int status, Exception e) {
                mIsUpdatingContraceptive = false;
                MessageHandlerManager.sendBroadcastEmpty(401);
                MessageHandlerManager.sendBroadcastEmpty(404);
            }
        });
    }

    /**
     * Replaces a record by deleting it without sync and reinserting it with sync;
     * sendInsertContraceptive returns -1 and does nothing if hasSaveTime still reports that save
     * time after the delete step.
     */
    public static void updateContraceptive(Context context, ContraceptiveData data) {
        sendDeleteContraceptive(context, data, false);
        sendInsertContraceptive(context, data, true);
    }

    /**
     * 피임약 복용 기록 마케팅 분석을 위한 카운트를 전송
     */
    private static void sendContraceptiveCohortCount() {
        // Counts all contraceptive records and sends the count to a Tapjoy cohort variable only;
        // unlike the history count, no OneSignal tag is sent.
        ArrayList<ContraceptiveData> allData = ContraceptiveDatabaseHelper.getAllData(sContext);
        String countStr = String.format("%d", allData.size());
        // Tapjoy
        Tapjoy.setUserCohortVariable(3, countStr);
    }
}
