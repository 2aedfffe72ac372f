/*
 * Row that shows the saved background for one orientation, picked by whether the key contains
 * "portrait". refreshImage loads the picture through ImageFileUtils.loadBackground, shows or hides
 * the image view and records whether a picture was found. hasImage reports that record, which
 * PreferencesUIActivity reads to decide whether to offer restore.
 */
package com.norvezo.etfetion.pref;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvezo.etfetion.R;
import com.norvezo.etfetion.util.ImageFileUtils;

public class SetBackgroundPreference extends Preference
{
  /**
   * Null until the row is first bound, so refreshImage does nothing before then and hasBackground
   * stays false.
   */
  private ImageView imageView;
  private boolean portrait = true;
  private boolean hasBackground=false;
  private Context context;

  public SetBackgroundPreference(Context context)
  {
    super(context);
    this.context = context;
    updateOrientation();
  }

  public SetBackgroundPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    updateOrientation();
  }

  public SetBackgroundPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
    updateOrientation();
  }
  
  private void updateOrientation() {
	// Read at construction and again when the row is bound, since a preference made in code gets
	// its key after construction. No key yet means portrait.
	this.portrait = getKey() == null || getKey().contains("portrait");
  }

  public final void refreshImage() {
	  if(imageView!=null){
		  Bitmap bitmap = ImageFileUtils.loadBackground(this.context,this.portrait);
		  // A null bitmap means no saved background: the view is hidden so the row shows only its
		  // label.
		  if(bitmap!=null){
			  imageView.setVisibility(View.VISIBLE);
		      imageView.setImageBitmap(bitmap);
		 	  hasBackground = true;
		  }else{
			  imageView.setVisibility(View.GONE);
		 	  hasBackground = false;
		  }
	  }
  }

  protected void onBindView(View view)
  {
    updateOrientation();
    imageView = (ImageView)view.findViewById(R.id.prefImage);
    refreshImage();
    TextView loseimage = (TextView)view.findViewById(R.id.loseimage);
    // For example, the key "pref_bglandscape" has no "portrait", so that row takes the landscape
    // label.
    if(portrait){
    	imageView.setPadding(0, 0, 0,0);
    	loseimage.setText("设置竖屏背景图");
    }
    else
    	loseimage.setText("设置横屏背景图");
    super.onBindView(view);
  }

  protected View onCreateView(ViewGroup parent)
  {
    return LayoutInflater.from(getContext()).inflate(R.layout.image_preference, parent, false);
  }
  
  public final boolean hasImage(){
	  return hasBackground;
  }
}
