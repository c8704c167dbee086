/*
 * Runs the account, backup sync, magazine and campaign flows through the app's managers against a
 * local backend server started once for the class. Each test begins on a fresh database with the
 * context set and the user signed out. Afterwards it clears the static user and article lists,
 * since they outlive a test in the same JVM. Every result arrives asynchronously, so each check
 * waits through await. account and into turn listener and callback results into plain values for
 * the assertions.
 */
package net.melvono.wzdworks.magicday.manager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.melvono.wzdworks.magicday.R;
import net.melvono.wzdworks.magicday.api.MalangAPI;
import net.melvono.wzdworks.magicday.api.activity.CampaignActivity;
import net.melvono.wzdworks.magicday.api.callback.MalangCallback;
import net.melvono.wzdworks.magicday.api.scheme.Campaign;
import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.data.ContraceptiveData;
import net.melvono.wzdworks.magicday.database.ContraceptiveDatabaseHelper;
import net.melvono.wzdworks.magicday.database.DatabaseContract;
import net.melvono.wzdworks.magicday.database.DatabaseHelper;
import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.database.MagicdayDatabaseHelper;
import net.melvono.wzdworks.magicday.define.OnceConstant;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import net.melvono.wzdworks.magicday.view.AuthUserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account, sync, content and campaign jobs through the app's managers against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendJobsTest {
    /**
     * Success marker returned by account; Long.MIN_VALUE differs from every failure code seen
     * here, such as 0, 201 and 913.
     */
    private static final long OK = Long.MIN_VALUE;
    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.startShared();
    }

    @Before
    public void setUp() throws Exception {
        // Runs first, so the application's database is opened anew for this test.
        FreshDatabase.open();
        app = RuntimeEnvironment.getApplication();
        OnceConstant.sContext = app;   // as MagicDayApplication.onCreate does
        AccountManager.init(app);
        AccountManager.signOut(app);
    }

    @After
    public void tearDown() {
        AccountManager.signOut(app);          // the signed-in user and the loaded articles are static: leave none behind
        MagazineManager.removeTodayItem();
        MagazineManager.mMagazineItems.clear();
    }

    @Test
    public void emailAccountSignsUpSignsInChangesPasswordSignsOutAndIsDeleted() {
        String mail = "account@test.example";
        // With the local backend server, a second sign-up with the same mail fails with 913, and a
        // wrong password fails with 201.
        assertEquals(OK, account(l -> AccountManager.signUp(app, mail, "secret1", mail, "1990", "F", "Y", l)));
        assertEquals("F", AccountManager.getUser().getProperty("Gender"));
        assertEquals(913L, account(l -> AccountManager.signUp(app, mail, "secret9", mail, "1990", "F", "Y", l)));
        assertEquals(201L, account(l -> AccountManager.signIn(app, mail, "wrong1", l, false, true)));
        assertEquals(OK, account(l -> AccountManager.signIn(app, mail, "secret1", l, false, true)));
        assertEquals(OK, account(l -> AccountManager.changePassword(app, "secret1", "secret2", l)));
        AccountManager.signOut(app);
        assertNull(AccountManager.getUser());
        assertEquals(201L, account(l -> AccountManager.signIn(app, mail, "secret1", l, false, true)));
        // The password is now secret2, so deleting with secret1 fails with code 0 and leaves the
        // account in place.
        assertEquals(0L, account(l -> AccountManager.deleteUser(app, mail, "secret1", l)));
        assertEquals(OK, account(l -> AccountManager.deleteUser(app, mail, "secret2", l)));
        assertEquals(201L, account(l -> AccountManager.signIn(app, mail, "secret2", l, false, true)));
    }

    @Test
    public void periodsCalendarRowsAndPillPacksSyncUpAndComeBackAfterSignInOnAFreshInstall() throws Exception {
        String mail = "sync@test.example";
        assertEquals(OK, account(l -> AccountManager.signUp(app, mail, "secret1", mail, "1990", "F", "Y", l)));
        ServerBackupManager.sendInsertHistory(2024, 0, 10, 4, false);
        // Month 0 is January; 9:00 local time on the 12th. The same value finds both rows again
        // later.
        long day = new GregorianCalendar(2024, 0, 12, 9, 0).getTimeInMillis();
        ServerBackupManager.sendInsertCalendar(DatabaseContract.DATA_TYPE_MEMO, day, "note", false);
        ServerBackupManager.sendInsertCalendar(DatabaseContract.DATA_TYPE_WEIGHT, day, "55", false);
        ContraceptiveData pack = new ContraceptiveData();
        pack.mSaveTime = "1704844800000";
        pack.mStartDate = 20240110;
        pack.mDrugCount = 21;
        ServerBackupManager.sendInsertContraceptive(app, pack, false);

        ServerBackupManager.syncDataToast(app);
        // The sync counts as done once no history, calendar or pill row is left without a server
        // id.
        await(() -> MagicdayHistoryDatabaseHelper.getEmptyInsertId(app).isEmpty()
                && MagicdayDatabaseHelper.getEmptyInsertId(app).isEmpty()
                && ContraceptiveDatabaseHelper.getEmptyInsertId(app).isEmpty());

        // The memo is deleted and the delete is synced. The step is done once the row is gone and
        // no deletion is left waiting to be sent.
        ServerBackupManager.sendDeleteCalendar(DatabaseContract.DATA_TYPE_MEMO, day, false);
        ServerBackupManager.syncDataToast(app);
        await(() -> MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_MEMO, day) == null
                && MagicdayDatabaseHelper.getDeletedCalendar(app).isEmpty());

        // a fresh install signs in and AuthUserActivity pulls everything back
        FreshDatabase.open();
        // Dropping the helper and deleting the database file leave the app as on a new install;
        // the next read creates an empty database.
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        assertTrue(MagicdayHistoryDatabaseHelper.getHistoryAllData(app).isEmpty());   // opened on the main thread, as at start
        AccountManager.signOut(app);
        assertEquals(OK, account(l -> AccountManager.signIn(app, mail, "secret1", l, false, true)));
        // The pull is started by the explicit call below, after the handler is registered to see
        // its completion messages.
        AuthUserActivity auth = Robolectric.buildActivity(AuthUserActivity.class).setup().get();
        Set<Integer> pulled = new HashSet<>();   // what its three pull threads broadcast when done
        Handler done = new Handler(getMainLooper(), m -> pulled.add(m.what));
        MessageHandlerManager.addHandler(done);
        auth.getAllDataFromServer(app);
        // All three message codes must arrive, in any order, before the restored rows are checked.
        await(() -> pulled.containsAll(Arrays.asList(101, 400, 2)));
        // The handler is removed from the manager, which is reached through static calls, so later
        // messages do not reach it.
        MessageHandlerManager.removeHandler(done);
        assertTrue(MagicdayHistoryDatabaseHelper.hasHistory(app, 2024, 0, 10));
        assertTrue(ContraceptiveDatabaseHelper.hasSaveTime(app, pack.mSaveTime));
        assertEquals("55", MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_WEIGHT, day).getComment());
        // The memo was deleted on the server before the pull, so it is not restored, while the
        // weight row is.
        assertNull(MagicdayDatabaseHelper.getCalendarData(app, DatabaseContract.DATA_TYPE_MEMO, day));
    }

    @Test
    public void contentListAndTodaysArticleLoadAndALikeIsCounted() {
        MagazineManager.loadMagazineItem();
        // Loading is asynchronous; the list is non-empty once the server's reply has been handled.
        await(() -> !MagazineManager.mMagazineItems.isEmpty());
        assertEquals("Tracking your cycle", MagazineManager.mMagazineItems.get(0).getTitle());

        java.util.Calendar start = java.util.Calendar.getInstance();
        start.add(java.util.Calendar.DATE, -1);
        // Arguments 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, giving a five-day period
        // that began yesterday.
        MagicdayHistoryDatabaseHelper.insertHistory(app, start.get(1), start.get(2), start.get(5), 5);
        PeriodManager.calMensesCycle();
        PeriodManager.calMensesTerm();
        // The cycle and the term are computed, then the day's step, before the today item is
        // requested. Its level is then compared with PeriodManager.getTodayLevel.
        PeriodManager.calcDateStep(app);
        MagazineManager.loadTodayItem();
        await(() -> MagazineManager.mTodayContent != null);
        assertEquals(PeriodManager.getTodayLevel(), MagazineManager.mTodayContent.get("level").getAsInt());

        String mail = "reader@test.example";
        // A signed-in user is created before the like, and the like count is checked on that user.
        assertEquals(OK, account(l -> AccountManager.signUp(app, mail, "secret1", mail, "1990", "F", "Y", l)));
        AtomicReference<Boolean> liked = new AtomicReference<>();
        MalangAPI.likeContent(app, MagazineManager.mMagazineItems.get(0), into(liked::set));
        await(() -> liked.get() != null);
        assertTrue(AccountManager.getUser().isLiked("c1"));
        assertEquals(1, AccountManager.getUser().isLikedCount());
    }

    @Test
    public void aCampaignIsReturnedAndShownOnceWithinItsLimits() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Campaign> got = new AtomicReference<>();
        // into fails the test on any HTTP error, so a non-null campaign means a successful reply.
        MalangAPI.requestCampaign(host, "0", null, null, into(got::set));
        await(() -> got.get() != null);
        MalangAPI.showCampaign(host, got.get());
        // The start is awaited rather than read at once, since it may come only after further
        // looper work.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(CampaignActivity.class.getName(), shown.getComponent().getClassName());
        MalangAPI.showCampaign(host, got.get());   // dayLimit 1: not again today
        // Half a second of looper idling gives a second start time to appear before its absence is
        // checked.
        idleFor(500);
        assertNull(shadowOf(app).getNextStartedActivity());

        // The started intent is reused to build the page, so the page opens with the campaign's
        // data.
        CampaignActivity page = Robolectric.buildActivity(CampaignActivity.class, shown).setup().get();
        page.findViewById(R.id.imgContent).performClick();   // a tap opens the campaign's link
        // The tap starts an activity whose data string is the campaign's external link.
        assertEquals(got.get().getExternalLink(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Passes a listener to the given call, waits until it reports, and returns OK on success or
     * the failure code otherwise. The listener is run by the main looper that await idles.
     */
    private static long account(Consumer<AccountManager.OnAccountListener> call) {
        AtomicReference<Long> got = new AtomicReference<>();
        call.accept(new AccountManager.OnAccountListener() {
            @Override public void onSuccess() { got.set(OK); }
            @Override public void onFailure(long code) { got.set(code); }
        });
        await(() -> got.get() != null);
        return got.get();
    }

    /**
     * Wraps a consumer as a MalangCallback. An HTTP failure throws AssertionError with the status
     * code while the test thread idles the looper, so the test fails there.
     */
    private static <T> MalangCallback<T> into(Consumer<T> sink) {
        return new MalangCallback<T>() {
            @Override public void onResponse(T object) { sink.accept(object); }
            @Override public void onException(int statusCode, Exception e) { throw new AssertionError("HTTP " + statusCode, e); }
        };
    }

    /** Runs the main looper until done (OkHttp answers on its own thread, callbacks come on the main one). */
    private static void await(BooleanSupplier done) {
        // At most 1500 steps of at least 20 ms each, about 30 seconds in all, with the condition
        // checked before each step.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) idleFor(20);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idleFor(long ms) {
        // Idles before the sleep to run pending callbacks, and after it to run what background
        // threads posted meanwhile.
        shadowOf(getMainLooper()).idle();
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
        shadowOf(getMainLooper()).idle();
    }
}
