/*
 * Shows the total spent in each category of a journal's expenses. It queries the TRANSACTIONS
 * table for Expense rows, grouped and ordered by category, and hands the cursor to a list adapter.
 * The database and the cursor stay open while the list uses them. They are closed before the next
 * query or when the fragment detaches.
 */
package com.alvoto.expensesplitter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoto.expensesplitter.adapters.CustomSummaryAdapter;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

public class SummaryFragment extends BaseFragment {
    SQLiteDatabase db;
    Cursor cursor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        View currentView = inflater.inflate(R.layout.single_child_recycler_view, container, false);
        // A retained instance recreating its view closes the earlier query first.
        if (cursor != null) {
            cursor.close();
            db.close();
        }
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        db = databaseHelper.getReadableDatabase();
        //Sum the journal's expenses per category
        cursor = db.query("TRANSACTIONS", new String[]{"CATEGORY, SUM(AMOUNT) AS AMOUNT"},
                "JOURNAL_ID = ? AND TYPE = ?", new String[]{journalID + "", "Expense"},
                "CATEGORY", null, "CATEGORY");
        cursor.moveToFirst();
        // When the journal has no expenses a message view is returned, and the open cursor waits
        // for the next view or for onDetach to close it.
        if (cursor.getCount() == 0) {
            TextView textView = new TextView(getContext());
            textView.setText("No expense yet");
            return textView;
        }
        CustomSummaryAdapter listAdapter = new CustomSummaryAdapter(getContext(), cursor);
        RecyclerView list = currentView.findViewById(R.id.list);
        list.setAdapter(listAdapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return currentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the query the adapter was reading, once the fragment leaves its activity.
        cursor.close();
        db.close();
    }
}
