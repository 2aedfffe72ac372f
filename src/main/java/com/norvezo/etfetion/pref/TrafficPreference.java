package com.norvezo.etfetion.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

import com.norvezo.etfetion.FetionUtils;
import com.norvezo.etfetion.R;
import com.norvezo.etfetion.util.StringUtils;

import org.json.JSONArray;

/**
 * Shows traffic since a baseline stored as the preference text, a JSON array of counters read as
 * [received, sent].
 */
public class TrafficPreference extends EditTextPreference
{
  public TrafficPreference(Context context)
  {
    super(context);
  }

  public TrafficPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  protected void onBindView(View view)
  {
    super.onBindView(view);
    setSummary(getTrafficSummary());
  }
  
  // Traffic since the stored baseline: received, sent and their sum.
  public final String getTrafficSummary()
  {
	long stored[] = getStoredTraffic();
    long current[] = FetionUtils.getTrafficStats();
    String summary = null;
    // A received counter of -1 means no statistics are available, and the preference is disabled.
    if (current[0] == -1L)
    {
      setEnabled(false);
      summary = "您的设备不支持流量统计或暂无数据";
    }
    else
    {
      StringBuffer buffer = new StringBuffer();
      // Example: current [5000, 2000] and baseline [1000, 0] give total 6000 = "5.86 KB", received
      // 4000 = "3.91 KB" and sent 2000 = "1.95 KB". Counters below the baseline come out as "0
      // KB".
      buffer.append("全部数据: ").append(StringUtils.formatSize(current[0] + current[1] - stored[0] - stored[1])).append("\r\n");
      buffer.append("接收数据: ").append(StringUtils.formatSize(current[0] - stored[0])).append("\r\n");
      buffer.append("发送数据: ").append(StringUtils.formatSize(current[1] - stored[1]));
      summary = buffer.toString();
    }
    return summary;
  }

  protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
  {
    String summary = getTrafficSummary();
    setSummary(summary);
    builder.setMessage(summary);
    // No edit field is shown: the dialog is a message with reset, clear and cancel buttons. The
    // field stays in the dialog, hidden, as EditTextPreference.showDialog focuses it.
    getEditText().setVisibility(View.GONE);
    builder.setIcon(R.drawable.bg_alert_title);
    builder.setNeutralButton("复原", new TrafficResetListener(this));
    builder.setPositiveButton("清零", new TrafficClearListener(this));
    builder.setNegativeButton("取消", null);
  }

  // Stores the current counters as the new baseline.
  void clearTraffic()
  {
    long[] current = FetionUtils.getTrafficStats();
    JSONArray array = new JSONArray();
    // Every counter is stored, but getStoredTraffic reads back only the first two.
    for (long value : current)
      array.put(value);
    setText(array.toString());
    setSummary(getTrafficSummary());
  }
  
  private long[] getStoredTraffic()
  {
    long[] stored = new long[2];
    String text = getText();
    // Blank text or a parse failure leaves the baseline at zero, so the raw counters are shown.
    if (!StringUtils.isBlank(text))
    {
      try
      {
        JSONArray array = new JSONArray(text);
        // optLong gives 0 for a missing or non-numeric entry.
        for (int i = 0; i < 2; i++)
          stored[i] = array.optLong(i);
      }
      catch (Exception e)
      {
        // an unreadable baseline counts as zero
      }
    }
    return stored;
  }
}
