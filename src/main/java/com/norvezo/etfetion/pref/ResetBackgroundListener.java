/*
 * A dialog button handler that restores the default background. It deletes the stored image for
 * the orientation last chosen on the activity, tells the user, then reapplies the background.
 */
package com.norvezo.etfetion.pref;

import android.content.DialogInterface;

import com.norvezo.etfetion.util.ImageFileUtils;

/**
 * 定义单击删除背景按钮时监听器
 * 
 */
final class ResetBackgroundListener implements DialogInterface.OnClickListener {
   //当前面板窗口
   final PreferencesUIActivity activity;

   /**
    * 实例化删除背景按钮监听器(ResetBackgroundListener)
    * 
    * @param activity 当前面板窗口
    */
   ResetBackgroundListener(PreferencesUIActivity activity) {
      this.activity = activity;
   }

   /**
    * 单击删除背景按钮触发此事件
    * @param dialog 删除背景对话框窗口
    * @param which 执行操作以单击按钮的方式进行编号
    */
   @Override
   public final void onClick(DialogInterface dialog, int which) {
	   // activity.portrait, set by BackgroundPreferenceClickListener, decides whether the portrait
	   // or the landscape image is deleted.
	   ImageFileUtils.deleteBackground(activity, activity.portrait);
	   activity.showToast("背景已还原为默认值");
	   // Applying the background after the deletion makes the screen show the default at once.
	   activity.applyBackground();
   }
}
