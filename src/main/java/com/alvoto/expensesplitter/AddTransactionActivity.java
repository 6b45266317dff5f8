/*
 * Screen for entering or editing one transaction of a journal. Date and time start from the
 * current clock or from a passed Transaction. Payer and beneficiary splits come back from
 * MemberSelectorDialogActivity, and a category from CategoryListActivity, through
 * startActivityForResult. onActivityResult stores the returned comma-separated split strings in
 * paidBy and paidFor, and updateRecyclerViews redraws them. On submit, readData checks the form
 * and both splits against the amount, then onClickSubmit inserts a TRANSACTIONS row, or updates
 * one when editing.
 */
package com.alvoto.expensesplitter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alvoto.expensesplitter.adapters.CustomPaidListAdapter;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;
import com.alvoto.expensesplitter.helperclasses.Transaction;

import java.util.Calendar;

public class AddTransactionActivity extends AppCompatActivity {

    /**
     * Journal the row is saved under. It is read from the "Journal ID" extra, falls back to 0 when
     * absent, and is passed on to the member selector.
     */
    private int journalID;
    /**
     * Only the presence of this extra matters, never its value: a passed transaction is then saved
     * as a new row and the delete button stays hidden.
     */
    public static final String FLAG_NEW_TRANSACTION = "New Transaction";
    /**
     * Extra key for a serialized Transaction used to prefill the form; its id is the row that
     * update and delete target.
     */
    public static final String TRANSACTION_TO_EDIT = "Transaction to edit";

    Transaction transactionToEdit;

