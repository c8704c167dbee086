/*
 * Robolectric tests that run the cash button SDK inside the app against CashButtonRewardServer,
 * whose address replaces the SDK's API URL through a system property. Every test but the snooze
 * one first calls hostWithButton(), which has AdCloseActivity add the button and waits for it.
 * Each then drives one feature, such as coin taps, the cash box, the offer list, ticket
 * acquisition, the notification bar or the withdraw wizard. waitFor() alternates main-looper time
 * with short real sleeps so background replies and posted UI work both advance, and it fails after
 * 30 seconds. @After undoes the server, property and crash handler changes.
 */
package com.zenrovel.sdk.cashbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.zenrovel.sdk.cashbutton.core.AppDataStore;
import com.zenrovel.sdk.cashbutton.core.entity.base.BottomTabMenuType;
import com.zenrovel.sdk.cashbutton.core.entity.parcel.MainParcel;
import com.zenrovel.sdk.cashbutton.core.repository.local.PrefRepository;
import com.zenrovel.sdk.cashbutton.core.service.BootReceiver;
import com.zenrovel.sdk.cashbutton.core.service.CashNotifyService;
import com.zenrovel.sdk.cashbutton.server.CashButtonRewardServer;
import net.melvono.wzdworks.magicday.view.base.AdCloseActivity;
import com.zenrovel.sdk.cashbutton.ui.cashbox.CashBoxViewActivity;
import com.zenrovel.sdk.cashbutton.ui.main.MainActivity;
import com.zenrovel.sdk.cashbutton.ui.ticket.CashTicketAcquireActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The shadow takes over Play services availability, and instrumentedPackages lets Robolectric
 * rewrite the com.google.android.gms.common classes so that shadow applies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CashButtonTest.PlayServicesPresent.class,
        instrumentedPackages = "com.google.android.gms.common")
public class CashButtonTest {
    /** The machine has no Play services; the SDK shows its button only where they are. */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesPresent {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
    }

    /**
     * JUnit creates a new test object per test, so each test gets its own server.
     */
    private final CashButtonRewardServer server = new CashButtonRewardServer();
    private Application app;
    /** The layout installs its crash handler process-wide; put the JVM's back for the other tests. */
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void start() throws Exception {
        // Set before any SDK call so its requests go to this test's server.
        System.setProperty("zenrovel.api.url", server.start());
        app = RuntimeEnvironment.getApplication(); // MagicDayApplication.onCreate has run CashButtonConfig.initializer
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("zenrovel.api.url");
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit; each round idles 100 ms of main-looper time, then sleeps 10 ms of real
        // time for background threads.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The app's AdCloseActivity adds the cash button (settings, guest sign-up and login against the stand-in). */
    private Activity hostWithButton() throws InterruptedException {
        AdCloseActivity activity = Robolectric.buildActivity(AdCloseActivity.class).setup().get();
        activity.initCashButton();
        // The button view only appears once the SDK's setup requests have been answered, so it is
        // polled for rather than looked up once.
        waitFor(() -> activity.findViewById(R.id.avt_cp_base_cashButtonView) != null);
        return activity;
    }

    @Test
    public void appStartInitializesTheSdkAndSnoozeTurnsTheButtonOffAndOn() {
        assertSame(app, CashButtonConfig.INSTANCE.getAppContext());
        assertTrue(CashButtonConfig.getCashButtonState());
        CashButtonConfig.setCashButtonSnoozeOn(2);
        assertFalse(CashButtonConfig.getCashButtonState());
        CashButtonConfig.setCashButtonSnoozeOff();
        assertTrue(CashButtonConfig.getCashButtonState());
        CashButtonConfig.setCashButtonSnoozeOn(1);
        // Moving the stored expiry a minute into the past makes the snooze from
        // setCashButtonSnoozeOn(1) count as over, so the state reads on again without a snooze-off
        // call.
        PrefRepository.Config.INSTANCE.setSnoozeExpireDate(System.currentTimeMillis() - 60_000L); // the week has passed
        assertTrue(CashButtonConfig.getCashButtonState());
    }

    @Test
    public void buttonIsShownAndATapTurnsACoinIntoCash() throws Exception {
        Activity activity = hostWithButton();
        View button = activity.findViewById(R.id.avt_cp_base_cashButtonView);
        assertEquals(View.VISIBLE, button.getVisibility());
        TextView coins = button.findViewById(R.id.avt_cp_cwl_tv_coin);
        // Waits for the server's coin count before tapping, so the drop to 29 comes from this tap
        // and not from loading.
        waitFor(() -> "30".equals(coins.getText().toString()));
        button.performClick();
        waitFor(() -> "29".equals(coins.getText().toString()));
        // A lower bound, so it holds whatever balance existed before the tap.
        assertTrue(AppDataStore.Cash.INSTANCE.getBalance() >= 1);
    }

    @Test
    public void cashBoxOpensAfterTenTapsAndPaysOnce() throws Exception {
        hostWithButton();
        // The callback ignores the result; availability is polled below instead.
        AppDataStore.CashBox.INSTANCE.synchronization(() -> kotlin.Unit.INSTANCE);
        waitFor(AppDataStore.CashBox.INSTANCE::isAvailable);
        Activity box = Robolectric.buildActivity(CashBoxViewActivity.class).setup().get();
        TextView tips = box.findViewById(R.id.avt_cp_ctba_tv_cash_box_tips_descript);
        String open = box.getString(R.string.zenrovel_string_cash_box_open_completed_description);
        View cashBox = box.findViewById(R.id.avt_cp_cbaa_iv_cash_box);
        waitFor(() -> box.findViewById(R.id.avt_cp_ctba_progress_cash_box_ready).getVisibility() == View.GONE);
        // At most ten taps, stopping once the tips show the open-completed text; each tap is DOWN
        // and UP at (10, 10) followed by 200 ms of looper time.
        for (int tap = 0; tap < 10 && !open.contentEquals(tips.getText()); tap++) {
            long now = SystemClock.uptimeMillis();
            cashBox.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            cashBox.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        waitFor(() -> open.contentEquals(tips.getText()));
        // The box must then report unavailable, the check that it pays only once.
        waitFor(() -> !AppDataStore.CashBox.INSTANCE.isAvailable());
    }
    @Test
    public void mainActivityListsTheStandInsOffersAndSwitchesToMore() throws Exception {
        hostWithButton();
        // A MainParcel stored under its class name makes the offer wall the first tab shown.
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainParcel.class.getName(), new MainParcel(BottomTabMenuType.OFFERWALL, ""));
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView list = findRecycler(main.findViewById(R.id.avt_cp_omf_wrap_list));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4); // one section, three offers
        // Bottom tabs are found by their BottomTabMenuType tag on the decor view; each tap
        // switches the visible page.
        main.getWindow().getDecorView().findViewWithTag(BottomTabMenuType.INVENTORY).performClick();
        assertNotNull(main.findViewById(R.id.avt_cp_mmf_header));
        main.getWindow().getDecorView().findViewWithTag(BottomTabMenuType.NEWS).performClick();
        androidx.viewpager.widget.ViewPager feed = main.findViewById(R.id.avt_cp_cfhl_vp_content);
        waitFor(() -> feed.getCurrentItem() == 1); // no feed ad fills: the news page is shown
    }

