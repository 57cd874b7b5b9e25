/*
 * Checks that GoUpDB hands out one shared instance and that clearDatabase leaves every table
 * empty, with GoUpDB.TABLES naming exactly the tables the database holds.
 */
package com.cynerix.goup.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoUpDBTest {

    @Test
    public void clearDatabaseEmptiesEveryTableTheDatabaseHolds() {
        GoUpDB goUpDB = GoUpDB.getInstance(RuntimeEnvironment.getApplication());
        // Once the instance exists, getInstance with null returns that same object.
        assertSame(goUpDB, GoUpDB.getInstance(null));
        SQLiteDatabase db = goUpDB.getWritableDatabase();

        List<String> tables = new ArrayList<String>();
        // android_metadata and sqlite_sequence are made by Android and SQLite themselves, not by
        // the schema, so they are left out.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // A sorted copy, so the comparison ignores the order of TABLES.
        List<String> listed = new ArrayList<String>(Arrays.asList(GoUpDB.TABLES));
        Collections.sort(listed);
        assertEquals(listed, tables);

        for (String table : tables) {
            // DEFAULT VALUES adds a row without naming any column, so one statement serves every
            // table.
            db.execSQL("INSERT INTO " + table + " DEFAULT VALUES");
            assertTrue(table, DatabaseUtils.queryNumEntries(db, table) > 0);
        }
        goUpDB.clearDatabase();
        for (String table : tables) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
    }
}
