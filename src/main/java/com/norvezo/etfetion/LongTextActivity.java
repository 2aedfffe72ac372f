/*
 * Editor for longer message text, opened with an optional "body" extra and returning the edited
 * text as "body" with RESULT_OK. The confirm button sets a result only for non-blank text, so
 * leaving an empty editor looks like a cancel to the caller. Extension buttons start picker
 * activities with request codes 6, 9, 4 and 8, and onActivityResult posts runnables that add the
 * picked text to the input. A context menu on the input offers clear and, when the clipboard has
 * text, paste at the selection.
 */
package com.norvezo.etfetion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvezo.etfetion.util.StringUtils;

public class LongTextActivity
extends BaseActivity
implements View.OnClickListener
{

	EditText textInput;
	/**
	 * Read from the "prelogin" extra in onCreate and reset to false by clearPreLogin.
	 */
	boolean preLogin = false;
	TextView headerView;
	private Context context;
	private boolean enterSends=false;	

	static void clearPreLogin(LongTextActivity activity)
	{
		activity.preLogin = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_text_page);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		enterSends=pref.getBoolean("pref_enter_send", false);//enter发送信息

		this.textInput = (EditText)findViewById(R.id.content_text_input);
		this.headerView = (TextView)findViewById(R.id.long_text_header);

			// SendKeyListener is attached only when the preference is on; the text-change listener
			// is always attached.
			if (enterSends)
				textInput.setOnEditorActionListener(new SendKeyListener(this));
			
			textInput.addTextChangedListener(new LongTextInputListener(this,this));

		
		
		preLogin = this.getIntent().getBooleanExtra("prelogin", false);

		// A missing extra gives null, which leaves the field empty; otherwise the cursor goes to
		// the end, e.g. 12 characters puts it at 12.
		textInput.setText(this.getIntent().getStringExtra("body"));
		if (this.textInput.getText().toString().length()>0)
			this.textInput.setSelection(this.textInput.getText().toString().length());
		

		textInput.setOnCreateContextMenuListener(this);
		
		findViewById(R.id.confirm_long_text_button).setOnClickListener(this);
		findViewById(R.id.cancel_long_text_button).setOnClickListener(this);

		//扩展功能
		findViewById(R.id.ext_emotion).setOnClickListener(this);
		findViewById(R.id.ext_post_message).setOnClickListener(this);
		findViewById(R.id.ext_common_phrase).setOnClickListener(this);
		findViewById(R.id.ext_bless_cat).setOnClickListener(this);
		

	}
		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.setHeaderTitle("选择操作");

		if (view.getId() == R.id.content_text_input) {
			// Menu ids 8 and 10 are the cases handled in onContextItemSelected.
			menu.add(0, 8, 0, "清空输入框");

			ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			//剪贴板有内容时才显示粘帖
			if((clipboard.getText() != null) && (clipboard.getText().length() > 0)) {
				menu.add(0, 10, 0, "粘帖");
			}
		}
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		case 8:			
				this.textInput.setText(null);		
			break;

        case 10:
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            insertText(clipboard.getText().toString());//粘帖
            break;
	
	
	}
		
		// super is still called for the handled ids, and its return value is what is returned.
		return super.onContextItemSelected(item);
	}

	final void insertText(String text)
	{
		// Selection ends can come in either order, so min and max are taken. With start 7 and end
		// 3, characters 3 to 7 are replaced; with no selection both are equal and the text is just
		// inserted at the cursor.
		int selStart = textInput.getSelectionStart();
		int selEnd = textInput.getSelectionEnd();

		int min = Math.min(selStart, selEnd);
		int max = Math.max(selStart, selEnd);        
		final Editable editable = textInput.getText();
		editable.replace(min, max, text, 0, text.length());
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.confirm_long_text_button:
			
			// For blank text no result is set, so the caller gets RESULT_CANCELED from finish.
			if (!StringUtils.isBlank(textInput.getText().toString()))
			{
				Intent intent = new Intent();
				intent.putExtra("body", textInput.getText().toString());
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.cancel_long_text_button:
			finish();
			break;
		case R.id.ext_emotion:
			  Intent intent = new Intent(this, SmileyActivity.class);
			  // The request codes chosen here are what onActivityResult switches on.
			  this.startActivityForResult(intent, 6);
			  break;
			  
		case R.id.ext_common_phrase:
			 Intent phraseIntent = new Intent(this, CommonPhraseActivity.class);
			 this.startActivityForResult(phraseIntent, 9);
			 break;
			 
		case R.id.ext_post_message:
			 Intent contactIntent = new Intent(this, ContactListActivity.class);
			 this.startActivityForResult(contactIntent, 4);
			 break;
	 		 
		case R.id.ext_bless_cat:
			 Intent blessIntent = new Intent(this,BlessCatActivity.class);
			 this.startActivityForResult(blessIntent, 8);
			 break;

		
		}


		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		// Cancelled pickers are ignored; a successful result is assumed to carry an intent.
		if (resultCode != RESULT_OK)
			return;			
		
		switch (requestCode)
		{
		// The emoticon picker returns its code in "c" and a description in "d"; nothing is added
		// without a code.
		case 6:
			String code = intent.getStringExtra("c");
			String desc = intent.getStringExtra("d");
			if (code != null)
				this.textInput.post(new AddEmoticonToastRunnable(this, code, desc));
			break;
			
		case 4:
			// The contact picker returns its text under "scs".
			String body = intent.getStringExtra("scs");
			if (!StringUtils.isBlank(body))
				this.textInput.post(new AppendTextRunnable(this, body));
			break;
			
		// Phrase and bless pickers both return text under "body" and are handled the same way.
		case 9:
		case 8:
			String msg = intent.getStringExtra("body");
			if (!StringUtils.isBlank(msg))
				this.textInput.post(new AppendTextRunnable(this,msg));
			break;
			
		}			

}

}
