/*
 * Shows member entries as tiles, each entry being a member id optionally followed by "#amt" and an
 * amount. The name and image are looked up by id through DatabaseHelper, and the amount is shown
 * to two decimals. An optional footer view can be the last item. Clicks go to the listener set
 * with setOnItemClickListener. Each tile is hidden on bind and scales in from its centre after a
 * delay that grows with position, through a runnable kept on the holder.
 */
package com.alvoto.expensesplitter.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvoto.expensesplitter.R;
import com.alvoto.expensesplitter.helperclasses.DatabaseHelper;

public class CustomPaidListAdapter extends RecyclerView.Adapter<CustomPaidListAdapter.ViewHolder> {
	/**
	 * Each string has the form id, or id#amtAmount.
	 */
	String[] members;
	Context context;
	AdapterView.OnItemClickListener onItemClickListener;
	View footer;
	/**
	 * Normal rows are inflated from layout_paid_members, and the footer type reuses the one footer
	 * view passed in.
	 */
	private final int VIEW_TYPE_NORMAL = 1;
	private final int VIEW_TYPE_FOOTER = 2;

	public CustomPaidListAdapter(Context context, String[] members) {
		this.members = members;
		this.context = context;
	}

	public CustomPaidListAdapter(Context context, String[] members, View footer) {
		this.members = members;
		this.context = context;
		this.footer = footer;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rowView;
		if (viewType == VIEW_TYPE_NORMAL)
			rowView = LayoutInflater.from(context).inflate(R.layout.layout_paid_members, parent, false);
		else
			rowView = footer;
		ViewHolder holder = new ViewHolder(rowView);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// The footer's index equals members.length, so it skips this binding.
		if (position < members.length) {
			final View rowView = holder.v;
			ImageView imageView = rowView.findViewById(R.id.avatar);
			TextView nameView = rowView.findViewById(R.id.name);
			TextView moneyView = rowView.findViewById(R.id.money);

			// Splitting "12#amt45.5" gives ["12", "45.5"], and the amount shows as "45.50"; an
			// entry without the marker gives one part.
			String[] id_amount = members[position].split("#amt");

			String name = DatabaseHelper.getMemberNameById(id_amount[0]);
			nameView.setText(name);

			byte[] memberImageBytes = DatabaseHelper.getMemberImageById(id_amount[0]);
			if (memberImageBytes != null) {
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(memberImageBytes, 0, memberImageBytes.length));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView.setImageResource(R.drawable.icon_blank_image);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			// The amount is written only when a part follows the marker, and text that is not a
			// number makes Float.parseFloat throw NumberFormatException.
			if (id_amount.length > 1)
				moneyView.setText(String.format("%.02f", Float.parseFloat(id_amount[1])));

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click without a listener does nothing, and a click with one passes a null
					// parent and the position captured at bind.
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(null, rowView, position, rowView.getId());
				}
			});
			// Rows stay hidden until their delay ends, position times 100 ms but at most 900 ms; a
			// rebound row drops the entry it still had pending.
			rowView.setVisibility(View.GONE);
			rowView.removeCallbacks(holder.enter);
			holder.enter = new Runnable() {
				@Override
				public void run() {
					runEnterAnimation(rowView);
				}
			};
			rowView.postDelayed(holder.enter, Math.min(position, 9) * 100);
		}
	}

	private void runEnterAnimation(View viewToAnimate) {
		viewToAnimate.setVisibility(View.VISIBLE);
		// The tile grows from zero to full size around its centre in pixels, over 100 ms and
		// speeding up.
		Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, viewToAnimate.getWidth() / 2, viewToAnimate.getHeight() / 2);
		animation.setDuration(100);
		animation.setInterpolator(new AccelerateInterpolator());
		viewToAnimate.startAnimation(animation);
	}

	@Override
	public int getItemViewType(int position) {
		// With 4 entries and a footer the count is 5, and only index 4 is the footer.
		if (footer != null && position == getItemCount() - 1)
			return VIEW_TYPE_FOOTER;
		else
			return VIEW_TYPE_NORMAL;
	}

	@Override
	public int getItemCount() {
		if (footer != null)
			return members.length + 1;
		else
			return members.length;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		View v;
		/**
		 * The pending entry runnable is kept so the next bind on this holder can remove it.
		 */
		Runnable enter;

		public ViewHolder(View itemView) {
			super(itemView);
			v = itemView;
		}
	}
}
