/*
 * Checks that a package-replaced broadcast makes the receiver declared for it import two things.
 * It copies the last period start kept in the old preferences file into the history database. It
 * also sets the flag marking the local backup as loaded. The receiver is looked up through the
 * package manager, created by reflection and called directly.
 */
package net.melvono.wzdworks.magicday.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import net.melvono.wzdworks.magicday.database.MagicdayHistoryDatabaseHelper;
import net.melvono.wzdworks.magicday.utility.MaPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OncePackageReceiverTest {

    @Test
    public void updateImportsThePeriodOfTheOldVersionsSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the old version kept the last start date in its own preferences
        app.getSharedPreferences("magicdayPreferences", Context.MODE_PRIVATE).edit()
                .putInt("pSelectedYear", 2020).putInt("pSelectedMonth", 4).putInt("pSelectedDate", 3).commit();

        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        // EXTRA_REPLACING set to true marks the install as an update.
        replaced.putExtra(Intent.EXTRA_REPLACING, true);
        // the receiver the manifest declares for it (Robolectric's own delivery drops filters with data)
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(replaced, 0);
        // Exactly one receiver must match both the action and the package: data.
        assertEquals(1, receivers.size());
        // newInstance needs a public no-argument constructor on the receiver class.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app, replaced);
        // Gives the main looper 20 ms so that work the receiver posts can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        assertNotNull(MagicdayHistoryDatabaseHelper.getHistoryData(app, 2020, 4, 3));
        assertTrue(MaPreference.getPreferences(app, "is_load_local_back_up", false));
    }
}
