/*
 * Checks two ways of getting records into the app's database. A backup file is encrypted with
 * AES256JNCryptor and opened with an ACTION_VIEW intent. That intent must resolve to
 * IntroActivity, and once the intro has run a second of looper time, the file's memo and period
 * must be readable through MagicdayDatabaseHelper and MagicdayHistoryDatabaseHelper. The other two
 * tests place an XML export at RestoreDataManager.EXPORT_FILE_NAME, one written by hand and one by
 * the old DatabaseAssistant, and load it through UserSetActivity. One stub backend serves the
 * whole class, and each test ends with forgetTodaysArticle.
 */
package net.melvono.wzdworks.magicday.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import net.melvono.wzdworks.magicday.Data;
import net.melvono.wzdworks.magicday.DatabaseAssistant;
import net.melvono.wzdworks.magicday.MagicdayDBAdapter;
import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.database.DatabaseContract;
import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.manager.MagazineManager;
import net.melvono.wzdworks.magicday.manager.RestoreDataManager;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import net.melvono.wzdworks.magicday.utility.MaTimeUtil;
import net.melvono.wzdworks.magicday.view.setting.UserSetActivity;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/** A backup file opened with the app reaches the start screen, which imports it; the old version's export loads from the settings. */
@RunWith(RobolectricTestRunner.class)
public class BackupFileRestoreTest {

    @BeforeClass
    public static void backend() throws Exception {
        // This runs once for the class, before any test builds an activity.
        BackendServer.startShared();
    }

    @Test
    public void openedBackupFileIsImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The diary entry dated 20250302 carries the note read back below, and the period ending
        // 20250309 is why the history row's end day must be 9.
        String backup = "{\"love\":[],\"diary\":[{\"date\":\"20250302\",\"weight\":0,\"drug\":0,\"note\":\"from the file\"}],"
                + "\"period\":[{\"start_date\":\"20250305\",\"end_date\":\"20250309\"}]}";
        File file = new File(app.getCacheDir(), "backup.magicday");
        // The file holds only the cipher bytes made under a fixed password, so the import has to
        // decrypt it before it can parse the JSON.
        Files.write(file.toPath(), new AES256JNCryptor().encryptData(backup.getBytes(StandardCharsets.UTF_8),
                "BACKUP_PASSWORD_PLACEHOLDER".toCharArray()));
        // The intent is limited to this app's package, so resolveActivity can only choose among
        // the app's own activities.
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream")
                .setPackage(app.getPackageName());
        // the manifest sends it to the start screen
        assertEquals(IntroActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // The open intent becomes the intro's launch intent, which is how the intro sees the
        // file's URI.
        try (ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class, open).setup()) {
            // The database is read only after one second of main-looper time, so work the intro
            // posted during setup has run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("from the file", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_MEMO,
                    MaTimeUtil.getDate("20250302")).getComment());
            assertEquals(9, MagicdayHistoryDatabaseHelper.getHistoryAllData(app).get(0).getEndDay());
        }
    }

    @Test
    public void oldVersionsExportLoadsFromUserSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same long date key goes into the XML and into the lookup, so the imported row and
        // the query meet.
        long day = MaTimeUtil.getDate("20200310");
        File export = new File(RestoreDataManager.EXPORT_FILE_NAME);
        // The export folder may not exist in the test environment, so it is created before the
        // write.
        export.getParentFile().mkdirs();
        // There is one row with type 2, the date key and a comment, and the assertion below reads
        // it back as a memo.
        Files.write(export.toPath(), ("<table><row><col name=\"magicday_type\">2</col><col name=\"magicday_date\">" + day
                + "</col><col name=\"magicday_comment\">old memo</col></row></table>").getBytes(StandardCharsets.UTF_8));
        try {
            loadTheOldExportFromUserSettings(app);
            assertEquals("old memo", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_MEMO, day).getComment());
        } finally {
            // The file is deleted in finally, so it is removed even when the assertion fails.
            export.delete();
        }
    }

    @Test
    public void theOldVersionsOwnExportKeepsMarkupAndAMissingComment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long day = MaTimeUtil.getDate("20200311");
        FreshDatabase.open();
        MagicdayDBAdapter old = new MagicdayDBAdapter(app).open();
        Data memo = new Data();
        memo.setType(DatabaseContract.DATA_TYPE_MEMO);
        memo.setDate(day);
        // The ampersand and the angle bracket must survive the old XML export and the new import
        // unchanged. The drug row is saved with no comment, and it must read back as an empty
        // string, not as null.
        memo.setComment("Tom & Jerry <3");
        old.insertData(memo);
        Data pill = new Data();
        pill.setType(DatabaseContract.DATA_TYPE_DRUG);
        pill.setDate(day);
        old.insertData(pill);
        new File(DatabaseAssistant.EXPORT_FILE_NAME).getParentFile().mkdirs();
        // DatabaseAssistant writes the old adapter's rows to its own EXPORT_FILE_NAME, which is
        // then moved to the path RestoreDataManager reads.
        new DatabaseAssistant(app, old.getDB(), false).exportData();
        old.removeEventData();
        // both classes fix the external folder when first loaded, and each test has its own: one file, as on a phone
        File export = new File(RestoreDataManager.EXPORT_FILE_NAME);
        export.getParentFile().mkdirs();
        // REPLACE_EXISTING keeps the move from failing when a file is already at the target path.
        Files.move(new File(DatabaseAssistant.EXPORT_FILE_NAME).toPath(), export.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try {
            loadTheOldExportFromUserSettings(app);
            assertEquals("Tom & Jerry <3", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_MEMO, day).getComment());
            assertEquals("", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_DRUG, day).getComment());
        } finally {
            export.delete();
        }
    }

    /**
     * The permission is granted before the load button is clicked, and the yes button is clicked
     * on the confirm dialog that the click shows. After that, a second of looper time lets the
     * load finish before the controller closes.
     */
    private static void loadTheOldExportFromUserSettings(Application app) {
        try (ActivityController<UserSetActivity> c = Robolectric.buildActivity(UserSetActivity.class).setup()) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // The handler is called directly with a null view, so no button has to be found or
            // laid out.
            c.get().clickUserSetLoadMagicDay(null);
            ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @After
    public void forgetTodaysArticle() {
        // This runs after every test, including failed ones.
        MagazineManager.removeTodayItem();
    }
}
