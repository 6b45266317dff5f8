/*
 * Binds the rows of a journal cursor to cards in a RecyclerView. Each card gets a colour strip
 * that cycles through four colours by position, the journal's picture if one is stored, its name
 * and a member count, and a tap opens JournalActivity with the journal's id and name. The cursor
 * is shared state: getItemCount reads its row count, and onBindViewHolder moves it to the bound
 * position before reading any column, so every read in one bind refers to the same row. Cards are
 * hidden on bind and revealed later by a delayed runnable kept on the holder, which runs the
 * slide-in animation.
 */
package com.alvoto.expensesplitter.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoto.expensesplitter.JournalActivity;
import com.alvoto.expensesplitter.R;

public class CustomJournalListAdapter extends RecyclerView.Adapter<CustomJournalListAdapter.CustomViewHolder> {
	private Context context;
	/**
	 * The rows come from this cursor with no copy kept, and its current position is changed by
	 * every bind.
	 */
	private Cursor cursor;

	public CustomJournalListAdapter(Context context, Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.layout_journal_list, parent, false);
		return new CustomViewHolder(cardView);
	}

	@Override
	public void onBindViewHolder(final CustomViewHolder holder, final int position) {
		try {
			TextView cardColorView = holder.cardView.findViewById(R.id.card_color);
			// The colour repeats every four rows; for example, position 6 gives 6 % 4 = 2 and so
			// row_2_color.
			switch (position % 4) {
				case 0:
					cardColorView.setBackgroundColor(context.getResources().getColor(R.color.row_0_color));
					break;
				case 1:
					cardColorView.setBackgroundColor(context.getResources().getColor(R.color.row_1_color));
					break;
				case 2:
					cardColorView.setBackgroundColor(context.getResources().getColor(R.color.row_2_color));
					break;
				case 3:
					cardColorView.setBackgroundColor(context.getResources().getColor(R.color.row_3_color));
					break;
			}
			// The cursor must be moved first, or the columns below would come from whichever row
			// the previous bind left it on.
			cursor.moveToPosition(position);
			byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex("IMAGE"));

			ImageView groupImage = holder.cardView.findViewById(R.id.journal_list_base_layout);
			// A reused card drops the picture and height limit of the journal it showed before.
			if (imageBytes != null) {
				groupImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
				groupImage.setMaxHeight(Integer.MAX_VALUE);
			} else {
				groupImage.setImageDrawable(null);
				groupImage.setMaxHeight(50);
			}
			TextView nameView = holder.cardView.findViewById(R.id.journal_name);
			nameView.setText(cursor.getString(cursor.getColumnIndex("JOURNAL_NAME")));

			TextView memberCountView = holder.cardView.findViewById(R.id.member_count);
			// The count is the number of comma-separated parts, so "a,b,c" gives 3; an empty
			// string still splits into one part and shows 1.
			int memberCount = cursor.getString(cursor.getColumnIndex("MEMBERS")).split(",").length;
			memberCountView.setText(String.format("(%d members)", memberCount));

			// The id and name are read by column index 0 and 1, not by name, and copied into
			// finals so the click listener keeps this row's values after the cursor moves on.
			final int id = cursor.getInt(0);
			final String name = cursor.getString(1);
			holder.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, JournalActivity.class);
					intent.putExtra("Journal ID", id);
					intent.putExtra("Journal Name", name);
					context.startActivity(intent);
				}
			});
			// Each card starts hidden and appears after position times 200 ms but at most 800 ms, as
			// for the fifth row; this runs on every rebind, including scrolling, and a rebound card
			// drops the entry it still had pending.
			holder.cardView.setVisibility(View.GONE);
			holder.cardView.removeCallbacks(holder.enter);
			holder.enter = new Runnable() {

				@Override
				public void run() {
					runEnterAnimation(holder.cardView);
				}
			};
			holder.cardView.postDelayed(holder.enter, Math.min(position, 4) * 200);

		} catch (Exception e) {
			// Any failure during the bind only shows a toast with the exception's class name, and
			// the card keeps whatever was set before the failure.
			Toast.makeText(context, e.getClass().getName(), Toast.LENGTH_SHORT).show();
		}
	}

	private void runEnterAnimation(View viewToAnimate) {
		// The card must be made visible before the animation starts, because it was set to GONE at
		// bind time.
		viewToAnimate.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
		animation.setInterpolator(new LinearInterpolator());
		viewToAnimate.startAnimation(animation);
	}

	@Override
	public void onViewDetachedFromWindow(CustomViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Clearing the animation on detach stops an entry slide for a card that has scrolled off
		// screen.
		holder.cardView.clearAnimation();
	}


	@Override
	public int getItemCount() {
		// There is one card per cursor row and no extra footer item.
		return cursor.getCount();
	}

	static class CustomViewHolder extends RecyclerView.ViewHolder {
		private CardView cardView;
		/**
		 * This is the entry runnable still pending for this card, kept so the next bind can cancel
		 * it with removeCallbacks.
		 */
		private Runnable enter;

		public CustomViewHolder(CardView cardView) {
			super(cardView);
			this.cardView = cardView;
		}


	}
}
