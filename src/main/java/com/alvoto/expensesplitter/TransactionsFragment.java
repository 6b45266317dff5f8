/*
 * Lists a journal's transactions sorted by the DATE column, through an adapter that reads straight
 * from a database cursor. onCreateView opens the database and runs the query. The click listener
 * reads the tapped row back from that same cursor, rebuilds a Transaction from it and opens
 * AddTransactionActivity with it, the journal ID and the journal name. onDetach closes both the
 * cursor and the database.
 */
package com.alvoto.expensesplitter;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoto.expensesplitter.adapters.CustomTransactionListAdapter;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;
import com.alvoto.expensesplitter.helperclasses.Transaction;

public class TransactionsFragment extends BaseFragment {
    SQLiteDatabase db;
    Cursor cursor;
    private Transaction[] transactions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View currentView = inflater.inflate(R.layout.single_child_recycler_view, container, false);
        try {
            // A retained instance recreating its view closes the earlier query first.
            if (cursor != null) {
                cursor.close();
                db.close();
            }
            //Query the transactions of this journal
            DatabaseHelper helper = new DatabaseHelper(getContext());
            db = helper.getReadableDatabase();
            // The column order here fixes the indices 0 to 8 that onItemClick reads, so the two
            // must change together.
            cursor = db.query("TRANSACTIONS",
                    new String[]{"_id", "DATE", "TIME", "AMOUNT", "PAIDBY", "PAIDFOR", "TYPE", "CATEGORY", "DESCRIPTION"},
                    "JOURNAL_ID = ?", new String[]{journalID + ""}, null, null, "DATE");
            //If the journal has no transactions yet
            if (cursor.getCount() == 0) {
                TextView textView = new TextView(getContext());
                textView.setText("No transaction added yet");
                return textView;
            }
            RecyclerView list = currentView.findViewById(R.id.list);
            CustomTransactionListAdapter transactionListAdapter = new CustomTransactionListAdapter(getContext(), cursor);
            transactionListAdapter.setOnItemClickListener(new onTransactionSelectListener());
            list.setAdapter(transactionListAdapter);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            return currentView;
        } catch (Exception e) {
            // On failure a toast shows the message and the inflated view is returned with no
            // adapter set on it.
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return currentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the cursor and the database that the list and the click listener have been
        // reading.
        cursor.close();
        db.close();
    }

    /**
     * Inner class so it can reach the fragment's cursor, journal ID and journal name directly.
     */
    private class onTransactionSelectListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Assumes that adapter position n is cursor row n, so the tapped row is the one read
            // below.
            cursor.moveToPosition(position);
            Transaction t = new Transaction.TransactionBuilder()
                    .setId(cursor.getInt(0))
                    .setDate(cursor.getString(1))
                    .setTime(cursor.getString(2))
                    .setAmount(cursor.getDouble(3))
                    .setPaidBy(cursor.getString(4))
                    .setPaidFor(cursor.getString(5))
                    .setType(cursor.getString(6))
                    .setCategory(cursor.getString(7))
                    .setDescription(cursor.getString(8))
                    .build();
            Intent intent = new Intent(getContext(), AddTransactionActivity.class);
            intent.putExtra(AddTransactionActivity.TRANSACTION_TO_EDIT, t);
            intent.putExtra("Journal ID", journalID);
            // The journal name travels too, so the editing screen receives the same journal
            // details as the list.
            intent.putExtra("Journal Name", journalName);
            startActivity(intent);
        }
    }
}
