/*
 * Base activity for the settings screens. It puts a custom title bar with a back button above the
 * list, keeps each list preference's summary showing its chosen entry, and forwards stored-value
 * changes to onPreferenceValueChanged for subclasses. The listener is registered in onResume and
 * dropped in onPause, so changes reach it only while the screen is in front.
 */
package com.norvezo.etfetion.pref;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.TextView;

import com.norvezo.etfetion.R;

import java.util.Map;

public class CustomerPreferenceActivity extends PreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  protected void onCreate(Bundle bundle)
  {
    // The window feature must be requested before super.onCreate sets the content view;
    // setFeatureInt then installs the title layout.
    requestWindowFeature(7);
    super.onCreate(bundle);
    getWindow().setFeatureInt(7, R.layout.preference_title);
    Button backButton = (Button)findViewById(R.id.back_btn);
    backButton.getPaint().setFakeBoldText(true);
    backButton.setOnClickListener(new FinishClickListener(this));
    getListView().setCacheColorHint(0);
    getListView().setDivider(getResources().getDrawable(R.drawable.bg_setting_splitline));
  }

  protected void onPause()
  {
    // Registered again in onResume.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    com.umeng.a.a.a(this);
    super.onPause();
  }

  protected void onPreferenceValueChanged(String key)
  {
  }

  protected void onResume()
  {
    ((TextView)findViewById(R.id.title_text)).setText(getTitle());
    // Only keys with a stored value are visited; findPreference gives null for keys not on this
    // screen, which fails the instanceof test.
    for (Map.Entry entry : getPreferenceScreen().getSharedPreferences().getAll().entrySet())
    {
      Preference preference = findPreference((CharSequence)entry.getKey());
      if ((preference instanceof ListPreference))
        preference.setSummary(((ListPreference)preference).getEntry());
    }
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    com.umeng.a.a.b(this);
    super.onResume();
  }

  public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    Preference preference = findPreference(key);
    if ((preference instanceof ListPreference))
      preference.setSummary(((ListPreference)preference).getEntry());
    onPreferenceValueChanged(key);
  }
}
