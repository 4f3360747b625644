/*
 * Collects a feedback message and an optional QQ number and sends them through
 * FeedbackHttpInterfaces. A text watcher enables submit only while the message field is non-empty.
 * The isSending flag ignores further taps until the current request reports back, and then a
 * success or failure toast is shown.
 */
package com.zalnolor.callcall.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.httpInterface.FeedbackHttpInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.util.SuperToastUtil;

public class FeedbackActivity extends BSActivity {
	TextView titleText;
	EditText feedback_editor,feedback_qq_editor;
	Button submit_feedback_btn;
	/**
	 * True from the moment a send is issued until its callback runs. Taps in between are ignored.
	 */
	boolean isSending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        
        ImageView icon = (ImageView)findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.back_btn);
		icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		titleText=(TextView)findViewById(R.id.text);
		titleText.setText(getResources().getText(R.string.title_activity_feedback));
		
		feedback_qq_editor = (EditText)findViewById(R.id.feedback_qq_editor);
		feedback_editor=(EditText)findViewById(R.id.feedback_editor);
		TextWatcher feedbackTextWatcher=new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Checks the editor's length rather than s, after every change. The button is
				// assigned later in onCreate, which works because the watcher only fires on edits
				// made after onCreate.
				if(feedback_editor.length()>0)
					submit_feedback_btn.setEnabled(true);
				else
					submit_feedback_btn.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		};
		feedback_editor.addTextChangedListener(feedbackTextWatcher);
		submit_feedback_btn=(Button)findViewById(R.id.submit_feedback_btn);
		submit_feedback_btn.setOnClickListener(mOnSubmitFeedback);
	}
	
	View.OnClickListener mOnSubmitFeedback = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(!isSending){
				String feedbackMsg = feedback_editor.getText().toString();
				String qqNumber = feedback_qq_editor.getText().toString();
				// A new interface object and listener are created for each send, so each callback
				// belongs to one request.
				FeedbackHttpInterfaces feedbackHttpInterface = new FeedbackHttpInterfaces(FeedbackActivity.this);
				feedbackHttpInterface.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
					@Override
					public void onRequestFinished(Object obj, String errInfo) {
						// A null errInfo means success here. Any non-null string counts as
						// failure.
						if(errInfo == null){
							SuperToastUtil.showSuperCardToast(FeedbackActivity.this,
									R.string.feedback_send_sucess_toast, SuperToastUtil.InformationToast, 2750, null);
						}else{
							SuperToastUtil.showSuperCardToast(FeedbackActivity.this,
									R.string.feedback_send_fail_toast, SuperToastUtil.WarningToast, 2750, null);
						}
						isSending = false;
					}
				});
				feedbackHttpInterface.sendFeedbackMessage(feedbackMsg, qqNumber);
				// Set once the request has been issued and cleared again in the callback, which
				// lets the next tap send.
				isSending = true;
			}
		}
	};
 }
