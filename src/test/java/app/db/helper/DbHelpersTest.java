/*
 * Robolectric tests for ContentDbHelper and ActivityDbHelper. They check table contents with SQL
 * that joins columns into one string per row and compare the result to expected lists.
 * upgradeVersion5 writes a bare version-5 ms_system.db holding only lesson and topic tables, then
 * opens it with the current helper so its upgrade runs. The rows asserted there come from that
 * upgrade. Other tests check a fresh database at version 7, a single-title update and the activity
 * database's tables and defaults.
 */
package app.db.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the first column of each row as text; try-with-resources closes the cursor even when
     * the query fails.
     */
    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        try (android.database.Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** A version-5 ms_system.db as older app versions left it, opened by the current helper. */
    private SQLiteDatabase upgradeVersion5() {
        // The file is written under the helper's own name so the helper finds an existing database
        // at version 5 and upgrades it instead of creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ms_system.db"), null);
        old.execSQL("create table lesson(id integer primary key, title text)");
        old.execSQL("create table topic(id integer primary key NOT NULL, lesson_id integer NOT NULL,topic_num integer ,title text,complete integer,keywords  text)");
        old.setVersion(5);
        old.close();
        // Opening it writable runs the helper's upgrade from version 5.
        return new ContentDbHelper(context).getWritableDatabase();
    }

    @Test
    public void version5DatabaseIsUpgradedFromCsv() {
        SQLiteDatabase db = upgradeVersion5();
        // The "||" operator gives one string per row; "74|Transfer of Heat|7" is id 74, its title
        // and grade 7.
        assertEquals(List.of("74|Transfer of Heat|7", "111|Lesson 11, Practice|10"),
                column(db, "select id || '|' || title || '|' || grade from lesson order by id"));
        // The CASE appends a title only when it contains a comma, so these rows check that such
        // titles are stored whole.
        assertEquals(List.of("744", "1101", "1102|Topic 2, Practice Questions"),
                column(db, "select id || case when title like '%,%' then '|' || title else '' end from topic order by id"));
        // screen_7 rows also carry screen_type, is_next_screen_same and keywords, each joined with
        // "|".
        assertEquals(List.of("74412|engine|1|1", "74413|content|1|0"),
                column(db, "select id || '|' || screen_type || '|' || is_next_screen_same || '|' || keywords from screen_7"));
        assertEquals(List.of("8101", "8102"), column(db, "select id from screen_8"));
        assertEquals(List.of("9101", "9102"), column(db, "select id from screen_9"));
        assertEquals(List.of("Practice question 6", "Practice question 7"), column(db, "select title from screen_10"));
    }

    @Test
    public void freshDatabaseHasEmptyTables() {
        SQLiteDatabase db = new ContentDbHelper(context).getReadableDatabase();
        // A helper opening no existing file creates the database at version 7.
        assertEquals(7, db.getVersion());
        // All eight tables exist and hold no rows, so each count(*) is "0".
        for (String table : new String[]{"subject", "lesson", "topic", "screen_7", "screen_8", "screen_9", "screen_10", "assessment"}) {
            assertEquals(List.of("0"), column(db, "select count(*) from " + table));
        }
    }

    @Test
    public void updateScreenTitleSetsOneTitle() {
        SQLiteDatabase db = upgradeVersion5();
        // Only the row with this id changes; ordered by id it comes second, and the first title is
        // untouched.
        new ContentDbHelper(context).updateScreenTitle(db, 110207, "Renamed", "_10");
        assertEquals(List.of("Practice question 6", "Renamed"), column(db, "select title from screen_10 order by id"));
    }

    @Test
    public void activityDbHasItsTables() {
        SQLiteDatabase db = new ActivityDbHelper(context).getWritableDatabase();
        // The activity helper uses its own file, separate from ms_system.db.
        assertEquals("activity.db", new java.io.File(db.getPath()).getName());
        // SQLite's internal tables and android_metadata are excluded, so only the helper's three
        // tables are listed, sorted by name.
        assertEquals(List.of("progress", "table_bookmark", "table_notes"),
                column(db, "select name from sqlite_master where type = 'table' and name not like '%sqlite%' and name != 'android_metadata' order by name"));
        db.execSQL("insert into table_notes(info) values ('note')");
        // An insert that gives only info gets id 1 and serverid -1 from the table's definition.
        assertEquals(List.of("1|-1"), column(db, "select id || '|' || serverid from table_notes"));
    }
}
