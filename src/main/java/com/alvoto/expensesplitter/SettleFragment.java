/*
 * Works out a list of payments that settles the balances of a journal's members, and offers to
 * record any of them. The members come from BaseFragment; a sorted copy is split into those who
 * owe and those who are owed. The two lists are then walked together, and each step pays the
 * smaller of the current debt and the current credit. Tapping a payment asks for confirmation and
 * opens AddTransactionActivity with that payment filled in as a new transaction.
 */
package com.alvoto.expensesplitter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvoto.expensesplitter.adapters.CustomSettleAdapter;
import com.alvoto.expensesplitter.helperclasses.Member;
import com.alvoto.expensesplitter.helperclasses.SettlementTransaction;

import java.util.ArrayList;
import java.util.Arrays;

public class SettleFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        // Parallel lists: payingMembers[i] owes payableAmount[i] and receivingMembers[j] is owed
        // receivableAmount[j], and both amounts are kept positive.
        ArrayList<Member> receivingMembers = new ArrayList<>();
        ArrayList<Member> payingMembers = new ArrayList<>();
        ArrayList<Double> payableAmount = new ArrayList<>();
        ArrayList<Double> receivableAmount = new ArrayList<>();
        ArrayList<SettlementTransaction> transactions = new ArrayList<>();
        View currentView = inflater.inflate(R.layout.single_child_recycler_view, container, false);
        //Sort members into receiving and paying lists; a sorted copy keeps each list in step with
        // its amounts
        Member[] sortedMembers = members.clone();
        // Sorting the clone leaves the shared members array in its own order.
        Arrays.sort(sortedMembers);
        for (Member member : sortedMembers) {
            // Balances that show as 0.00 are left out of both lists.
            if (member.getBalance() <= -0.005) {
                payingMembers.add(member);
                payableAmount.add(-member.getBalance());
            } else if (member.getBalance() >= 0.005) {
                receivingMembers.add(member);
                receivableAmount.add(member.getBalance());
            }
        }
        // With nobody owing or nobody owed, a plain message view stands in for the list.
        if (receivingMembers.isEmpty() || payingMembers.isEmpty()) {
            TextView textView = new TextView(getContext());
            textView.setText("No settlement needed");
            return textView;
        }
        //Populate the transactions list
        for (int i = 0, j = 0; i < payingMembers.size() && j < receivingMembers.size(); ) {
            Member receivingMember = receivingMembers.get(j);
            Member payingMember = payingMembers.get(i);
            // Amounts equal to the cent take the else branch, which then advances the payee too.
            if (payableAmount.get(i) - receivableAmount.get(j) >= 0.005) {
                // The payer owes more, so the payee gets the whole credit and the payer's
                // remainder carries on to the next payee.
                double transactionAmount = receivableAmount.get(j);
                transactions.add(new SettlementTransaction(payingMember.getId() + "", receivingMember.getId() + "", transactionAmount));
                payableAmount.set(i, payableAmount.get(i) - transactionAmount);
                receivableAmount.set(j, receivableAmount.get(j) - transactionAmount);
                j++;
            } else {
                // The payer's whole remaining debt goes to this payee, and the payer is done.
                double transactionAmount = payableAmount.get(i);
                transactions.add(new SettlementTransaction(payingMember.getId() + "", receivingMember.getId() + "", transactionAmount));
                payableAmount.set(i, payableAmount.get(i) - transactionAmount);
                receivableAmount.set(j, receivableAmount.get(j) - transactionAmount);
                if (receivableAmount.get(j) < 0.005)
                    j++;
                i++;
            }
        }
        // Kept final as an array so the click listener can look up the tapped payment by its
        // position.
        final SettlementTransaction[] settlementTransactions = transactions.toArray(new SettlementTransaction[transactions.size()]);
        CustomSettleAdapter settleAdapter = new CustomSettleAdapter(getContext(), settlementTransactions);
        settleAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle("New Transaction").setMessage("Want to add a settlement transaction?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getContext(), AddTransactionActivity.class);
                                intent.putExtra("Journal ID", journalID);
                                // The tapped payment, turned into a Transaction, goes in under
                                // TRANSACTION_TO_EDIT, with FLAG_NEW_TRANSACTION set to true.
                                intent.putExtra(AddTransactionActivity.TRANSACTION_TO_EDIT, settlementTransactions[position].toTransaction());
                                intent.putExtra(AddTransactionActivity.FLAG_NEW_TRANSACTION, true);
                                getContext().startActivity(intent);
                            }
                        });
                builder.show();
            }
        });
        RecyclerView list = currentView.findViewById(R.id.list);
        list.setAdapter(settleAdapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return currentView;
    }
}
