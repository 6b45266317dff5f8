/*
 * Lists transaction records from a cursor as clickable rows, followed by one trailing footer. The
 * item count is the cursor size plus one, and the last position gets the footer view type. Each
 * bound row reads its record by column position and formats the date, amount, payers, payees and
 * description. Member id lists are turned into names through DatabaseHelper's static lookups. Row
 * clicks go to an optional AdapterView.OnItemClickListener that is set beforehand.
 */
package com.alvoto.expensesplitter.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvoto.expensesplitter.R;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

public class CustomTransactionListAdapter extends RecyclerView.Adapter<CustomTransactionListAdapter.ViewHolder> {
  /**
   * View type for the footer; rows keep the default type returned by super.getItemViewType.
   */
  int footerViewType = 123;
  /**
   * Optional listener; clicks are ignored while it is null.
   */
  AdapterView.OnItemClickListener onItemClickListener;
  Context context;
  Cursor cursor;

  public CustomTransactionListAdapter(Context contextLocal, Cursor cursorLocal) {
    cursor = cursorLocal;
    context = contextLocal;
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener){
    onItemClickListener= itemClickListener;
  }

  /********************************* Generating and Binding the views *****************************/
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewHolder vh;
    if (viewType == footerViewType) {
      //return holder for footer view
      View v = LayoutInflater.from(context).inflate(R.layout.footer_bar, parent, false);
      vh = new ViewHolder(v);
    } else {
      //return holder for normal view
      View v = LayoutInflater.from(context).inflate(R.layout.layout_transaction, parent, false);
      vh = new ViewHolder(v);
    }
    return vh;
  }


  /********************************* Binding the views with custom logic *****************************/
  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {
    //set values only for normal positions
    if (position < cursor.getCount()) {
      final View rowView = holder.v;
      // A new listener is set on every bind, so a recycled view reports the position it was last
      // bound to.
      rowView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // There is no AdapterView, so the parent argument is null; the row view and its view id
          // are passed as the view and id.
          if (onItemClickListener != null)
            onItemClickListener.onItemClick(null, rowView, position, rowView.getId());
        }
      });

      // Odd rows get the alternate colour, and even rows none, also when a row is recycled.
      if (position % 2 != 0){
        rowView.setBackgroundColor(ContextCompat.getColor(context,R.color.alternate_member_backgound));
      } else
        rowView.setBackground(null);

      TextView date_timeTextView, amountTextView, paidByTextView, paidForTextView, descriptionTextView;
      date_timeTextView = rowView.findViewById(R.id.DATE);
      amountTextView = rowView.findViewById(R.id.AMOUNT);
      paidByTextView = rowView.findViewById(R.id.PAID_BY);
      paidForTextView = rowView.findViewById(R.id.PAID_FOR);
      descriptionTextView = rowView.findViewById(R.id.DESCRIPTION);


      // Columns are read by index, so the cursor's projection must follow this order: 1 and 2 are
      // date and time, 3 is the amount, 4 and 5 are the payer and payee id lists, 6 is the kind, 7
      // is the category and 8 is the description.
      cursor.moveToPosition(position);
      date_timeTextView.setText(cursor.getString(1) + " " + cursor.getString(2));
      // Shows two decimal places, e.g. 12.5 becomes 12.50.
      amountTextView.setText(String.format("%.02f", cursor.getDouble(3)));
      paidByTextView.setText("Paid by: " + dressText(cursor.getString(4)));
      paidForTextView.setText("Paid for: " + dressText(cursor.getString(5)));
      // For an "Expense" row the prefix is the category, or "Uncategorised" when it is empty. Any
      // other kind uses the kind itself as the prefix, e.g. "Settlement: Due Settlement".
      if (cursor.getString(6).equals("Expense"))
        descriptionTextView.setText((cursor.getString(7).equals("") ? "Uncategorised" : cursor.getString(7)) + ": " + cursor.getString(8));
      else
        descriptionTextView.setText(cursor.getString(6) + ": " + cursor.getString(8));
    }
  }

  /**
   * Turns a comma-separated list of "id#..." entries into comma-separated member names. For
   * example, "3#amt20.0,7#amt10.0" yields ids 3 and 7, and each is looked up by id. An id with no
   * matching member row contributes an empty name.
   */
  private String dressText(String string) {
    // ensures the shared DatabaseHelper instance exists before the static lookups
    new DatabaseHelper(context);
    String[] names = string.split(",");
    String refinedText = "";
    for (String nameId : names) {
      String id = nameId.split("#")[0];
      refinedText += DatabaseHelper.getMemberNameById(id) + ",";
    }
    // Drops the comma added after the last name.
    refinedText = refinedText.substring(0, refinedText.length() - 1);
    return refinedText;
  }

  @Override
  public int getItemViewType(int position) {
    if (position >= cursor.getCount())
      return footerViewType;

    return super.getItemViewType(position);
  }

  @Override
  public int getItemCount() {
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
