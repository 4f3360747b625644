/*
 * Android screen that shows the signed-in user's profile (avatar, nick, address, gender, city and
 * signature) and lets each part be changed. Tapping a text row opens UserInfoEditActivity for a
 * result, and onActivityResult writes the returned value to both the row and local storage through
 * CommonUtil. Tapping the avatar opens a bottom popup offering camera or gallery. The chosen image
 * is cropped square, uploaded through FileInterfaces, and the returned file path is sent to the
 * server with UserInterfaces.changeUserInfo_V2, whose reply is saved locally. A success toast in
 * either flow broadcasts MODIFY_USER_INFO_ACTION once it is dismissed.
 */
package com.zalnolor.callcall.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.ChangeUserInfoRes;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack_V2;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.crop.Crop;
import com.zalnolor.util.NLog;
import com.zalnolor.util.PhotoUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoNewActivity extends BSActivity implements View.OnClickListener{
	private Context mContext;
	private RelativeLayout mImagePickerLayout;
	private PopupWindow mImagePickerPopupWindow;
	/**
	 * Request code for the camera intent; the edit rows use their own codes from 1001 to 1005.
	 */
	private static final int REQUEST_IMAGE_CAMERA = 1;
	/**
	 * Output file handed to the camera as EXTRA_OUTPUT. With that extra the photo is written to
	 * this uri rather than returned in the result intent, so onActivityResult reads it from here.
	 */
	private Uri mTakePictureUri;
	CircleImageView mUserAvatar;
	
    TextView mUserNickTextView;
	
    TextView mNickLabel;
    TextView mAddressLabel;
    TextView mGenderLabel;
    TextView mCityLabel;
    TextView mSignaturesLabel;
    
    TextView mGenderTextView;
    TextView mAddressTextView;
    TextView mCityTextView;
    TextView mSignaturesTextView;
    
    /**
     * Progress dialog shown only while the avatar path is being saved to the profile;
     * mUpdateAvatarCallback closes it.
     */
    private SweetAlertDialog mLoadingDialog;
	UserInterfaces mUserInterfaces;
	
    private String mAvatarPath = null;
    
	/**
	 * All five edit codes take the same path in onActivityResult; the TAG_KEY returned by the edit
	 * screen, not the code, picks the field.
	 */
	private final int REQUEST_EDIT_NICK = 1001;
	private final int REQUEST_EDIT_ADDRESS = 1002;
	private final int REQUEST_EDIT_INTRO = 1003;
	private final int REQUEST_EDIT_CITY = 1004;
	private final int REQUEST_EDIT_GENDER = 1005;
	private TextView mOpenCameraTextView;
	private TextView mChooseFromAlbumTextView;
	private TextView mCancelTextView;
	
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this screen; its photo is found again by this uri.
		outState.putParcelable("TAG_PHOTO_URI", mTakePictureUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output uri written in onSaveInstanceState, so a photo taken while
		// the activity was recreated can still be cropped.
		if (savedInstanceState != null) {
			mTakePictureUri = savedInstanceState.getParcelable("TAG_PHOTO_URI");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userinfo_v2);
		mContext = this;
		
		mUserInterfaces = new UserInterfaces(mContext);
		// Registered once here; each changeUserInfo_V2 call sent from the upload callback reports
		// back to mUpdateAvatarCallback.
		mUserInterfaces.setOnRequestFinishedListener(mUpdateAvatarCallback);
		
		// initData must run before initView, because initView reads mAvatarPath to decide whether
		// to load an image.
		initData();
		initView();
	}
	
	private void initData(){
		mAvatarPath = CommonUtil.getUserInfoAvatar(this);
		if(!mAvatarPath.equals("") &&
				!mAvatarPath.startsWith("http://")){
			mAvatarPath = CommonUtil.FILE_URL_PREFIX + mAvatarPath;
		}
	}
	
	private void initView(){
		initTitleView();
		initDialog();
		initImagePickerView();
		mUserAvatar = (CircleImageView) findViewById(R.id.user_avatar_image);
		View avatar_view = (View)findViewById(R.id.user_info_avatar_card);
		avatar_view.setOnClickListener(this);
		// With an empty path no load is started and the view keeps the image set by its layout.
		if(!mAvatarPath.equalsIgnoreCase("")){
			Picasso.with(this).load(mAvatarPath).placeholder(R.drawable.default_student_avatar).error(R.drawable.default_student_avatar).into(mUserAvatar);
		}
		
		View nick_view = (View)findViewById(R.id.nick_view);
		// Each row is a card with the same child ids, card_item_title and card_item_value, so
		// lookups are scoped to the row through getTextView.
		mNickLabel = getTextView(R.id.nick_view, R.id.card_item_title);
		mNickLabel.setText(getString(R.string.user_info_nick_label));
		mUserNickTextView = getTextView(R.id.nick_view, R.id.card_item_value);
		mUserNickTextView.setText(CommonUtil.getNick(mContext));
        nick_view.setOnClickListener(this);
        
		View address_view = (View)findViewById(R.id.address_view);
		mAddressLabel = getTextView(R.id.address_view, R.id.card_item_title);
		mAddressLabel.setText(getString(R.string.user_info_address_label));
		mAddressTextView = getTextView(R.id.address_view, R.id.card_item_value);
		mAddressTextView.setText(CommonUtil.getUserInfoAddress(mContext));
        address_view.setOnClickListener(this);
        
		View gender_view = (View)findViewById(R.id.gender_view);
		mGenderLabel = getTextView(R.id.gender_view, R.id.card_item_title);
		mGenderLabel.setText(getString(R.string.user_info_gender_label));
		mGenderTextView = getTextView(R.id.gender_view, R.id.card_item_value);
		mGenderTextView.setText(CommonUtil.getUserInfoGender(mContext));
        gender_view.setOnClickListener(this);
        
		View city_view = (View)findViewById(R.id.city_view);
		mCityLabel = getTextView(R.id.city_view, R.id.card_item_title);
		mCityLabel.setText(getString(R.string.user_info_city_label));
		mCityTextView = getTextView(R.id.city_view, R.id.card_item_value);
		mCityTextView.setText(CommonUtil.getUserInfoCity(mContext));
		city_view.setOnClickListener(this);
        
		View signatures_view = (View)findViewById(R.id.signatures_view);
		mSignaturesLabel = getTextView(R.id.signatures_view, R.id.card_item_title);
		mSignaturesLabel.setText(getString(R.string.user_info_signatures_label));
		mSignaturesTextView = getTextView(R.id.signatures_view, R.id.card_item_value);
		mSignaturesTextView.setText(CommonUtil.getIntro(mContext));
		signatures_view.setOnClickListener(this);
	}
	
	/**
	 * Finds the parent row first and then searches only inside it. A search of the whole window
	 * would return the first card_item_title in the layout for every row.
	 */
	private TextView getTextView(int parentResId, int targetResId){
		View view = findViewById(parentResId);
		return (TextView) view.findViewById(targetResId);
	}
	
	private void initTitleView(){
		TextView title_view = (TextView)findViewById(R.id.text);
		title_view.setText(R.string.userinfo_page_title);
		ImageView backButton = (ImageView) findViewById(R.id.left_icon);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initDialog(){
		mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
		// The bar colour is read from a string resource, which must be in a form Color.parseColor
		// accepts, or an IllegalArgumentException is thrown.
		mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(getResources().getString(R.string.app_green_color)));
		mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_modify_userinfo));
		// The dialog cannot be cancelled by the user, so it stays up until the profile update
		// callback dismisses it.
		mLoadingDialog.setCancelable(false);
	}
	
	@SuppressLint("InflateParams")
	private void initImagePickerView(){
		// The popup content is inflated without a parent because the PopupWindow hosts it.
		mImagePickerLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.image_select_method_popup, null);
		mOpenCameraTextView = (TextView)mImagePickerLayout.findViewById(R.id.camera_select_item);
		mOpenCameraTextView.setOnClickListener(mOpenCameraListener);
		mChooseFromAlbumTextView = (TextView)mImagePickerLayout.findViewById(R.id.gallary_select_item);
		mChooseFromAlbumTextView.setOnClickListener(mChooseFromAlbumListener);
		mCancelTextView = (TextView)mImagePickerLayout.findViewById(R.id.cancel_select_item);
		mCancelTextView.setOnClickListener(mCancelListener);
		mImagePickerPopupWindow = new PopupWindow(mImagePickerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mImagePickerPopupWindow.setFocusable(true);  
		mImagePickerPopupWindow.setOutsideTouchable(true);  
		mImagePickerPopupWindow.setTouchable(true);
		// The background drawable, together with the focusable and outside-touchable flags, lets a
		// touch outside the popup or the back key close it.
		mImagePickerPopupWindow.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.pop_up_bg_color)));
		// Every way of closing the popup ends here, so the window dimming set by
		// showImagePickerPopupWindow is always undone.
		mImagePickerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
			
		});
	}
    

	
	private void showLoadingDialog(){
		mLoadingDialog.show();
	}
	
	private void dismissLoadingDialog(){
		mLoadingDialog.dismiss();
	}
	
	private void showImagePickerPopupWindow(){
		// Dims the whole window to 40% before the popup appears; the popup's dismiss listener
		// restores 1f.
		backgroundAlpha(0.4f);
		mImagePickerPopupWindow.showAtLocation((View) findViewById(R.id.userinfo_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mImagePickerPopupWindow.update();
	}
	
	//设置屏幕透明度
	public void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	private void openCamera(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra("camerasensortype", 2);
		// The file name is the current time in milliseconds, so each capture gets a new file.
		mTakePictureUri = PhotoUtil.createImageFile(mContext, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
		// If no app can handle the capture intent, nothing is started and onActivityResult is
		// never called for the camera.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePictureUri);
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAMERA);
		}
		
	}
	
	private void beginCrop(Uri source) {
	    // The crop writes to a second timestamped file, so the source photo or gallery image is
	    // not overwritten.
	    Uri destination = PhotoUtil.createImageFile(mContext, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
	    // Square aspect ratio; the cropped result returns to onActivityResult under
	    // Crop.REQUEST_CROP.
	    Crop.of(source, destination).asSquare().start(this);
	}
	
	/**
	 * On RESULT_OK the cropped file is shown at once from its local uri and then uploaded. On
	 * Crop.RESULT_ERROR the crop error message is shown. Any other code does nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {
	    if (resultCode == RESULT_OK) {
             Uri avatar_uri = Crop.getOutput(result);
             Picasso.with(mContext).load(avatar_uri).placeholder(R.drawable.default_student_avatar).error(R.drawable.default_student_avatar).into(mUserAvatar);
             // The upload takes a file-system path, so the crop output uri is reduced to its path.
             uploadAvatarImage(avatar_uri.getPath());
	    } else if (resultCode == Crop.RESULT_ERROR) {
	        SuperToastUtil.showSuperCardToast(this, Crop.getError(result).getMessage(), SuperToastUtil.WarningToast, 1500, null);
	    }
	}
	
	private void uploadAvatarImage(String path){
		// A new FileInterfaces is made for each upload, each with mUploadAvatarCallback as its
		// listener.
		FileInterfaces mUploadInterface = new FileInterfaces(this);
		mUploadInterface.setOnRequestFinishedListener(mUploadAvatarCallback);
		File file = new File(path);
		mUploadInterface.uploadFile(file);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// A failed crop goes to handleCrop, which tells the user. Any other result code, including
		// a cancelled picker, camera or crop, is dropped here.
		if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
			handleCrop(resultCode, result);
		} else if(resultCode == RESULT_OK || resultCode == CommonUtil.RESULT_CODE_OK){
			switch (requestCode) {
				case REQUEST_IMAGE_CAMERA:
					// The camera result carries no image uri, so the file chosen in openCamera, or
					// the one restored in onCreate, is cropped.
					beginCrop(mTakePictureUri);
					break;
				case Crop.REQUEST_PICK:
					// For a gallery pick, the chosen image's uri arrives as the intent data.
					beginCrop(result.getData());
					break;
				case Crop.REQUEST_CROP:
					handleCrop(resultCode, result);
					break;
	        	case REQUEST_EDIT_NICK:
	        	case REQUEST_EDIT_ADDRESS:
	        	case REQUEST_EDIT_INTRO:
	        	case REQUEST_EDIT_CITY:
	        	case REQUEST_EDIT_GENDER:
	        		// The edit screen returns the key it was started with plus the new text.
	        		String key = result.getStringExtra("TAG_KEY");
	        		String value = result.getStringExtra("TAG_VALUE");
	        		updateLocalUserInfo(key, value);
	        		break;
			}
		}
	}
	
	/**
	 * The key picks the row and the CommonUtil setter. An unknown key changes nothing, but the
	 * success toast still appears; a null key makes the string switch throw NullPointerException.
	 */
	private void updateLocalUserInfo(String key, String value){
		switch(key){
			case "intro":
				mSignaturesTextView.setText(value);
				CommonUtil.setIntro(mContext, value);
				break;
			case "address":
				mAddressTextView.setText(value);
				CommonUtil.setUserInfoAddress(mContext, value);
				break;
			case "nick":
				mUserNickTextView.setText(value);
				CommonUtil.setNick(mContext, value);
				break;
			case "gender":
				mGenderTextView.setText(value);
				CommonUtil.setUserInfoGender(mContext, value);
				break;
			case "city":
				mCityTextView.setText(value);
				CommonUtil.setUserInfoCity(mContext, value);
				break;
		}
		// The dismiss wrapper sends MODIFY_USER_INFO_ACTION through onDismissListener after the
		// toast closes.
		SuperToastUtil.showSuperCardToast(this, R.string.userinfo_modify_userinfo_success, SuperToastUtil.InformationToast,
		        1500, new OnDismissWrapper(null, onDismissListener));
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch(resId){
			case R.id.user_info_avatar_card:
				showImagePickerPopupWindow();
				break;
			case R.id.nick_view:{
				Intent intent = new Intent(this, UserInfoEditActivity.class);
				// The edit screen is prefilled with the row's label and current value; TAG_KEY
				// names the field and is echoed back in the result.
				intent.putExtra("TAG_TITLE", mNickLabel.getText());
				intent.putExtra("TAG_VALUE", mUserNickTextView.getText());
				intent.putExtra("TAG_KEY", "nick");
				startActivityForResult(intent, REQUEST_EDIT_NICK);
				break;
			}
			case R.id.address_view:{
				Intent intent = new Intent(this, UserInfoEditActivity.class);
				intent.putExtra("TAG_TITLE", mAddressLabel.getText());
				intent.putExtra("TAG_VALUE", mAddressTextView.getText());
				intent.putExtra("TAG_KEY", "address");
				startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
				break;
			}
			case R.id.gender_view:{
				Intent intent = new Intent(this, UserInfoEditActivity.class);
				intent.putExtra("TAG_TITLE", mGenderLabel.getText());
				intent.putExtra("TAG_VALUE", mGenderTextView.getText());
				intent.putExtra("TAG_KEY", "gender");
				startActivityForResult(intent, REQUEST_EDIT_GENDER);
				break;
			}
			case R.id.city_view:{
				Intent intent = new Intent(this, UserInfoEditActivity.class);
				intent.putExtra("TAG_TITLE", mCityLabel.getText());
				intent.putExtra("TAG_VALUE", mCityTextView.getText());
				intent.putExtra("TAG_KEY", "city");
				startActivityForResult(intent, REQUEST_EDIT_CITY);
				break;
			}
			case R.id.signatures_view:{
				Intent intent = new Intent(this, UserInfoEditActivity.class);
				intent.putExtra("TAG_TITLE", mSignaturesLabel.getText());
				intent.putExtra("TAG_VALUE", mSignaturesTextView.getText());
				// The signature row uses the key "intro", which matches the case in
				// updateLocalUserInfo that calls CommonUtil.setIntro.
				intent.putExtra("TAG_KEY", "intro");
				startActivityForResult(intent, REQUEST_EDIT_INTRO);
				break;
			}
		}
	}
	
	private View.OnClickListener mOpenCameraListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The popup is dismissed before the camera starts, and dismissing it restores the
			// window alpha.
			mImagePickerPopupWindow.dismiss();
			openCamera();
		}
		
	};
	
	private View.OnClickListener mChooseFromAlbumListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			mImagePickerPopupWindow.dismiss();
			// Crop.pickImage opens the image picker; its result arrives in onActivityResult with
			// Crop.REQUEST_PICK.
			Crop.pickImage(UserInfoNewActivity.this);
		}
	};
	
	private View.OnClickListener mCancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			mImagePickerPopupWindow.dismiss();
		}
	};
	
	/**
	 * The broadcast is sent only after the success toast has gone, for receivers of
	 * MODIFY_USER_INFO_ACTION.
	 */
	private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
	    @Override
        public void onDismiss(View view) {
            sendBroadcast(new Intent("MODIFY_USER_INFO_ACTION"));
        }
	};
	
	/**
	 * The upload reply body is parsed as JSON. When its statusCode equals RESULT_CODE_OK, filePath
	 * is normalised the same way as in initData and saved to the profile under the key "avatar";
	 * otherwise a failure toast is shown.
	 */
	private IServerInterfaceCallBack_V2 mUploadAvatarCallback = new IServerInterfaceCallBack_V2(){
		@Override
		public void onSuccess(int httpStatus, Header[] headers, byte[] responseBody) {
            try{
                JSONObject result = new JSONObject(new String(responseBody));
                // A statusCode that is not an int makes this cast throw ClassCastException, which
                // the general catch below logs.
                int statusCode = (Integer) result.get("statusCode");
                NLog.e("UploadAvatar", "onSuccess Callback, statusCode = " + statusCode);
                if(statusCode == CommonUtil.RESULT_CODE_OK&& result != null){
                    NLog.e("UploadAvatar", "Upload success, filePath = " + result.get("filePath"));
                    mAvatarPath = (String)result.get("filePath");
                    if(!mAvatarPath.equals("") &&
                            !mAvatarPath.startsWith("http://")){
                        mAvatarPath = CommonUtil.FILE_URL_PREFIX + mAvatarPath;
                    }
                    mUserInterfaces.changeUserInfo_V2("avatar", mAvatarPath);
                    // The dialog opens after the profile request is sent and is closed by
                    // mUpdateAvatarCallback.
                    showLoadingDialog();
                }else{
                    NLog.e("UploadAvatar", "Upload failed");
                    SuperToastUtil.showSuperCardToast(UserInfoNewActivity.this, R.string.status_message_upload_avata_fail, SuperToastUtil.WarningToast,
                            1500, null);
                }
            }catch(JSONException e){
                    e.printStackTrace();
                NLog.e("UploadAvatar", "JSONException msg = " + e.getMessage());
            }catch(Exception e){
                e.printStackTrace();
                NLog.e("UploadAvatar", "Exception msg = " + e.getMessage());
            }
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            NLog.e("UserInfoActivity", "uploadImageFile onFailure error = "+error.getMessage());
	            NLog.e("UploadAvatar", "onFailure, Status: " + Integer.toString(statusCode));
		}
		
	};
	
	/**
	 * Called when changeUserInfo_V2 finishes; a null error means obj holds a ChangeUserInfoRes,
	 * whose nick and user info replace the stored copies.
	 */
	private IServerInterfaceCallBack mUpdateAvatarCallback = new IServerInterfaceCallBack(){
		@Override
		public void onRequestFinished(Object obj, String error) {
			// Closed first, whatever the outcome, so a failed request does not leave the
			// non-cancellable dialog on screen.
			dismissLoadingDialog();
			if(error == null){
				ChangeUserInfoRes res = (ChangeUserInfoRes)obj;
				CommonUtil.setNick(mContext, res.getNick());
				CommonUtil.saveUserInfo(mContext, res.getUserInfo());
				SuperToastUtil.showSuperCardToast(UserInfoNewActivity.this, R.string.userinfo_modify_userinfo_success, SuperToastUtil.InformationToast,
				        1500, new OnDismissWrapper(null, onDismissListener));
			}else{
				SuperToastUtil.showSuperCardToast(UserInfoNewActivity.this, R.string.status_message_modify_userinfo_fail, SuperToastUtil.WarningToast,
				        1500, null);
			}
		}
		
	};
	
}
