/*
 * Lists category names from the CATEGORIES table and lets the user add new ones. Each onResume
 * requeries the list into the shared cursor and db fields; these are closed before reopening and
 * again in onDestroy. When started with "Result required" set, a tap returns the category name as
 * "Result" with RESULT_OK and finishes; otherwise a tap does nothing. Adding a category inserts
 * through a separate connection, then calls onResume to reload the list.
 */
package com.alvoto.expensesplitter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

public class CategoryListActivity extends AppCompatActivity {

    /**
     * Shared request code; AddTransactionActivity switches on it, so it must differ from the member
     * selector's REQUEST_PAIDBY and REQUEST_PAIDFOR.
     */
    public static final int REQUEST_CATEGORY = 15;

    /**
     * Open cursor backing the adapter. It must stay open while the list is shown, together with
     * db, the connection it came from.
     */
    Cursor cursor;
    CursorAdapter cursorAdapter;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cursor left by an earlier resume, or by addCategory's reload, is closed along with its
        // database, so only one stays open.
        if (cursor != null) {
            cursor.close();
            db.close();
        }

        ListView listView = findViewById(R.id.category_list);
        try {
            SQLiteOpenHelper databaseHelper = new DatabaseHelper(this);
            db = databaseHelper.getReadableDatabase();
            // The _id column is included because CursorAdapter requires it. No ordering is given,
            // so list positions follow the cursor's row order.
            cursor = db.query("CATEGORIES",
                    new String[]{"_id", "CATEGORY_NAME"},
                    null, null, null, null, null);
            cursorAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor, new String[]{"CATEGORY_NAME"}, new int[]{android.R.id.text1}, 0);
            listView.setAdapter(cursorAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //if a category selection was asked for, return the selected category
                    if (getIntent().getBooleanExtra("Result required", false)) {
                        // Positions map directly onto cursor rows because this same cursor backs
                        // the adapter; column 1 is CATEGORY_NAME, per the projection.
                        cursor.moveToPosition(position);
                        String selectedItem = cursor.getString(1);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("Result", selectedItem);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }

                }
            });
        } catch (Exception ex) {
            // A failed open or query shows its message as a toast.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cursor.close();
        db.close();
    }

    /**
     * The dialog has only an Add button, so dismissing it adds nothing.
     */
    public void onClickFab(View view) {
        final EditText editText = new EditText(this);
        editText.setHint("New category name");
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(editText)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addCategory(editText.getText().toString());
                    }
                })
                .create();
        alertDialog.show();
    }

    public void addCategory(String categoryName) {
        try {
            // Uses a separate writable connection, closed before onResume reopens the list cursor.
            SQLiteDatabase db = (new DatabaseHelper(this)).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("CATEGORY_NAME", categoryName);
            db.insert("CATEGORIES", null, values);
            db.close();
            // Reloading through onResume rebuilds the adapter, so the new name appears at once.
            onResume();
            Toast.makeText(this, "New Category Added", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Error in adding new category", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes; other items get the default handling.
        boolean isComplete = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isComplete = true;
                break;
            default:
                isComplete = super.onOptionsItemSelected(item);
        }
        return isComplete;
    }
}
