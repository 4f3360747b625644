/*
 * Shows the conversation of one question order and, in talk mode, lets the user send text, voice
 * and image messages, then finish and rate the order. Creation starts an order-detail request, and
 * its callback fills mMessageList from the order's question and chat messages, which
 * MessageListViewAdapter renders from that same list. Outgoing voice and image items are appended
 * with a sending status, uploaded through the shared FileInterfaces, and published over
 * SocketInterfaces with the server path the upload returned; text is published at once. Incoming
 * MQTT payloads reach update(), are filtered by order id and message id, appended, and the
 * refresh, toasts and rating panel are posted through mUIHandler. A proximity listener, registered
 * only between onResume and onPause, calls the adapter's Replay while audio is playing.
 */
package com.zalnolor.callcall.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.MessageListViewAdapter;
import com.zalnolor.callcall.content.mina.Content;
import com.zalnolor.callcall.entity.ChatMsg;
import com.zalnolor.callcall.entity.GetOrderDetailRes;
import com.zalnolor.callcall.entity.ImageEntity;
import com.zalnolor.callcall.entity.MessageItem;
import com.zalnolor.callcall.entity.OrderInfo;
import com.zalnolor.callcall.entity.QuestionMsg;
import com.zalnolor.callcall.entity.T_info;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack_V2;
import com.zalnolor.callcall.httpInterface.OrderInterfaces;
import com.zalnolor.callcall.socketInterface.SocketInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.mqtt.MQTTManager;
import com.zalnolor.plugins.inputLayout.InputLayout;
import com.zalnolor.plugins.inputLayout.OnOptionSelectedListener;
import com.zalnolor.plugins.inputLayout.SoundInfo;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.ImageCompress;
import com.zalnolor.util.PhotoUtil;
import com.zalnolor.util.SystemUtil;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer receives raw MQTT payload strings from MQTTManager in update(); SensorEventListener
 * receives proximity readings in onSensorChanged().
 */
public class AskActivity extends BSActivity implements Observer, SensorEventListener {
	
	/**
	 * VIEW mode is read-only history, with the input bar and finish button hidden; TALK mode
	 * enables sending and asks for confirmation before leaving.
	 */
	public final static int VIEW_MODE_VIEW = 0;
	public final static int VIEW_MODE_TALK = 1;
	
	/**
	 * Request codes that onActivityResult switches on to tell camera, album and complaint results
	 * apart.
	 */
	private final int REQUEST_IMAGE_CAMERA = 1;
	private final int REQUEST_IMAGE_ALBUM = 2;
	private final int REQUEST_CODE_COMPLAIN = 3;
	
	private Context mContext;
	
	private RecyclerView mMessageListView;
	private InputLayout mInputLayout;
	
	private RatingBar mRatingBar;
	
	private TextView mTitleRightButton;
	
	private AudioManager mAudioManager;
	
	private SensorManager mSensorManager;
	private Sensor mSensor;
	
	private View mMaskView;
	private View mRatingView;
	private Button mSubmitButton;
	private Button mComplainButton;
	
	private SweetAlertDialog mConfirmDialog;
	
	private FileInterfaces mUploadInterface;
	
	/**
	 * Message.what codes handled by mUIHandler; update() uses them to hand work to the handler
	 * instead of touching views itself.
	 */
	private final int MESSAGE_WHAT_TOAST = 0;
	private final int MESSAGE_WHAT_RATING = 1;
	private final int MESSAGE_WHAT_UPDATE = 2;
	
	
	/**
	 * Stays VIEW unless the starting intent carries TAG_VIEW_MODE.
	 */
	private int mCurrentViewMode = VIEW_MODE_VIEW;
	/**
	 * The adapter reads this same list instance, and this screen only ever appends to it, so a
	 * position returned by showMyMsgToListView keeps pointing at its item while that item's upload
	 * runs.
	 */
	private List<MessageItem> mMessageList = new ArrayList<MessageItem>();
	private MessageListViewAdapter mMessageAdapter;
	
	/**
	 * Null until the order-detail request succeeds; code that reads the teacher id or order id
	 * from it depends on that load.
	 */
	private OrderInfo mOrderInfo;
	private String mGradeName = null;
	private String mSubjectName = null;
	
	/**
	 * Holds the camera output target, or the uri of the picked album image.
	 */
	private Uri mPhotoUri;
	
	/**
	 * Complaint option and free text returned by ComplainActivity and sent with the rating; both
	 * stay null if no complaint was made.
	 */
	private String mComplainText = null;
	private String mOtherComplainText = null;
	
	/**
	 * Id of the last incoming chat message, used to drop a payload that repeats it.
	 */
	private String mLastestChatMsgId = null;
	
