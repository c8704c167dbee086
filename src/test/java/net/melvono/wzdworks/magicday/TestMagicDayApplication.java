package net.melvono.wzdworks.magicday;

import net.melvono.wzdworks.magicday.database.FreshDatabase;
import net.melvono.wzdworks.magicday.define.OnceConstant;

/**
 * The program's Application for tests (robolectric.properties): Robolectric gives every test a new
 * application and data folder, but DatabaseHelper's instance lives for the whole JVM; it is dropped
 * before the real onCreate so that each test starts on its own, empty database, and the open tab
 * starts at Today as in a new process.
 */
public class TestMagicDayApplication extends MagicDayApplication {
    @Override
    public void onCreate() {
        try {
            FreshDatabase.open();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        OnceConstant.sCurrentFragmentIndex = 0;
        super.onCreate();
    }
}
