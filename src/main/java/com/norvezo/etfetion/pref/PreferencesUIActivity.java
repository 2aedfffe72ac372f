/*
 * Appearance settings screen whose portrait and landscape background rows share one click
 * listener. The portrait field names the target orientation and must be set before the chooser
 * opens, since every later step reads it. Gallery picks (request 1) are cropped into bg.tmp;
 * camera shots (request 2) land in bg.tmp and are then cropped into bgcrop.tmp (request 3). Each
 * finished image is re-encoded as JPEG, saved through ImageFileUtils.saveBackground for that
 * orientation and shown by refreshing the matching row.
 */
package com.norvezo.etfetion.pref;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.view.Display;
import android.widget.Toast;

import com.norvezo.etfetion.MainApplication;
import com.norvezo.etfetion.R;
import com.norvezo.etfetion.util.ImageFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PreferencesUIActivity extends CustomerPreferenceActivity
{
  SetBackgroundPreference bgPortraitPref;
  SetBackgroundPreference bgLandscapePref;
  /**
   * External storage root, or null when storage is not mounted or not writable; the temp files
   * live in its .etfetion folder.
   */
  String basePath = null;
  boolean portrait = true;

  /**
   * Fallback sizes, replaced by the display size in onCreate and used for the crop aspect ratios.
   */
  private int screenWidth = 320;

  private int screenHeight = 480;
  public Preference.OnPreferenceClickListener clickListener = new BackgroundPreferenceClickListener(this);

  final void showToast(String message) {
	  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  // Offers gallery or camera; "restore default" only when a custom background is set.
  void showBackgroundChooser() {
	  CharSequence[] items = {"由图库选择", "由相机拍摄"};
	  // The first two items keep their positions in both arrays, so the dialog listener sees the
	  // same index for gallery and camera either way.
	  CharSequence[] itemsWithRestore = {items[0], items[1], "还原默认值"};
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setIcon(R.drawable.bg_alert_title);
	  builder.setTitle("插入背景图");
	  CharSequence[] chosen = null;
	  // hasImage reflects the row's last refreshImage, so the restore item appears only after an
	  // image was found when that row was bound or refreshed.
	  if(portrait && bgPortraitPref.hasImage())
		  chosen = itemsWithRestore;
	  if(!portrait && bgLandscapePref.hasImage())
		  chosen = itemsWithRestore;
	  builder.setItems(chosen == null ? items : chosen, new BackgroundDialogListener(this));
	  builder.show();
  }

  void showRestoreDialog() {
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setIcon(R.drawable.bg_alert_title);
	  builder.setTitle("还原默认背景图");
	  builder.setMessage("您确定要将背景还原为默认值?");
	  builder.setPositiveButton("还原", new ResetBackgroundListener(this));
	  builder.setNegativeButton("取消", null);
	  builder.show();
  }
  
  final void applyBackground() {
	  if(portrait)
		  bgPortraitPref.refreshImage();
	  else
		  bgLandscapePref.refreshImage();
      MainApplication.getInstance().buddiesChanged=true;
  }
  
  // Request codes: 1 = gallery pick, 2 = camera shot, 3 = crop of the camera shot.
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (resultCode != RESULT_OK)
	{
	  super.onActivityResult(requestCode, resultCode, data);
	  return;
	}
	if (requestCode == 1) {
		// The gallery's crop step wrote its output here through the "output" extra set in
		// pickFromGallery.
		File file = new File(basePath+File.separator+".etfetion"+File.separator+"bg.tmp");
		if (!file.exists()) {
			showToast("您选择的图片无法读取，请重新选择");
			return;
		}
		Bitmap mBitmap =  BitmapFactory.decodeFile(file.getAbsolutePath());
		if(mBitmap==null) {
			showToast("您选择的图片无法读取，请重新选择");
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encoding in memory at quality 100 means saveBackground always gets JPEG bytes,
		// whatever format the file had.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if(ImageFileUtils.saveBackground(this, baos.toByteArray(),portrait)){			
			showToast("您已成功设置背景图");
			applyBackground();
		}else
			showToast("您选择的图片无法读取，请重新选择");
		file.delete();
		mBitmap.recycle();
	}
	if (requestCode == 2) {
			File mFile = new File(basePath+File.separator+".etfetion"+File.separator+"bg.tmp");
			if (!mFile.exists()){
				showToast("您选择的图片无法读取，请重新选择");
				return;
			}
			File mCropFile = new File(basePath+File.separator+".etfetion"+File.separator+"bgcrop.tmp");
			try {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(mFile), "image/*");
				intent.putExtra("crop", "true");
				// Aspect follows the screen: on a 480x800 display, portrait gives aspectX 480 and
				// aspectY 800, and landscape gives the reverse.
				int width = computeAspect(portrait);
				int height = computeAspect(!portrait);
				intent.putExtra("aspectX", width);
				intent.putExtra("aspectY", height);
				intent.putExtra("scale", true);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("output", Uri.fromFile(mCropFile));
				// The crop result comes back as request 3; if no activity handles the crop action,
				// the exception is caught and a toast is shown.
				startActivityForResult(intent, 3);
			} catch (Exception ex) {
				showToast("您的ROM可能没有安装默认相机程序");
			}
	}
	if (requestCode == 3){
		File mFile = new File(basePath+File.separator+".etfetion"+File.separator+"bgcrop.tmp");
		if (!mFile.exists()) {
			showToast("您选择的图片无法读取，请重新选择");
			return;
		}
		Bitmap mBitmap =  BitmapFactory.decodeFile(mFile.getAbsolutePath());
		if(mBitmap==null) {
			showToast("您选择的图片无法读取，请重新选择");
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if(ImageFileUtils.saveBackground(this, baos.toByteArray(), portrait)){			
			showToast("您已成功设置背景图");
			applyBackground();
		}else
			showToast("您选择的图片无法读取，请重新选择");
		mFile.delete();
		// The camera's uncropped shot in bg.tmp is also removed now that the crop is done.
		mFile = new File(basePath+File.separator+".etfetion"+File.separator+"bg.tmp");
		if(mFile.exists())
			mFile.delete();
		mBitmap.recycle();
	}
	// Request codes other than 1 to 3 reach only this call.
	super.onActivityResult(requestCode, resultCode, data);
  }

  void captureFromCamera() {
	  File dir = new File(basePath+File.separator+".etfetion");
	  if(!dir.exists())
		  dir.mkdir();
	  File mFile = new File(dir, "bg.tmp");
	  try {
		  Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		  // The camera writes the full image to bg.tmp; onActivityResult then starts the crop
		  // step.
		  intent.putExtra("output", Uri.fromFile(mFile));
		  startActivityForResult(intent, 2);
	  } catch (Exception ex) {
		  showToast("您的ROM可能没有安装默认相机程序");
	  }
  }

  // Shorter screen side for portrait, longer side for landscape.
  private int computeAspect(boolean isPortrait) {
	// For example, on a 320x480 screen portrait gives 320 and landscape gives 480.
	if(isPortrait)
		return (screenWidth<screenHeight)
			?screenWidth:screenHeight;
	else
		return (screenWidth>screenHeight)
			?screenWidth:screenHeight;
  }

  void pickFromGallery() {
	  File dir = new File(basePath+File.separator+".etfetion");
	  if(!dir.exists())
		  dir.mkdir();
	  try {
		  Intent intent = new Intent("android.intent.action.GET_CONTENT");
		  intent.setType("image/*");
		  // The picker is asked to crop to the screen's aspect and write JPEG output to bg.tmp,
		  // which request 1 then reads.
		  intent.putExtra("crop", "true");
		  int width = computeAspect(portrait);
		  int height = computeAspect(!portrait);
		  intent.putExtra("aspectX", width);
		  intent.putExtra("aspectY", height);
		  intent.putExtra("output", Uri.fromFile(new File(dir, "bg.tmp")));
		  intent.putExtra("outputFormat", "JPEG");
		  startActivityForResult(Intent.createChooser(intent, "选择系统自带图库程序"), 1);
	  } catch (Exception ex) {
		  showToast("您的ROM可能没有安装默认图库程序");
	  }
  }

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    addPreferencesFromResource(R.xml.preferences_ui);
    // These casts require both keys to be declared as SetBackgroundPreference in preferences_ui.
    bgPortraitPref = (SetBackgroundPreference)findPreference("pref_bgportrait");
    bgLandscapePref = (SetBackgroundPreference)findPreference("pref_bglandscape");
    bgPortraitPref.setOnPreferenceClickListener(clickListener);
    bgLandscapePref.setOnPreferenceClickListener(clickListener);
    basePath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) ? Environment.getExternalStorageDirectory().getPath() : null;
	Display display = getWindowManager().getDefaultDisplay();
	screenWidth = display.getWidth();
	screenHeight = display.getHeight();
  }

  @Override
  protected final void onPreferenceValueChanged(String key)
  {
    // Any key containing "_size", "_bg" or "_color" sets the flag; for example "pref_bgportrait"
    // matches "_bg".
    if ((key.contains("_size")) || (key.contains("_bg")) || (key.contains("_color")))
      MainApplication.getInstance().buddiesChanged=true;
  }
}
