/*
 * Exercises the transaction screen against a stored journal: setting date and time, choosing
 * payers and payees in the member selector, the checks Submit makes, the expense/settlement
 * switch, and editing and deleting a row. PAIDBY and PAIDFOR hold comma-joined 'id#amtN' shares,
 * and the tests compare those strings directly. select and tick go through the selector screen as
 * a user would. selected instead passes a result string straight to onActivityResult, so exact,
 * uneven splits can be tried.
 */
package com.alvoto.expensesplitter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddTransactionActivityTest extends AppTestCase {
    /**
     * These are the PEOPLE ids of journal 1's members. storeAndOpenJournal sets them before any
     * test reads them.
     */
    private int ann, bob, cy;

    private ActivityController<JournalActivity> storeAndOpenJournal() {
        int[] ids = addJournal(1, "Trip", null, "Ann", "Bob", "Cy");
        ann = ids[0];
        bob = ids[1];
        cy = ids[2];
        return Robolectric.buildActivity(JournalActivity.class,
                new Intent().putExtra("Journal ID", 1).putExtra("Journal Name", "Trip")).setup();
    }

    /** The selector of one side: its button, the named members ticked, Submit, the result handed back. */
    static void select(AddTransactionActivity transaction, int button, String... names) {
        // Each side's button starts the selector. The request code that open records tells
        // onActivityResult which side the result fills.
        transaction.findViewById(button).performClick();
        MemberSelectorDialogActivity selector = open(transaction, MemberSelectorDialogActivity.class);
        for (String name : names)
            tick(selector, name).performClick();
        click(selector, "Submit");
        handBack(transaction, selector);
    }

    static CheckBox tick(MemberSelectorDialogActivity selector, String name) {
        // A row matches when it is a ViewGroup whose second visible text is the member name. The
        // row's first child is its checkbox.
        TableLayout table = selector.findViewById(R.id.memberSelectorLayout);
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (row instanceof ViewGroup && texts(row).get(1).equals(name))
                return (CheckBox) ((ViewGroup) row).getChildAt(0);
        }
        // When no row names the member, the test fails here instead of getting null back.
        throw new AssertionError("no row for " + name);
    }

    private static void setAmount(AddTransactionActivity transaction, String amount) {
        ((EditText) transaction.findViewById(R.id.AMOUNT_INPUT)).setText(amount);
    }

    @Test
    public void newExpenseIsSavedWithItsSharesAndCountsInTheBalances() {
        ActivityController<JournalActivity> journal = storeAndOpenJournal();
        journal.get().findViewById(R.id.fab).performClick();
        AddTransactionActivity add = open(journal.get(), AddTransactionActivity.class);
        // A new transaction defaults to today's date as dd/MM/yyyy and to a time shaped HH:mm.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(add, R.id.DATE_INPUT));
        assertTrue(text(add, R.id.TIME_INPUT).matches("\\d\\d:\\d\\d"));

        add.findViewById(R.id.DATE_INPUT).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2026, 0, 5) is 5 January, shown as 05/01/2026.
        date.updateDate(2026, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        add.findViewById(R.id.TIME_INPUT).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:07 is shown zero-padded as 09:07.
        time.updateTime(9, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/01/2026 09:07", text(add, R.id.DATE_INPUT) + " " + text(add, R.id.TIME_INPUT));

        setAmount(add, "90");
        select(add, R.id.paidby_select_button, "Ann");
        // Ann pays 90 for three members, so each share is 90 / 3 = 30.0.
        select(add, R.id.paidfor_select_button, "Ann", "Bob", "Cy");
        ((EditText) add.findViewById(R.id.DESCRIPTION_INPUT)).setText("Dinner");
        click(add, "Submit");

        assertEquals("New transaction added", ShadowToast.getTextOfLatestToast());
        // Each share is stored as the member id, '#amt' and the double's text, e.g. '#amt30.0'.
        assertEquals(1, count("TRANSACTIONS", "JOURNAL_ID = 1 AND DATE = '05/01/2026' AND TIME = '09:07' AND AMOUNT = 90"
                + " AND TYPE = 'Expense' AND DESCRIPTION = 'Dinner' AND PAIDBY = '" + ann + "#amt90.0'"
                + " AND PAIDFOR = '" + ann + "#amt30.0," + bob + "#amt30.0," + cy + "#amt30.0'"));
        // The restart makes the journal screen reload, so the balances include the new row.
        journal.pause().stop().restart().start().resume();
        idle();
        // Ann paid 90 and owes 30 of it, so she is to receive 60.00. The total expense is the full
        // 90.00.
        assertTrue(texts(tab(journal.get(), 0)).contains("To receive: 60.00"));
        assertEquals("90.00", text(journal.get(), R.id.totalExpense));
    }

    @Test
    public void settlementHidesTheCategoryAndPaysTo() {
        AddTransactionActivity add = Robolectric.buildActivity(AddTransactionActivity.class).setup().get();
        // Choosing settlement hides the category row and relabels the payee side. Choosing expense
        // restores both.
        add.findViewById(R.id.SETTLEMENT_RADIO_BUTTON).performClick();
        assertEquals(View.GONE, add.findViewById(R.id.category_row).getVisibility());
        assertEquals("Paid to", text(add, R.id.paidfor_label));
        add.findViewById(R.id.EXPENSE_RADIO_BUTTON).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.category_row).getVisibility());
        assertEquals("Paid for", text(add, R.id.paidfor_label));
    }

    /** Hands back what the selector returns for one side. */
    private static void selected(Activity transaction, int requestCode, String result) {
        // Request codes tell the two sides apart, and the result travels under the Result extra.
        shadowOf(transaction).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("Result", result));
    }

    private static void assertRefused(AddTransactionActivity add, String toast) {
        click(add, "Submit");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, count("TRANSACTIONS", null));
    }

    @Test
    public void incompleteTransactionsAreRefusedWithinTheirTolerance() {
        // Only the Journal ID extra is given; no journal row is stored.
        AddTransactionActivity add = Robolectric.buildActivity(AddTransactionActivity.class,
                new Intent().putExtra("Journal ID", 1)).setup().get();
        // The checks run in a fixed order: amount, payees, payer, then totals. Each refusal keeps
        // the screen open and writes nothing.
        assertRefused(add, "Amount cannot be empty");
        setAmount(add, "100");
        assertRefused(add, "Paid for whom?");
        // These payee shares sum to 33.33 + 33.33 + 33.32 = 99.98 against an amount of 100.
        selected(add, MemberSelectorDialogActivity.REQUEST_PAIDFOR, "1#amt33.33,2#amt33.33,3#amt33.32");
        assertRefused(add, "Who paid?");
        selected(add, MemberSelectorDialogActivity.REQUEST_PAIDBY, "1#amt100.0");
        // A shortfall of 0.02 is refused as a mismatch.
        assertRefused(add, "Total doesn't match");

        // 3 × 33.33 = 99.99 is 0.01 short of 100 and is accepted, so the tolerance lies between
        // 0.01 and 0.02.
        selected(add, MemberSelectorDialogActivity.REQUEST_PAIDFOR, "1#amt33.33,2#amt33.33,3#amt33.33");
        click(add, "Submit");
        assertEquals(1, count("TRANSACTIONS", null));
    }

    @Test
    public void editedTransactionUpdatesItsRowAndDeleteRemovesIt() {
        ActivityController<JournalActivity> journal = storeAndOpenJournal();
        // Stores a lunch of 30 that Ann paid, split 15/15 with Bob, under Food.
        addTransaction(1, "Expense", 30, ann + "#amt30.0", ann + "#amt15.0," + bob + "#amt15.0", "Food", "Lunch");
        journal.pause().stop().restart().start().resume();
        idle();
        // Tab 1 is the transaction list, and position 0 is its only row.
        RecyclerView transactions = (RecyclerView) tab(journal.get(), 1);
        transactions.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddTransactionActivity edit = open(journal.get(), AddTransactionActivity.class);
        setAmount(edit, "40");
        select(edit, R.id.paidby_select_button, "Bob");
        // 40 paid by Bob for Ann and Bob gives 20.0 each.
        select(edit, R.id.paidfor_select_button, "Ann", "Bob");
        click(edit, "Submit");
        assertEquals("Transaction modified", ShadowToast.getTextOfLatestToast());
        // The untouched category stays Food, and the total count stays 1, so the edit updated the
        // row in place.
        assertEquals(1, count("TRANSACTIONS", "AMOUNT = 40 AND CATEGORY = 'Food' AND PAIDBY = '" + bob + "#amt40.0'"
                + " AND PAIDFOR = '" + ann + "#amt20.0," + bob + "#amt20.0'"));
        assertEquals(1, count("TRANSACTIONS", null));

        transactions.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddTransactionActivity delete = open(journal.get(), AddTransactionActivity.class);
        // Reopening the row and pressing Delete removes it from TRANSACTIONS.
        click(delete, "Delete");
        assertEquals("Transaction deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("TRANSACTIONS", null));
    }
}
