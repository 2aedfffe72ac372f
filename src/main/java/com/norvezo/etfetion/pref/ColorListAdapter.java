/*
 * Feeds the color dialog one row per entry value, each label drawn in its own color and checked
 * when it matches the stored value.
 */
package com.norvezo.etfetion.pref;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.norvezo.etfetion.R;

final class ColorListAdapter extends BaseAdapter
{
  final ColorPreference preference;

  public final Object getItem(int position)
  {
    return getEntryValue(position);
  }

  public ColorListAdapter(ColorPreference preference)
  {
    this.preference = preference;
  }

  public final int getCount()
  {
    // Row count follows entryValues; getEntries must have at least as many items, since getView
    // indexes both arrays by position.
    return this.preference.getEntryValues().length;
  }

  private String getEntryValue(int position)
  {
    return this.preference.getEntryValues()[position].toString();
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
      convertView = this.preference.inflater.inflate(R.layout.colorpickerlist, null);
    String value = getEntryValue(position);
    // Entry values must be color strings such as "#FF0000"; Color.parseColor throws
    // IllegalArgumentException otherwise.
    int color = Color.parseColor(value);
    CheckedTextView colorText = (CheckedTextView)convertView.findViewById(R.id.colorText);
    colorText.setTextColor(color);
    colorText.setText(this.preference.getEntries()[position]);
    colorText.setChecked(value.equals(this.preference.getValue()));
    return convertView;
  }
}
