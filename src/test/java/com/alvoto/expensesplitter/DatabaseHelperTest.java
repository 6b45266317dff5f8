package com.alvoto.expensesplitter;

import android.content.ContentValues;
import android.database.Cursor;

import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DatabaseHelperTest extends AppTestCase {

    @Test
    public void memberNameAndPictureAreLookedUpById() {
        int ann = addMember(1, "Ann");
        ContentValues picture = new ContentValues();
        picture.put("IMAGE", new byte[]{1, 2, 3});
        db().update("PEOPLE", picture, "_id = " + ann, null);

        assertEquals("Ann", DatabaseHelper.getMemberNameById("" + ann));
        assertArrayEquals(new byte[]{1, 2, 3}, DatabaseHelper.getMemberImageById("" + ann));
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
        assertNull(DatabaseHelper.getColumnNames("CATEGORIES"));
    }

    @Test
    public void tableCursorsJoinTheirWhereTokensWithAndAndStartOnTheFirstRow() {
        int[] trip = addJournal(1, "Trip", null, "Ann", "Bob");
        addJournal(2, "Flat", null, "Ann");

        Cursor people = DatabaseHelper.getCursorToPeopleTable(new String[]{"MEMBER_NAME", "JOURNAL_ID"},
                new String[]{"Ann", "1"});
        assertEquals(1, people.getCount());
        assertEquals(trip[0], people.getInt(0));
        assertEquals(3, DatabaseHelper.getCursorToPeopleTable().getCount());

        Cursor journal = DatabaseHelper.getCursorToJournalTable(new String[]{"_id"}, new String[]{"2"});
        assertEquals(1, journal.getCount());
        assertEquals("Flat", journal.getString(journal.getColumnIndex("JOURNAL_NAME")));
        assertEquals(2, DatabaseHelper.getCursorToJournalTable().getCount());
    }
}
