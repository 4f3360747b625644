/*
 * Edits one profile field, named by the TAG_KEY extra, with TAG_TITLE as its label and TAG_VALUE
 * as its starting text. The key sets the input's length limit, line mode and hint. Submit sends
 * the key and text through changeUserInfo_V2 and disables the button until the callback runs. On
 * success the key and new value go back to the caller under RESULT_CODE_OK and the screen closes;
 * on failure a toast appears and the button is enabled again.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;

public class UserInfoEditActivity extends BSActivity
{
	RelativeLayout 	titleLayout;
	TextView		titleText;
	EditText		mUserInfoEditor;
	Button			mSubmitBtn;

	String			mUserInfoType;
	String			mUserInfoValue;
	String			mKey;
	Context			mContext;
	UserInterfaces	mUserInterfaces;
	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);

		mContext = this;
		// One interface object, with its callback set once, serves every submit from this screen.
		mUserInterfaces = new UserInterfaces(mContext);
		mUserInterfaces.setOnRequestFinishedListener(mOnChangeUserInfoCallback);

		mInputMethodManager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);

		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

		ImageView icon = (ImageView)titleLayout.findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.back_btn);
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleText = (TextView)titleLayout.findViewById(R.id.text);
		mUserInfoType = getIntent().getStringExtra("TAG_TITLE");
		mUserInfoValue = getIntent().getStringExtra("TAG_VALUE");
		mKey = getIntent().getStringExtra("TAG_KEY");

		// The title is a fixed prefix followed by the field label passed in TAG_TITLE.
		titleText.setText("修改" + mUserInfoType);
		mUserInfoEditor = (EditText)findViewById(R.id.user_info_editor);
		initEditText();

		mSubmitBtn = (Button)findViewById(R.id.submit_button);
		mSubmitBtn.setOnClickListener(mOnSubmitUserInfo);

		// Enables submit only while the editor holds text. It runs only on changes, so before any
		// edit the button keeps the state its layout gives it.
		TextWatcher userInfoTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (mUserInfoEditor.length() > 0) 
				{
					mSubmitBtn.setEnabled(true);
				}
				else
				{
					mSubmitBtn.setEnabled(false);	
				}
			}
		};
		mUserInfoEditor.addTextChangedListener(userInfoTextWatcher);
	}

	private void initEditText()
	{
		// These defaults (70 characters, multi-line, no hint) apply to any key not listed. For
		// example, "nick" becomes 14 characters on a single line.
		int inputLength = 70;
		boolean isSingleLine = false;
		String hint = "";
		switch (mKey) {
			case "nick":
				inputLength = 14;
				isSingleLine = true;
				hint = "请输入昵称（限14字）";
				break;
			case "gender":
				inputLength = 1;
				isSingleLine = true;
				hint = "请输入性别";
				break;
			case "intro":
				inputLength = 20;
				hint = "请输入个性签名";
				break;
			case "city":
				inputLength = 15;
				hint = "请输入城市";
				break;
			case "address":
				inputLength = 70;
				hint = "请输入地址";
				break;
		}
		mUserInfoEditor.setSingleLine(isSingleLine);
		mUserInfoEditor.setHint(hint);
		// setFilters replaces any filters from the layout. Because it runs before setText, a
		// 20-character starting nickname shows only its first 14.
		mUserInfoEditor.setFilters(new InputFilter[] {new InputFilter.LengthFilter(inputLength)});
		mUserInfoEditor.setText(mUserInfoValue);
		// the length filter may have shortened the text, so place the cursor at the end of what is shown
		mUserInfoEditor.setSelection(mUserInfoEditor.getText().length());

	}



	IServerInterfaceCallBack mOnChangeUserInfoCallback = new IServerInterfaceCallBack() {
	
		@Override
		public void onRequestFinished(Object obj, String errInfo) 
		{
			// Here a null errInfo means success, unlike UserInfoActivity's callback, which parses
			// errInfo as a status code.
			if (null ==  errInfo)
			{
				Intent intent = new Intent(mContext, UserInfoNewActivity.class);
				intent.putExtra("TAG_KEY", mKey);
				intent.putExtra("TAG_VALUE", mUserInfoValue);
				// The caller must check for RESULT_CODE_OK rather than RESULT_OK. The component set on the
				// intent plays no part in delivery; only its extras matter.
				setResult(CommonUtil.RESULT_CODE_OK, intent);

				finish();
			}
			else{
				SuperToastUtil.showSuperCardToast(
						UserInfoEditActivity.this,
						getString(R.string.status_message_modify_userinfo_fail),
						SuperToastUtil.WarningToast,
						1500, null);
				// Re-enabled so the user can retry the same text.
				mSubmitBtn.setEnabled(true);
			}
		}
	};
	
	View.OnClickListener mOnSubmitUserInfo = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mInputMethodManager.isActive())
				mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			String text_value = mUserInfoEditor.getText().toString();
			// The value sent is the one reported as saved, whatever is typed meanwhile.
			mUserInfoValue = text_value;
			mUserInterfaces.changeUserInfo_V2(mKey, text_value);
			// Disabled while the request is in flight to prevent duplicate submits. Only the
			// failure branch of the callback re-enables it.
			mSubmitBtn.setEnabled(false);
		}
	};
}