	/**
	 * One fixed id, so each new notification replaces the previous one and onDestroy can cancel
	 * it.
	 */
	private int mNotificationId = 10000;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this screen; its photo is found again by this uri.
		outState.putParcelable("TAG_PHOTO_URI", mPhotoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before the views are built, so a camera result that arrives after the
			// activity was recreated still finds its file.
			mPhotoUri = savedInstanceState.getParcelable("TAG_PHOTO_URI");
		}
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mContext = this;
		
		setContentView(R.layout.activity_ask);
		
		// initData must run first: initView attaches mMessageAdapter and reads mCurrentViewMode,
		// both set there.
		initData();
		initView();
		
		// Paired with removeObserver in onDestroy; without the removal the manager would keep
		// calling a destroyed screen.
		MQTTManager.getInstance().addObserver(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    // Replacing the stored intent makes later getIntent() calls in publishMsg and update()
	    // read the intent that brought the screen forward, not the one that created it.
	    setIntent(intent);
	    super.onNewIntent(intent);
	}
	
	private void initData()
	{
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE); 
        // Used in onSensorChanged to compare a reading with the sensor's maximum range.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); 
        
		mGradeName = getIntent().getStringExtra("TAG_GRADE");
		mSubjectName = getIntent().getStringExtra("TAG_SUBJECT");
		mCurrentViewMode = getIntent().getIntExtra("TAG_VIEW_MODE", VIEW_MODE_VIEW);
		// The detail request is asynchronous; mGetOrderDetailCallback fills the list later.
		// Without an order id, no request is made and the list stays empty.
		String oId = getIntent().getStringExtra("TAG_ORDER_ID");
		if(oId != null)
		{
			OrderInterfaces oI = new OrderInterfaces(this);
			oI.setOnRequestFinishedListener(mGetOrderDetailCallback);
			oI.getOrderDetail(oId);
		}
		
		mMessageAdapter = new MessageListViewAdapter(this, mMessageList);
		
