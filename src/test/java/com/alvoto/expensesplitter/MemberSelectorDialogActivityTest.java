/*
 * Drives the member selector dialog under Robolectric, both started on its own with a journal id
 * and a total, and opened from the add-transaction screen. Each test ticks members, edits their
 * share fields, and then checks the running total and its colour, the toasts, and the "Result"
 * extra. That extra lists the ticked members as comma-separated id#amt entries.
 */
package com.alvoto.expensesplitter;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static com.alvoto.expensesplitter.AddTransactionActivityTest.select;
import static com.alvoto.expensesplitter.AddTransactionActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberSelectorDialogActivityTest extends AppTestCase {

    /**
     * Journal 1 is the only journal each test creates, so the dialog lists its members; setup()
     * brings the activity to resumed so the rows exist.
     */
    private static MemberSelectorDialogActivity selector(double total) {
        return Robolectric.buildActivity(MemberSelectorDialogActivity.class,
                new Intent().putExtra("Journal ID", 1).putExtra("Total", total)).setup().get();
    }

    /**
     * The share field has no lookup of its own here: it is child 2 of the TableRow that holds the
     * member's tick box.
     */
    private static EditText share(MemberSelectorDialogActivity selector, String name) {
        return (EditText) ((TableRow) tick(selector, name).getParent()).getChildAt(2);
    }

    private static TextView total(MemberSelectorDialogActivity selector) {
        return selector.findViewById(R.id.totalValue);
    }

    @Test
    public void tickedMembersSplitTheTotalAndComeBackAsIdAmountEntries() {
        // The ids follow the order of the names, since the expected results pair ids[0] with Ann
        // and ids[1] with Bob.
        int[] ids = addJournal(1, "Trip", null, "Ann", "Bob", "Cy");
        MemberSelectorDialogActivity selector = selector(100);
        click(selector, "Submit");
        assertEquals("Please select at least one member", ShadowToast.getTextOfLatestToast());

        for (String name : new String[]{"Ann", "Bob", "Cy"})
            tick(selector, name).performClick();
        // Three shares of 100 / 3 = 33.33 sum to 99.99, a cent short, yet the total is expected to
        // be green.
        assertEquals("33.33", share(selector, "Bob").getText().toString());
        assertEquals("99.99", total(selector).getText().toString());
        assertEquals(Color.GREEN, total(selector).getCurrentTextColor());

        // Unticking Cy blanks and disables its field and splits 100 over the two left, 50.00 each.
        tick(selector, "Cy").performClick();
        assertEquals("", share(selector, "Cy").getText().toString());
        assertFalse(share(selector, "Cy").isEnabled());
        assertEquals("50.00", share(selector, "Ann").getText().toString());

        // 60 + 50 = 110.00 is over 100, so the total turns red and Submit only shows a toast.
        share(selector, "Ann").setText("60");
        assertEquals("110.00", total(selector).getText().toString());
        assertEquals(Color.RED, total(selector).getCurrentTextColor());
        click(selector, "Submit");
        assertEquals("Total amount doesn't match", ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());

        share(selector, "Bob").setText("40");
        click(selector, "Submit");
        String result = shadowOf(selector).getResultIntent().getStringExtra("Result");
        // Amounts come back in Java double form (60.0, not 60.00), and either entry order is
        // accepted.
        assertTrue(result, result.equals(ids[0] + "#amt60.0," + ids[1] + "#amt40.0")
                || result.equals(ids[1] + "#amt40.0," + ids[0] + "#amt60.0"));

        AddTransactionActivity transaction = Robolectric.buildActivity(AddTransactionActivity.class,
                new Intent().putExtra("Journal ID", 1)).setup().get();
        ((EditText) transaction.findViewById(R.id.AMOUNT_INPUT)).setText("100");
        select(transaction, R.id.paidfor_select_button, "Ann", "Bob");
        // A fresh transaction of 100 with Ann and Bob as paid-for shows an even 50.00 each.
        assertEquals("[Ann, 50.00, Bob, 50.00]", texts(transaction.findViewById(R.id.paidfor_input)).toString());
    }

    @Test
    public void evenSharesInACommaLocaleAndAnEmptyShareAreAccepted() {
        int[] ids = addJournal(1, "Trip", null, "Ann", "Bob");
        // Under the German locale the shares are written with a comma, but the result still
        // carries 50.0 with a dot.
        Locale.setDefault(Locale.GERMANY);
        MemberSelectorDialogActivity selector = selector(100);
        tick(selector, "Ann").performClick();
        tick(selector, "Bob").performClick();
        click(selector, "Submit");
        String result = shadowOf(selector).getResultIntent().getStringExtra("Result");
        assertTrue(result, result.contains(ids[0] + "#amt50.0") && result.contains(ids[1] + "#amt50.0"));

        // An emptied share counts as 0.0, and 0 + 100 matches the total.
        share(selector, "Ann").setText("");
        share(selector, "Bob").setText("100");
        click(selector, "Submit");
        result = shadowOf(selector).getResultIntent().getStringExtra("Result");
        assertTrue(result, result.contains(ids[0] + "#amt0.0") && result.contains(ids[1] + "#amt100.0"));
    }

    @Test
    public void sharesWithCentsThatAddUpToTheAmountAreAccepted() {
        int[] ids = addJournal(1, "Trip", null, "Ann", "Bob", "Cy");
        AddTransactionActivity transaction = Robolectric.buildActivity(AddTransactionActivity.class,
                new Intent().putExtra("Journal ID", 1)).setup().get();
        ((EditText) transaction.findViewById(R.id.AMOUNT_INPUT)).setText("37.85");
        select(transaction, R.id.paidby_select_button, "Ann");

        transaction.findViewById(R.id.paidfor_select_button).performClick();
        MemberSelectorDialogActivity selector = open(transaction, MemberSelectorDialogActivity.class);
        tick(selector, "Ann").performClick();
        tick(selector, "Bob").performClick();
        share(selector, "Ann").setText("20.00");
        share(selector, "Bob").setText("17.85");
        // 20.00 + 17.85 matches the entered 37.85 to the cent, so the total is green.
        assertEquals("37.85", total(selector).getText().toString());
        assertEquals(Color.GREEN, total(selector).getCurrentTextColor());
        click(selector, "Submit");
        handBack(transaction, selector);
        click(transaction, "Submit");
        // The stored row has Ann, the only payer, paying the whole 37.85.
        assertEquals(1, count("TRANSACTIONS", "AMOUNT = 37.85 AND PAIDBY = '" + ids[0] + "#amt37.85'"));
    }
}
