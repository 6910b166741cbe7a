/*
 * Exercises DatabaseManager against a real SQLite file built by AccountsHelper, which has one
 * table keyed on uid. The first test walks rows through both kinds of overload: raw SQL with bind
 * arguments, and table name with ContentValues. The second test checks two things. Constraint
 * errors and absent tables come back as false or an empty list. Managers made from two helpers
 * with the same file name see each other's writes.
 */
package com.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /** Rows are inserted, read, changed and deleted, with every value passed as a parameter. */
    @Test
    public void insertQueryUpdateDelete() {
        // Each test uses its own file name, so rows from one test cannot clash with the other's
        // primary keys.
        DatabaseManager manager = DatabaseManager.getInstance(new AccountsHelper("crud.db"));

        // The apostrophe in "O'Brien" is passed as a bind argument, so the SQL needs no quoting.
        assertTrue(manager.insert("insert into account(uid, name, level) values(?, ?, ?)", new Object[]{"u1", "O'Brien", 3}));
        ContentValues values = new ContentValues();
        values.put("uid", "u2");
        values.put("name", "Ann");
        values.put("level", 7);
        assertTrue(manager.insert("account", null, values));

        List<ContentValues> rows = manager.query("select name, level from account where uid = ?", new String[]{"u1"});
        assertEquals(1, rows.size());
        assertEquals("O'Brien", rows.get(0).getAsString("name"));
        // Values are read through getAsString, which gives "3" for the level whether the row holds
        // it as text or as a number.
        assertEquals("3", rows.get(0).getAsString("level"));

        assertTrue(manager.update("update account set level = ? where uid = ?", new Object[]{4, "u1"}));
        ContentValues rename = new ContentValues();
        rename.put("name", "Anna");
        assertTrue(manager.update("account", rename, "uid = ?", new String[]{"u2"}));
        // The selection "level > ?" with "3" matches u1 (now 4) and u2 (7). Ordering by uid puts
        // u1 first, so index 0 has level 4 and index 1 has the renamed "Anna".
        rows = manager.query(false, "account", new String[]{"uid", "name", "level"}, "level > ?", new String[]{"3"}, null, null, "uid", null);
        assertEquals(2, rows.size());
        assertEquals("4", rows.get(0).getAsString("level"));
        assertEquals("Anna", rows.get(1).getAsString("name"));

        assertTrue(manager.delete("account", "uid = ?", new String[]{"u1"}));
        // The raw-SQL delete removes u2 by its new name, which leaves the table empty.
        assertTrue(manager.delete("delete from account where name = ?", new Object[]{"Anna"}));
        assertEquals(0, manager.queryCount("account"));
    }

    /** Failures come back as false or an empty list, and managers of one database name share its connection. */
    @Test
    public void failuresAreReportedAndManagersShareTheDatabase() {
        DatabaseManager first = DatabaseManager.getInstance(new AccountsHelper("shared.db"));
        DatabaseManager second = DatabaseManager.getInstance(new AccountsHelper("shared.db"));

        assertTrue(first.insert("insert into account(uid, name, level) values(?, ?, ?)", new Object[]{"u1", "Ann", 1}));
        // The second insert reuses uid "u1", so the primary key constraint fails and the insert
        // reports false instead of throwing.
        assertFalse(second.insert("insert into account(uid, name, level) values(?, ?, ?)", new Object[]{"u1", "Bob", 2}));
        ContentValues duplicate = new ContentValues();
        duplicate.put("uid", "u1");
        // This insert repeats the key and also leaves out the not-null name.
        assertFalse(second.insert("account", null, duplicate));
        // The table "missing" does not exist; update reports false and query returns an empty
        // list.
        assertFalse(second.update("update missing set level = ?", new Object[]{1}));
        assertTrue(second.query("select * from missing", null).isEmpty());

        ContentValues replacement = new ContentValues();
        replacement.put("uid", "u1");
        replacement.put("name", "Bob");
        // SQLite's replace deletes the conflicting u1 row and inserts the new one, so the first
        // manager then reads a single row named "Bob".
        assertTrue(second.replace("account", null, replacement));
        List<ContentValues> rows = first.queryAll("account");
        assertEquals(1, rows.size());
        assertEquals("Bob", rows.get(0).getAsString("name"));
    }

    /**
     * Creates the account table on first open, at version 1 with no upgrade steps.
     */
    private static class AccountsHelper extends SQLiteOpenHelper {
        AccountsHelper(String name) {
            super(RuntimeEnvironment.getApplication(), name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table account(uid text primary key, name text not null, level integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
