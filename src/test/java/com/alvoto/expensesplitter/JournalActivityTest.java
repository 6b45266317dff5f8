/*
 * Robolectric tests of the journal screen, driven as a user would drive it. Each test stores
 * journals and transactions through the base class's addJournal and addTransaction, then opens the
 * journal by tapping its card on the start screen. It then reads the text of tab rows through tab,
 * row and texts: tab 0 is the per-member overview, 1 the transaction list, 2 the category summary
 * and 3 the proposed settlements. Paid-by and paid-for fields are comma-separated entries made of
 * a member id, "#amt" and an amount. The fields ann, bob and cy hold ids only after storeTrip has
 * run.
 */
package com.alvoto.expensesplitter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen size for every test here unless a test sets its own. row dereferences
 * findViewHolderForAdapterPosition, which has no holder for a row the list has not laid out, so
 * rows pushed off a smaller screen would fail.
 */
@Config(qualifiers = "w400dp-h1000dp")
public class JournalActivityTest extends AppTestCase {
    /**
     * Member ids of the trip's three members, in the order storeTrip names them; they stay 0 until
     * storeTrip runs.
     */
    private int ann, bob, cy;

    /** Ann pays 30 and Bob 45 for all three; Cy settles 5 with Ann. */
    private void storeTrip(byte[] picture) {
        // Journal 1 gets the three members, and the returned ids are read in the order the names
        // are given.
        int[] ids = addJournal(1, "Trip", picture, "Ann Marie Lee", "Bob", "Cy");
        ann = ids[0];
        bob = ids[1];
        cy = ids[2];
        // Lunch in category Food: Ann pays 30, and each of the three takes a share of 10.
        addTransaction(1, "Expense", 30, ann + "#amt30.0", ann + "#amt10.0," + bob + "#amt10.0," + cy + "#amt10.0", "Food", "Lunch");
        // An empty category, which the transaction list shows as "Uncategorised" and the summary
        // as "Uncategorized".
        addTransaction(1, "Expense", 45, bob + "#amt45.0", ann + "#amt15.0," + bob + "#amt15.0," + cy + "#amt15.0", "", "Taxi");
        // A settlement of 5 from Cy to Ann. It counts in the overview's paid and received figures
        // but not in the total of 75 or in the summary, where the empty category would otherwise
        // reach 50.
        addTransaction(1, "Settlement", 5, cy + "#amt5.0", ann + "#amt5.0", "", "Due Settlement");
    }

    /** Opens the only stored journal as a user does, by tapping its card. */
    private static JournalActivity openJournal() {
        return openJournal(0);
    }

    private static JournalActivity openJournal(int card) {
        JournalListActivity list = Robolectric.buildActivity(JournalListActivity.class).setup().get();
        // Lets queued work run so the list has bound its cards before one is tapped.
        idle();
        ((RecyclerView) list.findViewById(R.id.list)).findViewHolderForAdapterPosition(card).itemView.performClick();
        // open, from the base class, hands back the JournalActivity that the tap started.
        return open(list, JournalActivity.class);
    }

