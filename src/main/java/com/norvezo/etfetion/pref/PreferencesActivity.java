/*
 * Main settings screen: it loads the preferences XML and keeps the recommendation item with a
 * click listener only when com.renyet.g.a(this).C() returns true, removing it otherwise. It also
 * fills the traffic summary at once.
 */
package com.norvezo.etfetion.pref;

import android.os.Bundle;
import android.preference.Preference;

import com.norvezo.etfetion.R;

public class PreferencesActivity extends CustomerPreferenceActivity
{
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    addPreferencesFromResource(R.xml.preferences);
    Preference recommendPref = findPreference("pref_icon_recommend");
    if (com.renyet.g.a(this).C())
    {
      recommendPref.setOnPreferenceClickListener(new ActionPreferenceClickListener(this));
    }
    else
    {
      getPreferenceScreen().removePreference(recommendPref);
    }
    TrafficPreference trafficPref = (TrafficPreference)findPreference("pref_traffic");
    trafficPref.setSummary(trafficPref.getTrafficSummary());
  }
}
