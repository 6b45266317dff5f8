/*
 * Lists SettlementTransaction entries as rows of payor, payee and amount, resolving both names by
 * id through DatabaseHelper. A footer_bar row always follows the last transaction. Row clicks go
 * to the listener set with setOnItemClickListener, along with the row view and its position.
 */
package com.alvoto.expensesplitter.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvoto.expensesplitter.R;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;
import com.alvoto.expensesplitter.helperclasses.SettlementTransaction;

public class CustomSettleAdapter extends RecyclerView.Adapter<CustomSettleAdapter.ViewHolder> {
	SettlementTransaction[] transactions;
	Context context;
	AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * The value 123 marks the footer, and transaction rows keep the default view type.
	 */
	int footerViewType = 123;


	public CustomSettleAdapter(Context context, SettlementTransaction[] transactions) {
		this.context = context;
		this.transactions = transactions;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		if (viewType == footerViewType) {
			holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.footer_bar, parent, false));
		} else {
			View rowView = LayoutInflater.from(context).inflate(R.layout.layout_settle, parent, false);
			holder = new ViewHolder(rowView);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// The footer at index transactions.length is skipped and keeps its inflated layout
		// unchanged.
		if (position < transactions.length) {
			final View view = holder.v;
			String payorName = DatabaseHelper.getMemberNameById(transactions[position].getPayor());
			String payeeName = DatabaseHelper.getMemberNameById(transactions[position].getPayee());
			TextView payorView = view.findViewById(R.id.payor);
			payorView.setText(payorName);
			TextView payeeView = view.findViewById(R.id.payee);
			payeeView.setText(payeeName);
			TextView amountView = view.findViewById(R.id.AMOUNT);
			// The amount shows with two decimals, so 30 appears as "30.00".
			amountView.setText(String.format("%.02f", transactions[position].getAmount()));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener set, a click does nothing.
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(null, view, position, view.getId());
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Any index past the last transaction is the footer.
		if (position >= transactions.length)
			return footerViewType;
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		// The count includes the footer, so no transactions still gives one row.
		return transactions.length + 1;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		View v;

		public ViewHolder(View itemView) {
			super(itemView);
			v = itemView;
		}
	}
}