		// A single upload interface serves every voice and image upload of this screen.
		mUploadInterface = new FileInterfaces(this);
	}
	
	private void initView()
	{
		initTitleView();
		
		LinearLayoutManager  mLinearLayoutManager =new  LinearLayoutManager(mContext);  
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);  
		mMessageListView = (RecyclerView) findViewById(R.id.message_listview);
		mMessageListView.setLayoutManager(mLinearLayoutManager);
		mMessageListView.setAdapter(mMessageAdapter);
		
		mInputLayout = (InputLayout) findViewById(R.id.input_layout);
		mInputLayout.setOnOptionSelectedListener(OnOptionSelectedListener);
		
		// In VIEW mode nothing can be typed or recorded, so the input bar is removed from the
		// layout.
		if(mCurrentViewMode == VIEW_MODE_VIEW)
		{
			mInputLayout.setVisibility(View.GONE);
		}
		
		mMaskView = (View) findViewById(R.id.mask_view);
		
		mRatingView = (View) findViewById(R.id.rating_layout);
		
		mSubmitButton = (Button) findViewById(R.id.btnYes);
		mSubmitButton.setEnabled(false);
		mSubmitButton.setOnClickListener(mSubmitListener);
		
		mComplainButton = (Button) findViewById(R.id.complainbtn);
		mComplainButton.setEnabled(false);
		mComplainButton.setOnClickListener(mComplainListener);
		
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		mRatingBar.setOnRatingBarChangeListener(mRatingListener);
	}
	
	private void initTitleView()
	{
		TextView titleTextView = (TextView) findViewById(R.id.text);
		titleTextView.setText(mGradeName + " " + mSubjectName);
	    
		ImageView backButton = (ImageView) findViewById(R.id.left_icon);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In talk mode leaving means ending the order, so the user confirms first; in view
				// mode the screen just closes.
				if(mCurrentViewMode == VIEW_MODE_TALK)
				{
					showConfirmDialog();
				}else{
					finish();
				}
			}
		});
		
		mTitleRightButton = (TextView) findViewById(R.id.right_icon_text);
		
		mTitleRightButton.setText(getResources().getString(R.string.ask_title_talk_right_button_txt));
		mTitleRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The right title button always asks whether to finish; it is only visible in TALK
				// mode.
				showConfirmDialog();
			}
		});
		
		if(mCurrentViewMode == VIEW_MODE_VIEW)
		{
			mTitleRightButton.setVisibility(View.GONE);
		}else
		{
			mTitleRightButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the history from the loaded order: question messages first, then chat messages, so
	 * the original question sits above the conversation. Types other than text, voice and image
	 * are skipped, and every item gets status NONE. Teacher level, name, avatar and uid, and the
	 * student avatar, are passed to the adapter so it can label each bubble, and one notify
	 * redraws everything at the end.
	 */
	private void initMessageList()
	{
		if(mOrderInfo != null)
		{
			if(mOrderInfo.getQuestionMsgList() != null)
			{
				for(QuestionMsg msg : mOrderInfo.getQuestionMsgList())
				{
					switch(msg.getType())
					{
						case "text":{
							addMessage("text", msg.getMessage(), msg.getFrom(), "MESSAGE_STATUS_NONE");
							break;
						}
						case "voice":{
							SoundInfo soundInfo = new SoundInfo();
							soundInfo.setUploadPath(msg.getMessage());
							soundInfo.setRecordTime(msg.getTime());
							addMessage("voice", soundInfo, msg.getFrom(), "MESSAGE_STATUS_NONE");
							break;
						}
						case "image":{
							ImageEntity ie = new ImageEntity();
							ie.setUploadPath(msg.getMessage());
							ie.setOrientation(msg.getOrientation());
							
							addMessage("image", ie, msg.getFrom(), "MESSAGE_STATUS_NONE");
							break;
						}
					}
				}
				
			}
			
			if(mOrderInfo.getChatMsgList() != null)
			{
				for(ChatMsg msg : mOrderInfo.getChatMsgList())
				{
					switch(msg.getType())
					{
						case "text":{
							addMessage("text", msg.getMsg(), msg.getFrom(), "MESSAGE_STATUS_NONE");
							break;
						}
						case "voice":{
							SoundInfo soundInfo = new SoundInfo();
							soundInfo.setUploadPath(msg.getMsg());
							// Chat messages carry the voice length as a string, so it is parsed
							// here; question messages already give an int.
							soundInfo.setRecordTime(Integer.parseInt(msg.getTime()));
							addMessage("voice", soundInfo, msg.getFrom(), "MESSAGE_STATUS_NONE");
							break;
						}
						case "image":{
							ImageEntity ie = new ImageEntity();
							ie.setUploadPath(msg.getMsg());
							ie.setOrientation(msg.getOrientation());
							
							addMessage("image", ie, msg.getFrom(), "MESSAGE_STATUS_NONE");
							break;
						}
					}
				}
			}
			
			if(mOrderInfo.getT_info() != null)
			{
				String level = mOrderInfo.getT_info().getLevel();
				mMessageAdapter.setTeacherLevel(level);
				
				T_info teacherInfo = mOrderInfo.getT_info();
				
				if(teacherInfo != null)
				{
					String teacherName = teacherInfo.getNick();
					mMessageAdapter.setTeacherName(teacherName);
				}
				
				String t_AvatarUrl = mOrderInfo.getT_info().getAvatar();
				if(t_AvatarUrl != null && !t_AvatarUrl.isEmpty())
				{
					if(!t_AvatarUrl.startsWith("http://"))
						t_AvatarUrl = CommonUtil.FILE_URL_PREFIX + t_AvatarUrl;
					mMessageAdapter.setTeacherAvatarUrl(t_AvatarUrl);
				}
				mMessageAdapter.setTeacherUid(mOrderInfo.getTId());
			}
			
			if(mOrderInfo.getS_info() != null){
				String s_AvatarUrl = mOrderInfo.getS_info().getAvatar();
				if(s_AvatarUrl != null && !s_AvatarUrl.isEmpty())
				{
					if(!s_AvatarUrl.startsWith("http://"))
						s_AvatarUrl = CommonUtil.FILE_URL_PREFIX + s_AvatarUrl;
					mMessageAdapter.setStudentAvatarUrl(s_AvatarUrl);
				}
			}
			
			// Called once after all items are appended instead of once per item.
			mMessageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only appends to the list; callers decide when to notify the adapter.
	 */
	private void addMessage(String msgType, Object object, String userId, String status)
	{
		MessageItem item = new MessageItem(msgType, object, userId, status);
		mMessageList.add(item);
	}
	
	/**
	 * Text is shown with status RECEIVED and published immediately. Voice and image are shown as
	 * SENDING and only published from the upload callback, because the message must carry the
	 * uploaded server path. The list position of the new item is handed to the upload, so its
	 * status can be updated later.
	 */
	private void sendMessage(String type, Object msg)
	{
		switch(type)
		{
			case "text":{
				
				showMyMsgToListView("MESSAGE_STATUS_RECEIVED", type, msg);
					
				publishMsg(type, msg);
				break;
			}
			
			case "voice":{
				
				int sndMsgId = showMyMsgToListView("MESSAGE_STATUS_SENDING", type, msg);
				
				uploadSoundFile(sndMsgId, msg, true);
				break;
			}
			
			case "image":{
				
				int imgMsgId = showMyMsgToListView("MESSAGE_STATUS_SENDING", type, msg);
				
				uploadImageFile(imgMsgId, msg, true);
				break;
			}
		}
	}
	
	/**
	 * Retries an item already in the list at the given position, so no new bubble is added; the
	 * upload callback rewrites that item's status. A text retry publishes again without changing
	 * the status.
	 */
	public void resendMessage(int position, String type, Object msg)
	{
		switch(type)
		{
			case "text":{
				
				publishMsg(type, msg);
				
				break;
			}
			
			case "voice":{
				
				uploadSoundFile(position, msg, true);
				break;
			}
			
			case "image":{
				
				uploadImageFile(position, msg, true);
				break;
			}
		}
	}
	
	/**
	 * Builds the socket message from the content type: text sends the string, voice sends the
	 * upload path plus its record time as a decimal string, image sends the upload path plus
	 * orientation. Voice and image must therefore have their upload path set before this is
	 * called.
	 */
	private void publishMsg(String type, Object msg)
	{
		SocketInterfaces s = new SocketInterfaces();
		// The order this screen was opened for addresses the message; its teacher is known once the
		// order details have loaded.
		String orderId = getIntent().getStringExtra("TAG_ORDER_ID");
		// Null while the order details have not loaded; the message is still sent, with a null
		// teacher id.
		String teacherId = mOrderInfo == null ? null : mOrderInfo.getTId();
		switch(type)
		{
			case "text":{
				
				s.messge(this, orderId, teacherId, type, (String) msg, null, null, null);
				break;
			}
			
			case "voice":{

				s.messge(this, orderId, teacherId, type, ((SoundInfo) msg).getUploadPath(), 
						Integer.toString(((SoundInfo) msg).getRecordTime()), null, null);
				break;
			}
			
			case "image":{

				s.messge(this, orderId, teacherId, type, ((ImageEntity) msg).getUploadPath(), 
						null,  ((ImageEntity) msg).getOrientation(), null);
				break;
			}
		}
	}
	
	/**
	 * Appends the user's own item and returns its position, which is size minus one; with 5 items
	 * already present the new item lands at index 5 and 5 is returned.
	 */
	private int showMyMsgToListView(String status, String msgType, Object msg)
	{
		addMessage(msgType,msg, CommonUtil.getUserId(this), status);
		mMessageAdapter.notifyDataSetChanged();
		
		return mMessageList.size() - 1;
	}
	
	/**
	 * Uploads the recorded file at the SoundInfo's local path. On a response whose statusCode is
	 * OK, the item at index becomes SENT, the returned filePath becomes the upload path and the
	 * voice message is published. Any other statusCode, or a transport failure, shows a warning
	 * toast and marks the item FAILED. A body that is not valid JSON only prints the exception, so
	 * the item stays SENDING.
	 */
	private void uploadSoundFile(int msgId, Object msg, boolean isPublish)
	{
		final int index = msgId;
		final SoundInfo info = (SoundInfo) msg;
		
		// The listener is set on the shared mUploadInterface before each upload; each upload keeps
		// the listener set before it.
		mUploadInterface.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				try {
					JSONObject result = new JSONObject(new String(responseBody));
					if((Integer)result.get("statusCode") == CommonUtil.RESULT_CODE_OK && result != null)
					{
						mMessageList.get(index).setStatus("MESSAGE_STATUS_SENT");
						mMessageAdapter.notifyDataSetChanged();
						
						if(isPublish)
						{
							info.setUploadPath((String)result.get("filePath"));
						
							publishMsg("voice", info);
						}
					}else
					{
						SuperToastUtil.showSuperCardToast(AskActivity.this, "上传音频失败", SuperToastUtil.WarningToast, 2750, null);
						mMessageList.get(index).setStatus("MESSAGE_STATUS_FAILED");
						mMessageAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				SuperToastUtil.showSuperCardToast(AskActivity.this, "上传音频失败", SuperToastUtil.WarningToast, 2750, null);
				mMessageList.get(index).setStatus("MESSAGE_STATUS_FAILED");
				mMessageAdapter.notifyDataSetChanged();
			}
		});
		
		File file = new File(info.getFilePath());
		mUploadInterface.uploadFile(file);
	}
	
	/**
	 * Same flow as uploadSoundFile for the compressed image at its local path. On success the
	 * returned filePath is also written into the ImageEntity held by the list item, so the adapter
	 * can show the server copy. When called from sendMessage, that item holds this same
	 * ImageEntity, because addMessage stored the object it was given.
	 */
	private void uploadImageFile(int msgId, Object msg, boolean isPublish)
	{
		final int index = msgId;
		final ImageEntity info = (ImageEntity) msg;
		
		mUploadInterface.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				try {
					JSONObject result = new JSONObject(new String(responseBody));
					if((Integer)result.get("statusCode") == CommonUtil.RESULT_CODE_OK)
					{
						mMessageList.get(index).setStatus("MESSAGE_STATUS_SENT");
						
						ImageEntity ie = (ImageEntity) (mMessageList.get(index).getObject());
						ie.setUploadPath((String)result.get("filePath"));
						mMessageList.get(index).setObject(ie);
						mMessageAdapter.notifyDataSetChanged();
						
						if(isPublish)
						{
							info.setUploadPath((String)result.get("filePath"));
							
							publishMsg("image", info);
						}
					}else
					{
						SuperToastUtil.showSuperCardToast(AskActivity.this, "上传图片失败", SuperToastUtil.WarningToast, 2750, null);
						mMessageList.get(index).setStatus("MESSAGE_STATUS_FAILED");
						mMessageAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				SuperToastUtil.showSuperCardToast(AskActivity.this, "上传图片失败", SuperToastUtil.WarningToast, 2750, null);
				mMessageList.get(index).setStatus("MESSAGE_STATUS_FAILED");
				mMessageAdapter.notifyDataSetChanged();
			}
		});
		
		File file = new File(info.getLocalPath());
		mUploadInterface.uploadFile(file);
	}
	
	/**
	 * Option ids from the input bar: 0 sends text, 1 sends a recording, 3 opens the camera, 4
	 * opens the album, and 5 hands the loaded order back through the data callback. Any other id,
	 * such as 2, does nothing.
	 */
	private OnOptionSelectedListener OnOptionSelectedListener = new OnOptionSelectedListener()
	{
		@Override
		public void onOptionSelected(int id, Object object, DataCallback dataCallback) {
			switch(id)
			{
				case 0:{
					sendMessage("text", object);
					break;
				}
				
				case 1:{
					sendMessage("voice", object);
					break;
				}
				
				case 3:{
					openCamera();
					break;
				}
				
				case 4:{
					openAlbum();
					break;
				}
				
				case 5:{
					if(dataCallback != null && mOrderInfo != null)
						dataCallback.transferData(mOrderInfo);
					break;	
				}
			}
		}
	};
	
	/**
	 * Builds the notification for an incoming message. The ticker is the same for every type; the
	 * body is the text itself for text messages and a fixed string for voice and image. For an
	 * unknown type both stay empty. The intent targets this activity with SINGLE_TOP, so a tap
	 * brings back the existing instance through onNewIntent rather than creating a second one.
	 */
	private void PlayNotificationTone(String msgType, String msg)
 	{
 		String tickertext = "";
 		String notificationContent = "";
 		
 		switch(msgType)
 		{
 			case "text":{
 				
 				tickertext = getResources().getString(R.string.you_got_new_message);
 				notificationContent = msg;
 				
 				break;
 			}
 			
 			case "voice":{
 				
 				tickertext = getResources().getString(R.string.you_got_new_message);
 				notificationContent = getResources().getString(R.string.you_got_audio_message);
 				
 				break;
 			}
 			
 			case "image":{
 				
 				tickertext = getResources().getString(R.string.you_got_new_message);
 				notificationContent = getResources().getString(R.string.you_got_image_message);
 				
 				break;
 			}
 		}
 		
 		Intent intent = new Intent(this, AskActivity.class);
 		// The component is rebuilt from the package name plus the activity's name relative to the
 		// package, giving the full class name.
 		intent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + "." + this.getLocalClassName()));
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
 		
 		showNotification(R.drawable.ic_launcher, tickertext, notificationContent, intent);	
 	}
	
	private void showNotification(int icon, String tickertext, String content, Intent intent) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent that each new
		// notification updates instead of stacking new ones.
		PendingIntent pt = PendingIntent.getActivity(this, 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = builder.setContentIntent(pt)
		/* 设置通知的图标 */
		.setSmallIcon(icon)
		.setTicker(tickertext)
		/* 通知产生的时间，会在通知信息里显示 */
		.setWhen(System.currentTimeMillis())
		/* 设置通知 Action 为自动取消 */
		.setAutoCancel(true)
		.setContentTitle(AskActivity.this.getText(R.string.app_name))
		.setContentText(content)
		.setDefaults(Notification.DEFAULT_ALL)
		.build();
		
		// DEFAULT_ALL also applies the default sound, vibration and lights, which makes this the
		// audible tone for a new message.
		nm.notify(this.mNotificationId, notification);
	}
	
	/**
	 * The rating step is an overlay in the layout rather than a dialog: any open confirm dialog is
	 * dismissed, the finish button and input bar are hidden, and the mask and rating panel are
	 * shown.
	 */
	private void showRateDialog()
	{
		if(mConfirmDialog != null)
			mConfirmDialog.dismiss();
		mTitleRightButton.setVisibility(View.GONE);
		mInputLayout.setVisibility(View.GONE);
		mMaskView.setVisibility(View.VISIBLE);
		mRatingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Asks before ending the order. Confirming only sends the finished request over the socket;
	 * the rating panel appears later, when update() receives an order event with status finished.
	 * Cancelling just closes the dialog.
	 */
	private void showConfirmDialog()
	{
		mConfirmDialog = new SweetAlertDialog(mContext, 3);
		mConfirmDialog.setTitleText(getResources().getString(R.string.finish_ask_dlg_title));
		mConfirmDialog.setContentText(getResources().getString(R.string.finish_ask_dlg_caption));
		mConfirmDialog.setCancelText(getResources().getString(R.string.continue_to_ask));
		mConfirmDialog.setConfirmText(getResources().getString(R.string.confirm_finish));
		mConfirmDialog.showCancelButton(true);
		mConfirmDialog.setOnCancelListener(null);
		mConfirmDialog.setCancelClickListener(new OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog dialog) {
				dialog.dismiss();
			}
		});
		mConfirmDialog.setConfirmClickListener(new OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog dialog) {
				dialog.dismiss();
				
				SocketInterfaces s = new SocketInterfaces();
				s.finished(mContext, mOrderInfo.getOId(), CommonUtil.getUserId(mContext));
			}
		});
		mConfirmDialog.show();
	}
	
	private void openCamera()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Create the File where the photo should go
        mPhotoUri = PhotoUtil.createImageFile(this, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
	    // Continue only if some app can take the picture
	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
	        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAMERA);
	    }
	}
	
	private void openAlbum()
	{
		Intent takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
	    // Continue only if some app can pick an image
	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        startActivityForResult(takePictureIntent, REQUEST_IMAGE_ALBUM);
	    }	
	}
	
	/**
	 * Decodes the image at the uri, shrinking files over 200 KB by inSampleSize 4, i.e. a quarter
	 * of the width and height; for example a 4000x3000 photo in a 300 KB file decodes to 1000x750,
	 * while a 150 KB file decodes at full size. Any error, including a uri that cannot be opened,
	 * returns null.
	 */
	private Bitmap CreateThumbnail(Uri uri) {
		Bitmap bitmap = null;
		int imageResizeRatio = 1;
	    try {
	    	ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");

			long fileSize = parcelFileDescriptor.getStatSize();
			// Downsample files larger than 200 KB
			if(fileSize>200 * 1024){
				imageResizeRatio = 4;
			}
	    	
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = imageResizeRatio;

	        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
	        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	        
	        parcelFileDescriptor.close();

	    } catch (Throwable e) {
	        e.printStackTrace();
	        bitmap = null;
	    }
	    return bitmap;
	}
	
	/**
	 * Reads the rotation recorded in the photo's metadata, rotates the decoded thumbnail to match
	 * and writes a scaled copy to send. Orientation comes from the rotated bitmap, so a 1000x750
	 * result is horizontal and 750x1000 is portrait. If decoding fails nothing is sent and no
	 * message is shown; if only the scaled file is missing, a warning toast appears.
	 */
	private void dealTakePhoto(Uri uri)
	{
		Bitmap selectedImage = null;
		File scaledFile = null;
		
	    try {
	    	String path = SystemUtil.getImageAbsolutePath(this, uri);
	    	int degree = ImageCompress.getBitmapDegree(path);
	    	
	    	selectedImage = CreateThumbnail(uri);
			selectedImage = ImageCompress.rotateBitmapByDegree(selectedImage, degree);
			scaledFile = ImageCompress.scal(selectedImage, this, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    if(selectedImage != null)
	    {
	    	if(scaledFile != null){
	    		ImageEntity image = new ImageEntity();
				image.setLocalPath(scaledFile.getPath());
				image.setOrientation(selectedImage.getWidth() > selectedImage.getHeight() ? 
						"horizontal" : "portrait");
				sendMessage("image", image);
			}else{
				SuperToastUtil.showSuperCardToast(this, getResources().getString(R.string.invalid_photo), SuperToastUtil.WarningToast, 2750, null);
			}
	    }
	}
	
	/**
	 * For album picks, the thumbnail is decoded only to judge orientation; the file that is sent
	 * is scaled from the original path found through the MediaStore DATA column. No rotation is
	 * applied here, so orientation follows the stored pixel dimensions.
	 */
	private void dealAlbum(Uri uri)
	{
		Bitmap selectedImage = null;
		File scaledFile = null;
		
		try
	    {  
	        selectedImage = CreateThumbnail(uri);  
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };   
	                  
	        Cursor cursor = getContentResolver().query(uri,  
	                filePathColumn, null, null, null);  
	        cursor.moveToFirst();  
	                  
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
	        String picturePath = cursor.getString(columnIndex);  
	        cursor.close();  
	        
	        scaledFile = ImageCompress.scal(picturePath, this, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
	    }  
	    catch (Exception e)  
	    {  
	        e.printStackTrace();  
	    }
	    
	    if(selectedImage != null)
	    {
	    	if(scaledFile != null){
	    		ImageEntity image = new ImageEntity();
				image.setLocalPath(scaledFile.getPath());
				image.setOrientation(selectedImage.getWidth() > selectedImage.getHeight() ? 
						"horizontal" : "portrait");
				sendMessage("image", image);
			}else{
				SuperToastUtil.showSuperCardToast(this, getResources().getString(R.string.invalid_photo), SuperToastUtil.WarningToast, 2750, null);
			}
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while the screen is in the foreground and removed again in onPause, so
		// readings never arrive for a screen that is not visible.
		mSensorManager.registerListener(this,mSensor,SensorManager.SENSOR_DELAY_NORMAL); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any voice message still playing, so audio does not outlive the conversation
		// screen.
		CallCallAudioRecorder callcallRecorder = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    	if(callcallRecorder.isPlayerPlaying())
    	{
    		callcallRecorder.stopAudio();
    	}
		mInputLayout.releaseAllImageViews();
		// Unregistering here stops update() from being called on this finished screen.
		MQTTManager.getInstance().removeObserver(this);
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the message notification, which would otherwise reopen a conversation that is
		// already closed.
		nm.cancel(mNotificationId);
		
		mMessageListView.removeAllViews();
		mMessageListView.removeAllViewsInLayout();
	}
	
	/**
	 * Each payload is JSON with an action and a content object. Acknowledgements with status sent
	 * or received are ignored. A msg action for this order is appended unless it repeats the last
	 * message id; then the refresh is posted, a notification is raised and a received
	 * acknowledgement goes back over the socket. An order action turns statuses into toasts or the
	 * rating panel. Any parse error is only printed.
	 */
	@Override
	public void update(Observable observable, Object data) {
		String msg = (String)data;
		
		try {
			JSONObject json = new JSONObject(msg);
			String action = (String) json.get("action");
			JSONObject jsonContent = (JSONObject) json.get("content");
			
			Gson gson = new Gson();
			
			Content content = gson.fromJson(jsonContent.toString(), Content.class);
			
			if("sent".equals(content.getStatus()) || 
					"received".equals(content.getStatus()))
				return;
			
			// Compared with the order this screen was opened for, which is known before its details load.
			if(content.getOrderid().equals(getIntent().getStringExtra("TAG_ORDER_ID")))
			{
				if("msg".equals(action))
				{
					if(content.getMessageid().equals(mLastestChatMsgId))
						return;
					
					if("text".equals(content.getType()))
					{
						addMessage("text", content.getMessage(), content.getFrom(),
								"MESSAGE_STATUS_RECEIVED");
					}
					else if("voice".equals(content.getType()))
					{
						SoundInfo soundInfo = new SoundInfo();
						soundInfo.setUploadPath(content.getMessage());
						soundInfo.setRecordTime(Integer.parseInt(content.getTime()));
						addMessage("voice", soundInfo, content.getFrom(),
								"MESSAGE_STATUS_RECEIVED");
					}
					else if("image".equals(content.getType()))
					{
						ImageEntity ie = new ImageEntity();
						ie.setUploadPath(content.getMessage());
						// An image without an orientation is shown as portrait.
						ie.setOrientation(content.getOrientation()!=null ? content.getOrientation() : "portrait");
						
						addMessage("image", ie, content.getFrom(),
								"MESSAGE_STATUS_RECEIVED");
					}
					
					// Stored after the append, so only a payload with this same id arriving next
					// is dropped.
					mLastestChatMsgId = content.getMessageid();
					// The adapter is refreshed through mUIHandler rather than notified here
					// directly.
					mUIHandler.sendEmptyMessage(MESSAGE_WHAT_UPDATE);
					
					PlayNotificationTone(content.getType(), content.getMessage());
					
					SocketInterfaces s = new SocketInterfaces();
					s.received(mContext, content.getOrderid(), content.getMessageid(), content.getFrom());
				}
				else if("order".equals(action))
				{
					// toBeFinished and 3minutes only show information toasts; finished opens the
					// rating panel.
					if("toBeFinished".equals(content.getStatus()))
					{
						Message message = Message.obtain();
						message.what = MESSAGE_WHAT_TOAST;
						message.obj = getResources().getString(R.string.confirmed_by_teacher);
						mUIHandler.sendMessage(message);
					}
					else if("finished".equals(content.getStatus()))
					{
						mUIHandler.sendEmptyMessage(MESSAGE_WHAT_RATING);
					}
					else if("3minutes".equals(content.getStatus()))
					{
						Message message = Message.obtain();
						message.what = MESSAGE_WHAT_TOAST;
						message.obj = getResources().getString(R.string.three_minutes_remaining);
						mUIHandler.sendMessage(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the complaint form; its choices come back in onActivityResult under
	 * REQUEST_CODE_COMPLAIN.
	 */
	private View.OnClickListener mComplainListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AskActivity.this, ComplainActivity.class);
			startActivityForResult(intent, REQUEST_CODE_COMPLAIN);
		}
	};
	
	/**
	 * Sends the rating as an int, so 3.5 stars become 3, together with any complaint texts. The
	 * overlay is hidden at once, but the screen closes only when the remark request reports OK.
	 */
	private View.OnClickListener mSubmitListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			OrderInterfaces oI = new OrderInterfaces(mContext);
			oI.setOnRequestFinishedListener(mRemarkOrderCallback);
			oI.remarkOrder(mOrderInfo.getOId(), (int)mRatingBar.getRating(), mComplainText, mOtherComplainText);
			
			mMaskView.setVisibility(View.GONE);
			mRatingView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Any rating change enables submitting; complaining is allowed only below 4, so 3.5 enables it
	 * and 4.0 disables it again.
	 */
	private RatingBar.OnRatingBarChangeListener mRatingListener 
							= new RatingBar.OnRatingBarChangeListener(){

		@Override
		public void onRatingChanged(RatingBar ratingBar, float ratingValue,
				boolean fromUser) {
			mSubmitButton.setEnabled(true);
			mComplainButton.setEnabled(ratingValue < 4 ? true : false);
		}
	};
	
	/**
	 * errInfo carries the result code as a string and is parsed before the switch. On OK the order
	 * is stored and the history is built; otherwise a warning toast is shown and the list stays
	 * empty.
	 */
	private IServerInterfaceCallBack mGetOrderDetailCallback = new IServerInterfaceCallBack() {
		
		@Override
		public void onRequestFinished(Object obj, String errInfo) {
			switch (Integer.valueOf(errInfo)) {
			case CommonUtil.RESULT_CODE_OK:
				GetOrderDetailRes ret = (GetOrderDetailRes)obj;
				mOrderInfo = ret.getOrderInfo();
				
				initMessageList();
				break;
			default:
				SuperToastUtil.showSuperCardToast(AskActivity.this,
						AskActivity.this.getResources().getString(
								R.string.status_message_getorderdetail_fail),
						SuperToastUtil.WarningToast, 2750, null);
				break;
			}
		}
	};
	
	/**
	 * Closes the screen only after the rating is accepted; on failure a toast is shown and the
	 * user stays on a screen whose rating overlay is already hidden.
	 */
	private IServerInterfaceCallBack mRemarkOrderCallback = new IServerInterfaceCallBack() {
		
		@Override
		public void onRequestFinished(Object obj, String errInfo) {
			switch (Integer.valueOf(errInfo)) {
			case CommonUtil.RESULT_CODE_OK:
				
				finish();
				break;
			default:
				SuperToastUtil.showSuperCardToast(AskActivity.this,
						AskActivity.this.getResources().getString(
								R.string.status_message_remarkorder_fail),
						SuperToastUtil.WarningToast, 2750, null);
				break;
			}
		}
	};
	
	/**
	 * Created while the activity is being constructed on the main thread, so it runs on the main
	 * looper and view updates posted from update() are applied there.
	 */
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
				case MESSAGE_WHAT_TOAST:{
					SuperToastUtil.showSuperCardToast(AskActivity.this, (String) msg.obj,
							SuperToastUtil.InformationToast, 2750, null);
					break;
				}
				case MESSAGE_WHAT_RATING:{
					showRateDialog();
					break;
				}
				case MESSAGE_WHAT_UPDATE:{
					mMessageAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
	
	/**
	 * Volume keys always adjust the music stream, which voice playback uses, instead of the
	 * ringer. Back first lets the input bar consume it, for example to close an open panel. In
	 * talk mode a visible rating panel means the order is over, so the screen closes; otherwise
	 * the finish confirmation is shown. Other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:{
				mAudioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC, 
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_UP:{
				mAudioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC, 
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				break;
			}
			case KeyEvent.KEYCODE_BACK:{
				if(!mInputLayout.handleBackKey()){
					if(mCurrentViewMode == VIEW_MODE_TALK)
					{
						if(mRatingView.getVisibility() == View.VISIBLE)
							finish();
						else
							showConfirmDialog();
					}else{
						finish();
					}	
				}
				break;
			}
			default:{
				result = super.onKeyDown(keyCode, event);
				break;
			}
		}
		
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, so a cancelled complaint keeps earlier complaint
		// texts.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				case REQUEST_IMAGE_CAMERA:{
					// The camera writes to the uri passed as EXTRA_OUTPUT, so the stored uri is
					// used rather than the result intent.
					if(mPhotoUri != null)
						dealTakePhoto(mPhotoUri);
					break;
				}
				
				case REQUEST_IMAGE_ALBUM:{
					// The album returns the chosen image's uri in the result intent; it overwrites
					// mPhotoUri.
					mPhotoUri = data.getData();
					if(mPhotoUri != null)
						dealAlbum(mPhotoUri);
					break;
				}
				
				case REQUEST_CODE_COMPLAIN:{
					mComplainText = data.getStringExtra("TAG_COMPLAIN_OPTION");
					mOtherComplainText = data.getStringExtra("TAG_COMPLAIN_TEXT");
					break;
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Acts only while a voice message is playing. A reading equal to the sensor's maximum range
	 * calls Replay(true), and any smaller reading calls Replay(false).
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		CallCallAudioRecorder callcallRecorder = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    	if(callcallRecorder.isPlayerPlaying())
    	{
    		float f_proximiny = event.values[0];
    		if(f_proximiny == mSensor.getMaximumRange()) 
    		{
    			mMessageAdapter.Replay(true);
    		}else
    		{
    			mMessageAdapter.Replay(false);
    		}
    	}
	}
}
