/*
 * Shows the activity's common phrases as numbered rows. The adapter reads owner.items on every
 * call and keeps no copy, so counts and rows always follow that list. Each row's styling is
 * applied once, when it is inflated.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PhraseAdapter extends BaseAdapter {
	final CommonPhraseActivity owner;
	private LayoutInflater inflater;

	public PhraseAdapter(CommonPhraseActivity activity, Context context) {
		this.owner = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return this.owner.items.size();
	}

	public final PhraseItem getPhrase(int position) {
		return (PhraseItem)this.owner.items.get(position);
	}

	@Override
	public final Object getItem(int position) {
		return getPhrase(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every id is 0, so callers must identify rows by position or by the PhraseItem's
		// phraseId.
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView,
		ViewGroup parent)
	{
		PhraseViewHolder holder;
		PhraseItem phrase = getPhrase(position);
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.phrase_list_item, null);
			holder = new PhraseViewHolder(this);
			holder.textView = (TextView)convertView.findViewById(R.id.phrase_text);
			// A minimum of two lines keeps short phrases at the same row height.
			holder.textView.setMinLines(2);
			holder.textView.setTextColor(this.owner.centerColor);
			holder.textView.setTextSize(this.owner.centerSize);
			convertView.setTag(holder);
		} else {
			holder = (PhraseViewHolder)convertView.getTag();
		}
		
		// For example, index 3 with text "See you" displays as "3.See you".
		holder.textView.setText(new StringBuilder(String.valueOf(phrase.index))
			.append(".").append(phrase.text).toString());
		
		return convertView;
	}
}
