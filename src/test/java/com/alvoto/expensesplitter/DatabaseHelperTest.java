/*
 * Tests DatabaseHelper's static lookups against rows written through AppTestCase, as well as its
 * schema upgrade and the backup agent. The static calls use the same helper instance that
 * forgetDatabaseHelper resets before each test. The upgrade test writes a version 1 file by hand
 * before db() first opens the database, so that opening runs the upgrade.
 */
package com.alvoto.expensesplitter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alvoto.expensesplitter.helperclasses.BackupAgent;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseHelperTest extends AppTestCase {

    @Test
    public void memberNameAndPictureAreLookedUpById() {
        int ann = addMember(1, "Ann");
        ContentValues picture = new ContentValues();
        picture.put("IMAGE", new byte[]{1, 2, 3});
        // The picture is set separately because addMember stores only the name and the journal.
        db().update("PEOPLE", picture, "_id = " + ann, null);

        assertEquals("Ann", DatabaseHelper.getMemberNameById("" + ann));
        assertArrayEquals(new byte[]{1, 2, 3}, DatabaseHelper.getMemberImageById("" + ann));
        // For an unknown id, the name lookup gives an empty string and the picture lookup gives
        // null.
        assertEquals("", DatabaseHelper.getMemberNameById("99"));
        assertNull(DatabaseHelper.getMemberImageById("99"));
    }

    @Test
    public void columnListsFollowTheTablesColumnOrder() {
        for (String table : new String[]{"JOURNALS", "PEOPLE", "TRANSACTIONS"}) {
            List<String> columns = new ArrayList<>();
            try (Cursor info = db().rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (info.moveToNext())
                    columns.add(info.getString(info.getColumnIndex("name")));
            }
            assertEquals(table, columns, Arrays.asList(DatabaseHelper.getColumnNames(table)));
        }
        // CATEGORIES has no column list and gives null.
        assertNull(DatabaseHelper.getColumnNames("CATEGORIES"));
    }

    @Test
    public void tableCursorsJoinTheirWhereTokensWithAndAndStartOnTheFirstRow() {
        int[] trip = addJournal(1, "Trip", null, "Ann", "Bob");
        addJournal(2, "Flat", null, "Ann");

        // The column/value pairs are joined with AND. Ann belongs to both journals, but only her
        // journal 1 row matches. getInt(0) works without moveToFirst, so the cursor already sits
        // on the first row.
        Cursor people = DatabaseHelper.getCursorToPeopleTable(new String[]{"MEMBER_NAME", "JOURNAL_ID"},
                new String[]{"Ann", "1"});
        assertEquals(1, people.getCount());
        assertEquals(trip[0], people.getInt(0));
        // The form without arguments returns every row: Ann and Bob in journal 1 plus Ann in
        // journal 2 make 3.
        assertEquals(3, DatabaseHelper.getCursorToPeopleTable().getCount());

        Cursor journal = DatabaseHelper.getCursorToJournalTable(new String[]{"_id"}, new String[]{"2"});
        assertEquals(1, journal.getCount());
        assertEquals("Flat", journal.getString(journal.getColumnIndex("JOURNAL_NAME")));
        assertEquals(2, DatabaseHelper.getCursorToJournalTable().getCount());
    }

    @Test
    public void versionOneDatabaseKeepsItsTransactionsAndGainsReceipt() {
        // db() has not run yet in this test, so the helper will find this hand-made file under
        // DB_Name.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_Name);
        SQLiteDatabase old = versionOneDatabase(file);
        old.execSQL("INSERT INTO TRANSACTIONS VALUES (5, '01/02/2026', '10:00', 30, '1#amt30', '2#amt30', 'Food',"
                + " 'Lunch', 'Expense', 1)");
        // Version 1 is below the helper's version, so the first open runs the upgrade.
        old.setVersion(1);
        old.close();

        // All nine original columns survive. AMOUNT 30 reads back as 30.0 because the column is
        // REAL.
        assertEquals("01/02/2026 10:00 30.0 1#amt30 2#amt30 Food Lunch Expense 1", DatabaseUtils.stringForQuery(db(),
                "SELECT DATE||' '||TIME||' '||AMOUNT||' '||PAIDBY||' '||PAIDFOR||' '||CATEGORY||' '||DESCRIPTION||' '||TYPE"
                        + "||' '||JOURNAL_ID FROM TRANSACTIONS WHERE _id = 5", null));
        // After the upgrade, the table's columns, RECEIPT included, follow getColumnNames exactly.
        assertEquals(Arrays.asList(DatabaseHelper.getColumnNames("TRANSACTIONS")),
                Arrays.asList(db().rawQuery("SELECT * FROM TRANSACTIONS", null).getColumnNames()));
    }

    @Test
    public void manifestsBackupAgentBacksUpTheDatabaseFile() {
        assertEquals(BackupAgent.class.getName(), RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName);
        // db() first creates the database file.
        db();
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // The created agent finds a regular file named DB_Name in its files directory.
        assertTrue(new File(agent.getFilesDir(), DatabaseHelper.DB_Name).isFile());
    }
}
