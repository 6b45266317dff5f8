/*
 * Shows one row per Member, with an avatar, the name and six money figures formatted to two
 * decimals. A last line tells whether the member shall receive or shall pay. The member array is
 * read directly by position, so the item count equals its length and there is no footer.
 */
package com.alvoto.expensesplitter.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoto.expensesplitter.R;
import com.alvoto.expensesplitter.helperclasses.CustomImageUtils;
import com.alvoto.expensesplitter.helperclasses.Member;

public class CustomMemberDetailsAdapter extends RecyclerView.Adapter<CustomMemberDetailsAdapter.ViewHolder> {
	/**
	 * The position of a row in the list is its index in this array.
	 */
	Member[] members;
	Context context;

	public CustomMemberDetailsAdapter(Context context, Member[] members) {
		this.members = members;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rowView = LayoutInflater.from(context).inflate(R.layout.layout_member_details, parent, false);
		ViewHolder holder = new ViewHolder(rowView);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final View rowView = holder.v;
		ImageView imageView = rowView.findViewById(R.id.avatar);
		TextView nameView = rowView.findViewById(R.id.name);
		TextView directPaidView = rowView.findViewById(R.id.direct_paid);
		TextView settlementPaidView = rowView.findViewById(R.id.paid_to_member);
		TextView totalPaidView = rowView.findViewById(R.id.total_paid);
		TextView settlementReceivedView = rowView.findViewById(R.id.received_from_member);
		TextView directReceivedView = rowView.findViewById(R.id.expense_shared);
		TextView totalReceivedView = rowView.findViewById(R.id.total_received);
		TextView balanceView = rowView.findViewById(R.id.balance);

		byte[] memberImageBytes = members[position].getImage();
		// A member without an image gets the blank one, not what the recycled row last held.
		if (members[position].getImage() != null) {
			// The decoded bytes are passed to CustomImageUtils.getCircularBitmap with false, and
			// its result is shown as the avatar.
			Bitmap bmp = CustomImageUtils.getCircularBitmap(BitmapFactory.decodeByteArray(memberImageBytes, 0, memberImageBytes.length), false);
			imageView.setImageBitmap(bmp);
		} else
			imageView.setImageResource(R.drawable.icon_blank_image);

		nameView.setText(members[position].getName());
		// "%.02f" gives two decimals, so 12.5 shows as "12.50", using the default locale's decimal
		// separator.
		directPaidView.setText(String.format("%.02f", members[position].getDirectPaid()));
		settlementPaidView.setText(String.format("%.02f", members[position].getSettlementPaid()));
		// The totals come from getCredit and getDebit as they are and are not summed from the
		// figures beside them.
		totalPaidView.setText(String.format("%.02f", members[position].getCredit()));
		directReceivedView.setText(String.format("%.02f", members[position].getExpenseShared()));
		settlementReceivedView.setText(String.format("%.02f", members[position].getSettlementReceived()));
		totalReceivedView.setText(String.format("%.02f", members[position].getDebit()));

		// Only a strictly positive balance reads "Shall receive". A zero balance falls through to
		// "Shall pay: 0.00", and -7.5 shows "Shall pay: 7.50" through Math.abs.
		if (members[position].getBalance() > 0)
			balanceView.setText(String.format("Shall receive: %.02f", members[position].getBalance()));
		else
			balanceView.setText(String.format("Shall pay: %.02f", Math.abs(members[position].getBalance())));

	}


	@Override
	public int getItemCount() {
		return members.length;
	}

	/**
	 * The holder keeps only the row view, so every bind looks up the child views again with
	 * findViewById.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		View v;

		public ViewHolder(View itemView) {
			super(itemView);
			v = itemView;
		}
	}
}
