/*
 * Seek bar row for one of two transparency settings, chosen by whether the key contains "_chat_".
 * Binding fills the title, the number and the bar, and hands the bar to ProgressTextListener along
 * with this preference and the number's text view. saveProgress writes a value under the key and,
 * for the title bar setting, also copies it to MainApplication.
 */
package com.norvezo.etfetion.pref;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvezo.etfetion.MainApplication;
import com.norvezo.etfetion.R;

public class CustSeekBarPreference extends Preference
{
  public CustSeekBarPreference(Context context)
  {
    super(context);
  }

  public CustSeekBarPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public CustSeekBarPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  // Stores the value; the title bar value is also pushed to the application and flagged for refresh.
  void saveProgress(int progress)
  {
    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(getKey(), progress).commit();
    if (!getKey().contains("_chat_"))
    {
      MainApplication.getInstance().titleTransparency = progress;
      MainApplication.getInstance().buddiesChanged = true;
    }
  }

  protected void onBindView(View view)
  {
    TextView titleView = (TextView)view.findViewById(R.id.title);
    int progress;
    // The chat value is read from the fixed key "pref_chat_transparency", with 80 when unset; the
    // title bar value comes from MainApplication rather than from storage.
    if (getKey().contains("_chat_"))
    {
      titleView.setText("对话框透明度");
      progress = getPreferenceManager().getSharedPreferences().getInt("pref_chat_transparency", 80);
    }
    else
    {
      titleView.setText("标题栏透明度");
      progress = MainApplication.getInstance().titleTransparency;
    }
    TextView progressText = (TextView)view.findViewById(R.id.progtext);
    progressText.setText(String.valueOf(progress));
    SeekBar seekBar = (SeekBar)view.findViewById(R.id.prog_bar);
    seekBar.setProgress(progress);
    seekBar.setOnSeekBarChangeListener(new ProgressTextListener(this, progressText));
    super.onBindView(view);
  }

  protected View onCreateView(ViewGroup parent)
  {
    // attachToRoot is false because the preference list adds the row itself.
    return LayoutInflater.from(getContext()).inflate(R.layout.seekbar_preference, parent, false);
  }
}
