/*
 * Shows the detail of one offline answer. It reads the question topic, question id, answer id and
 * a came-from-list flag from the Intent, then requests the answer behind a non-cancelable loading
 * dialog. A successful reply is bound to a RecyclerView adapter and fills the favorite and comment
 * counts. A failed reply shows a warning toast whose dismissal closes the screen. The favorite
 * toggle sends a request and updates the local count at once. The comment buttons open comment
 * screens after a 700 ms delay. While the activity is resumed, the proximity sensor switches the
 * shared audio player between speaker and earpiece during playback.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.rey.material.widget.Button;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.OfflineAnswerDetailAdapter;
import com.zalnolor.callcall.entity.OfflineAnswer;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.plugins.inputLayout.OnOptionSelectedListener;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

public class OfflineAnswerDetailActivity extends BSActivity implements SensorEventListener {
	
	private Context mContext;
	/**
	 * Taken from the app-wide instance, so playback can be shared with other screens. This
	 * activity only toggles the speaker and stops audio in onDestroy.
	 */
	private CallCallAudioRecorder mAudioPlayer = 
				CallCallApp.getInstance().getCallCallAudioRecorderInstance();
	private Sensor mSensor;
	private SensorManager mSensorManager;
	
	private TextView mQuestionTopicTextView, mFavoriteIconTextView, mCommentIconTextView;
	private TextView mFavoriteCountTextView, mCommentCountTextView;
	private LinearLayoutManager mLinearLayoutManager;
	private RecyclerView mAnswerRecyclerView;
	private OfflineAnswerDetailAdapter mOfflineAnswerDetailAdapter;
	private OfflineInterfaces mOfflineDetailInterfaces;
	private SweetAlertDialog mLoadingDialog;
	/**
	 * Null until the detail request succeeds; the favorite listener ignores taps until then.
	 */
	private OfflineAnswer mOfflineAnswer;
	private Button mCommentButton;
	private Button mAddCommentButton;
	
	private String mQuestionTopic, mQuestionID, mAnswerID;
	/**
	 * True when opened from the answer list. A tap on the title then finishes this screen instead
	 * of opening a new list.
	 */
	private boolean mStartFromAnswerListFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
		setContentView(R.layout.activity_offline_answer_detail);
		
		// Must precede initView, because initView ends by sending the request that uses
		// mOfflineDetailInterfaces and mAnswerID.
		initData();
		
		initView();
		
	}
	
	private void initData() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	    
	    mQuestionTopic = getIntent().getStringExtra("TAG_OFFLINE_QUESTION_TOPIC");
	    mQuestionID = getIntent().getStringExtra("TAG_OFFLINE_QUESTION_ID");
	    mAnswerID = getIntent().getStringExtra("TAG_OFFLINE_ANSWER_ID");
	    // Defaults to false when the extra is absent.
	    mStartFromAnswerListFlag = getIntent().getBooleanExtra("TAG_START_FROM_OFFLINE_ANSWER_LIST", false);
	    mOfflineDetailInterfaces = new OfflineInterfaces(this);
	    // The callback is attached before any request is made, so the detail response reaches
	    // mGetOfflineAnswerDetailCallback.
	    mOfflineDetailInterfaces.setOnRequestFinishedListener(mGetOfflineAnswerDetailCallback);
	}
	
	private void initView() {
		initTitleView();
		// The dialog is built here because getOfflineAnswerDetail shows it at the end of this
		// method.
		initDialog();
		
		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		mAnswerRecyclerView = (RecyclerView)findViewById(R.id.answer_recyclerview);
		mAnswerRecyclerView.setLayoutManager(mLinearLayoutManager);
		
		mQuestionTopicTextView = (TextView)findViewById(R.id.title_textview);
		mQuestionTopicTextView.setText(mQuestionTopic);
		mQuestionTopicTextView.setOnClickListener(mTopicListener);
		
		Typeface mTypeface = new FontAwesome().getTypeface(mContext);
		mFavoriteIconTextView = (TextView)findViewById(R.id.favorite_icon_textview);
		mFavoriteIconTextView.setTypeface(mTypeface);
		mFavoriteIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_bookmark.getCharacter()));
		mCommentIconTextView = (TextView)findViewById(R.id.comments_icon_textview);
		mCommentIconTextView.setTypeface(mTypeface);
		mCommentIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_comments.getCharacter()));
		
		mCommentCountTextView = (TextView)findViewById(R.id.comments_count_textview);
		mFavoriteCountTextView = (TextView)findViewById(R.id.favorite_count_textview);
		
		findViewById(R.id.favorite_layout).setOnClickListener(mFavoriteListener);
		findViewById(R.id.comments_layout).setOnClickListener(mCommentListener);
		
		mCommentButton = (Button)findViewById(R.id.comment_button);
		// Shows a count of 0 until the detail arrives and the callback fills in the real reply
		// count.
		mCommentButton.setText(getString(R.string.offline_answer_detail_comment, 0));
		mCommentButton.setOnClickListener(mCommentListener);
		
		mAddCommentButton = (Button)findViewById(R.id.add_comment_button);
		mAddCommentButton.setOnClickListener(mAddCommentListener);
		
		// Runs last, after every view the response callback touches has been looked up.
		getOfflineAnswerDetail();
	}
	
	private void initTitleView() {
		TextView titleTextView = (TextView)findViewById(R.id.text);
		titleTextView.setText(getString(R.string.offline_answer_detail_page_title));
		ImageView backButton = (ImageView)findViewById(R.id.left_icon);
		backButton.setBackgroundResource(R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initDialog() {
		mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
		mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(
				getResources().getString(R.string.app_green_color)));
	    mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_getofflineanswerdetail));
	    // Not cancelable, so only dismissLoadingDialog, called from the response callback, closes
	    // it.
	    mLoadingDialog.setCancelable(false);
	}
	
	private void getOfflineAnswerDetail() {
		showLoadingDialog();
		mOfflineDetailInterfaces.getOfflineAnswerDetail(mAnswerID);
	}
	
	private void showLoadingDialog() {
		mLoadingDialog.show();
	}
	
	private void dismissLoadingDialog() {
		mLoadingDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so sensor events arrive only while the screen is
        // in the foreground.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

	@Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }
    
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the shared player only if it is playing when the screen goes away.
    	if(mAudioPlayer.isPlayerPlaying()) {
    		mAudioPlayer.stopAudio();
    	}
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	private View.OnClickListener mTopicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mStartFromAnswerListFlag) {
				finish();
			} else {
				Intent intent = new Intent(mContext, OfflineAnswerListActivity.class);
				intent.putExtra("TAG_OFFLINE_QUESTION_ID", mQuestionID);
				intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", mQuestionTopic);
				mContext.startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener mCommentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabling the button and delaying the launch by 700 ms absorbs repeated taps. This
			// listener is also attached to comments_layout, so taps there disable mCommentButton
			// too.
			mCommentButton.setEnabled(false);
			mCommentButton.postDelayed(new Runnable() {
				
				@Override
				public void run() {

					Intent intent = new Intent(mContext, CommentsActivity.class);
					intent.putExtra("TAG_OFFLINE_QUESTION_ID", mQuestionID);
					intent.putExtra("TAG_OFFLINE_ANSWER_ID", mAnswerID);
					startActivity(intent);
					mCommentButton.setEnabled(true);
				
				}
			}, 700);
			
		}
	};
	
	private View.OnClickListener mAddCommentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mAddCommentButton.setEnabled(false);
			// Same guard as the comment button: disabled until the delayed launch runs 700 ms
			// later.
			mAddCommentButton.postDelayed(new Runnable() {
				
				@Override
				public void run() {

					Intent intent = new Intent(mContext, AddCommentsActivity.class);
					intent.putExtra("TAG_OFFLINE_QUESTION_ID", mQuestionID);
					intent.putExtra("TAG_OFFLINE_ANSWER_ID", mAnswerID);
					mContext.startActivity(intent);
					mAddCommentButton.setEnabled(true);
				
				}
			}, 700);
			
		}
	};
	
	private View.OnClickListener mFavoriteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mOfflineAnswer != null) {
			OfflineInterfaces interfaces = new OfflineInterfaces(mContext);
			// The response is ignored. The local flag and count change at once, whatever the
			// server answers.
			interfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {

				@Override
				public void onRequestFinished(Object JsonObj, String status) {
					
				}
			});
			// Example: collected with a count of 5, a tap sends false, clears the flag and shows
			// 4. A second tap sends true and shows 5 again.
			if(mOfflineAnswer.isCollected()) {
				interfaces.collectOfflineAnswer(mOfflineAnswer.getAnswerID(), false);
				mOfflineAnswer.setCollected(false);
				mOfflineAnswer.setCollect(mOfflineAnswer.getCollect() - 1);
				mFavoriteIconTextView.setTextColor(Color.parseColor("#727272"));
				mFavoriteCountTextView.setText(String.valueOf(mOfflineAnswer.getCollect()));
			} else {
				interfaces.collectOfflineAnswer(mOfflineAnswer.getAnswerID(), true);
				mOfflineAnswer.setCollected(true);
				mOfflineAnswer.setCollect(mOfflineAnswer.getCollect() + 1);
				mFavoriteIconTextView.setTextColor(mContext.getResources().getColor(R.color.callcall_primary_color));
				mFavoriteCountTextView.setText(String.valueOf(mOfflineAnswer.getCollect()));
			}
			}
			
		}
	};
	
	private OnOptionSelectedListener mOnOptionSelectedListener = new OnOptionSelectedListener() {

		@Override
		public void onOptionSelected(int action, Object object, DataCallback dataCallback) {
			switch(action) {
				// 删除回答
				case 7:
					new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
			        .setTitleText("Are You Sure?")
			        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			            @Override
			            public void onClick(SweetAlertDialog sDialog) {
			                sDialog.dismiss();
			                OfflineInterfaces interfaces = new OfflineInterfaces(mContext);
			    			interfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
			    				
			    				@Override
			    				public void onRequestFinished(Object JsonObj, String status) {
			    					finish();
			    				}
			    			});
			    			interfaces.delete(mOfflineAnswer.getAnswerID(), false);
			            }
			        })
			        .show();				
					
					break;
			}	
		}
	};
	
	/**
	 * Attached to the failure toast, so the screen closes once the warning is dismissed.
	 */
	private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {

		@Override
		public void onDismiss(View view) {
			finish();
		}
	};
	
	private IServerInterfaceCallBack mGetOfflineAnswerDetailCallback = new IServerInterfaceCallBack() {
		
		@Override
		public void onRequestFinished(Object JsonObj, String status) {
			// Runs first on every outcome, so the blocking dialog always closes.
			dismissLoadingDialog();
			// The status string is parsed as an integer. Only CommonUtil.RESULT_CODE_OK binds
			// data; any other code shows the warning toast for 2750 ms.
			switch(Integer.valueOf(status)) {
				// 获取成功
				case CommonUtil.RESULT_CODE_OK:
					mOfflineAnswer = (OfflineAnswer)JsonObj;
					mOfflineAnswerDetailAdapter = 
							new OfflineAnswerDetailAdapter(mContext, mOfflineAnswer);
					mOfflineAnswerDetailAdapter.setOnOptionSelectedListener(mOnOptionSelectedListener);
					mAnswerRecyclerView.setAdapter(mOfflineAnswerDetailAdapter);
					mFavoriteCountTextView.setText(String.valueOf(mOfflineAnswer.getCollect()));
					mCommentCountTextView.setText(String.valueOf(mOfflineAnswer.getReply()));
					// Same format string used at startup, now filled with the reply count.
					mCommentButton.setText(getString(R.string.offline_answer_detail_comment, mOfflineAnswer.getReply()));
					if(mOfflineAnswer.isCollected()) {
						mFavoriteIconTextView.setTextColor(mContext.getResources().getColor(R.color.callcall_primary_color));
					} else {
						mFavoriteIconTextView.setTextColor(Color.parseColor("#727272"));
					}
					break;
				default:
					SuperToastUtil.showSuperCardToast(OfflineAnswerDetailActivity.this, 
							R.string.status_message_getofflineanswerdetail_fail,
								SuperToastUtil.WarningToast, 2750, new OnDismissWrapper(null, onDismissListener));
					break;
			}
		}
	};
	

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensor readings are ignored unless audio is playing.
		if(mAudioPlayer.isPlayerPlaying()) {
			// Example: with a maximum range of 5.0, a reading of 5.0 turns the speaker on. A
			// reading of 0.0, or anything below 5.0, routes sound to the earpiece.
			float f_proximiny = event.values[0];  
	
			if (f_proximiny == mSensor.getMaximumRange()) {  
				// 移开，使用外放
				mAudioPlayer.setSpeakerOn(true);
			} else {  
				// 靠近，使用听筒
				mAudioPlayer.setSpeakerOn(false);
			}  
		}
	}

}
