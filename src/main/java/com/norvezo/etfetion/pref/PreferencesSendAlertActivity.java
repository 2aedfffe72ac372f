/*
 * Settings screen showing the preferences_trigger_send XML with the base title bar and summaries.
 */
package com.norvezo.etfetion.pref;

import android.os.Bundle;

import com.norvezo.etfetion.R;

public class PreferencesSendAlertActivity extends CustomerPreferenceActivity
{
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    addPreferencesFromResource(R.xml.preferences_trigger_send);
  }
}
