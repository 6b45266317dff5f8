/*
 * Lists Member objects as rows showing an avatar or initials, the name, paid and received totals
 * and a balance, always followed by one footer_bar row. Tapping a member row starts
 * MemberDetailsActivity with the whole member array, the tapped position and the journal name read
 * from the hosting JournalActivity. Because of that cast, the context passed in must be a
 * JournalActivity.
 */
package com.alvoto.expensesplitter.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoto.expensesplitter.JournalActivity;
import com.alvoto.expensesplitter.MemberDetailsActivity;
import com.alvoto.expensesplitter.R;
import com.alvoto.expensesplitter.helperclasses.CustomImageUtils;
import com.alvoto.expensesplitter.helperclasses.Member;

public class CustomMemberListAdapter extends RecyclerView.Adapter<CustomMemberListAdapter.ViewHolder> {
	Member[] members;
	Context context;
	/**
	 * The value 123 marks the footer row, and member rows use the default view type from the
	 * superclass.
	 */
	int footerViewType = 123;

	public CustomMemberListAdapter(Context context, Member[] members) {
		this.members = members;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		if (viewType == footerViewType) {
			holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.footer_bar, parent, false));
		} else {
			View rowView = LayoutInflater.from(context).inflate(R.layout.layout_member_data, parent, false);
			holder = new ViewHolder(rowView);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// The footer is at index members.length and has nothing bound to it.
		if (position < members.length) {
			final View rowView = holder.v;
			ImageView imageView = rowView.findViewById(R.id.avatar);
			TextView placeholder = rowView.findViewById(R.id.no_image_placeholder);
			TextView nameView = rowView.findViewById(R.id.memberName);
			TextView creditView = rowView.findViewById(R.id.credit);
			TextView debitView = rowView.findViewById(R.id.debit);
			TextView balanceView = rowView.findViewById(R.id.balance);

			byte[] memberImageBytes = members[position].getImage();
			// Both branches set the visibility of the image and of the placeholder, so a recycled
			// row never shows both.
			if (members[position].getImage() != null) {
				// Here the flag passed to getCircularBitmap is true, unlike in the member details
				// adapter.
				Bitmap bmp = CustomImageUtils.getCircularBitmap(BitmapFactory.decodeByteArray(memberImageBytes, 0, memberImageBytes.length), true);
				imageView.setImageBitmap(bmp);
				imageView.setVisibility(View.VISIBLE);
				placeholder.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.GONE);
				String[] splitNames = members[position].getName().split(" ");
				String initials = "";
				// The initials are the first letters of at most the first two parts of the name,
				// so "Red Fox Den" gives "RF" and a single word gives one letter.
				for (int i = 0; i < splitNames.length && i < 2; i++)
					// empty parts come from leading or repeated spaces
					if (splitNames[i].length() > 0)
						initials = initials + splitNames[i].charAt(0);
				placeholder.setText(initials);
				placeholder.setVisibility(View.VISIBLE);
			}

			nameView.setText(members[position].getName());
			creditView.setText(String.format("Paid: %.02f", members[position].getCredit()));
			debitView.setText(String.format("Received: %.02f", members[position].getDebit()));

			// Only a positive balance reads "To receive", so zero shows "To pay: 0.00".
			if (members[position].getBalance() > 0)
				balanceView.setText(String.format("To receive: %.02f", members[position].getBalance()));
			else
				balanceView.setText(String.format("To pay: %.02f", Math.abs(members[position].getBalance())));


			holder.v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MemberDetailsActivity.class);
					intent.putExtra("Members", members);
					intent.putExtra("Position", position);
					// This cast throws if the adapter was built with any context other than
					// JournalActivity.
					intent.putExtra("Journal Name", ((JournalActivity) context).journalName);
					context.startActivity(intent);
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Every index from members.length upward is treated as the footer.
		if (position >= members.length)
			return footerViewType;
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		// The extra item is the footer, so an empty array still shows just the footer bar.
		return members.length + 1;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		View v;

		public ViewHolder(View itemView) {
			super(itemView);
			v = itemView;
		}
	}
}
