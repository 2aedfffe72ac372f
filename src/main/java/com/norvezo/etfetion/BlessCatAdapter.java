/*
 * Binds the activity's category list to rows of the conversation-entry layout, caching each row's
 * views in a holder stored as the row tag. Styling from the activity's center color and size is
 * applied once, when a row is first inflated. Every call to getView rebinds the label, the message
 * count and the selection state. The list is read live from the activity, so callers must call
 * notifyDataSetChanged after changing it.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvezo.etfetion.sms.SmsCategory;

final class BlessCatAdapter extends BaseAdapter {
	final BlessCatActivity activity;
	private LayoutInflater inflater = null;

	public BlessCatAdapter(BlessCatActivity activity, Context context) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return activity.categories.size();
	}

	@Override
	public final Object getItem(int position) {
		return getCategory(position);
	}

	/**
	 * Casts from the activity's list, which must hold only SmsCategory items; an index outside
	 * 0..size-1 throws.
	 */
	public final SmsCategory getCategory(int position) {
		return (SmsCategory) activity.categories.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		SmsCategory item = getCategory(position);
		BlessCatViewHolder holder = null;
		// Only a new row is styled here; a recycled row keeps the colors and sizes it got when it
		// was created.
		if (view == null) {
			view = inflater.inflate(R.layout.skin_conversation_entry, null);
			holder = new BlessCatViewHolder(this);
			holder.nameView = (TextView) view.findViewById(R.id.message_number);
			holder.nameView.setTextColor(activity.centerColor);
			holder.nameView.setTextSize(activity.centerSize);
			holder.countView = (TextView) view.findViewById(R.id.message_time);
			holder.countView.setTextColor(FetionUtils.withAlpha(
					activity.centerColor, 200));
			// The count line is four units smaller than the name; for example, a center size of 18
			// gives 14.
			holder.countView.setTextSize(activity.centerSize - 4f);
			holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
			view.setTag(holder);
		} else {
			holder = (BlessCatViewHolder) view.getTag();
		}
		// The label is the item's own position, a dot, the name and a fixed suffix; for example,
		// position 3 and name N give "3.N" plus the suffix.
		holder.nameView.setText(item.getPosition() + "." + item.getName()
				+ "祝福短信");
		holder.countView.setText("共计" + item.getCount() + "条信息");
		// A selected category shows the avatar image and a fake-bold name. An unselected one hides
		// the avatar with GONE, so no space is kept for it.
		holder.avatarView.setVisibility(item.isSelected() ? View.VISIBLE
				: View.GONE);
		holder.nameView.getPaint().setFakeBoldText(item.isSelected());
		return view;
	}
}
