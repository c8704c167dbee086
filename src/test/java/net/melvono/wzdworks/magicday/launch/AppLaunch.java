package net.melvono.wzdworks.magicday.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.melmero.trendsave.TrendsAveManager;
import com.melmero.trendsave.ui.TrendsAveMainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.melvono.wzdworks.magicday.stub.BackendServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program by hand under Robolectric; not a test (its name matches no surefire include):
 *   mvn test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false
 *       [-Dlaunch.activity=FQN] [-Dlaunch.qualifiers=w411dp-h891dp-xxhdpi] [-Drobolectric.graphicsMode=NATIVE]
 *       [-Dlaunch.extras=name=int,...]  (int extras for the named Activity, e.g. the older MemoActivity's
 *           memo_year=2026,memo_month=11,memo_date=17)
 *       [-Dlaunch.trendsave=true]  (the trendsave library as a host starts it, against the local shop stand-in)
 * First starts the app's backend stand-in (stubs/, -Dmalang.url points MalangAPI at it; given, it is used as is).
 * Starts the manifest's launcher Activity (or the one named), prints its view tree and, in NATIVE graphics
 * mode (x86_64 only), saves target/screenshots/<Activity>.png.
 * Does the rest of a phone's part too: the framework clock shows the real time (as Calendar does) and Play services
 * are present (the cash button shows only where they are).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.zenrovel.sdk.cashbutton.CashButtonTest.PlayServicesPresent.class,
        instrumentedPackages = "com.google.android.gms.common")
public class AppLaunch {
    @BeforeClass
    public static void backend() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // Robolectric's clock starts near 1970
        BackendServer.startShared(); // before the Application is made: its MalangAPI.init reads the URL
        com.zenrovel.sdk.cashbutton.server.CashButtonRewardServer.startShared(); // the cash button SDK's reward server
    }

    @Test
    public void launch() throws Exception {
        String q = System.getProperty("launch.qualifiers");
        if (q != null && !q.isEmpty()) RuntimeEnvironment.setQualifiers(q);
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity");
        Intent intent = null;
        boolean trendsave = Boolean.getBoolean("launch.trendsave");
        if (trendsave) {
            String shop = trendsaveshop.ShopServer.start();
            System.setProperty("trendsave.host", shop + "/v3.2");
            System.setProperty("trendsave.report.host", shop + "/report");
            // the host's part (README, "Trendsave library"): init, then the main screen once the tabs are in
            TrendsAveManager.get().init(ctx, "01012345678", "", "101", false, msg -> false);
            for (int i = 0; i < 100 && TrendsAveManager.get().getTabItems().isEmpty(); i++) settle(50);
            name = TrendsAveMainActivity.class.getName();
            intent = new Intent(ctx, TrendsAveMainActivity.class).putExtra("isTA", true);
        } else if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
            name = found.get(0).activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        String extras = System.getProperty("launch.extras");
        if (!trendsave && extras != null && !extras.isEmpty()) {
            intent = new Intent(ctx, cls);
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0].trim(), Integer.parseInt(kv[1].trim()));
            }
        }
        if (trendsave) trendsaveshop.ShopServer.hold(true); // replies after the first layout, as on a device
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        settle(2000); // replies from the local servers (the cash button's among them)
        if (trendsave) {
            trendsaveshop.ShopServer.hold(false);
            settle(3000);
        }
        View root = a.getWindow().getDecorView();
        System.out.println("== " + name + " view tree");
        dump(root, "");
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("== screenshot -> " + out.getAbsolutePath());
    }

    /** lets background work (HTTP replies, image loads) reach the main looper for about ms milliseconds */
    static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = " @" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = " #" + v.getId(); }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " "
                + v.getWidth() + "x" + v.getHeight() + "]" + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
