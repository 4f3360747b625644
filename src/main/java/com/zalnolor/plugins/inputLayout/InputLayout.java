/*
 * Builds a chat input bar that switches between typing text, holding a button to record a voice
 * clip, and an options grid sized to match the soft keyboard. A global layout listener measures
 * the keyboard height, saves it through CommonUtil and resizes the grid, while the icon click
 * listeners swap which controls are visible and record in mCurrentIMTrigger why the keyboard is
 * being toggled. Sent text goes to the OnOptionSelectedListener as option 0, and a finished
 * recording goes as option 1 with a SoundInfo. Recording runs through the shared app audio
 * recorder, a Handler that polls the volume every 300 ms, and a Timer that stops the recording at
 * 60 seconds.
 */
package com.zalnolor.plugins.inputLayout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.CallCallApp;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class InputLayout extends RelativeLayout {
	public static final int VIEW_MODE_NORMAL = 0;
	public static final int VIEW_MODE_OFFLINE = 1;
	
	private static final int MAX_SOUND_LENGTH = 60 * 1000; // 60s
	private Context mContext;
	private InputMethodManager mInputMethodManager;
	private TextView mTypeTextView;
	private TextView mTalkTextView;
	private TextView mOptionTextView;
	private TextView mSendTextView;
	private EditText mTypeEditText;
	private GridView mOptionGridView;
	private Button mHoldToTalkButton;
	private OptionAdapter mOptionAdapter;
	private Typeface mTypeface;
	private CallCallAudioRecorder mAudioRecorder;
	private MediaRecorder mMediaRecorder;
	private Dialog mSoundDialog;
	private ImageView mRecordSoundLevelImageView;
	private TextView mRecordTipTextView;
	private ImageView mRecordCancelImageView;
	private Timer mRecordTimer;
	/**
	 * Set only by the timeout handler and cleared by startRecordTimer, so after a timeout the UP,
	 * CANCEL and MOVE cases are ignored until the next press starts a new recording.
	 */
	private boolean mRecordTimeout = false;
	private boolean mIsRecording = false;
	/**
	 * Once a probe succeeds this stays true, so the MediaRecorder probe runs again only after a
	 * failed one.
	 */
	private boolean mHasRecordPermission = false;
	private boolean mIsRecordCancelled = false;
	/**
	 * Last measured keyboard height in pixels, where 0 or less means the keyboard is hidden.
	 */
	private int mCurrentInputMethodHeight = 0;
	/**
	 * Saved keyboard height read at construction, used to size the grid before the keyboard has
	 * ever been measured.
	 */
	private int mLocalInputMethodHeight = 0;
	private OnOptionSelectedListener mOnOptionSelectedListener;
	/**
	 * Set by icon clicks just before the keyboard is toggled, so the next height change can tell a
	 * deliberate hide from a plain one; it is reset on every height change.
	 */
	private IMTrigger mCurrentIMTrigger = IMTrigger.TRIGGER_NONE;
	
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			int screenHeight = getRootView().getHeight();
			Rect r = new Rect();
			getWindowVisibleDisplayFrame(r);
			// Keyboard height is whatever the visible frame leaves uncovered at the bottom, e.g. a
			// root of 1920 px with r.bottom 1200 gives 720.
			int inputMethodHeight = screenHeight - r.bottom;
			if (inputMethodHeight != mCurrentInputMethodHeight) {
				mCurrentInputMethodHeight = inputMethodHeight;
				if (mCurrentInputMethodHeight > 0) {
					// Only a height that differs from the saved one is stored again and used to
					// resize the grid, so the grid takes the keyboard's place with the same
					// height.
					if (mCurrentInputMethodHeight != mLocalInputMethodHeight) {
						CommonUtil.setInputMethodHeight(mContext, mCurrentInputMethodHeight);
						ViewGroup.LayoutParams params = mOptionGridView.getLayoutParams();
						params.height = mCurrentInputMethodHeight 
								- getResources().getDimensionPixelSize(R.dimen.option_gridview_margin_top);
						mOptionGridView.setLayoutParams(params);
					}
				}
				
				else {
					// The keyboard closed without an icon asking for it, so the grid space it
					// reserved is removed.
					if (mCurrentIMTrigger == IMTrigger.TRIGGER_NONE) {
						mOptionGridView.setVisibility(View.GONE);
					}
				}
				mCurrentIMTrigger = IMTrigger.TRIGGER_NONE;
			}
		}
		
	};
	
	private View.OnClickListener mTypeIconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentIMTrigger = IMTrigger.TRIGGER_TYPE_ICON;
			mTypeTextView.setVisibility(View.INVISIBLE);
			mTalkTextView.setVisibility(View.VISIBLE);
			mTypeEditText.setVisibility(View.VISIBLE);
			mHoldToTalkButton.setVisibility(View.INVISIBLE);
			if (mTypeEditText.length() > 0) {
				mOptionTextView.setVisibility(View.INVISIBLE);
				mSendTextView.setVisibility(View.VISIBLE);
			}
			else {
				mOptionTextView.setVisibility(View.VISIBLE);
				mSendTextView.setVisibility(View.INVISIBLE);
			}
			// INVISIBLE rather than GONE keeps the grid's space reserved while the keyboard opens,
			// so the layout does not jump.
			mOptionGridView.setVisibility(View.INVISIBLE);
			mTypeEditText.requestFocus();
			mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	
	private View.OnClickListener mTalkIconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentIMTrigger = IMTrigger.TRIGGER_NONE;
			if (mInputMethodManager.isActive())
				mInputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			mTypeTextView.setVisibility(View.VISIBLE);
			mTalkTextView.setVisibility(View.INVISIBLE);
			mTypeEditText.setVisibility(View.INVISIBLE);
			mHoldToTalkButton.setVisibility(View.VISIBLE);
			mOptionTextView.setVisibility(View.VISIBLE);
			mSendTextView.setVisibility(View.INVISIBLE);
			mOptionGridView.setVisibility(View.GONE);
		}
	};
	
	private View.OnClickListener mOptionIconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With the grid gone it is shown in the keyboard's place and the bar switches to text
			// mode without opening the keyboard.
			if (mOptionGridView.getVisibility() == View.GONE) {
				mOptionGridView.setVisibility(View.VISIBLE);
				mTypeTextView.setVisibility(View.INVISIBLE);
				mTalkTextView.setVisibility(View.VISIBLE);
				mTypeEditText.setVisibility(View.VISIBLE);
				mHoldToTalkButton.setVisibility(View.INVISIBLE);
			}
			else {
				// With the grid already shown, the keyboard is toggled; the trigger stops the
				// layout listener from hiding the grid when the keyboard closes.
				mCurrentIMTrigger = IMTrigger.TRIGGER_OPTION_ICON;
				mOptionGridView.setVisibility(View.VISIBLE);
				mTypeEditText.requestFocus();
				mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	};
	
	private View.OnClickListener mSendIconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String msg = mTypeEditText.getText().toString().trim();
			if (mOnOptionSelectedListener != null) {
				// Option 0 carries the trimmed text; clearing the field afterwards fires the
				// watcher, which brings the option icon back.
				mOnOptionSelectedListener.onOptionSelected(0, msg, null);
			}
			mTypeEditText.setText("");
		}
	};
	
	private OnTouchListener mEditTextTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a tap that ends while the keyboard is hidden opens it, reserving the grid's
			// space first; returning false lets the EditText still take the touch.
			if (mCurrentInputMethodHeight <= 0 && event.getAction() == MotionEvent.ACTION_UP) {
				if (mOptionGridView.getVisibility() == View.GONE) {
					mOptionGridView.setVisibility(View.INVISIBLE);
				}
				mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return false;
		}
	};
	
	private TextWatcher mEditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!s.toString().trim().isEmpty()) {
				mOptionTextView.setVisibility(View.INVISIBLE);
				mSendTextView.setVisibility(View.VISIBLE);
			}
			else {
				mOptionTextView.setVisibility(View.VISIBLE);
				mSendTextView.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	private OnTouchListener mHoldToTalkListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Calling prepare on a recorder with no source set throws IllegalStateException
				// when recording is not allowed, which aborts the press; an IOException is taken
				// to mean permission exists.
				if (!mHasRecordPermission) {
					// Probe the recorder to find out whether recording is permitted
					try {
						mMediaRecorder.prepare();
						mMediaRecorder.reset();
						mHasRecordPermission = true;
					} catch (IllegalStateException e) {
						mHasRecordPermission = false;
						Toast.makeText(mContext, R.string.no_record_premission_text, Toast.LENGTH_LONG)
						.show();
						e.printStackTrace();
						break;
					} catch (IOException e) {
						mHasRecordPermission = true;
						e.printStackTrace();
					}
				}
				
				mIsRecordCancelled = false;
				mHoldToTalkButton.setText(mContext.getString(R.string.pushtotalk_button_down));
				
				// The shared recorder also plays audio, so any playback is stopped before
				// recording starts.
				if (mAudioRecorder != null && mAudioRecorder.isPlayerPlaying()) {
					mAudioRecorder.stopAudio();
				}
				
				/* Start recording */
				startRecording();
				break;
				
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture stops the recorder directly and delivers nothing.
				if (mHasRecordPermission && !mRecordTimeout) {
					if (mAudioRecorder != null) {
						mAudioRecorder.stopRecording();
						mHoldToTalkButton.setText(mContext.getString(R.string.pushtotalk_button_up));
						dismissSoundDialog();
						mIsRecording = false;
						if (mRecordTimer != null) {
							mRecordTimer.cancel();
						}
					}
				}
				break;
			
			case MotionEvent.ACTION_UP:
				if (mHasRecordPermission && !mRecordTimeout) {
					// stopRecording returns null only when mAudioRecorder is null, and the
					// ACTION_DOWN path would already have used it.
					SoundInfo soundInfo = stopRecording();
					
					mHoldToTalkButton.setText(mContext.getString(R.string.pushtotalk_button_up));
				
					if (!mIsRecordCancelled) {
						// Record time is whole seconds, so a press shorter than 1000 ms gives 0
						// and is rejected here.
						if (soundInfo.getRecordTime() < 1) {
							Toast.makeText(mContext, getResources().getString(R.string.recording_time_too_short), Toast.LENGTH_LONG).show();
							break;
						}
						if (mOnOptionSelectedListener != null) {
							mOnOptionSelectedListener.onOptionSelected(1, soundInfo, null);
						}
						
						if (mRecordTimer != null) {
							mRecordTimer.cancel();
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (mHasRecordPermission && !mRecordTimeout) {
					// Dragging outside the button switches the dialog to its cancel state; a
					// release in that state stops the recording without delivering it.
					if (!isTouchPointInView(mHoldToTalkButton, (int)event.getRawX(), (int)event.getRawY())) {
						mIsRecordCancelled = true;
						mRecordTipTextView.setText(R.string.sound_dialog_cancel_caption);
						mRecordTipTextView.setBackgroundColor(getResources()
								.getColor(R.color.sound_dialog_cancel_caption_bgcolor));
						mRecordCancelImageView.setVisibility(View.VISIBLE);
						mRecordSoundLevelImageView.setVisibility(View.GONE);
					}
					else {
						mIsRecordCancelled =false;
						mRecordTipTextView.setText(R.string.sound_dialog_caption);
						mRecordTipTextView.setBackgroundColor(getResources().getColor(R.color.transparentcolor));
						mRecordSoundLevelImageView.setVisibility(View.VISIBLE);
						mRecordCancelImageView.setVisibility(View.GONE);
					}
				}
			}
			return false;
		}
	};
	
	/**
	 * Polls the recorder volume every 300 ms while recording; once mIsRecording is false it posts
	 * no further message, which ends the loop.
	 */
	private Handler mGetSoundLevelHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mAudioRecorder != null) {
				if (mIsRecording) {
					int level = mAudioRecorder.getRecorderVolume();
					updateSoundlevel(level);
					sendEmptyMessageDelayed(0, 300);
				}
			}
		}
	};
	
	/**
	 * Receives the Timer's message on the thread that created this view, so the UI changes below
	 * run there and not on the Timer's own thread.
	 */
	private Handler mTimeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			mRecordTimeout = true;
			SoundInfo soundInfo = stopRecording();
			mHoldToTalkButton.setText(mContext.getString(R.string.pushtotalk_button_up));
			// As on release, a recording the user dragged off to cancel is not delivered.
			if (mOnOptionSelectedListener != null && !mIsRecordCancelled) {
				mOnOptionSelectedListener.onOptionSelected(1, soundInfo, null);
			}
			
			if (mRecordTimer != null) {
				mRecordTimer.cancel();
			}
		};
	};
	
	public InputLayout(Context context) {
		super(context);
		mContext = context;
		initData();
		initView();		
	}

	public InputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initData();
		initView();
	}
	
	/**
	 * Must run before initView, which uses the adapter, typeface, saved keyboard height and
	 * recorder set up here.
	 */
	private void initData() {
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mTypeface = new FontAwesome().getTypeface(mContext);
		mLocalInputMethodHeight = CommonUtil.getInputMethodHeight(mContext);
		mAudioRecorder = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
		mMediaRecorder = new MediaRecorder();
		
		mOptionAdapter = new OptionAdapter(mContext, VIEW_MODE_NORMAL);
	}
	
	private void initView() {
		// The dialog's views must exist before any touch reaches the hold-to-talk listener, which
		// changes them.
		initSoundDialog();
		LayoutInflater.from(mContext).inflate(R.layout.input_layout, this, true);
		
		getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
		
		mTypeTextView = (TextView) findViewById(R.id.type_textview);
		mTypeTextView.setTypeface(mTypeface);
		mTypeTextView.setOnClickListener(mTypeIconListener);
		
		mTalkTextView = (TextView) findViewById(R.id.talk_textview);
		mTalkTextView.setTypeface(mTypeface);
		mTalkTextView.setOnClickListener(mTalkIconListener);
		
		mOptionTextView = (TextView) findViewById(R.id.option_textview);
		mOptionTextView.setTypeface(mTypeface);
		mOptionTextView.setOnClickListener(mOptionIconListener);
		
		mSendTextView = (TextView) findViewById(R.id.send_textview);
		mSendTextView.setTypeface(mTypeface);
		mSendTextView.setOnClickListener(mSendIconListener);
		
		mOptionGridView = (GridView) findViewById(R.id.option_gridview);
		mOptionGridView.setAdapter(mOptionAdapter);
		// A saved height of 0 means none has been measured yet, so the grid keeps the height from
		// its layout file.
		if (mLocalInputMethodHeight > 0) {
			ViewGroup.LayoutParams params = mOptionGridView.getLayoutParams();
			params.height = mLocalInputMethodHeight 
					- getResources().getDimensionPixelSize(R.dimen.option_gridview_margin_top);
			mOptionGridView.setLayoutParams(params);
		}
		
		mTypeEditText = (EditText) findViewById(R.id.type_edittext);
		mTypeEditText.setOnTouchListener(mEditTextTouchListener);
		mTypeEditText.addTextChangedListener(mEditTextWatcher);
		
		mHoldToTalkButton = (Button) findViewById(R.id.hold_to_talk_button);
		mHoldToTalkButton.setOnTouchListener(mHoldToTalkListener);
	}
	
	private void initSoundDialog() {
		mSoundDialog = new Dialog(mContext, R.style.FullHeightDialog);
		mSoundDialog.setContentView(R.layout.dialog_sound);
		mRecordSoundLevelImageView = (ImageView) mSoundDialog.findViewById(R.id.record_sound_level);
		mRecordTipTextView = (TextView) mSoundDialog.findViewById(R.id.record_caption);
		mRecordCancelImageView = (ImageView) mSoundDialog.findViewById(R.id.record_sound_cancel);
	}
	
	public void setEditHintText(String hint) {
		mTypeEditText.setHint(hint);
	}
	
	/**
	 * Uses screen coordinates with inclusive edges, e.g. a 800x120 button at (100, 1700) accepts x
	 * 100 to 900 and y 1700 to 1820; a non-clickable view never matches.
	 */
	private boolean isTouchPointInView(View view, int x, int y) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int right = left + view.getMeasuredWidth();
		int bottom = top + view.getMeasuredHeight();
		
		return view.isClickable() && y >= top && y <= bottom && x >= left
				&& x <= right;
	}
	
	private void startRecording() {
		mIsRecording = true;
		showSoundDialog();
		// mkdir creates only the last directory, so the temp path's parent must already exist.
		File tmpDir = new File(SystemUtil.getTempPath(mContext, "/callcall"));
        if (!tmpDir.exists()){
        	tmpDir.mkdir();
        }
        // The current time in milliseconds names each clip, giving files such as
        // /callcall/<millis>.amr.
        String time = Long.toString(System.currentTimeMillis());
        String filename = SystemUtil.getTempPath(mContext, "/callcall/" + time + ".amr");
		mAudioRecorder.startRecording(filename);
		startRecordTimer();
	}
	
	private SoundInfo stopRecording() {
		SoundInfo info = null;
		
		if (mAudioRecorder != null) {
			mIsRecording = false;
			dismissSoundDialog();
			if (mRecordTimer != null) {
				mRecordTimer.cancel();
			}
			String filePath = mAudioRecorder.stopRecording();
			info = new SoundInfo();
			info.setFilePath(filePath);
			// The cast binds before the division, so recorded milliseconds are cut to whole
			// seconds, e.g. 1500 ms gives 1.
			info.setRecordTime((int) mAudioRecorder.getRecordedTime() / 1000);
		}
		
		return info;
	}
	
	private void showSoundDialog() {
		mSoundDialog.show();
		// Starts the volume polling loop that mGetSoundLevelHandler keeps going while mIsRecording
		// is true.
		mGetSoundLevelHandler.sendEmptyMessageDelayed(0, 300);
	}
	
	private void dismissSoundDialog() {
		if (mSoundDialog != null && mSoundDialog.isShowing()) {
			mSoundDialog.dismiss();
		}
	}
	
	/**
	 * Levels 1 to 6 map onto four icons; any other level keeps the first icon.
	 */
	private void updateSoundlevel(int level) {
		int resId = R.drawable.icon_luyin01;
		switch (level) {
		case 1:
			resId = R.drawable.icon_luyin01;
			break;
		case 2:
			resId = R.drawable.icon_luyin02;
			break;
		case 3:
		case 4:
			resId = R.drawable.icon_luyin03;
			break;
		case 5:
		case 6:
			resId = R.drawable.icon_luyin04;
			break;
		}
		mRecordSoundLevelImageView.setBackgroundResource(resId);
	}
	
	private void startRecordTimer() {
		mRecordTimer = new Timer();
		mRecordTimeout = false;
		// Fires once after 60 s and hands over to mTimeoutHandler; stopRecording cancels it when
		// the user releases first.
		mRecordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimeoutHandler.sendEmptyMessage(0);
			}
		}, MAX_SOUND_LENGTH);
	}
	
	public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
		mOnOptionSelectedListener = listener;
		// The adapter gets the same listener, so grid taps reach the owner through this one
		// callback.
		mOptionAdapter.setOnOptionSelectedListener(listener);
	}
	
	public void releaseAllImageViews() {
		releaseImageView(mRecordSoundLevelImageView);
	}
	
	/**
	 * Detaches the drawable's callback and clears both image and background so the view no longer
	 * holds the bitmaps.
	 */
	private void releaseImageView(ImageView image) {
		Drawable d = image.getDrawable();
		if (d != null)
			d.setCallback(null);
		image.setImageDrawable(null);
		image.setBackgroundResource(0);
	}
	
	public boolean handleBackKey() {
		boolean handled = false;
		// Returns true when the grid was showing, whether visible or merely reserving space, so
		// the caller can skip its own back handling.
		if (mOptionGridView.getVisibility() != View.GONE) {
			mOptionGridView.setVisibility(View.GONE);
			handled = true;
		}
		return handled;
	}
	
	/**
	 * mode is VIEW_MODE_NORMAL or VIEW_MODE_OFFLINE; the grid gets a new adapter built for that
	 * mode.
	 */
	public void setViewMode(int mode) {
		mOptionAdapter = new OptionAdapter(mContext, mode);
		mOptionGridView.setAdapter(mOptionAdapter);
	}
	
	public void setEditTextHint(String hint) {
		mTypeEditText.setHint(hint);
	}
	
	/**
	 * Records which icon last asked for the keyboard to be toggled.
	 */
	private enum IMTrigger {
		TRIGGER_NONE,
		TRIGGER_TYPE_ICON,
		TRIGGER_TALK_ICON,
		TRIGGER_OPTION_ICON;
	}
}
