package net.melvono.wzdworks.magicday.database;

import java.lang.reflect.Field;

/**
 * DatabaseHelper is a process-wide singleton, while Robolectric gives every test a new application
 * and data folder: dropping the instance lets each test open its own, empty database.
 */
public final class FreshDatabase {
    public static void open() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        DatabaseHelper old = (DatabaseHelper) field.get(null);
        if (old != null) old.close();
        field.set(null, null);
    }
}
