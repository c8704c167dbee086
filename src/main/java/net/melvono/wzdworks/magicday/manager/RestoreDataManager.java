/*
 * Restores user records from two backup formats into the app's databases. setBackupData reads an
 * encrypted JSON backup from a content Uri, decrypts it with AES256JNCryptor, and writes love,
 * diary and period entries through MagicdayDatabaseHelper and MagicdayHistoryDatabaseHelper. The
 * XML path opens export files at fixed paths on external storage, and loadMagicDayFileData parses
 * their col elements into CalendarData and HistoryData lists before sending them through
 * ServerBackupManager. Both paths finish by syncing, recomputing cycle data with PeriodManager,
 * resetting alarms and reloading MagazineManager's today item, so those calls come after all rows
 * are stored. Database writes go through the shared OnceConstant.sContext, not the context
 * argument.
 */
package net.melvono.wzdworks.magicday.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.alarm.OnceAlarmManager;
import net.melvono.wzdworks.magicday.data.CalendarData;
import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.utility.MaLog;
import net.melvono.wzdworks.magicday.utility.MaResourceUtil;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNo;
import net.melvono.wzdworks.magicday.view.base.MaDialogYesNoCallback;
import net.melvono.wzdworks.magicday.view.base.MaToast;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RestoreDataManager {
    private static final String TAG = "RestoreDataManager";
    /**
     * Absolute path of the manual export file at the root of external storage; isMagicdayFileExist
     * and every XML load method open it directly by this path.
     */
    public static final String EXPORT_FILE_NAME = Environment.getExternalStorageDirectory() + "/export_magicday.xml";
    /**
     * Path of the auto export file; when both files exist, both are read and their contents are
     * inserted one after the other.
     */
    public static final String EXPORT_AUTO_FILE_NAME = Environment.getExternalStorageDirectory() + "/auto_export_magicday.xml";

    /**
     * Returns after only a log when context or uri is null. A failure while reading the stream
     * also only logs and returns without a toast, whereas a decryption or JSON failure shows
     * load_magicday_fail.
     */
    public static void setBackupData(Context context, final Uri uri) {
        if (context == null) {
            MaLog.e(TAG, "setBackupData context null.");
            return;
        }
        if (uri == null) {
            MaLog.e(TAG, "setBackupData uri null.");
            return;
        }
        MaLog.d(TAG, "setBackupData() context = ", context.toString(), " uri string = ", uri.toString());

        // The whole Uri content is buffered in memory because decryptData takes the complete
        // ciphertext as one array.
        ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            byte buf[] = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; a short read just
            // writes fewer bytes.
            while ((len = in.read(buf, 0, buf.length)) != -1)
                byteOutStream.write(buf, 0, len);
            byteOutStream.close();
        } catch (Exception e) {
            MaLog.d(TAG, "setBackupData InputStream fail = " + e.toString());
            return;
        } finally {
            // Runs even after the early return in the catch above, so the input stream is closed
            // on every path.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            AES256JNCryptor cryptor = new AES256JNCryptor();
            // The decrypted bytes are decoded with the platform default charset and parsed as one
            // object holding love, diary and period arrays. getJSONArray throws when a key is
            // missing, which jumps to the failure toast while rows from earlier sections stay
            // inserted.
            byte[] decData = cryptor.decryptData(byteOutStream.toByteArray(), "BACKUP_PASSWORD_PLACEHOLDER".toCharArray());
            String decString = new String(decData);
            JSONObject jsonObject = new JSONObject(decString);
            JSONArray love_list = jsonObject.getJSONArray("love");

            // Each love entry becomes a type 0 calendar row whose comment is "yes" when
            // contraception is 1 and "no" for any other value, so contraception 2 also stores
            // "no".
            for(int i = 0; i < love_list.length(); i++) {
                JSONObject love_object = love_list.getJSONObject(i);
                String love_date = love_object.getString("love_date");
                int contraception = love_object.getInt("contraception");
                long date = MaTimeUtil.getDate(love_date);
                String comment = (contraception == 1) ? "yes" : "no";
                MaLog.d(TAG, "setBackupData love_date = ", love_date, " contraception = ", Integer.toString
                        (contraception), " date = ", Long.toString(date));

                // A result of 0 from MaTimeUtil.getDate is treated as an unusable date and the
                // entry is skipped without inserting anything.
                if (date == 0)
                    continue;
                CalendarData data = new CalendarData();
                data.setType(0);
                data.setDate(date);
                data.setComment(comment);
                MagicdayDatabaseHelper.insertData(OnceConstant.sContext, data);
            }

            JSONArray diary_list = jsonObject.getJSONArray("diary");
            // One diary entry can yield up to three rows on the same date, for weight, drug and
            // note, each inserted independently of the others.
            for(int i = 0; i < diary_list.length(); i++) {
                JSONObject diary_object = diary_list.getJSONObject(i);
                String diary_date = diary_object.getString("date");
                double weight = diary_object.getDouble("weight");
                int drug = diary_object.getInt("drug");
                String note = diary_object.getString("note");
                MaLog.d(TAG, "setBackupData date = ", diary_date, " weight = "
                        + Double.toString(weight), " drug = ", Integer.toString(drug), " note = ", note);

                long date = MaTimeUtil.getDate(diary_date);
                if (date == 0)
                    continue;

                // A weight of 0 adds no row. The value is stored as text, so 52.5 becomes "52.5",
                // with type 6 when the weight unit preference is "lb" and type 3 otherwise.
                if (weight != 0) {
                    CalendarData data = new CalendarData();
                    if(AccountManager.getPreferenceMeasureWeight().equals("lb"))
                        data.setType(6);
                    else
                        data.setType(3);
                    data.setDate(date);
                    data.setComment(Double.toString(weight));
                    MagicdayDatabaseHelper.insertData(OnceConstant.sContext, data);
                }

                // Only a drug value of exactly 1 creates a type 1 row, and that row's comment is
                // empty.
                if (drug == 1) {
                    CalendarData data = new CalendarData();
                    data.setType(1);
                    data.setDate(date);
                    data.setComment("");
                    MagicdayDatabaseHelper.insertData(OnceConstant.sContext, data);
                }

                // A non-empty note becomes a type 2 row carrying the note text as its comment.
                if (note != null && note.length() > 0) {
                    CalendarData data = new CalendarData();
                    data.setType(2);
                    data.setDate(date);
                    data.setComment(note);
                    MagicdayDatabaseHelper.insertData(OnceConstant.sContext, data);
                }
            }

            JSONArray period_list = jsonObject.getJSONArray("period");
            for(int i = 0; i < period_list.length(); i++) {
                JSONObject period_object = period_list.getJSONObject(i);
                String start_date = period_object.getString("start_date");
                String end_date = period_object.getString("end_date");
                MaLog.d(TAG, "setBackupData startDate = ",start_date, " endDate = "+ end_date);
                Calendar startCalendar = MaTimeUtil.getCalendar(start_date);
                Calendar endCalendar = MaTimeUtil.getCalendar(end_date);

                // A start date that fails to parse skips the entry; when only the end date fails,
                // the period is stored as a single day ending on its start date.
                if (startCalendar == null)
                    continue;

                // Year, month and day are passed as separate values read from Calendar, where
                // MONTH is zero-based.
                int startYear = startCalendar.get(Calendar.YEAR);
                int startMonth = startCalendar.get(Calendar.MONTH);
                int startDay = startCalendar.get(Calendar.DATE);
                if (endCalendar != null) {
                    int endYear = endCalendar.get(Calendar.YEAR);
                    int endMonth = endCalendar.get(Calendar.MONTH);
                    int endDay = endCalendar.get(Calendar.DATE);
                    MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(OnceConstant.sContext, startYear, startMonth, startDay, endYear, endMonth, endDay);
                }
                else {
                    MagicdayHistoryDatabaseHelper.insertHistoryIfNotExists(OnceConstant.sContext, startYear, startMonth, startDay, startYear, startMonth, startDay);
                }
            }
            // Reached only when all three arrays were processed without an exception; calcDateStep
            // follows calMensesCycle and calMensesTerm here, in the same order as in
            // loadMagicDayFileData.
            ServerBackupManager.syncData(OnceConstant.sContext);
            PeriodManager.calMensesCycle();
            PeriodManager.calMensesTerm();
            PeriodManager.calcDateStep(OnceConstant.sContext);
            OnceAlarmManager.resetAlarm(OnceConstant.sContext);
            MagazineManager.loadTodayItem();
            MaToast.show(context, R.string.load_pink_data);
        } catch (Exception e) {
            MaLog.d(TAG, "setBackupData load fail. error = " + e.toString());
            MaToast.show(context, R.string.load_magicday_fail);
        }
    }

    public static boolean isMagicdayFileExist() {
        File file = new File(EXPORT_FILE_NAME);
        File auto_file = new File(EXPORT_AUTO_FILE_NAME);

        // The non-short-circuit | evaluates both exists checks; the result is true when either
        // export file is present.
        return file.exists() | auto_file.exists();
    }

    /**
     * Parsing and inserts run on the calling thread between ProgressDialog.show and dismiss. A
     * missing file only prints a stack trace and leaves its flag false. With autoLoad true nothing
     * further is shown; otherwise a yes/no dialog appears when either file yielded data, and a
     * failure toast when neither did.
     */
    public static void loadMagicDayBackupFile(final Context context, final boolean autoLoad) {
        ProgressDialog pd = ProgressDialog.show(context, "", MaResourceUtil.getStringResource(OnceConstant.sContext, R.string.login_loading));
        boolean isLoad = false;
        boolean isAutoLoad = false;

        FileInputStream isFile;
        try {
            isFile = new FileInputStream(EXPORT_FILE_NAME);
            isLoad = loadMagicDayFileDataAndClose(isFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            isFile = new FileInputStream(EXPORT_AUTO_FILE_NAME);
            isAutoLoad = loadMagicDayFileDataAndClose(isFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        pd.dismiss();

        if (!autoLoad) {
            MaLog.d(TAG, "isLoad = ", Boolean.toString(isLoad), " isAutoLoad = ", Boolean.toString(isAutoLoad));
            if(isLoad || isAutoLoad) {
                MaDialogYesNo dialog = new MaDialogYesNo(context,
                        MaResourceUtil.getStringResource(context, R.string.load_magicday_finish_title),
                        MaResourceUtil.getStringResource(context, R.string.load_magicday_finish_msg),
                        MaResourceUtil.getStringResource(context, R.string.btn_show),
                        MaResourceUtil.getStringResource(context, R.string.btn_cancel),
                        new MaDialogYesNoCallback() {
                            @Override
                            public void onSelectYes() {
                                MessageHandlerManager.sendBroadcastEmpty(321);
                            }

                            @Override
                            public void onSelectNo() {
                            }
                        }, R.style.PopupDialog);
                dialog.show();
            } else
                MaToast.show(OnceConstant.sContext, R.string.load_magicday_fail);
        }
    }

    /**
     * Loads both export files without any UI. Because isLoad is assigned again for the auto file,
     * the returned value is the auto file's result whenever that file opens; the manual file's
     * result is returned only when the auto file is missing.
     */
    public static boolean loadMagicDayBackupFileFirst() {
        FileInputStream isFile;
        boolean isLoad = false;
        try {
            isFile = new FileInputStream(EXPORT_FILE_NAME);
            isLoad = loadMagicDayFileDataAndClose(isFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 자동 백업 파일이 있는 경우 자동 백업파일을 로딩 합니다.
        try {
            isFile = new FileInputStream(EXPORT_AUTO_FILE_NAME);
            isLoad = loadMagicDayFileDataAndClose(isFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return isLoad;
    }

    /**
     * Wraps loadMagicDayFileData so the stream is closed after parsing on every path, including
     * when the parser throws.
     */
    private static boolean loadMagicDayFileDataAndClose(final FileInputStream isFile) {
        try {
            return loadMagicDayFileData(isFile);
        } finally {
            try {
                isFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects every row from the XML into memory first and inserts afterwards. Each col element
     * is identified by the value of its first attribute. Returns true when at least one calendar
     * or history item was collected, even if every calendar insert is then refused by
     * isEnableForInsert.
     */
    public static boolean loadMagicDayFileData(final FileInputStream isFile) {
        ArrayList<CalendarData> arrayList = new ArrayList<>();
        ArrayList<HistoryData> historyList = new ArrayList<>();

        boolean isLoad = false;
        try {
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(isFile, "UTF-8");

            int parserEvent = parser.getEventType();
            CalendarData data = null;
            HistoryData historyData = null;

            // Walks pull events until END_DOCUMENT; table, settings and row tags hold nothing and
            // are passed over, and only col tags carry values.
            while(parserEvent != XmlPullParser.END_DOCUMENT) {
                switch(parserEvent) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("table"))
                            break;
                        else if (tag.equals("settings"))
                            break;
                        else if (tag.equals("row"))
                            break;
                        else if (tag.equals("col")) {
                            // A calendar row is built across consecutive cols: magicday_type
                            // creates the object, magicday_date fills it, and magicday_comment
                            // completes and appends it. A date or comment col seen before any type
                            // col dereferences null data, and the exception ends parsing through
                            // the catch below.
                            if (parser.getAttributeValue(0).equals("magicday_type")) {
                                data = new CalendarData();
                                data.setType(Integer.parseInt(parser.nextText()));
                            } else if (parser.getAttributeValue(0).equals("magicday_date")) {
                                data.setDate(Long.parseLong(parser.nextText()));
                            } else if (parser.getAttributeValue(0).equals("magicday_comment")) {
                                String comment = parser.nextText();
                                // An empty comment element is stored as an empty string rather
                                // than null.
                                if (comment == null) {
                                    comment = "";
                                }
                                data.setComment(comment);

                                arrayList.add(data);
                            } else if (parser.getAttributeValue(0).equals("history_year")) {
                                // history_year starts a new item. history_date appends it, and
                                // history_end_date removes the last list entry and appends the
                                // same object with its end fields set, so each period appears once
                                // whether or not end cols follow.
                                historyData = new HistoryData();
                                historyData.setYear(Integer.parseInt(parser.nextText()));
                            } else if (parser.getAttributeValue(0).equals("history_month")) {
                                historyData.setMonth(Integer.parseInt(parser.nextText()));
                            } else if (parser.getAttributeValue(0).equals("history_date")) {
                                historyData.setDay(Integer.parseInt(parser.nextText()));

                                // end_date가 없는 항목도 있으므로 지금 바로 추가시킨다
                                historyList.add(historyData);
                            } else if (parser.getAttributeValue(0).equals("history_end_year")) {
                                historyData.setEndYear(Integer.parseInt(parser.nextText()));
                            } else if (parser.getAttributeValue(0).equals("history_end_month")) {
                                historyData.setEndMonth(Integer.parseInt(parser.nextText()));
                            } else if (parser.getAttributeValue(0).equals("history_end_date")) {
                                historyData.setEndDay(Integer.parseInt(parser.nextText()));

                                // 이전에 end_date가 없는 history item을 넣었으므로 이전 item을 지우고 새것을 추가 한다.
                                if (historyList.size() != 0)
                                    historyList.remove(historyList.size() - 1);

                                historyList.add(historyData);
                            }
                        }
                        break;
                }
                // nextText leaves the parser on the col end tag, so next continues with the
                // element after it instead of rereading the value.
                parserEvent = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CalendarData calendarData;

        for (int i = 0; i < arrayList.size(); i++) {
            calendarData = arrayList.get(i);
            if (calendarData != null) {
                // Each calendar row is sent only when MagicdayDatabaseHelper.isEnableForInsert
                // accepts its type and date; rows that are refused are simply skipped.
                if (MagicdayDatabaseHelper.isEnableForInsert(OnceConstant.sContext, calendarData.getType(), calendarData.getDate()) == true)
                    ServerBackupManager.sendInsertCalendar(calendarData.getType(), calendarData.getDate(), calendarData.getComment(), false);
            }
        }

        // Items whose _endDate is 0 are sent with mensesTerm - 1 from the stored term instead of
        // an explicit end, so a term of 5 passes 4.
        int mensesTerm = PeriodManager.getMensesTerm(OnceConstant.sContext);
        for (int i = 0; i < historyList.size(); i++) {
            HistoryData historyItem = historyList.get(i);
            if (historyItem != null) {
                if(historyItem._endDate != 0) {
                    ServerBackupManager.sendInsertHistory(historyItem.getYear(), historyItem.getMonth(), historyItem.getDay(), historyItem.getEndYear(), historyItem.getEndMonth(), historyItem.getEndDay(), false);
                } else {
                    ServerBackupManager.sendInsertHistory(historyItem.getYear(), historyItem.getMonth(), historyItem.getDay(), mensesTerm - 1, false);
                }
            }
        }

        // Recalculation, alarm reset, sync and the magazine reload run only when something was
        // collected, in the order shown.
        if (arrayList.size() > 0 || historyList.size() > 0) {
            isLoad = true;
            PeriodManager.calMensesCycle();
            PeriodManager.calMensesTerm();
            PeriodManager.calcDateStep(OnceConstant.sContext);
            OnceAlarmManager.resetAlarm(OnceConstant.sContext);

            ServerBackupManager.syncData(OnceConstant.sContext);
            MagazineManager.loadTodayItem();
        }

        return isLoad;
    }
}
