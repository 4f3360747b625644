/*
 * Lets the user pick one complaint reason from four radio buttons split across two RadioGroups,
 * optionally type more text, and return both to the caller. Clicking a button clears the other
 * group, so only one option is checked across all four. The click also records that button's label
 * as the chosen option and enables submit. Submit puts the option and the typed text into the
 * result intent and finishes with RESULT_OK.
 */
package com.zalnolor.callcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;

public class ComplainActivity extends BSActivity {
	
	RelativeLayout titleLayout;
	TextView titleText;

	RadioGroup radioGroup1;
	RadioGroup radioGroup2;
	RadioButton radioGroupButton0;
	RadioButton radioGroupButton1;
	RadioButton radioGroup2Button0;
	RadioButton radioGroup2Button1;
	EditText other_complain_editor;
	/**
	 * Label of the last clicked radio button. It stays empty until a button is clicked.
	 */
	private String mComplainText = "";
	/**
	 * Rewritten by the text watcher after every edit, so it always matches the editor.
	 */
	private String mOtherComplainText = "";
	Button submit_complain_btn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        
        //设置标题处
        titleLayout=(RelativeLayout)findViewById(R.id.titleLayout);
        ImageView icon = (ImageView)titleLayout.findViewById(R.id.left_icon);
		icon.setImageResource(R.drawable.back_btn);
		// Acts like the hardware back key. No result is set, so the caller gets the default
		// RESULT_CANCELED.
		icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		titleText=(TextView)titleLayout.findViewById(R.id.text);
		titleText.setText(getResources().getText(R.string.complain_title));

		submit_complain_btn = (Button)findViewById(R.id.submit_complain_btn);
		submit_complain_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The class named here does not affect delivery. setResult returns the extras to
				// whichever activity started this one for a result.
				Intent intent=new Intent(ComplainActivity.this, AskActivity.class);
				intent.putExtra("TAG_COMPLAIN_OPTION",mComplainText);
				intent.putExtra("TAG_COMPLAIN_TEXT",mOtherComplainText);
				setResult(RESULT_OK,intent);
				ComplainActivity.this.finish();
			}
		});
		
		initRadioButtons();
		
		other_complain_editor=(EditText)findViewById(R.id.other_complain_editor);
		TextWatcher otherComplainTextWatcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				mOtherComplainText = s.toString();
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
		other_complain_editor.addTextChangedListener(otherComplainTextWatcher);
		
		
	}
	
	 private View.OnClickListener radioButtonClickListener = new View.OnClickListener(){
	        @Override
	        public void onClick(View v) {
	        	// Each RadioGroup only keeps its own buttons exclusive. Clearing the opposite
	        	// group here keeps a single choice across all four buttons.
	        	switch(v.getId()){
	        	case R.id.radioGroupButton0:
	        	case R.id.radioGroupButton1:
	        		radioGroup2.clearCheck();
	        		break;
	        	case R.id.radioGroup2Button0:
	        	case R.id.radioGroup2Button1:
	        		radioGroup1.clearCheck();
	        		break;
	        	}
	        	// The displayed label becomes the option value sent back, so it follows whatever
	        	// string the layout shows.
	        	mComplainText = ((RadioButton)v).getText().toString();
	    		// Submit is enabled on the first selection and never disabled again here.
	    		if(!submit_complain_btn.isEnabled())
	    			submit_complain_btn.setEnabled(true);
	        }
	 };
	 /**
	  * The click listener this wires up uses submit_complain_btn, which onCreate assigns before
	  * calling this method.
	  */
	 private void initRadioButtons(){
		 radioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
	     radioGroup2 = (RadioGroup)findViewById(R.id.radioGroup2);
	     radioGroupButton0 = (RadioButton)findViewById(R.id.radioGroupButton0);
	     radioGroupButton1 = (RadioButton)findViewById(R.id.radioGroupButton1);
	     radioGroup2Button0 = (RadioButton)findViewById(R.id.radioGroup2Button0);
	     radioGroup2Button1 = (RadioButton)findViewById(R.id.radioGroup2Button1);
	     
	     radioGroupButton0.setOnClickListener(radioButtonClickListener);
	     radioGroupButton1.setOnClickListener(radioButtonClickListener);
		 radioGroup2Button0.setOnClickListener(radioButtonClickListener);
		 radioGroup2Button1.setOnClickListener(radioButtonClickListener);
	 }
}
