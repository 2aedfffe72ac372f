/*
 * Login screen that sends the entered account and password to the background service and waits for
 * its reply. onCreate applies colour and size preferences, wires the buttons and, when the
 * device's own number matches the listed patterns, fills in the account field. onResume starts
 * FetionService and registers loginReceiver for replies, and onStop unregisters it.
 * sendLoginRequest broadcasts the credentials, naming the reply action in the "cb" extra, and then
 * shows a progress dialog. The static dismissProgress and showCheckCodeDialog work on a given
 * instance: one closes that dialog, the other asks for a check code.
 */
package com.norvezo.etfetion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvezo.etfetion.service.FetionService;
import com.norvezo.etfetion.util.StringUtils;

public class LoginActivity
	extends BaseActivity
	implements View.OnClickListener
{
	EditText accountInput;
	EditText passwordInput;
	TextView hintView;
	/**
	 * Set by showProgress and cleared by dismissProgress; null means no login dialog is being
	 * tracked.
	 */
	ProgressDialog progressDialog;
	FetionUtils uiHelper;
	/**
	 * Passed as the first argument of checkNetwork before each login attempt.
	 */
	private boolean wifiOnly=false;

	private String centerColor="black";
	private String titleColor="white";
	private int centerSize=18;
	private int titleSize=20;	
	private Button cancelButton;
	/**
	 * One receiver for the activity's lifetime, registered in onResume and unregistered in onStop.
	 */
	private LoginStatusReceiver loginReceiver = new LoginStatusReceiver(this);
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		uiHelper = new FetionUtils(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		wifiOnly =pref.getBoolean("pref_network_wifi_only", false);//辅助网络设置
		centerColor=pref.getString("pref_center_color", "black");
		titleColor=pref.getString("pref_title_color", "white");
		// Sizes are stored as strings in preferences and parsed here; the defaults 18 and 20 match
		// the field initialisers.
		centerSize=Integer.parseInt(pref.getString("pref_center_size", "18"));
		titleSize=Integer.parseInt(pref.getString("pref_title_size", "20"));

		//设置屏幕背景以适应横竖屏
		onConfigurationChanged(getResources().getConfiguration());

		cancelButton =(Button)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.register_button).setOnClickListener(this);
		findViewById(R.id.forgot_password_button).setOnClickListener(this);
		findViewById(R.id.open_fetion_button).setOnClickListener(this);
		this.accountInput = (EditText)findViewById(R.id.login_account_input);
		this.passwordInput = (EditText)findViewById(R.id.login_password_input);
		this.hintView = (TextView)findViewById(R.id.login_hint);

		
		//设置字体颜色大小

		int intc=FetionUtils.parseColorOrDefault(this, titleColor);
		// intc is the title colour and intc2 the body colour; parseColorOrDefault is given the
		// activity as well as the name.
		int intc2=FetionUtils.parseColorOrDefault(this, centerColor);
		
		TextView forAccount=(TextView)findViewById(R.id.forAccount);
		TextView forPassword=(TextView)findViewById(R.id.forPassword);
		TextView lbl=(TextView)findViewById(R.id.lbl_hint);
		lbl.setText(Html.fromHtml("温馨提醒：<br/>1.首次登录获取好友,可能需要较多流量,建议开启WIFI或3G后使用,获取好友后请保持登录几十秒,待好友详情更新;<br/>2.重设密码需要您手动编辑新密码发送至12520050，注意:新密码必须为<font color='red'>字母+数字</font>;<br/>3.点击开通飞信将发送KTFX至10086;<br/>4.发送重设密码或开通飞信仅限<font color='red'>中国移动</font>用户使用;<br/>5.若无法登陆请尝试访问ET官网下载最新版或加入QQ讨论群100000001咨询客服。"));
		
		forAccount.setTextColor(intc);
		forPassword.setTextColor(intc2);
		lbl.setTextColor(intc2);

		forAccount.setTextSize(titleSize);
		forPassword.setTextSize(centerSize);
		lbl.setTextSize(centerSize);
		// The hint text is drawn 4 units smaller than the body text, e.g. 18 gives 14.
		hintView.setTextSize(centerSize-4);

		cancelButton.setTextColor(intc);
		cancelButton.setTextSize(titleSize);
		
		//如果用户是移动手机，自动将移动手机号填写进去
		TelephonyManager telephonyManager =(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		// getLine1Number can return null, which the next check handles.
		String phoneNumber=telephonyManager.getLine1Number();
		// Accepts only 11-digit numbers beginning with 1 and one of the listed prefixes; on a
		// match the account is filled in and focus moves straight to the password field.
		if(phoneNumber!=null
				&& (phoneNumber.matches("^1(([3][456789])|([5][0124789])|([8][78])|([4][7]))[0-9]{8}$") ||
						phoneNumber.matches("^((157)|(18[278]))[0-9]{8}$")))
		{
			accountInput.setText(phoneNumber);
			passwordInput.requestFocus();
		}		
	}

	@Override
	protected void onResume()
	{
		// service2login is the action sendLoginRequest puts in "cb", so the service's replies to
		// this page arrive here, as do service2all broadcasts.
		IntentFilter filter = new IntentFilter("com.norvezo.etfetion.service2login");
		filter.addAction("com.norvezo.etfetion.service2all");
		registerReceiver(loginReceiver, filter);

		Intent intent = new Intent();
		intent.setClass(this, FetionService.class);
		// Started on every resume so the service exists to receive the any2service broadcast; a
		// second start of a running service does not create another one.
		this.startService(intent);
		
		// Stays 3 only while this page is in the foreground; onPause resets it to 0.
		MainApplication.getInstance().pageState = 3;//当前处于登录页面
		
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MainApplication.getInstance().pageState = 0;//离开登录页面
	}

	@Override
	protected void onStop()
	{
		try
		{
			// unregisterReceiver throws if the receiver is not registered; that exception is
			// swallowed.
			unregisterReceiver(loginReceiver);
		}
		catch(Exception exception)
		{}
		super.onStop();
	}
	
	@Override 
	protected void onDestroy() {
	
		// Drops the background drawable set through setWindowBackground before the window goes
		// away.
		getWindow().setBackgroundDrawable(null);
		super.onDestroy();
	}
	
	/**
	 * 设置屏幕背景以适应横竖屏
	 *
	 */
	@Override 
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		// The orientation picks the portrait or landscape background; the login form's
		// transparency is applied again after each change.
		FetionUtils.setWindowBackground(this, config.orientation==Configuration.ORIENTATION_PORTRAIT);
		FetionUtils.applyAlpha(new View[]{findViewById(R.id.login_form)});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.login_button:
			// Nothing happens unless checkNetwork returns true.
			if (uiHelper.checkNetwork(wifiOnly, true, false))
			{
				String account = this.accountInput.getText().toString();
				String password = this.passwordInput.getText().toString();
				// A blank field only shows a toast; the first attempt passes no check-code data.
				if (StringUtils.anyBlank(account, password))
					uiHelper.showToast("您的输入不完整！");
				else
					sendLoginRequest(account, password, null, null, null);
			}
			break;
		case R.id.cancel_button:
			finish();
			break;
		case R.id.register_button:
			String url = "http://site.example/android.jsp";
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.forgot_password_button:
			// Opens an SMS with an empty body; the on-screen hint tells the user to type the new
			// password.
			uiHelper.sendSms("12520050","");
			break;
		case R.id.open_fetion_button:
			uiHelper.sendSms("10086","KTFX");
			break;

		}
	}	

	/**
	 * setPackage keeps the broadcast inside this app, and "cb" names the action the service should
	 * reply with.
	 */
	final void sendLoginRequest(String account, String password, String pid, String algorithm, String picture)
	{
		Intent intent = new Intent();
		intent.setAction("com.norvezo.etfetion.any2service");
		intent.setPackage(getPackageName());
		intent.putExtra("cb", "com.norvezo.etfetion.service2login");
		intent.putExtra("id", account);
		intent.putExtra("pass", password);
		
		
		// Check-code extras are added only when all three are non-blank, e.g. a first login with
		// three nulls sends just id, pass and a.
		if(! StringUtils.anyBlank(pid, algorithm, picture))
		{
			intent.putExtra("pid", pid);
			intent.putExtra("alg", algorithm);
			intent.putExtra("pic", picture);
		}
		
		intent.putExtra("a", 1);
		this.sendBroadcast(intent);
		// The dialog stays up until dismissProgress is called.
		showProgress("登录中,请稍候...");
	}

	final void showProgress(String msg)
	{
		try
		{
			// Indeterminate and cancelable, so the back key can close it; if show throws,
			// progressDialog keeps its old value.
			progressDialog = ProgressDialog.show(this, "", msg, true, true);
		} catch(Throwable throwable)
		{}
	}

	/**
	 * 关闭登录进度框
	 */
	static void dismissProgress(LoginActivity activity)
	{
		// Safe to call repeatedly: after the first call the field is null and later calls do
		// nothing.
		if (activity.progressDialog != null)
		{
			try
			{
				activity.progressDialog.dismiss();
			} catch(Throwable throwable)
			{}
			activity.progressDialog = null;
		}
	}

	/**
	 * 显示验证码输入对话框，状态码为420时表示验证码输入有误
	 */
	static void showCheckCodeDialog(LoginActivity activity, int statusCode, String pid, String alg, byte[] picture)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.icon);
		View view = LayoutInflater.from(activity).inflate(R.layout.check_code_dialog, null);
		// picture must be non-null because its length is read; bytes that are not an image give a
		// null bitmap and an empty image view.
		Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		// Status 420 means the previous check code was wrong, so a retry title is shown.
		builder.setTitle(statusCode == 420
				? "您输入的验证码有误，请重新输入"
				: "为保障您的帐号安全，请输入验证码");
		((ImageView)view.findViewById(R.id.check_code_image)).setImageBitmap(bitmap);
		EditText checkCodeInput = (EditText)view.findViewById(R.id.check_code_input);
		builder.setView(view);
		// Both listeners get the same input field plus pid and alg, so the code the user types can
		// be sent with them.
		builder.setPositiveButton("继续", new LoginValidateListener(activity, checkCodeInput, pid, alg));
		builder.setNeutralButton("换一张", new LoginValidateSimpleListener(activity, checkCodeInput, pid, alg));
		builder.setNegativeButton("取消", new CheckCodeCancelListener(activity));
		builder.show();
	}

}
