/*
 * Lets the user pick one of three delay lengths for an order and send it to the server. initData
 * fills three parallel lists, indexed 0 to 2: item view ids, radio button ids and delay times in
 * milliseconds. initView wires the items to one shared click listener, which records the chosen
 * index and checks only the matching radio button. Submitting shows a progress dialog and sends
 * the order id with the chosen delay through OrderInterfaces. The callback then dismisses the
 * dialog and shows either a success toast that closes the page when it goes away, or a warning
 * toast that leaves the page open.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OrderInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import java.util.ArrayList;

public class ApplyDelayActivity extends BSActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_apply_delay);
		initData();
		initView();
	}
	
	private void initData() {
		// getStringExtra returns null when the caller supplied no "TAG_ORDER_ID" extra, and that
		// null is what later goes to addOrderTime.
		mOrderID = getIntent().getStringExtra("TAG_ORDER_ID");
		mApplyDelayItemIds.add(R.id.apply_delay_item1);
		mApplyDelayItemIds.add(R.id.apply_delay_item2);
		mApplyDelayItemIds.add(R.id.apply_delay_item3);
		mRadioButtonIds.add(R.id.radiobutton1);
		mRadioButtonIds.add(R.id.radiobutton2);
		mRadioButtonIds.add(R.id.radiobutton3);
		// Delays are in milliseconds: 5*60*1000 = 300000, so the three options are 300000, 600000
		// and 900000, and entry i matches item i and radio button i above.
		mApplyDelayTime.add(5*60*1000);
		mApplyDelayTime.add(10*60*1000);
		mApplyDelayTime.add(15*60*1000);
	}

	private void initView() {
		initTitleView();
		initDialog();
		// Items are looked up by the ids stored in initData, so initData must run first; all three
		// share one listener that tells them apart by view id.
		mApplyDelayItem1 = findViewById(mApplyDelayItemIds.get(0));
		mApplyDelayItem1.setOnClickListener(mOnApplyDelayItemListener);
		mApplyDelayItem2 = findViewById(mApplyDelayItemIds.get(1));
		mApplyDelayItem2.setOnClickListener(mOnApplyDelayItemListener);
		mApplyDelayItem3 = findViewById(mApplyDelayItemIds.get(2));
		mApplyDelayItem3.setOnClickListener(mOnApplyDelayItemListener);
		mRadioButton1 = (RadioButton) findViewById(mRadioButtonIds.get(0));
		mRadioButton2 = (RadioButton) findViewById(mRadioButtonIds.get(1));
		mRadioButton3 = (RadioButton) findViewById(mRadioButtonIds.get(2));
		// mRadioButtons keeps the same 0..2 order as mApplyDelayItemIds, which the item listener
		// relies on when it checks button i for item i.
		mRadioButtons.add(mRadioButton1);
		mRadioButtons.add(mRadioButton2);
		mRadioButtons.add(mRadioButton3);
		mSubmitButton = (Button) findViewById(R.id.submit_button);
		mSubmitButton.setOnClickListener(mSubmitListener);
	}

	private void initTitleView() {
		TextView titleTextView = (TextView) findViewById(R.id.text);
		titleTextView.setText(getResources().getString(R.string.apply_delay_page_title));
		ImageView backButton = (ImageView) findViewById(R.id.left_icon);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void showLoadingDialog() {
		mLoadingDialog.show();
	}
	
	private void dismissLoadingDialog() {
		mLoadingDialog.dismiss();
	}
	
	private void initDialog() {
		// Built once and reused for every submit; setCancelable(false) keeps it up until the
		// server callback dismisses it.
		mLoadingDialog = new SweetAlertDialog(mContext,SweetAlertDialog.PROGRESS_TYPE);
		mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(getResources().getString(R.string.app_green_color)));
		mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_apply_delay));
		mLoadingDialog.setCancelable(false);
	}
	
	private View.OnClickListener mOnApplyDelayItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Walks all items so exactly one button ends up checked: tapping the second item sets
			// mCheckedIndex to 1, checks button 1 and unchecks buttons 0 and 2.
			int id = v.getId();
			for ( int i=0;i<mApplyDelayItemIds.size();i++) {
				if ( id == mApplyDelayItemIds.get(i)) {
					mCheckedIndex = i;
					mRadioButtons.get(i).setChecked(true);
				} else {
					mRadioButtons.get(i).setChecked(false);
				}
			}
		}
	};
	
	
	private View.OnClickListener mSubmitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// mCheckedIndex starts at 0, so submitting without tapping an item sends the first
			// delay, 300000.
			showLoadingDialog();
			// A new OrderInterfaces is made per tap, and the delay goes out as its decimal string,
			// for example "600000" for index 1.
			OrderInterfaces mOrderInterfaces = new OrderInterfaces(mContext);
			mOrderInterfaces.setOnRequestFinishedListener(mAddOrderTimeCallback);
			mOrderInterfaces.addOrderTime(mOrderID,String.valueOf(mApplyDelayTime.get(mCheckedIndex)));
		}
	};

	private IServerInterfaceCallBack mAddOrderTimeCallback = new IServerInterfaceCallBack() {
		@Override
		public void onRequestFinished(Object obj, String errInfo) {
			dismissLoadingDialog();
			// errInfo is parsed as a numeric result code; only CommonUtil.RESULT_CODE_OK counts as
			// success, and every other code shows the failure warning.
			switch(Integer.valueOf(errInfo)) {
			case CommonUtil.RESULT_CODE_OK:
				// The wrapped dismiss listener finishes the activity once the 2750 ms success
				// toast goes away.
				SuperToastUtil.showSuperCardToast(ApplyDelayActivity.this, 
						R.string.apply_delay_succcess, 
						SuperToastUtil.InformationToast, 
						2750,
						new OnDismissWrapper(null, onDismissListener));
				break;
			default:
				// The failure toast has no dismiss listener, so the page stays open for another
				// try.
				SuperToastUtil.showSuperCardToast(ApplyDelayActivity.this, 
						R.string.status_message_apply_delay_fail, 
						SuperToastUtil.WarningToast, 
						2750, 
						null);
				break;
			}
		}
	};
	
	private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
		@Override
		public void onDismiss(View view) {
			finish();
		}
	};
	
	private Context mContext;
	private ArrayList<Integer> mApplyDelayItemIds = new ArrayList<Integer>();
	private ArrayList<Integer> mRadioButtonIds = new ArrayList<Integer>();
	private View mApplyDelayItem1;
	private View mApplyDelayItem2;
	private View mApplyDelayItem3;
	private Button mSubmitButton;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private ArrayList<RadioButton> mRadioButtons = new ArrayList<RadioButton>();
	/**
	 * Delay lengths in milliseconds, parallel to mApplyDelayItemIds and mRadioButtons.
	 */
	private ArrayList<Integer> mApplyDelayTime = new ArrayList<Integer>();
	private String mOrderID = null;
	/**
	 * Index of the currently chosen delay into the three parallel lists.
	 */
	private int mCheckedIndex = 0;
	private SweetAlertDialog mLoadingDialog;
}
