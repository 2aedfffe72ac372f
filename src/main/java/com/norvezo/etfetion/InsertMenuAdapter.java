/*
 * Fixed six-entry insert menu; each row pairs an icon with a label chosen by position. getItem and
 * getItemId carry no data, so callers must act on the clicked position: 0 app emoticons, 1 system
 * emoticons, 2 contacts, 3 common phrases, 4 greeting messages, 5 switch to long-text mode.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class InsertMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public InsertMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return 6;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView,
		ViewGroup parent)
	{
		// convertView is ignored, so every call inflates a fresh row.
		View view = this.inflater.inflate(R.layout.insert_menu_item, null);
		ImageView iconView = (ImageView)view.findViewById(R.id.item_icon);
		TextView textView = (TextView)view.findViewById(R.id.item_name);
		
		switch (position) {
		case 0: {
			iconView.setImageResource(R.drawable.icon_emotion_aio);
			textView.setText("插入飞信表情");
			break;
		}
		case 1: {
			iconView.setImageResource(R.drawable.icon_smile_aio);
			textView.setText("插入系统表情");
			break;
		}
		case 2: {
			iconView.setImageResource(R.drawable.icon_file_aio);
			textView.setText("插入通讯录");
			break;
		}
		case 3: {
			iconView.setImageResource(R.drawable.icon_pretalk_aio);
			textView.setText("插入常用短语");
			break;
		}
		case 4: {
			iconView.setImageResource(R.drawable.icon_bless_aio);
			textView.setText("插入祝福短信");
			break;
		}
		// Position 5 and any other position land here.
		default: {
			iconView.setImageResource(R.drawable.icon_send_box);
			textView.setText("切换为长文本模式");
		}
		}
		
		return view;
	}
}
