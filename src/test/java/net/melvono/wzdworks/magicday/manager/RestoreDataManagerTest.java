package net.melvono.wzdworks.magicday.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import net.melvono.wzdworks.magicday.data.HistoryData;
import net.melvono.wzdworks.magicday.database.DatabaseContract;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestoreDataManagerTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.startShared();
    }

    @Test
    public void encryptedBackupIsImportedAndAnUnreadablePeriodIsSkipped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String backup = "{\"love\":[{\"love_date\":\"20250301\",\"contraception\":1}],"
                + "\"diary\":[{\"date\":\"20250302\",\"weight\":52.5,\"drug\":1,\"note\":\"cramps\"}],"
                + "\"period\":[{\"start_date\":\"20250305\",\"end_date\":\"20250309\"},{\"start_date\":\"?\",\"end_date\":\"20250315\"}]}";
        File file = new File(app.getCacheDir(), "backup.magicday");
        // the file as the other app writes it, under the password the code gives
        Files.write(file.toPath(), new AES256JNCryptor().encryptData(backup.getBytes(StandardCharsets.UTF_8),
                "BACKUP_PASSWORD_PLACEHOLDER".toCharArray()));

        RestoreDataManager.setBackupData(app, Uri.fromFile(file));

        assertEquals("yes", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_LOVE, MaTimeUtil.getDate("20250301")).getComment());
        long diaryDay = MaTimeUtil.getDate("20250302");
        assertEquals("52.5", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_WEIGHT, diaryDay).getComment());
        assertEquals("", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_DRUG, diaryDay).getComment());
        assertEquals("cramps", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_MEMO, diaryDay).getComment());
        List<HistoryData> periods = MagicdayHistoryDatabaseHelper.getHistoryAllData(app);
        assertEquals(1, periods.size());
        assertEquals(5, periods.get(0).getDay());
        assertEquals(9, periods.get(0).getEndDay());
        awaitTodaysArticle();
    }

    @Test
    public void oldVersionsExportFileIsImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long day = MaTimeUtil.getDate("20250302");
        String export = "<export-database name='magicday'><table name='wzd_magicday'><row>"
                + "<col name='_id'>1</col><col name='magicday_type'>2</col><col name='magicday_date'>" + day + "</col>"
                + "<col name='magicday_comment'>old note</col></row></table>"
                + "<table name='wzd_magicday_history'><row><col name='history_year'>2025</col><col name='history_month'>2</col>"
                + "<col name='history_date'>5</col><col name='history_end_year'>2025</col><col name='history_end_month'>2</col>"
                + "<col name='history_end_date'>9</col></row></table></export-database>";
        File file = new File(RestoreDataManager.EXPORT_FILE_NAME);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), export.getBytes(StandardCharsets.UTF_8));

        assertTrue(RestoreDataManager.loadMagicDayBackupFileFirst());

        assertEquals("old note", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_MEMO, day).getComment());
        assertEquals(9, MagicdayHistoryDatabaseHelper.getHistoryData(app, 2025, 2, 5).getEndDay());
        awaitTodaysArticle();
    }

    /** Today's article is fetched again for the imported history. */
    private static void awaitTodaysArticle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (MagazineManager.mTodayContent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(MagazineManager.mTodayContent);
    }

    @After
    public void forgetTodaysArticle() {
        MagazineManager.removeTodayItem();
    }
}
