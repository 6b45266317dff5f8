/*
 * Drives the journal editing screen through Robolectric as a user would. Each test builds a
 * screen, opens every screen that screen starts through open, and passes finished results back
 * with handBack before it checks the JOURNALS and PEOPLE rows. memberIcon and addMember work on
 * the member grid, whose last adapter position is the tile that opens a blank member screen. Order
 * matters: a started activity must be opened before the caller starts another, and handBack must
 * follow the member screen's Submit or Delete before the grid changes.
 */
package com.alvoto.expensesplitter;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddJournalActivityTest extends AppTestCase {

    @Test
    public void newJournalIsSavedWithItsMembersOnceItHasTwo() {
        // setup() runs create, start and resume, so the list's floating button exists and can take
        // the click.
        JournalListActivity list = Robolectric.buildActivity(JournalListActivity.class).setup().get();
        list.findViewById(R.id.fab).performClick();
        // open fails unless the next activity started for a result is AddJournalActivity, then
        // builds it from that intent.
        AddJournalActivity add = open(list, AddJournalActivity.class);
        ((EditText) add.findViewById(R.id.new_journal_name)).setText("Trip");

        // With one member, Submit is refused: the toast states the two-member rule, the screen
        // stays open and no JOURNALS row is written.
        addMember(add, "Ann");
        click(add, "Submit");
        assertEquals("Please add at least two members", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, count("JOURNALS", null));

        // The second member satisfies the rule, so Submit finishes the screen and writes journal
        // 1.
        addMember(add, "Bob");
        click(add, "Submit");
        assertTrue(add.isFinishing());
        // Ids are read back by name, not assumed, because the app's own inserts assign them.
        String ann = DatabaseUtils.stringForQuery(db(), "SELECT _id FROM PEOPLE WHERE MEMBER_NAME = 'Ann'", null);
        String bob = DatabaseUtils.stringForQuery(db(), "SELECT _id FROM PEOPLE WHERE MEMBER_NAME = 'Bob'", null);
        // MEMBERS joins the member ids with commas in the order they were added, e.g. '1,2' when
        // Ann got 1 and Bob got 2.
        assertEquals(ann + "," + bob, DatabaseUtils.stringForQuery(db(),
                "SELECT MEMBERS FROM JOURNALS WHERE _id = 1 AND JOURNAL_NAME = 'Trip'", null));
        // Both PEOPLE rows now point at journal 1.
        assertEquals(2, count("PEOPLE", "JOURNAL_ID = 1"));
    }

    @Test
    public void membersAddedToAJournalLeftWithoutSubmittingAreDeleted() {
        // The controller is kept so the test can drive the lifecycle down to destroy.
        ActivityController<AddJournalActivity> controller = Robolectric.buildActivity(AddJournalActivity.class).setup();
        addMember(controller.get(), "Ann");
        assertEquals(1, count("PEOPLE", null));

        // Leaving without Submit deletes the PEOPLE row that adding Ann wrote, so the count goes
        // from 1 to 0.
        controller.pause().stop().destroy();
        assertEquals(0, count("PEOPLE", null));
    }

    @Test
    public void editedJournalKeepsItsRowWithTheNewNameAndMembers() {
        // Journal 1 is stored with Ann, Bob and Cy, and their PEOPLE ids come back in that order.
        int[] ids = addJournal(1, "Trip", null, "Ann", "Bob", "Cy");
        // JournalActivity loads its journal from the Journal ID and Journal Name extras.
        ActivityController<JournalActivity> journal = Robolectric.buildActivity(JournalActivity.class,
                new Intent().putExtra("Journal ID", 1).putExtra("Journal Name", "Trip")).setup();
        shadowOf(journal.get()).clickMenuItem(R.id.action_edit_journal);
        // The edit menu item starts AddJournalActivity with the stored name already filled in.
        AddJournalActivity edit = open(journal.get(), AddJournalActivity.class);
        EditText name = edit.findViewById(R.id.new_journal_name);
        assertEquals("Trip", name.getText().toString());
        name.setText("Holiday");

        // Position 1 is Bob, the second stored member. Tapping an existing member's tile opens
        // that member's screen filled in.
        memberIcon(edit, 1).performClick();
        AddMemberActivity bob = open(edit, AddMemberActivity.class);
        assertEquals("Bob", text(bob, R.id.member_name));
        click(bob, "Delete");
        handBack(edit, bob);
        addMember(edit, "Dan");
        click(edit, "Submit");

        String dan = DatabaseUtils.stringForQuery(db(), "SELECT _id FROM PEOPLE WHERE MEMBER_NAME = 'Dan'", null);
        assertEquals(1, count("JOURNALS", null));
        // The same row 1 takes the new name and lists the remaining members in order with Dan
        // appended. If Ann, Bob, Cy and Dan got ids 1 to 4, the value reads 'Holiday|1,3,4'.
        assertEquals("Holiday|" + ids[0] + "," + ids[2] + "," + dan, DatabaseUtils.stringForQuery(db(),
                "SELECT JOURNAL_NAME || '|' || MEMBERS FROM JOURNALS WHERE _id = 1", null));
        // Bob's PEOPLE row is kept, but its JOURNAL_ID becomes -1, which detaches it from the
        // journal.
        assertEquals(-1, DatabaseUtils.longForQuery(db(), "SELECT JOURNAL_ID FROM PEOPLE WHERE _id = " + ids[1], null));

        // The restart cycle makes the journal screen reload, so both the toolbar title and the
        // next edit screen show the new name.
        journal.pause().stop().restart().start().resume();
        idle();
        assertEquals("Holiday", ((CollapsingToolbarLayout) journal.get().findViewById(R.id.collapsing_toolbar)).getTitle());
        shadowOf(journal.get()).clickMenuItem(R.id.action_edit_journal);
        assertEquals("Holiday", text(open(journal.get(), AddJournalActivity.class), R.id.new_journal_name));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so only
     * tiles on screen can be used.
     */
    static android.view.View memberIcon(AddJournalActivity add, int position) {
        RecyclerView grid = add.findViewById(R.id.member_list_view);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The grid's last icon, the member screen, a name and Submit, as a user adds a member. */
    static void addMember(AddJournalActivity add, String name) {
        RecyclerView grid = add.findViewById(R.id.member_list_view);
        // The last adapter position is the add tile, whatever the current member count.
        memberIcon(add, grid.getAdapter().getItemCount() - 1).performClick();
        AddMemberActivity member = open(add, AddMemberActivity.class);
        ((EditText) member.findViewById(R.id.member_name)).setText(name);
        click(member, "Submit");
        // Passes the member's result back with the request code that open recorded.
        handBack(add, member);
    }
}