    /**
     * Each entry's share is the text after "#amt". Both fields stay null until a selection or a
     * prefill sets them, and readData rejects the form while either is null.
     */
    String paidBy, paidFor; //these values are to be loaded from the result of the activity that selects the members

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transaction);
        // Setup the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The member strips stay hidden until updateRecyclerViews has a selection to show.
        findViewById(R.id.paidby_input).setVisibility(View.GONE);
        findViewById(R.id.paidfor_input).setVisibility(View.GONE);


        journalID = getIntent().getIntExtra("Journal ID", 0);

        //Prepare the date, time and category pickers
        Calendar c = Calendar.getInstance();
        final int currentDate = c.get(Calendar.DATE);
        final int currentMonth = c.get(Calendar.MONTH);// months are from 0 to 11
        final int currentYear = c.get(Calendar.YEAR);
        final TextView txtDate = findViewById(R.id.DATE_INPUT);
        // Calendar months run 0 to 11, hence the +1: month index 2 is shown as 03, giving the
        // dd/MM/yyyy form.
        txtDate.setText(String.format("%02d/%02d/%d", currentDate, currentMonth + 1, currentYear));

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded from the values captured at creation, so it opens on
                // today's date rather than on the text currently shown.
                DatePickerDialog datePicker = new DatePickerDialog(AddTransactionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        txtDate.setText(String.format("%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year));
                    }
                }, currentYear, currentMonth, currentDate);
                datePicker.show();
            }
        });

        final int currentHour = c.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = c.get(Calendar.MINUTE);
        final TextView txtTime = findViewById(R.id.TIME_INPUT);
        txtTime.setText(String.format("%02d:%02d", currentHour, currentMinute));
        txtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 24-hour mode keeps the field in the same HH:mm form used at startup.
                TimePickerDialog timePicker = new TimePickerDialog(AddTransactionActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        txtTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, currentHour, currentMinute, true);
                timePicker.show();
            }
        });

        TextView category = findViewById(R.id.CATEGORY_INPUT);
        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddTransactionActivity.this, CategoryListActivity.class);
                // Asks CategoryListActivity to return the tapped category instead of only listing
                // categories.
                intent.putExtra("Result required", true);
                startActivityForResult(intent, CategoryListActivity.REQUEST_CATEGORY);
            }
        });

        final RadioGroup transactionTypeRadioGroup = findViewById(R.id.transactionTypeInput);

        transactionTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The choice is read from the button's visible text, so "Expense" must match the
                // layout label. Any other button relabels the beneficiary field and hides the
                // category row.
                int radioButtonID = transactionTypeRadioGroup.getCheckedRadioButtonId();
                RadioButton transactionTypeSelected = findViewById(radioButtonID);
                if (transactionTypeSelected.getText().toString().equals("Expense")) {
                    ((TextView) findViewById(R.id.paidfor_label)).setText("Paid for");
                    findViewById(R.id.category_row).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) findViewById(R.id.paidfor_label)).setText("Paid to");
                    findViewById(R.id.category_row).setVisibility(View.GONE);
                }
            }
        });

        //Check if a transaction was passed to edit, and prepopulate the values accordingly
        transactionToEdit = (Transaction) getIntent().getSerializableExtra(TRANSACTION_TO_EDIT);
        // The radio listener is registered above, before this prefill, so checking a button here
        // also applies its label and category-row visibility.
        if (transactionToEdit != null) {
            prePopulateData(transactionToEdit);
            findViewById(R.id.delete_button).setVisibility(View.VISIBLE);
        }
        else
            findViewById(R.id.delete_button).setVisibility(View.GONE);

        // With FLAG_NEW_TRANSACTION the passed data only serves as a template: delete is hidden
        // and onClickSubmit inserts instead of updating.
        if (getIntent().hasExtra(FLAG_NEW_TRANSACTION)) {
            findViewById(R.id.delete_button).setVisibility(View.GONE);
        }
    }

    /**
     * Opens the member selector for payer or beneficiary, with the current amount as Total.
     * Prefixing "0" turns an empty field into 0.0, and turns "12.5" into "012.5", which parses as
     * 12.5.
     */
    public void onClickMemberSelect(View view) {
        //get the sum
        double amount = Double.valueOf("0" +((TextView) findViewById(R.id.AMOUNT_INPUT)).getText().toString());
        Intent intent = new Intent(this, MemberSelectorDialogActivity.class);
        intent.putExtra("Journal ID", journalID);
        intent.putExtra("Total", amount);

        // The request code tells onActivityResult which field the returned string fills; a
        // click on the payer strip passes the paidby button so it lands here.
        if (view.getId() == R.id.paidby_select_button) {
            startActivityForResult(intent, MemberSelectorDialogActivity.REQUEST_PAIDBY);

        } else {
            startActivityForResult(intent, MemberSelectorDialogActivity.REQUEST_PAIDFOR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so any earlier selection is kept.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // The two selector codes and REQUEST_CATEGORY share one switch, so the returned
                // "Result" string goes to the field that was requested.
                case MemberSelectorDialogActivity.REQUEST_PAIDBY:
                    paidBy = data.getStringExtra("Result");
                    updateRecyclerViews();
                    break;
                case CategoryListActivity.REQUEST_CATEGORY:
                    TextView category = findViewById(R.id.CATEGORY_INPUT);
                    category.setText(data.getStringExtra("Result"));
                    break;
                case MemberSelectorDialogActivity.REQUEST_PAIDFOR:
                    paidFor = data.getStringExtra("Result");
                    updateRecyclerViews();
                    break;
            }
    }

    /**
     * Builds a fresh horizontal strip for each side that has a selection, with one item per
     * comma-separated entry; a side that is still null is left as it was.
     */
    protected void updateRecyclerViews() {

        if (paidBy != null) {
            CustomPaidListAdapter paidByAdapter = new CustomPaidListAdapter(this, paidBy.split(","));
            // Tapping any item reopens the selector for the same side, because onClickMemberSelect
            // is handed that side's button and its id picks the request code.
            paidByAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onClickMemberSelect(findViewById(R.id.paidby_select_button));
                }
            });
            final RecyclerView paidByRecyclerView = findViewById(R.id.paidby_input);
            paidByRecyclerView.setVisibility(View.VISIBLE);
            paidByRecyclerView.setAdapter(paidByAdapter);
            paidByRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }

        if (paidFor != null) {
            CustomPaidListAdapter paidForAdapter = new CustomPaidListAdapter(this, paidFor.split(","));
            paidForAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onClickMemberSelect(findViewById(R.id.paidfor_select_button));
                }
            });
            final RecyclerView paidForRecyclerView = findViewById(R.id.paidfor_input);
            paidForRecyclerView.setVisibility(View.VISIBLE);
            paidForRecyclerView.setAdapter(paidForAdapter);
            paidForRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Copies a saved transaction into the form. Date and time keep the current values when the
     * stored ones are null or empty.
     */
    private void prePopulateData(Transaction t) {
        RadioButton expenseTypeBtn = findViewById(R.id.EXPENSE_RADIO_BUTTON);
        RadioButton settlementTypeBtn = findViewById(R.id.SETTLEMENT_RADIO_BUTTON);

        if (t.getType().equals("Expense"))
            expenseTypeBtn.setChecked(true);
        else
            settlementTypeBtn.setChecked(true);

        if (t.getDate() != null && !t.getDate().isEmpty()) {
            TextView txtDate = findViewById(R.id.DATE_INPUT);
            txtDate.setText(t.getDate());
        }
        if (t.getTime() != null && !t.getTime().isEmpty()) {
            TextView txtTime = findViewById(R.id.TIME_INPUT);
            txtTime.setText(t.getTime());
        }

        EditText txtAmount = findViewById(R.id.AMOUNT_INPUT);
        txtAmount.setText(t.getAmount() + "");

        // Filling both splits here lets an edit be submitted without reopening the selector.
        paidBy = t.getPaidBy();
        paidFor = t.getPaidFor();
        updateRecyclerViews();

        TextView txtCategory = findViewById(R.id.CATEGORY_INPUT);
        txtCategory.setText(t.getCategory());

        TextView txtDescription = findViewById(R.id.DESCRIPTION_INPUT);
        txtDescription.setText(t.getDescription());
    }

    /**
     * Returns the form as an array in a fixed order: date, time, amount, paidBy, paidFor,
     * category, description, type. onClickSubmit reads it by these indices. Each failed check
     * throws a RuntimeException whose message becomes the toast.
     */
    private String[] readData() throws RuntimeException {
        String date = ((TextView) findViewById(R.id.DATE_INPUT)).getText().toString();
        String time = ((TextView) findViewById(R.id.TIME_INPUT)).getText().toString();
        String amount = ((EditText) findViewById(R.id.AMOUNT_INPUT)).getText().toString();

        if (amount.equals(""))
            throw new RuntimeException("Amount cannot be empty");

        if (paidFor == null)
            throw new RuntimeException("Paid for whom?");

        if (paidBy == null)
            throw new RuntimeException("Who paid?");

        // Each side's shares must add up to the amount within 0.02. For an amount of 30, shares of
        // 10, 10 and 9.99 sum to 29.99 and pass; 10, 10 and 9.97 miss by 0.03 and are rejected.
        double sum = 0;
        for (String expense: paidBy.split(","))
            sum += Double.valueOf(expense.split("#amt")[1]);
        if (Math.abs(sum - Double.valueOf(amount)) >= 0.02)
            throw new RuntimeException("Total doesn't match");
        // Reset so the beneficiary sum starts from zero.
        sum = 0;

        for (String payment: paidFor.split(","))
            sum += Double.valueOf(payment.split("#amt")[1]);
        if (Math.abs(sum - Double.valueOf(amount)) >= 0.02)
            throw new RuntimeException("Total doesn't match");



        String category = ((TextView) findViewById(R.id.CATEGORY_INPUT)).getText().toString();
        String description = ((EditText) findViewById(R.id.DESCRIPTION_INPUT)).getText().toString();

        RadioGroup transactionTypeInput = findViewById(R.id.transactionTypeInput);
        int id = transactionTypeInput.getCheckedRadioButtonId();
        RadioButton transactionTypeButton = findViewById(id);
        // The stored type is the checked button's label text.
        String transactionType = transactionTypeButton.getText().toString();

        return new String[]{date, time, amount, paidBy, paidFor, category, description, transactionType};

    }

    public void onClickSubmit(View view) {
        String[] inputValues;

        // Any failure here, including a number-parse error, ends with its message shown and
        // nothing saved.
        try {
            inputValues = readData();
        } catch (Exception e) {
            try {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e2) {
                Toast.makeText(this, e2.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }

        try {

            if (!inputValues[3].equals("") && !inputValues[4].equals("")) {
                SQLiteOpenHelper transactionDatabaseHelper = new DatabaseHelper(this);
                SQLiteDatabase db = transactionDatabaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("DATE", inputValues[0]);
                values.put("TIME", inputValues[1]);
                values.put("AMOUNT", inputValues[2]);
                values.put("PAIDBY", inputValues[3]);
                values.put("PAIDFOR", inputValues[4]);
                values.put("CATEGORY", inputValues[5]);
                values.put("DESCRIPTION", inputValues[6]);
                values.put("TYPE", inputValues[7]);
                values.put("JOURNAL_ID", journalID);
                // Updates only when a transaction was passed without FLAG_NEW_TRANSACTION, the
                // same rule that shows the delete button in onCreate. Every other case inserts a
                // new row under journalID.
                if (getIntent().hasExtra(TRANSACTION_TO_EDIT) && !getIntent().hasExtra(FLAG_NEW_TRANSACTION)) {
                    int id = transactionToEdit.getId();
                    db.update("TRANSACTIONS", values, "_id = ?", new String[]{id + ""});
                    Toast.makeText(this, "Transaction modified", Toast.LENGTH_SHORT).show();
                } else {
                    db.insert("TRANSACTIONS", null, values);
                    Toast.makeText(this, "New transaction added", Toast.LENGTH_SHORT).show();
                }

                db.close();
                transactionDatabaseHelper.close();
                // RESULT_OK tells the caller that a row was written.
                setResult(RESULT_OK);
                finish();
            } else
                Toast.makeText(this, "Members not selected", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes without saving; other items get the default handling.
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

    /**
     * Removes the row with the edited transaction's id. The delete button is shown only when
     * transactionToEdit is set.
     */
    public void onClickDelete(View view) {
        SQLiteOpenHelper transactionDatabaseHelper = new DatabaseHelper(this);
        SQLiteDatabase db = transactionDatabaseHelper.getWritableDatabase();

        db.delete("TRANSACTIONS", "_id = ?", new String[]{transactionToEdit.getId() + ""});
        db.close();
        Toast.makeText(this, "Transaction deleted", Toast.LENGTH_SHORT).show();
        finish();

    }
}
