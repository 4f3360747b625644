/*
 * Binds a phone number to the account using an SMS verification code. Tapping get-code sends the
 * typed number through UserInterfaces.getSMSCode and starts a once-a-second countdown on the
 * button, which stays unclickable until the count reaches zero. After each edit of the code field,
 * the bind button is enabled only while that field holds text. Tapping bind hides the keyboard,
 * checks both fields and calls bindPhone, showing a toast when the returned LoginResult reports
 * RESULT_CODE_OK. Both server replies are logged.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.entity.QQSSOInfo;
import com.zalnolor.callcall.entity.RequestStatusCode;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.umeng.socialize.controller.UMSocialService;
import com.zalnolor.callcall.util.CommonUtil;

public class BindPhoneActivity extends BSActivity {

	QQSSOInfo qqSsoInfo = null;
	Boolean isBinding = false;

	RelativeLayout titleLayout;

	EditText bind_phone_number_editor;
	EditText verification_code;
	Button get_code_btn;
	Button bind_phone_btn;
	LinearLayout bind_phone_layout;
	View bind_phone_mask;

	UMSocialService mController;

	InputMethodManager mInputMethodManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		bind_phone_number_editor = (EditText) findViewById(R.id.bind_phone_number_editor);
		verification_code = (EditText) findViewById(R.id.verification_code);
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		bind_phone_btn = (Button) findViewById(R.id.bind_phone_btn);
		bind_phone_layout = (LinearLayout) findViewById(R.id.bind_phone_layout);
		bind_phone_mask = findViewById(R.id.bind_phone_mask);
		View.OnClickListener clicks = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both buttons: the get-code button is matched by identity,
				// and any other view it is attached to, here only the bind button, goes to
				// bind_phone_btn.
				if (v == get_code_btn) get_code_btn(); else bind_phone_btn();
			}
		};
		get_code_btn.setOnClickListener(clicks);
		bind_phone_btn.setOnClickListener(clicks);
		initView();
	}

	void initView() {
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setTitle(titleLayout, R.string.bind_phone_title);

		ImageView backButton = (ImageView) titleLayout.findViewById(R.id.left_icon);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so clearing the code field disables binding again.
				if (verification_code.length() > 0) {
					bind_phone_btn.setEnabled(true);
				} else {
					bind_phone_btn.setEnabled(false);
				}
			}
		};

		verification_code.addTextChangedListener(textWatcher);

		// Touching the form background hides the soft keyboard; returning true consumes the touch.
		bind_phone_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(
							v.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				return true;
			}
		});
	}
	
	void get_code_btn() {
		String phonenum = bind_phone_number_editor.getEditableText().toString();
		// A blank number only shows a toast: no request is sent and the countdown doesn't start.
		if (phonenum == null || phonenum.equalsIgnoreCase("")) {
			Toast.makeText(this, getString(R.string.empty_phonenum), Toast.LENGTH_LONG).show();
		} else {
			// The button is made unclickable before the request goes out, so taps during the
			// countdown can't send another SMS request.
			disableGetVerifyCode();
			UserInterfaces userInterface = new UserInterfaces(this);
			userInterface
					.setOnRequestFinishedListener(new IServerInterfaceCallBack() {

						@Override
						public void onRequestFinished(Object obj,
								String errInfo) {
							// Either result is only logged, and a failed request doesn't end the
							// countdown early.
							if (errInfo == null) {
								Log.e("getverifycode", obj.toString());
							} else {
								Log.e("getverifycode", errInfo);
							}
						}
					});
			userInterface.getSMSCode(phonenum);
		}
	}

	private void disableGetVerifyCode() {
		get_code_btn.setClickable(false);
		// The label starts at VERIFY_CODE_BLOCK_TIME followed by the block_string_end text, and
		// the countdown is given that same starting value.
		String text = Integer.toString(CommonUtil.VERIFY_CODE_BLOCK_TIME) + getString(R.string.block_string_end);
		get_code_btn.setText(text);
		updateGetVerifyCodeStatus(CommonUtil.VERIFY_CODE_BLOCK_TIME);
	}

	/**
	 * Each step shows one less, a second after the last: starting from 60 the label reads 59,
	 * 58, ... 1. At 0 the get-code text returns and the button becomes clickable again.
	 */
	void updateGetVerifyCodeStatus(final int time) {
		// Posting to the main looper lets the delayed step update the button on the UI thread;
		// each call schedules just one step, and updateGetVerifyCodeUI schedules the next.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				updateGetVerifyCodeUI(time - 1);
			}
		}, 1000);
	}

	void updateGetVerifyCodeUI(int time) {
		// The chain of steps through updateGetVerifyCodeStatus ends here once time is no longer
		// positive.
		if (time > 0) {
			String text = Integer.toString(time) + getString(R.string.block_string_end);
			get_code_btn.setText(text);
			updateGetVerifyCodeStatus(time);
		} else {
			get_code_btn.setText(R.string.getcode);
			get_code_btn.setClickable(true);
		}
	}


	public void bind_phone_btn() {
		// The keyboard is hidden before validation, so the toasts below are not covered by it.
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(
					bind_phone_btn.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		String number = bind_phone_number_editor.getText().toString();
		if (number == null || number.equalsIgnoreCase("")) {
			Toast.makeText(this, getString(R.string.empty_phonenum), Toast.LENGTH_SHORT)
					.show();
		} else {
			String verifycode = verification_code.getText().toString();
			// The code is checked only after a non-empty number; each missing field shows its own
			// short toast and sends nothing.
			if (verifycode == null || verifycode.equalsIgnoreCase("")) {
				Toast.makeText(this, getString(R.string.empty_verifycode), Toast.LENGTH_SHORT)
						.show();
			} else {
				UserInterfaces userInterface = new UserInterfaces(this);
				userInterface
						.setOnRequestFinishedListener(new IServerInterfaceCallBack() {

							@Override
							public void onRequestFinished(Object obj,
									String errInfo) {
								// Only an OK status gets a toast; a non-OK status or an error
								// string is just logged, and the page stays open either way.
								if (errInfo == null) {
									Log.e("bind phone", obj.toString());
									LoginResult statusCode = (LoginResult) obj;
									if (statusCode.getStatusCode() == CommonUtil.RESULT_CODE_OK) {
										Toast.makeText(BindPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Log.e("bind phone", errInfo);
								}
							}
						});
				userInterface.bindPhone(number, verifycode);
			}
		}
	}

}
