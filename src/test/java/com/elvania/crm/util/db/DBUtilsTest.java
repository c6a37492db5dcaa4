/*
 * Tests DBUtils.getDatabaseUpdateInfo, which compares annotated ORMLite table classes with the
 * tables in a live SQLite database and reports which tables to create, drop or update. Each test
 * builds a schema with raw SQL in an in-memory database and inspects the returned DatabaseInfo,
 * where null means nothing to change. DatabaseFieldChange and DatabaseTableChange give former
 * column and table names, so a rename is mapped as an update instead of a drop and create.
 */
package com.elvania.crm.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The schema check on the start path: what DBUtils finds between the table classes and SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    @DatabaseTable(tableName = "note")
    public static class Note {
        @DatabaseField(generatedId = true)
        Long id;
        /**
         * Title's former column name subject lets an existing subject column be copied into title.
         */
        @DatabaseField(columnName = "title")
        @DatabaseFieldChange(oldColumnName = "subject")
        String title;
        @DatabaseField
        String body;
    }

    @DatabaseTable(tableName = "task")
    @DatabaseTableChange(oldTableName = "todo")
    public static class Task {
        @DatabaseField(id = true)
        Long id;
    }

    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // A null path gives an in-memory database that is discarded when closed in tearDown.
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void matchingSchemaNeedsNoUpdate() {
        db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, title TEXT, body TEXT)");
        db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY)");
        // Tables and columns match the classes exactly, so the result is null, not an empty
        // DatabaseInfo.
        assertNull(DBUtils.getDatabaseUpdateInfo(db, new Class<?>[] {Note.class, Task.class}));
    }

    @Test
    public void missingTableIsCreatedAndUnknownTableDropped() {
        // Task's table matches and is in neither list, note has no table and must be created, and
        // old_stuff matches no class and must be dropped.
        db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE old_stuff (id INTEGER)");
        DatabaseInfo info = DBUtils.getDatabaseUpdateInfo(db, new Class<?>[] {Note.class, Task.class});
        assertEquals(1, info.getCreateTables().size());
        assertEquals(Note.class, info.getCreateTables().get(0).getClazz());
        assertEquals(1, info.getDeleteTables().size());
        assertEquals("old_stuff", info.getDeleteTables().get(0).getTableName());
    }

    @Test
    public void renamedAndNewColumnsAreMappedAndStaleColumnsDropped() {
        db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, subject TEXT, obsolete TEXT)");
        db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY)");
        DatabaseInfo info = DBUtils.getDatabaseUpdateInfo(db, new Class<?>[] {Note.class, Task.class});
        assertEquals(1, info.getUpdateTables().size());
        TableInfo note = info.getUpdateTables().get(0);
        // The two column lists line up by position for a copy: id from id, title from subject
        // through the old name, and body, which has no source, from the empty literal ''; obsolete
        // appears in neither and is listed for dropping.
        assertEquals("[id],[title],[body]", note.getClassColumns());
        assertEquals("[id],[subject],''", note.getTableColumns());
        assertEquals(Arrays.asList("obsolete"), note.getDeleteColumns());
    }

    @Test
    public void renamedTableIsUpdatedNotCreated() {
        db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, title TEXT, body TEXT)");
        db.execSQL("CREATE TABLE todo (id INTEGER PRIMARY KEY)");
        DatabaseInfo info = DBUtils.getDatabaseUpdateInfo(db, new Class<?>[] {Note.class, Task.class});
        assertTrue(info.getCreateTables().isEmpty());
        assertTrue(info.getDeleteTables().isEmpty());
        assertEquals(1, info.getUpdateTables().size());
        assertEquals("todo", info.getUpdateTables().get(0).getOldTableName());
        assertEquals("task", info.getUpdateTables().get(0).getTableName());
    }
}
