package com.norvezo.etfetion.contact;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvezo.etfetion.R;

/**
 * One label cell of an IndexBar. Its centerY is the centre y that IndexBar.onLayout assigns, and it
 * stays 0 before that.
 */
public class IndexView extends RelativeLayout {

	private Context context = null;
	private int centerY = 0;
	private TextView label = null;

	public IndexView(Context context, String label) {
		super(context);

		this.context = context;

		// Set the view
		setTag(label);
		// The label is kept as the tag, and the TextView text below is read back from it.
		setContentView(R.layout.indexview_content);

		// Set the label
		this.label = (TextView)findViewById(R.id.index_label);
		this.label.setText(getTag().toString());
	}

	public void setContentView(int resourceId) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Requires an Activity context for this cast.
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		RelativeLayout layout = (RelativeLayout)inflater.inflate(resourceId, null);
		addView(layout, layoutParams);
	}

	public final int getCenterY() {
		return centerY;
	}

	public void setCenterY(int centerY) {
		this.centerY = centerY;
	}

}
