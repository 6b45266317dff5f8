package com.alvoto.expensesplitter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JournalListActivityTest extends AppTestCase {

    @Test
    public void startScreenShowsEveryJournalAsACardThatOpensIt() {
        addJournal(1, "Trip", null, "Ann", "Bob");
        addJournal(2, "Flat", null, "Cy", "Di", "Ed");

        JournalListActivity activity = Robolectric.buildActivity(JournalListActivity.class).setup().get();
        idle();

        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        String screen = texts(list).toString();
        assertTrue(screen, screen.contains("Trip") && screen.contains("(2 members)"));
        assertTrue(screen, screen.contains("Flat") && screen.contains("(3 members)"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(JournalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("Journal ID", -1));
        assertEquals("Flat", opened.getStringExtra("Journal Name"));
    }
}
