/*
 * Lets the user tick members of one journal and split a total amount among them, then returns the
 * split to the caller. onCreate loads the journal's members from the PEOPLE table and adds one
 * table row for each, holding a checkbox, a name and an amount field. Ticking a row spreads the
 * total evenly over all ticked rows. Any edit to an amount field recomputes the sum and colours it
 * green or red against the total. onClickSubmit checks the tick list and the last computed sum,
 * then returns the pairs of member id and amount in the "Result" extra. The tick index list and
 * sum are the state these handlers share.
 */
package com.alvoto.expensesplitter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MemberSelectorDialogActivity extends Activity {
    public static final int REQUEST_PAIDBY = 10;
    public static final int REQUEST_PAIDFOR = 20;
    /**
     * Keyed by member id, so two members with the same name in a journal keep a row each.
     */
    HashMap<String, String> memberMap = new HashMap<String, String>();
    private String[] memberIds;
    private int journalID;
    /**
     * total comes from the intent; sum is the rounded total of the ticked rows, written by
     * onTextEdit and read by onClickSubmit.
     */
    double total, sum;
    private CheckBox[] checkBoxes;
    private TextView[] textViews;
    private EditText[] editTexts;
    /**
     * Indices into the parallel row arrays for the rows that are ticked now, rebuilt from scratch
     * on each tick change.
     */
    private ArrayList<Integer> tickedCheckBoxIndices = new ArrayList<Integer>();
    private String expenseBreakup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_selector);
        // Both the journal ID and the total fall back to 0 when the intent lacks them.
        journalID = getIntent().getIntExtra("Journal ID", 0);
        total = getIntent().getDoubleExtra("Total", 0);
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(this);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor cursor = db.query("PEOPLE", new String[]{"_id", "MEMBER_NAME"}, "JOURNAL_ID = ?",
                    new String[]{"" + journalID}, null, null, null);
            // The loop runs getCount times, so an empty result adds no members and builds no rows.
            cursor.moveToFirst();
            //Populate the member map (id -> name)
            for (int i = 0; i < cursor.getCount(); i++) {
                memberMap.put(cursor.getString(0), cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            // The arrays are sized from the map, one entry per member.
            checkBoxes = new CheckBox[memberMap.size()];
            textViews = new TextView[memberMap.size()];
            editTexts = new EditText[memberMap.size()];
            TableLayout layout = findViewById(R.id.memberSelectorLayout);
            // Row order follows the HashMap's key order, not the query order; memberIds[i] lines
            // up with checkBoxes[i], textViews[i] and editTexts[i].
            memberIds = memberMap.keySet().toArray(new String[memberMap.size()]);
            for (int i = 0; i < memberIds.length; i++) {
                final CheckBox checkBox = new CheckBox(this);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTickStateChange();
                    }
                });
                checkBoxes[i] = checkBox;
                final TextView textView = new TextView(this);
                textView.setText(memberMap.get(memberIds[i]));
                // The name and the amount stay disabled until their row is ticked.
                textView.setEnabled(false);
                textViews[i] = textView;
                final EditText editText = new EditText(this);
                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setEnabled(false);
                editTexts[i] = editText;
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        onTextEdit();
                    }
                });
                TableRow row = new TableRow(this);
                row.addView(checkBox);
                row.addView(textView);
                row.addView(editText);
                // Each row goes in before the table's last two children, so those two rows stay
                // below every member row.
                layout.addView(row, layout.getChildCount() - 2);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void onTickStateChange() {
        try {
            // Rebuilt on each click, so the list always holds exactly the currently checked rows,
            // in row order.
            tickedCheckBoxIndices.clear();
            for (int i = 0; i < checkBoxes.length; i++)
                if (checkBoxes[i].isChecked())
                    tickedCheckBoxIndices.add(i);
            for (int i = 0; i < checkBoxes.length; i++) {
                if (tickedCheckBoxIndices.contains(i)) {
                    // Setting the text fires each row's watcher, so onTextEdit recomputes the sum
                    // while this runs; the point is a dot in every locale, as Double.valueOf reads.
                    editTexts[i].setText(String.format(Locale.US, "%.2f", total / tickedCheckBoxIndices.size()));
                    editTexts[i].setEnabled(true);
                    textViews[i].setEnabled(true);
                } else {
                    // Clearing an unticked row also fires its watcher, so its old amount drops out
                    // of the sum.
                    editTexts[i].setText("");
                    editTexts[i].setEnabled(false);
                    textViews[i].setEnabled(false);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage() + " in onTickStateChanged", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onTextEdit() {
        try {
            // Recomputed from zero each time from the ticked fields only, so unticked rows never
            // count.
            sum = 0;
            for (int i = 0; i < checkBoxes.length; i++) {
                if (tickedCheckBoxIndices.contains(i)) {
                    String text = editTexts[i].getText().toString();
                    // An empty field adds nothing, so a row the user has cleared counts as 0.
                    if (!text.equals(""))
                        sum += Double.valueOf(text);
                }
            }
            // Rounds to cents, as the shares are entered; within 0.02 of the total it matches, the
            // tolerance AddTransactionActivity.readData gives shares, so 3 x 33.33 = 99.99 fits 100.
            sum = Math.round(sum * 100d) / 100d;
            TextView totalTextView = findViewById(R.id.totalValue);
            totalTextView.setText(String.format("%.02f", sum));
            // For example, with a total of 100, a sum of 99.99 is green and 99.98 is red.
            if (Math.abs(sum - total) < 0.02)
                totalTextView.setTextColor(Color.GREEN);
            else
                totalTextView.setTextColor(Color.RED);
        } catch (NumberFormatException e) {
            // A field that doesn't parse as a number ends the pass with a toast, and sum keeps
            // whatever was added before that field.
            Toast.makeText(this, e.getMessage() + " in onTextEdit", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Submission needs at least one ticked member and a sum less than 0.02 off the total.
     */
    public void onClickSubmit(View view) {
        // Uses sum as the last onTextEdit left it, so no fields are read again before this check.
        if (tickedCheckBoxIndices.isEmpty())
            Toast.makeText(this, "Please select at least one member", Toast.LENGTH_SHORT).show();
        else if (Math.abs(sum - total) >= 0.02)
            Toast.makeText(this, "Total amount doesn't match", Toast.LENGTH_SHORT).show();
        else {
            expenseBreakup = "";
            for (int i = 0; i < tickedCheckBoxIndices.size(); i++) {
                String text = editTexts[tickedCheckBoxIndices.get(i)].getText().toString();
                // Each share is rounded to two decimals before it is written into the result; an
                // empty field counts as zero, as in onTextEdit.
                double amount = text.equals("") ? 0 : Math.round(Double.valueOf(text) * 100d) / 100d;
                // Entries take the form id#amt followed by the amount, each ending in a comma; ids
                // 3 and 7 at 50 each give "3#amt50.0,7#amt50.0,".
                expenseBreakup += memberIds[tickedCheckBoxIndices.get(i)] + "#amt" + amount + ",";
            }
            // Drops the trailing comma; at least one entry exists, because the tick list is not
            // empty here.
            expenseBreakup = expenseBreakup.substring(0, expenseBreakup.length() - 1);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Result", expenseBreakup);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}
