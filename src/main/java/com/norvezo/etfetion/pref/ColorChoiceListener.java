/*
 * Click handler for the color picker dialog: it writes the picked entry value under the preference
 * key, then updates the preference's selected index and summary to match.
 */
package com.norvezo.etfetion.pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ColorChoiceListener
  implements DialogInterface.OnClickListener
{
  final ColorPreference preference;

  ColorChoiceListener(ColorPreference preference)
  {
    this.preference = preference;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    SharedPreferences.Editor editor = this.preference.getPreferenceManager().getSharedPreferences().edit();
    // which indexes entryValues, so the adapter's rows must follow that array's order.
    editor.putString(this.preference.getKey(), this.preference.getEntryValues()[which].toString());
    editor.commit();
    this.preference.setValueIndex(which);
    this.preference.setSummary(this.preference.getEntry());
  }
}