    private static View row(View list, int position) {
        // Throws a NullPointerException when the position has no holder laid out.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the header shows anything, the journal's name, between its up and menu buttons. */
    private static boolean headerShowsText(JournalActivity journal) {
        View header = journal.findViewById(R.id.collapsing_toolbar);
        // Draws the collapsing header into a bitmap; the tests that call this run with NATIVE
        // graphics so the bitmap holds real pixels.
        Bitmap drawn = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(drawn));
        // 56dp on each side is left out; at density 2 that is 112 px from each edge.
        int side = (int) (56 * journal.getResources().getDisplayMetrics().density);
        // Any pixel in the middle band that differs from the band's top-left pixel counts as drawn
        // text; a header drawn in one plain colour gives false.
        for (int y = 0; y < drawn.getHeight(); y++)
            for (int x = side; x < drawn.getWidth() - side; x++)
                if (drawn.getPixel(x, y) != drawn.getPixel(side, 0))
                    return true;
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void journalScreenTintsItsBarsFromThePictureAndShowsTotalAndAverage() {
        // A 60 by 60 picture in one dark red, stored as PNG bytes as the journal's picture.
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(140, 0, 0));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        storeTrip(png.toByteArray());

        JournalActivity journal = openJournal();
        assertEquals(View.VISIBLE, journal.findViewById(R.id.groupimageView).getVisibility());
        // The app bar's colour follows the picture, so it must be mostly red: red above 100, green
        // and blue below 40. The failure message gives the colour in hex.
        int bar = ((ColorDrawable) journal.findViewById(R.id.app_bar_layout).getBackground()).getColor();
        assertTrue(Integer.toHexString(bar), Color.red(bar) > 100 && Color.green(bar) < 40 && Color.blue(bar) < 40);
        // The bottom bar's border must take exactly the same colour.
        assertEquals(bar, ((ColorDrawable) journal.findViewById(R.id.bottom_bar_border).getBackground()).getColor());
        // The total counts only the two expenses, 30 + 45 = 75, and the average spreads it over
        // the three members, 75 / 3 = 25.
        assertEquals("75.00", text(journal, R.id.totalExpense));
        assertEquals("25.00", text(journal, R.id.averageExpense));
        // On this 360 by 640 dp screen, at least part of the total must be on screen.
        assertTrue(journal.findViewById(R.id.totalExpense).getGlobalVisibleRect(new Rect()));
        assertTrue(headerShowsText(journal));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void journalWithoutPictureHidesTheHeaderPictureButShowsItsName() {
        storeTrip(null);
        JournalActivity journal = openJournal();
        // With no picture stored, the picture view is removed from layout, not just left blank.
        assertEquals(View.GONE, journal.findViewById(R.id.groupimageView).getVisibility());
        assertTrue(headerShowsText(journal));
    }

    @Test
    public void overviewShowsEachMembersReplayedFiguresAndOpensTheirDetails() {
        storeTrip(null);
        JournalActivity journal = openJournal();
        View overview = tab(journal, 0);

        // The figures replay every transaction. Ann paid 30 and received shares of 10 + 15 plus
        // Cy's settlement of 5, so 30 against 30 leaves 0. Bob paid 45 against 25 in shares and
        // gets 20. Cy paid 5 against 25 and owes 20. Initials come from the first two words of the
        // name, so "Ann Marie Lee" gives "AM".
        assertEquals("[AM, Ann Marie Lee, Paid: 30.00, Received: 30.00, To pay: 0.00]", texts(row(overview, 0)).toString());
        assertEquals("[B, Bob, Paid: 45.00, Received: 25.00, To receive: 20.00]", texts(row(overview, 1)).toString());
        assertEquals("[C, Cy, Paid: 5.00, Received: 25.00, To pay: 20.00]", texts(row(overview, 2)).toString());

        // Tapping a row starts member details with the row's index as "Position".
        row(overview, 2).performClick();
        Intent details = shadowOf(journal).getNextStartedActivity();
        assertEquals(MemberDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("Position", -1));
    }

    @Test
    public void memberDetailsShowEachMembersPaymentsSharesAndBalance() {
        storeTrip(null);
        JournalActivity journal = openJournal();
        row(tab(journal, 0), 1).performClick();
        MemberDetailsActivity details = open(journal, MemberDetailsActivity.class);
        // The details screen carries the journal's name as its title.
        assertEquals("Trip", details.getSupportActionBar().getTitle());
        View list = details.findViewById(R.id.list);

        List<String> bobsRow = texts(row(list, 1));
        // Bob's row splits his figures: 45 paid directly plus 0 in settlements, against a share of
        // 25 and no settlements received, which leaves 20 for him to receive.
        assertEquals("[Bob, Paid directly, 45.00, Settlements paid, 0.00, Total paid, 45.00, Share of expenses, 25.00, "
                + "Settlements received, 0.00, Total received, 25.00, Shall receive: 20.00]", bobsRow.toString());
        List<String> cysRow = texts(row(list, 2));
        // Cy's settlement of 5 shows among his payments, and he still owes 20.
        assertTrue(cysRow.toString(), cysRow.contains("5.00") && cysRow.contains("Shall pay: 20.00"));
    }

    @Test
    public void transactionsTabListsTheTransactionsAndOpensOneWithItsFields() {
        storeTrip(null);
        JournalActivity journal = openJournal();
        // Tab 1 lists the transactions in the order they were stored.
        View transactions = tab(journal, 1);

        // The last text joins category and description; the sharers' names are joined by commas
        // with no space.
        assertEquals("[01/02/2026 10:00, 30.00, Paid by: Ann Marie Lee, Paid for: Ann Marie Lee,Bob,Cy, Food: Lunch]",
                texts(row(transactions, 0)).toString());
        // A settlement shows "Settlement" where an expense shows its category.
        assertEquals("Settlement: Due Settlement", texts(row(transactions, 2)).get(4));
        assertEquals("Uncategorised: Taxi", texts(row(transactions, 1)).get(4));

        // Tapping a row opens the stored transaction for editing, with every field filled.
        row(transactions, 2).performClick();
        AddTransactionActivity edit = open(journal, AddTransactionActivity.class);
        assertEquals("01/02/2026", text(edit, R.id.DATE_INPUT));
        assertEquals("10:00", text(edit, R.id.TIME_INPUT));
        // The amount field shows the stored double as text, "5.0", not the two-decimal form that
        // the lists use.
        assertEquals("5.0", text(edit, R.id.AMOUNT_INPUT));
        assertTrue(((RadioButton) edit.findViewById(R.id.SETTLEMENT_RADIO_BUTTON)).isChecked());
        assertEquals("[Cy, 5.00]", texts(edit.findViewById(R.id.paidby_input)).toString());
        assertEquals("[Ann Marie Lee, 5.00]", texts(edit.findViewById(R.id.paidfor_input)).toString());
        assertEquals("Due Settlement", text(edit, R.id.DESCRIPTION_INPUT));
    }

    @Test
    public void summaryTabTotalsExpensesPerCategory() {
        storeTrip(null);
        View summary = tab(openJournal(), 2);
        // Tab 2 totals expenses per category without decimals, and lists the empty category's 45
        // above Food's 30.
        assertEquals("[Uncategorized, 45]", texts(row(summary, 0)).toString());
        assertEquals("[Food, 30]", texts(row(summary, 1)).toString());
    }

    @Test
    public void tabsOfAJournalWithoutTransactionsSaySo() {
        // A journal that has members but no transactions.
        addJournal(1, "Trip", null, "Ann", "Bob");
        JournalActivity journal = openJournal();
        // Each tab from 1 to 3 shows a single line of text in place of rows.
        assertEquals("[No transaction added yet]", texts(tab(journal, 1)).toString());
        assertEquals("[No expense yet]", texts(tab(journal, 2)).toString());
        assertEquals("[No settlement needed]", texts(tab(journal, 3)).toString());
    }

    @Test
    public void settleTabProposesPaymentsThatOpenAsNewSettlements() {
        // Ann pays 33.3 for Ben alone, so Ben owes her all of it.
        int[] ids = addJournal(1, "Pair", null, "Ann", "Ben");
        pays(1, "Expense", ids[0], 33.3, ids[1]);
        JournalActivity journal = openJournal();
        View settle = tab(journal, 3);
        assertEquals("[Ben,  pays , Ann, 33.30]", texts(row(settle, 0)).toString());
        // One proposal plus the footer row, which proposals leaves out.
        assertEquals(2, ((RecyclerView) settle).getAdapter().getItemCount());

        // Tapping a proposal asks for confirmation; the positive button opens a new settlement
        // filled in from the proposal.
        row(settle, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AddTransactionActivity settlement = open(journal, AddTransactionActivity.class);
        assertTrue(((RadioButton) settlement.findViewById(R.id.SETTLEMENT_RADIO_BUTTON)).isChecked());
        assertEquals("33.3", text(settlement, R.id.AMOUNT_INPUT));
        // A transaction that is not stored yet has no delete button.
        assertEquals(View.GONE, settlement.findViewById(R.id.delete_button).getVisibility());
        click(settlement, "Submit");
        // Submit stores the settlement with Ben as payer and Ann as receiver, each entry for the
        // full 33.3.
        assertEquals(1, count("TRANSACTIONS", "TYPE = 'Settlement' AND AMOUNT = 33.3 AND PAIDBY = '" + ids[1]
                + "#amt33.3' AND PAIDFOR = '" + ids[0] + "#amt33.3'"));

        // Reopened, both balances are zero, shown as "To pay: 0.00", and nothing is left to
        // settle.
        journal = openJournal();
        assertEquals("To pay: 0.00", texts(row(tab(journal, 0), 0)).get(4));
        assertEquals("To pay: 0.00", texts(row(tab(journal, 0), 1)).get(4));
        assertEquals("[No settlement needed]", texts(tab(journal, 3)).toString());
    }

    @Test
    public void replaySkipsEntriesOfUnknownMembers() {
        int[] ids = addJournal(1, "Trip", null, "Ann", "Bob");
        // The payer id 99 belongs to no member of this journal. Its payment of 10 is dropped while
        // Ann's share stays, so Ann owes 10 and Bob's figures are untouched.
        addTransaction(1, "Expense", 10, "99#amt10.0", ids[0] + "#amt10.0", "", "");
        View overview = tab(openJournal(), 0);
        assertEquals("[A, Ann, Paid: 0.00, Received: 10.00, To pay: 10.00]", texts(row(overview, 0)).toString());
        assertEquals("[B, Bob, Paid: 0.00, Received: 0.00, To pay: 0.00]", texts(row(overview, 1)).toString());
    }

    /** Stores one payment of a member for another, as a transaction with a single entry each side. */
    private static void pays(int journal, String type, int payer, double amount, int sharer) {
        // An int amount such as 30 arrives as a double, so the entry reads "#amt30.0", the same
        // form storeTrip uses.
        addTransaction(journal, type, amount, payer + "#amt" + amount, sharer + "#amt" + amount, "", "");
    }

    /** The payments that the Settle tab of the journal on the given card proposes, footer left out. */
    private static String proposals(int card) {
        RecyclerView settle = (RecyclerView) tab(openJournal(card), 3);
        List<String> rows = new ArrayList<>();
        // i + 1 stops before the last row, the footer; each row becomes the list of its texts.
        for (int i = 0; i + 1 < settle.getAdapter().getItemCount(); i++)
            rows.add(texts(row(settle, i)).toString());
        return rows.toString();
    }

    @Test
    public void settlementsPayEachMembersOwnAmountAndNoZeroPayments() {
        int[] uneven = addJournal(1, "Uneven", null, "P1", "P2", "R1", "R2");
        // R2 paid 30 for P1 and R1 paid 10 for P2, so P1 owes 30, P2 owes 10, R1 is owed 10 and R2
        // is owed 30.
        pays(1, "Expense", uneven[3], 30, uneven[0]);
        pays(1, "Expense", uneven[2], 10, uneven[1]);
        int[] even = addJournal(2, "Even", null, "R3", "R4", "P3", "P4");
        // R3 paid 10 for P3 and R4 paid 10 for P4, so two payments clear everything.
        pays(2, "Expense", even[0], 10, even[2]);
        pays(2, "Expense", even[1], 10, even[3]);
        // After P2's 10 to R2, the 30 that P1 owes is split into 20 to R2 and 10 to R1: three
        // payments, none of them 0.
        assertEquals("[[P2,  pays , R2, 10.00], [P1,  pays , R2, 20.00], [P1,  pays , R1, 10.00]]", proposals(0));
        assertEquals("[[P3,  pays , R3, 10.00], [P4,  pays , R4, 10.00]]", proposals(1));

        int[] cents = addJournal(3, "Cents", null, "Gus", "Hana", "Ivo", "Jo", "Kai");
        // Gus is owed 5 + 12.1 = 17.1 and Hana 15, and each debtor pays a single creditor.
        pays(3, "Expense", cents[0], 5, cents[2]);
        pays(3, "Expense", cents[0], 12.1, cents[3]);
        pays(3, "Expense", cents[1], 15, cents[4]);
        assertEquals("[[Ivo,  pays , Gus, 5.00], [Jo,  pays , Gus, 12.10], [Kai,  pays , Hana, 15.00]]", proposals(2));

        int[] dimes = addJournal(4, "Dimes", null, "Ann", "Ben", "Cy", "Dan", "Eve", "Fay");
        // Balances: Ann paid 0.3 and took shares of 0.1 and 0.2, so 0; Ben paid 0.2 and took 0.6,
        // so -0.4; Cy paid 0.7 and took 0.2, so +0.5; Dan -0.2; Eve +0.4; Fay -0.3.
        pays(4, "Expense", dimes[4], 0.2, dimes[2]);
        pays(4, "Expense", dimes[2], 0.1, dimes[0]);
        pays(4, "Expense", dimes[4], 0.2, dimes[3]);
        pays(4, "Expense", dimes[0], 0.3, dimes[5]);
        pays(4, "Expense", dimes[1], 0.2, dimes[0]);
        pays(4, "Expense", dimes[2], 0.6, dimes[1]);
        // Ann, whose shares match her 0.3, appears in no payment. Cy receives 0.2 + 0.3 = 0.5 and
        // Eve receives 0.4.
        assertEquals("[[Dan,  pays , Cy, 0.20], [Fay,  pays , Cy, 0.30], [Ben,  pays , Eve, 0.40]]", proposals(3));
    }

    @Test
    public void settleTabListsItsPaymentsOnceAfterARotation() {
        int[] ids = addJournal(1, "Pair", null, "Ann", "Ben");
        pays(1, "Expense", ids[0], 10, ids[1]);
        // Built straight from the extras so that the controller can recreate the same activity, as
        // a rotation does.
        ActivityController<JournalActivity> journal = Robolectric.buildActivity(JournalActivity.class,
                new Intent().putExtra("Journal ID", 1).putExtra("Journal Name", "Pair")).setup();
        // Opens the settle tab before the rotation, so its list has been filled once already.
        tab(journal.get(), 3);
        journal.recreate();
        // After recreate the list still holds one proposal and the footer, with no second copy.
        assertEquals(2, ((RecyclerView) tab(journal.get(), 3)).getAdapter().getItemCount());
    }
}
