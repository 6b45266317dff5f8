/*
 * Robolectric tests of list rows. reused binds a single holder to several positions and checks
 * that the picture changes on every bind, so a recycled row never keeps the previous member's or
 * journal's picture. rowsFarDownAListShowWithinASecond scrolls two long lists to their last row
 * and checks that the row is visible. The data comes from the base class's addJournal and from
 * direct updates of the PEOPLE table.
 */
package com.alvoto.expensesplitter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvoto.expensesplitter.adapters.CustomJournalListAdapter;
import com.alvoto.expensesplitter.adapters.CustomMemberDetailsAdapter;
import com.alvoto.expensesplitter.adapters.CustomMemberIconAdapter;
import com.alvoto.expensesplitter.helperclasses.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** Rows that a list binds again as it scrolls: each shows its own member's picture, and soon. */
public class ListRowsTest extends AppTestCase {

    /** One row of the adapter bound to each position in turn, as a list reuses a row; the row's picture. */
    @SuppressWarnings("unchecked")
    private static ImageView reused(RecyclerView.Adapter adapter, int picture, int... positions) {
        // One holder made with a throwaway FrameLayout parent and view type 1.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        ImageView avatar = row.itemView.findViewById(picture);
        for (int position : positions) {
            Drawable before = avatar.getDrawable();
            adapter.onBindViewHolder(row, position);
            // Each bind must set a new drawable object, so the row cannot keep the drawable of the
            // position bound before it.
            assertNotSame("position " + position, before, avatar.getDrawable());
        }
        return avatar;
    }

    @Test
    public void reusedRowsShowTheirOwnMembersPictureOrTheBlankOne() {
        // Trip has picture bytes and Flat has none.
        int[] ids = addJournal(1, "Trip", new byte[]{1, 2, 3}, "Ann", "Bob");
        addJournal(2, "Flat", null, "Cy", "Di");
        ContentValues picture = new ContentValues();
        picture.put("IMAGE", new byte[]{1, 2, 3});
        // Only Ann gets picture bytes in PEOPLE, so each adapter binds one row with a picture and
        // one without.
        db().update("PEOPLE", picture, "_id = " + ids[0], null);
        Context context = RuntimeEnvironment.getApplication();

        reused(new CustomMemberDetailsAdapter(context, new Member[]{new Member(ids[0], "Ann", new byte[]{1, 2, 3}),
                new Member(ids[1], "Bob", null)}), R.id.avatar, 0, 1);
        // Positions 0, 1, 0 go from Ann's picture to Bob's blank one and back, and the last bind
        // leaves FIT_CENTER.
        ImageView icon = reused(new CustomMemberIconAdapter(context, new String[]{"" + ids[0], "" + ids[1]}), R.id.avatar, 0, 1, 0);
        assertEquals(ImageView.ScaleType.FIT_CENTER, icon.getScaleType());
        // Cards from the JOURNALS cursor, bound to Trip, Flat and Trip; after Trip's card the
        // picture's height has no cap.
        ImageView card = reused(new CustomJournalListAdapter(context, db().query("JOURNALS", null, null, null, null, null, null)),
                R.id.journal_list_base_layout, 0, 1, 0);
        assertEquals(Integer.MAX_VALUE, card.getMaxHeight());
    }

    /** The row at the position once the list is scrolled there and a second has passed. */
    private static View scrolledTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowsFarDownAListShowWithinASecond() {
        // Journal 1 gets 31 members named "Ann" and every other journal gets one "Bob", so there
        // are 31 cards and 31 member rows.
        String[] members = new String[31];
        Arrays.fill(members, "Ann");
        for (int journal = 1; journal <= 31; journal++)
            addJournal(journal, "Trip " + journal, null, journal == 1 ? members : new String[]{"Bob"});

        JournalListActivity list = Robolectric.buildActivity(JournalListActivity.class).setup().get();
        // Position 30 is the last card.
        assertEquals(View.VISIBLE, scrolledTo((RecyclerView) list.findViewById(R.id.list), 30).getVisibility());
        AddJournalActivity edit = Robolectric.buildActivity(AddJournalActivity.class,
                new Intent().putExtra("Journal ID", 1).putExtra("Journal Name", "Trip 1")).setup().get();
        // The edit screen of journal 1 must likewise show its last member row after scrolling.
        assertEquals(View.VISIBLE, scrolledTo((RecyclerView) edit.findViewById(R.id.member_list_view), 30).getVisibility());
    }
}
