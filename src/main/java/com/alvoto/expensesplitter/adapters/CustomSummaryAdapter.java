/*
 * Shows one row per cursor record with a category name and an amount, then a single footer row
 * after the last record. getItemCount reports one more item than the cursor holds, and
 * getItemViewType gives that extra position the footer type. onCreateViewHolder inflates the
 * footer or row layout according to that type, and onBindViewHolder fills in only the row
 * positions. The cursor is read in place and is not closed here, so it must stay open while the
 * list is shown.
 */
package com.alvoto.expensesplitter.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoto.expensesplitter.R;

public class CustomSummaryAdapter extends RecyclerView.Adapter<CustomSummaryAdapter.ViewHolder> {
  Cursor cursor;
  Context context;
  /**
   * View type for the footer. It must differ from the value super.getItemViewType returns for
   * rows, which is 0 by default.
   */
  int footerViewType = 123;

  public CustomSummaryAdapter(Context contextLocal, Cursor cursorLocal) {
    context = contextLocal;
    cursor = cursorLocal;
  }

  /********************************* Generating and Binding the views *****************************/
  @Override
  public CustomSummaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    CustomSummaryAdapter.ViewHolder vh;
    if (viewType == footerViewType) {
      //return holder for footer view
      View v = LayoutInflater.from(context).inflate(R.layout.footer_bar, parent, false);
      vh = new ViewHolder(v);
    } else {
      //return holder for normal view
      View v = LayoutInflater.from(context).inflate(R.layout.layout_summary, parent, false);
      vh = new CustomSummaryAdapter.ViewHolder(v);
    }
    return vh;
  }

  /********************************* Binding the views *****************************/
  @Override
  public void onBindViewHolder(CustomSummaryAdapter.ViewHolder holder, final int position) {
    //set values only for normal positions
    if (position < cursor.getCount()) {
      final View rowView = holder.v;
      TextView categoryName;
      TextView categoryExpense;
      categoryName = rowView.findViewById(R.id.categoryName);
      categoryExpense = rowView.findViewById(R.id.categoryExpense);
      cursor.moveToPosition(position);
      // An empty CATEGORY value is shown as "Uncategorized"; any other value is shown as stored.
      String categoryNameString = cursor.getString(cursor.getColumnIndex("CATEGORY")).isEmpty() ? "Uncategorized" : cursor.getString(cursor.getColumnIndex("CATEGORY"));
      categoryName.setText(categoryNameString);
      categoryExpense.setText(cursor.getString(cursor.getColumnIndex("AMOUNT")));
    }
  }

  @Override
  public int getItemViewType(int position) {
    if (position >= cursor.getCount())
      return footerViewType;

    return super.getItemViewType(position);
  }

  @Override
  public int getItemCount() {
    // Adds one slot for the footer: a cursor with 3 records gives 4 items, where positions 0 to 2
    // are rows and position 3 is the footer.
    return cursor.getCount() + 1;
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    View v;

    public ViewHolder(View iview) {
      super(iview);
      v = iview;
    }
  }
}
