/*
 * Shows a grid of emoticons in a focusable popup anchored at the bottom of a parent view. The
 * popup is built lazily in show and dropped in dismiss, and the grid reads the shared items list
 * through EmoticonPopupAdapter. Item clicks go to the listener through
 * EmoticonPopupItemClickListener, and the menu key closes the popup through
 * EmoticonPopupKeyListener. All three public methods are synchronized on this object.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.util.ArrayList;

public final class EmoticonPopup {
	OnEmoticonSelectedListener listener = null;
	Context context = null;
	LayoutInflater inflater = null;
	PopupWindow popupWindow = null;
	/**
	 * The showing flag is also cleared by the click listener, which dismisses the window without
	 * going through dismiss.
	 */
	boolean showing = false;
	ArrayList items = null;
	/**
	 * When this is true, a click on an item closes the popup after the listener has run.
	 */
	boolean dismissOnSelect = true;
	/**
	 * Upper limits on the column count for taller-than-wide and wider-than-tall displays.
	 */
	int portraitColumns = 3;
	int landscapeColumns = 6;

	public EmoticonPopup(Context context,
			OnEmoticonSelectedListener listener, LayoutInflater inflater) {
		this.listener = listener;
		items = new ArrayList();
		this.context = context;
		this.inflater = inflater;
	}

	/**
	 * A new list is ignored while the popup is showing. Otherwise the cached window is dropped so
	 * that the next show builds a grid for the new items.
	 */
	public final synchronized void setItems(ArrayList list) {
		if (!showing) {
			items = list;
			dismiss();
		}
	}

	public final synchronized void show(View parent) {
		if (showing) {
			dismiss();
		}
		// An empty list shows nothing and leaves showing false.
		if (items.size() <= 0) {
			return;
		}
		// The window is rebuilt whenever dismiss has cleared it. After a click-dismiss the old
		// window and its adapter are reused as they are.
		if (popupWindow == null) {
			WindowManager window = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = window.getDefaultDisplay();
			// Orientation is judged once, when the window is built, by comparing the display's
			// width with its height.
			boolean horizontal = (display.getWidth() > display.getHeight());
			GridView grid = (GridView) inflater.inflate(
					R.layout.common_emoticons, null);
			int columns = horizontal ? landscapeColumns : portraitColumns;
			EmoticonPopupAdapter adapter = new EmoticonPopupAdapter(this);
			// The column count is the smaller of the item count and the limit. For example, 4
			// items in landscape with a limit of 6 give 4 columns, and 10 items in portrait give
			// 3.
			grid.setNumColumns(adapter.getCount() < columns ? adapter
					.getCount() : columns);
			grid.setFocusableInTouchMode(true);
			grid.setAdapter(adapter);
			grid.setOnKeyListener(new EmoticonPopupKeyListener(this));
			if (listener != null) {
				grid.setOnItemClickListener(new EmoticonPopupItemClickListener(
						this));
			}

			popupWindow = new PopupWindow(grid, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.common_popup_background));
			popupWindow.update();
			// The width is set to the full display width after the update call.
			popupWindow.setWidth(display.getWidth());
		}
		popupWindow.showAtLocation(parent, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		showing = true;
	}

	/**
	 * Safe to call when nothing is shown; it also forces the next show to rebuild the window.
	 */
	public final synchronized void dismiss() {
		showing = false;
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
