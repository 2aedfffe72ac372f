/*
 * List preference whose dialog shows colored rows from ColorListAdapter instead of the usual
 * single-choice list; a tap saves at once through ColorChoiceListener.
 */
package com.norvezo.etfetion.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class ColorPreference extends ListPreference
{
  private ColorListAdapter adapter;
  /**
   * Package-private so the adapter can inflate rows with it; set in both constructors after super.
   */
  LayoutInflater inflater;

  public ColorPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initFields(context);
  }

  private void initFields(Context context)
  {
    this.adapter = new ColorListAdapter(this);
    this.inflater = LayoutInflater.from(context);
  }

  public ColorPreference(Context context)
  {
    super(context);
    initFields(context);
  }

  protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    builder.setNegativeButton("取消", null);
    // With no positive button, tapping a row is the only way to choose.
    builder.setPositiveButton(null, null);
    builder.setAdapter(this.adapter, new ColorChoiceListener(this));
  }
}
