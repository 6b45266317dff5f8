/*
 * Reaches the category list from a transaction's category field. The floating button's dialog adds
 * a category, which is then listed. Tapping it finishes the list, and the transaction's field is
 * filled once handBack delivers the result.
 */
package com.alvoto.expensesplitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CategoryListActivityTest extends AppTestCase {

    @Test
    public void addedCategoryIsListedAndATappedOneFillsTheTransactionsCategory() {
        AddTransactionActivity transaction = Robolectric.buildActivity(AddTransactionActivity.class,
                new Intent().putExtra("Journal ID", 1)).setup().get();
        transaction.findViewById(R.id.CATEGORY_INPUT).performClick();
        CategoryListActivity categories = open(transaction, CategoryListActivity.class);

        categories.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Food");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ListView list = categories.findViewById(R.id.category_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[Food]", texts(list).toString());

        // The tapped item becomes the list's result.
        shadowOf(list).performItemClick(0);
        handBack(transaction, categories);
        assertEquals("Food", text(transaction, R.id.CATEGORY_INPUT));
    }
}
