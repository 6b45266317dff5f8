/*
 * Checks the member ledger and the settlement record with plain JUnit. Members keep direct and
 * settlement sums apart on each side, compare equal by id, and sort by balance; a settlement turns
 * into a transaction rounded to cents.
 */
package com.alvoto.expensesplitter;

import com.alvoto.expensesplitter.helperclasses.Member;
import com.alvoto.expensesplitter.helperclasses.SettlementTransaction;
import com.alvoto.expensesplitter.helperclasses.Transaction;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MemberTest {

    @Test
    public void directAndSettlementEntriesGoToTheirOwnCreditsAndDebits() {
        Member member = new Member(7, "Ann", null);
        // DIRECT credits count as direct paid and SETTLEMENT credits as settlement paid; DIRECT
        // debits count as expense shared and SETTLEMENT debits as settlement received.
        member.addCredit(30, Member.transactionType.DIRECT);
        member.addCredit(5, Member.transactionType.SETTLEMENT);
        member.addDebit(12, Member.transactionType.DIRECT);
        member.addDebit(8, Member.transactionType.SETTLEMENT);

        assertEquals(30, member.getDirectPaid(), 0);
        assertEquals(5, member.getSettlementPaid(), 0);
        assertEquals(12, member.getExpenseShared(), 0);
        assertEquals(8, member.getSettlementReceived(), 0);
        // Credit is 30 + 5 = 35, debit is 12 + 8 = 20, and balance is credit minus debit, 15.
        assertEquals(35, member.getCredit(), 0);
        assertEquals(20, member.getDebit(), 0);
        assertEquals(15, member.getBalance(), 0);
    }

    @Test
    public void membersMatchTheirIdAndSortFromHighestBalance() {
        Member creditor = new Member(7, "Ann", null);
        creditor.addCredit(10, Member.transactionType.DIRECT);
        Member debtor = new Member(8, "Bob", null);
        debtor.addDebit(10, Member.transactionType.DIRECT);

        // A string is matched against the id, and a Member equals another with the same id
        // whatever its name.
        assertTrue(creditor.equals("7"));
        assertFalse(creditor.equals("8"));
        assertFalse(creditor.equals(""));
        // The higher balance sorts first: +10 comes before -10.
        assertTrue(creditor.compareTo(debtor) < 0);
        assertTrue(debtor.compareTo(creditor) > 0);
        assertTrue(creditor.equals(new Member(7, "Ann Lee", null)));
        assertFalse(creditor.equals(debtor));
        assertFalse(creditor.equals(null));

        Member[] members = new Member[3];
        for (int i = 0; i < members.length; i++) {
            members[i] = new Member(i, "M" + i, null);
            members[i].addCredit(0.6 * i, Member.transactionType.DIRECT);
        }
        Arrays.sort(members);
        // Balances 0, 0.6 and 1.2 sort to M2, M1, M0, and each prints as its name.
        assertEquals("[M2, M1, M0]", Arrays.toString(members));
    }

    @Test
    public void settlementBecomesATransactionRoundedToCents() {
        // 12.349 is rounded to 12.35 in both the settlement and the transaction, whose payer and
        // payee are id#amt entries.
        SettlementTransaction settlement = new SettlementTransaction("3", "5", 12.349);
        Transaction transaction = settlement.toTransaction();

        assertEquals("Settlement", transaction.getType());
        assertEquals(12.35, transaction.getAmount(), 0);
        assertEquals("3#amt12.35", transaction.getPaidBy());
        assertEquals("5#amt12.35", transaction.getPaidFor());
        assertEquals(12.35, settlement.getAmount(), 0);
    }
}
