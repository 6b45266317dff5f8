/*
 * Walks the member screen from the journal screen's grid. A blank name is refused, a named member
 * with a picture joins the grid, and Delete on that member's reopened screen removes it. The grid
 * changes only after handBack delivers the result.
 */
package com.alvoto.expensesplitter;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddMemberActivityTest extends AppTestCase {

    @Test
    public void memberWithNameAndPictureShowsInTheJournalsGridAndDeleteRemovesIt() {
        AddJournalActivity add = Robolectric.buildActivity(AddJournalActivity.class).setup().get();
        RecyclerView grid = add.findViewById(R.id.member_list_view);
        // The empty grid holds only the add tile, at position 0.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddMemberActivity member = open(add, AddMemberActivity.class);
        EditText name = member.findViewById(R.id.member_name);
        // A name of only spaces counts as no name, so Submit leaves the screen open.
        name.setText("   ");
        click(member, "Submit");
        assertFalse(member.isFinishing());

        name.setText("Ann");
        pickPicture(member, 1200, 900);
        click(member, "Submit");
        handBack(add, member);
        // Two items: Ann's tile at position 0, followed by the add tile.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(texts(grid).contains("Ann"));
        ImageView icon = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.avatar);
        // A 1200x900 pick gives a 400-wide bitmap on Ann's grid icon.
        assertEquals(400, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddMemberActivity existing = open(add, AddMemberActivity.class);
        assertEquals("Ann", text(existing, R.id.member_name));
        click(existing, "Delete");
        handBack(add, existing);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(texts(grid).contains("Ann"));
    }
}