    private static RecyclerView findRecycler(View view) {
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        // Only direct children are searched, so a list nested deeper is not found.
        for (int i = 0; i < group.getChildCount(); i++) if (group.getChildAt(i) instanceof RecyclerView) return (RecyclerView) group.getChildAt(i);
        throw new AssertionError("no list");
    }

    @Test
    public void ticketWithoutAnyAdFillingTellsSoAndCloses() throws Exception {
        hostWithButton();
        Activity ticket = Robolectric.buildActivity(CashTicketAcquireActivity.class).setup().get();
        String noAds = ticket.getString(R.string.zenrovel_string_cash_ticket_advertisement_is_insufficient);
        // With no ad filling, the screen must show its insufficient-ads toast and then finish.
        waitFor(() -> noAds.equals(ShadowToast.getTextOfLatestToast()));
        waitFor(ticket::isFinishing);
    }

    @Test
    public void notificationBarShowsTheBalanceAndBootStartsItAgain() throws Exception {
        Activity activity = hostWithButton();
        CashButtonConfig.setAllowNotificationBar(activity, true);
        assertTrue(CashButtonConfig.getAllowNotificationBar());
        // Built and given a start command by hand, the service must be in the foreground with a
        // notification.
        CashNotifyService service = Robolectric.buildService(CashNotifyService.class, new Intent(app, CashNotifyService.class))
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Cleared so the next check sees only the service that BootReceiver starts.
        shadowOf(app).clearStartedServices();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(CashNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
    @Test
    public void withdrawWizardSendsTheCashToTheStandIn() throws Exception {
        Activity host = hostWithButton();
        host.findViewById(R.id.avt_cp_base_cashButtonView).performClick();
        waitFor(() -> AppDataStore.Cash.INSTANCE.getBalance() >= 1);
        Activity banking = Robolectric.buildActivity(com.zenrovel.sdk.cashbutton.ui.banking.BankingMainActivity.class).setup().get();
        View root = banking.findViewById(R.id.avt_cp_bma_ly_content_view);
        ((TextView) withText(root, null)).setText("1");
        // Each step is found by its button text and followed by a looper idle so the next page is
        // on screen before its fields are searched.
        withText(root, banking.getString(R.string.zenrovel_string_banking_next)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(root, "KB Bank").performClick();
        // The two fills below each go into the first empty input, so 12345 takes the first one and
        // the second value the next.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) withText(root, null)).setText("12345");
        ((TextView) withText(root, null)).setText("Kim");
        withText(root, banking.getString(R.string.zenrovel_string_banking_next)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText(root, banking.getString(R.string.zenrovel_string_banking_withdraw)).performClick();
        // The completion text is the string resource formatted with the amount 1 entered at the
        // first step.
        String done = banking.getString(R.string.zenrovel_string_banking_complete, "1");
        waitFor(() -> withText(root, done) != null); // the stand-in took the 1 cash off the balance
    }

    /** The first view under [view] showing [text]; null finds the first empty input. */
    private static View withText(View view, String text) {
        // Depth-first with parents before children: the view itself is tested, then each child in
        // order, and the first match anywhere wins.
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            // With text null only an empty EditText matches, so filled inputs are skipped and
            // repeated calls walk through the inputs in order.
            if (text == null ? view instanceof android.widget.EditText && shown.isEmpty() : text.equals(shown)) return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null means not found, which waitFor at the end treats as not yet shown.
        return null;
    }
}
