/*
 * Edits the signed-in user's profile (avatar, nickname, grade, city, gender), prefilled from
 * values CommonUtil reads. Tapping the avatar opens a bottom popup to take a photo or pick one.
 * Either image goes through a square crop, is shown at once and uploaded, and the upload reply
 * replaces mAvatarPath. Submit builds a UserInfo from the fields and that path and sends it with
 * the nickname. On success the returned data is stored and a toast is shown; when the toast is
 * dismissed a broadcast goes out and the screen closes.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.Address;
import com.zalnolor.callcall.entity.ChangeUserInfoRes;
import com.zalnolor.callcall.entity.StudentInfo;
import com.zalnolor.callcall.entity.UserInfo;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack_V2;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.crop.Crop;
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

public class UserInfoActivity extends BSActivity
{
	/**
	 * onActivityResult tells the camera, pick and crop flows apart by request code alone, so this
	 * value must differ from Crop's REQUEST_PICK and REQUEST_CROP.
	 */
	private static final int REQUEST_IMAGE_CAMERA = 1;
	private Context mContext;
	private InputMethodManager mInputMethodManager;
	private SweetAlertDialog mLoadingDialog;
	private String mAvatarPath = null;
	private boolean mInitMaleChecked = false;
	/**
	 * Assigned just before the camera is launched and read back when its result arrives, possibly
	 * after this activity was recreated.
	 */
	private Uri mTakePictureUri;
	private View mImagePickerMaskView;
	private PopupWindow mImagePickerPopupWindow;
	private CircleImageView mAvatarImageView;
	private EditText mNickNameEditText;
	private EditText mGradeEditText;
	private EditText mCityEditText;
	private RadioButton mMaleRadioButton;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this screen; its photo is found again by this uri.
		outState.putParcelable("TAG_PHOTO_URI", mTakePictureUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the camera target saved in onSaveInstanceState, so a photo taken while this
		// activity was destroyed can still be cropped.
		if (savedInstanceState != null) {
			mTakePictureUri = savedInstanceState.getParcelable("TAG_PHOTO_URI");
		}

		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_userinfo);

		mContext = this;
		// initView reads mAvatarPath and mInitMaleChecked, so initData has to run first.
		initData();
		initView();
	}

	private void initData()
	{
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mAvatarPath = CommonUtil.getUserInfoAvatar(this);
		if (!mAvatarPath.equals("")&&!mAvatarPath.startsWith("http://"))
			mAvatarPath = CommonUtil.FILE_URL_PREFIX + mAvatarPath;

		// Compared case-insensitively with the male label. Any other stored value, including an
		// empty one, selects female.
		mInitMaleChecked = CommonUtil.getUserInfoGender(mContext).equalsIgnoreCase(this.getResources().getString(R.string.userinfo_gender_male));
	}

	private void initView()
	{
		initTitleView();
		initDialog();
		initImagePickerView();

		RelativeLayout mUserInfoLayout = (RelativeLayout) this.findViewById(R.id.userinfo_layout);
		mUserInfoLayout.setOnTouchListener(mLayoutTouchListener);

		mAvatarImageView = (CircleImageView) findViewById(R.id.avatar_image);
		mAvatarImageView.setOnClickListener(mChooseAvatarListener);
		// For an empty path Picasso is skipped and the view keeps the image its layout gives it.
		if (!mAvatarPath.equalsIgnoreCase(""))
		{
			Picasso.with(this)
					.load(mAvatarPath)
					.placeholder(R.drawable.default_student_avatar)
					.error(R.drawable.default_student_avatar)
					.into(mAvatarImageView);
		}

		mImagePickerMaskView = (View) this.findViewById(R.id.image_picker_mask_view);
		mNickNameEditText = (EditText) this.findViewById(R.id.nickname_edittext);
		mNickNameEditText.setText(CommonUtil.getNick(mContext));
		mGradeEditText = (EditText) this.findViewById(R.id.grade_edittext);
		mGradeEditText.setText(CommonUtil.getUserInfoGrade(mContext));
		mCityEditText = (EditText) this.findViewById(R.id.city_edittext);
		mCityEditText.setText(CommonUtil.getUserInfoCity(mContext));
		mMaleRadioButton = (RadioButton) this.findViewById(R.id.male_radiobutton);
		mMaleRadioButton.setChecked(mInitMaleChecked);
		RadioButton mFemaleRadioButton = (RadioButton) this.findViewById(R.id.female_radiobutton);
		// Both buttons are set explicitly, so exactly one starts checked.
		mFemaleRadioButton.setChecked(!mInitMaleChecked);

		Button mSubmitButton = (Button) this.findViewById(R.id.submit_button);
		mSubmitButton.setOnClickListener(mSubmitListener);
	}

	private void initTitleView()
	{
		TextView mTitleTextView = (TextView)this.findViewById(R.id.text);
		mTitleTextView.setText(R.string.userinfo_page_title);
		ImageView backButton = (ImageView) this.findViewById(R.id.left_icon);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	private void initDialog()
	{
		mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
		mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(this.getResources().getString(R.string.app_green_color)));
		mLoadingDialog.setTitleText(this.getResources().getString(R.string.dialog_message_modify_userinfo));
		// Not cancelable, so it stays up until mSubmitCallback dismisses it.
		mLoadingDialog.setCancelable(false);
	}

    @SuppressLint("InflateParams")
	private void initImagePickerView()
	{
		RelativeLayout mImagePickerLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.image_select_method_popup, null);
		TextView mOpenCameraTextView = (TextView) mImagePickerLayout.findViewById(R.id.camera_select_item);
		mOpenCameraTextView.setOnClickListener(mOpenCameraListener);
		TextView mChooseFromAlbumTextView = (TextView) mImagePickerLayout.findViewById(R.id.gallary_select_item);
		mChooseFromAlbumTextView.setOnClickListener(mChooseFromAlbumListener);
		TextView mCancelTextView = (TextView) mImagePickerLayout.findViewById(R.id.cancel_select_item);
		mCancelTextView.setOnClickListener(mCancelListener);

		mImagePickerPopupWindow = new PopupWindow(mImagePickerLayout,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mImagePickerPopupWindow.setFocusable(true);
		mImagePickerPopupWindow.setOutsideTouchable(true);
		mImagePickerPopupWindow.setTouchable(true);
		mImagePickerPopupWindow.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.transparentcolor)));
		// Every way of closing the popup (a choice, Cancel, an outside tap) ends here, so the mask
		// shown in showImagePickerPopupWindow is always hidden again.
		mImagePickerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				mImagePickerMaskView.setVisibility(View.GONE);
			}
		});
	}

	private void showLoadingDialog()
	{
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog()
	{
		mLoadingDialog.dismiss();
	}

	private void showImagePickerPopupWindow()
	{
		// Closes the keyboard first so it does not sit over the bottom-anchored popup.
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mImagePickerMaskView.setVisibility(View.VISIBLE);
		mImagePickerPopupWindow.showAtLocation((View) this.findViewById(R.id.userinfo_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mImagePickerPopupWindow.update();
	}

	private void openCamera()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra("camerasensortype", 2);
		// The target file is created before checking for a camera app. If none resolves, the uri
		// is still replaced, but nothing launches and no message appears.
		mTakePictureUri = PhotoUtil.createImageFile(mContext, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
		if (takePictureIntent.resolveActivity(getPackageManager()) != null)
		{
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePictureUri);
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAMERA);
		}
	}

	/**
	 * Writes the square crop to a new timestamp-named jpg. The result comes back through
	 * onActivityResult under Crop.REQUEST_CROP.
	 */
	private void beginCrop(Uri source)
	{
		String cropFileName = Long.toString(System.currentTimeMillis());
		Uri destination = PhotoUtil.createImageFile(mContext, "/callcall/", cropFileName, "jpg");
		Crop.of(source, destination).asSquare().start(this);
	}

	private void handleCrop(int resultCode, Intent result)
	{
		if (resultCode == RESULT_OK)
		{
			// The preview changes at once, but mAvatarPath changes only when the upload succeeds.
			// A submit before then sends the previous avatar.
			Uri avatar_uri = Crop.getOutput(result);
			Picasso.with(mContext)
					.load(avatar_uri)
					.placeholder(R.drawable.default_student_avatar)
					.error(R.drawable.default_student_avatar)
					.into(mAvatarImageView);
			uploadAvatarImage(avatar_uri.getPath());

		}
		else if (resultCode == Crop.RESULT_ERROR)
		{
			// Any other result code, such as a cancelled crop, leaves the avatar unchanged and
			// shows nothing.
			SuperToastUtil.showSuperCardToast(this, Crop.getError(result).getMessage(), SuperToastUtil.WarningToast, 2750, null);
		}
	}

	private void uploadAvatarImage(String path)
	{
		// A new upload interface is made per image. Its callback, not this method, updates
		// mAvatarPath.
		FileInterfaces mUploadInterface = new FileInterfaces(this);
		mUploadInterface.setOnRequestFinishedListener(mUploadAvatarCallback);
		File file = new File(path);
		mUploadInterface.uploadFile(file);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		// A cancelled pick or camera run matches no branch and is ignored. Crop results are
		// handled for every result code.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK)
		{
			beginCrop(result.getData());
		}
		else if (requestCode == REQUEST_IMAGE_CAMERA && resultCode == RESULT_OK)
		{
			// The camera was told to write to mTakePictureUri through EXTRA_OUTPUT, so that uri,
			// not the result intent, is the crop source.
			beginCrop(mTakePictureUri);
		}
		else if (requestCode == Crop.REQUEST_CROP)
		{
			handleCrop(resultCode, result);
		}
	}

	private View.OnTouchListener mLayoutTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(mInputMethodManager.isActive())
			{
				mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Returning true consumes every touch on the layout after closing the keyboard.
			return true;
		}
	};

	private View.OnClickListener mSubmitListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Fields are only trimmed, not validated, so empty fields are sent as empty strings.
			UserInfo mUserInfo = new UserInfo();
			StudentInfo mStudentInfo = new StudentInfo();
			mStudentInfo.setGrade(mGradeEditText.getText().toString().trim());
			Address mAddress = new Address();
			mAddress.setCity(mCityEditText.getText().toString().trim());

			mUserInfo.setAvatar(mAvatarPath);
			mUserInfo.setStudentInfo(mStudentInfo);
			mUserInfo.setAddress(mAddress);
			// Sends the same label string initData compares against, so a saved gender comes back
			// checked the same way.
			mUserInfo.setGender(mMaleRadioButton.isChecked()?getResources().getString(R.string.userinfo_gender_male):getResources().getString(R.string.userinfo_gender_female));

			String mNickName = mNickNameEditText.getText().toString().trim();

			UserInterfaces mUserInterfaces = new UserInterfaces(mContext);
			mUserInterfaces.setOnRequestFinishedListener(mSubmitCallback);
			mUserInterfaces.changeUserInfo(mUserInfo, mNickName);
			// The progress dialog is shown only after the request is started. mSubmitCallback
			// dismisses it whatever the outcome.
			showLoadingDialog();
		}
	};

	private View.OnClickListener mChooseAvatarListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showImagePickerPopupWindow();
		}
	};

	private View.OnClickListener mOpenCameraListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mImagePickerPopupWindow.dismiss();
			openCamera();
		}
	};

	private View.OnClickListener mChooseFromAlbumListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mImagePickerPopupWindow.dismiss();
			// The gallery result returns under Crop.REQUEST_PICK and is routed to beginCrop.
			Crop.pickImage(UserInfoActivity.this);
		}
	};

	private View.OnClickListener mCancelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mImagePickerPopupWindow.dismiss();
		}
	};

	/**
	 * Runs only after the success toast closes. The broadcast lets other screens reload profile
	 * data before this one finishes.
	 */
	private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener()
	{
		@Override
		public void onDismiss(View view)
		{
			sendBroadcast(new Intent("MODIFY_USER_INFO_ACTION"));
			finish();
		}
	};


	private IServerInterfaceCallBack_V2 mUploadAvatarCallback = new IServerInterfaceCallBack_V2()
	{
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			try
			{
				JSONObject result = new JSONObject(new String(responseBody));
				// A cast or parse failure is caught below and only logged, so no toast appears and
				// mAvatarPath keeps its old value.
				if ((Integer)result.get("statusCode") == CommonUtil.RESULT_CODE_OK)
				{
					// Normalised the same way as in initData, so submit always sends either a full
					// URL or an empty string.
					mAvatarPath = (String)result.get("filePath");
					if (!mAvatarPath.equals("")&&!mAvatarPath.startsWith("http://"))
						mAvatarPath = CommonUtil.FILE_URL_PREFIX + mAvatarPath;
				}
				else
				{
					SuperToastUtil.showSuperCardToast(UserInfoActivity.this, R.string.status_message_upload_avata_fail,
							SuperToastUtil.WarningToast, 2750, null);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			SuperToastUtil.showSuperCardToast(UserInfoActivity.this, R.string.status_message_upload_avata_fail,
					SuperToastUtil.WarningToast, 2750, null);
		}
	};


	private IServerInterfaceCallBack mSubmitCallback = new IServerInterfaceCallBack()
	{
		@Override
		public void onRequestFinished(Object obj, String errInfo)
		{
			// The dialog is dismissed first so it closes on success and failure alike.
			dismissLoadingDialog();
			// errInfo carries a numeric status. Only one equal to RESULT_CODE_OK stores the reply;
			// every other code shows the failure toast and keeps the screen open.
			switch (Integer.valueOf(errInfo))
			{
				case CommonUtil.RESULT_CODE_OK:
				{
					ChangeUserInfoRes res = (ChangeUserInfoRes) obj;
					// Storing the returned nick and user info means the next opening of this
					// screen prefills from the server's values.
					CommonUtil.setNick(UserInfoActivity.this.mContext, res.getNick());
					CommonUtil.saveUserInfo(UserInfoActivity.this.mContext, res.getUserInfo());
					SuperToastUtil.showSuperCardToast(UserInfoActivity.this, R.string.userinfo_modify_userinfo_success,
							SuperToastUtil.InformationToast, 2750,
							new OnDismissWrapper(null, onDismissListener));
					break;
				}
				default:
				{
					SuperToastUtil.showSuperCardToast(UserInfoActivity.this, R.string.status_message_modify_userinfo_fail,
							SuperToastUtil.WarningToast, 2750, null);
					break;
				}
			}
		}
	};
}
