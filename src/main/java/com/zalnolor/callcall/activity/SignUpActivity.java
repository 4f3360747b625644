/*
 * Runs a sign-up screen. It checks the nickname, password, confirmation, phone number and SMS code
 * the user typed, then sends them with an optional avatar URL to the user service. On success it
 * stores the returned account data, broadcasts a success action and closes once the toast goes
 * away. An avatar comes from a bottom popup offering camera or gallery; both results pass through
 * onActivityResult into a square crop, and the cropped file is uploaded so the returned path can
 * be kept in mAvatarPath for the later sign-up call. Asking for an SMS code disables its button
 * and runs a one-second Handler countdown that enables it again at zero.
 */
package com.zalnolor.callcall.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.LoginResult;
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

public class SignUpActivity extends BSActivity {

    /**
     * Holds this activity itself and is assigned in onCreate before any view or dialog is built,
     * since initDialog and the request classes need it.
     */
    private Context mContext;
    /**
     * Assigned in initData, which onCreate runs before initView wires up the listeners that use it
     * to hide the soft keyboard.
     */
    private InputMethodManager mInputMethodManager;

    private EditText mNickNameEditText;
    private EditText mPhoneNumberEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private EditText mVerificationCodeEditText;
    private Button mGetVerificationCodeButton;
    private CircleImageView mAvatarImageView;

    /**
     * Shown while the picker popup is open; the popup's dismiss listener hides it again however
     * the popup closes.
     */
    private View mImagePickerMaskView;
    private PopupWindow mImagePickerPopupWindow;

    /**
     * Non-cancelable progress dialog, shown right after the sign-up request is sent and dismissed
     * first thing in mSignUpCallback.
     */
    private SweetAlertDialog mLoadingDialog;



    /**
     * Matched in onActivityResult to tell the camera's result apart from the crop library's pick
     * and crop requests.
     */
    private static final int REQUEST_IMAGE_CAMERA = 1;

    /**
     * Stays null until an avatar upload succeeds and is passed as is to signupV2. After a good
     * upload it holds a full URL rather than the server's raw path.
     */
    private String mAvatarPath  = null;

    /**
     * Target file for the camera photo. It is created in openCamera, saved and restored around
     * re-creation, and read when the camera result arrives.
     */
    private Uri mTakePictureUri;
    /**
     * Returning true consumes every touch on the background layout, so tapping outside the fields
     * only closes the keyboard.
     */
    private View.OnTouchListener    mLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(mInputMethodManager.isActive()){
                mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
    };
    /**
     * Builds the agreement page address from the configured server address and HTTP port and hands
     * it to CommonWebActivity with a title and a flag under the TAG_URL, TAG_TITLE and
     * TAG_SHOW_TITLE_RIGHT_TEXT keys.
     */
    private View.OnClickListener    mDisclaimerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, CommonWebActivity.class);
            String internetHtmlUrl = "http://" + CommonUtil.CALLCALL_SERVER_ADDRESS + ":" + CommonUtil.HTTP_PORT + "/agreement.html";
            intent.putExtra("TAG_URL", internetHtmlUrl);
            intent.putExtra("TAG_TITLE", "CallCall教师用户服务协议");
            intent.putExtra("TAG_SHOW_TITLE_RIGHT_TEXT", false);
            mContext.startActivity(intent);
        }
    };
    private View.OnClickListener    mChooseAvatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showImagePickerPopupWindow();
        }
    };
    private View.OnClickListener    mGetVerificationCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mInputMethodManager.hideSoftInputFromWindow(SignUpActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            String phoneNumber = mPhoneNumberEditText.getEditableText().toString();
            // Only emptiness is checked here; a badly formed number is reported by the server
            // through mGetVerificationCodeCallback.
            if(phoneNumber.isEmpty()){
                SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_input_phone_number_hint, SuperToastUtil.WarningToast, 2750, null);
                return;
            }
            // The button is blocked before the request goes out, so the countdown runs whether or
            // not the request succeeds.
            disableGetVerifyCode();
            // A fresh UserInterfaces is made for each request, and its listener must be set before
            // the call so the result reaches mGetVerificationCodeCallback.
            UserInterfaces  mService = new UserInterfaces(mContext);
            mService.setOnRequestFinishedListener(mGetVerificationCodeCallback);
            mService.getSMSCodeV2(phoneNumber, false);
        }
    };
    /**
     * Checks fields in a fixed order and stops at the first failure with one warning toast, so the
     * user fixes one problem at a time.
     */
    private View.OnClickListener    mSignUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mInputMethodManager.hideSoftInputFromWindow(SignUpActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
            String nickName = mNickNameEditText.getText().toString().trim();
            if(nickName.isEmpty()){
                SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_input_nickname_hint, SuperToastUtil.WarningToast, 2750, null);
                return;
            }
            String password =mPasswordEditText.getText().toString().trim();
            if(password.isEmpty()){
                SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_input_password_hint, SuperToastUtil.WarningToast, 2750, null);
                return;
            }
            // Length is counted after trimming and must be 6 to 12 inclusive. For example, " abc12
            // " trims to 5 characters and is rejected, while "abcdef" passes.
            if(password.length() < 6 || password.length() > 12){
                SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_password_length_no_match, SuperToastUtil.WarningToast, 2750, null);
                return;
            }
            String  cofirmPassword = mConfirmPasswordEditText.getText().toString().trim();
            if(cofirmPassword.isEmpty()){
                SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_confirm_password_hint, SuperToastUtil.WarningToast, 2750, null);
                return;
            }
            // Both values were trimmed, so "abcdef" and "abcdef  " count as matching.
            if(!password.equals(cofirmPassword)){
                SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_password_no_match_hint, SuperToastUtil.WarningToast, 2750, null);
                return;
            }
            String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
            if(phoneNumber.isEmpty()){
                SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_input_phone_number_hint, SuperToastUtil.WarningToast, 2750, null);
                return;
            }
            String verificationCode = mVerificationCodeEditText.getText().toString().trim();
            if(verificationCode.isEmpty()){
                SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_input_verify_code_hint, SuperToastUtil.WarningToast, 2750, null);
                return;
            }

            UserInterfaces  mService = new UserInterfaces(mContext);
            mService.setOnRequestFinishedListener(mSignUpCallback);
            // mAvatarPath may still be null here if no avatar was uploaded.
            mService.signupV2(phoneNumber, verificationCode, nickName, mAvatarPath, password);
            // The dialog opens after the request is dispatched; the callback closes it whatever
            // the outcome.
            showLoadingDialog();
        }
    };
    private View.OnClickListener    mOpenCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup is closed first so its mask is hidden before the camera screen takes over.
            mImagePickerPopupWindow.dismiss();
            openCamera();
        }
    };
    private View.OnClickListener    mChooseFromAlbumListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mImagePickerPopupWindow.dismiss();
            // The chosen image comes back to onActivityResult under Crop.REQUEST_PICK.
            Crop.pickImage(SignUpActivity.this);
        }
    };
    private View.OnClickListener    mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mImagePickerPopupWindow.dismiss();
        }
    };

    /**
     * Used only for the success toast, so the screen closes once that message goes away.
     */
    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            finish();
        }
    };
    /**
     * Handles the sign-up result. Only the OK branch treats result as a LoginResult; every other
     * status just shows a warning and leaves the form as it is.
     */
    private IServerInterfaceCallBack    mSignUpCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object result, String statusCode) {
            dismissLoadingDialog();
            // The status arrives as a string and is parsed here; Integer.valueOf throws
            // NumberFormatException if it is not numeric.
            switch(Integer.valueOf(statusCode)){
                case CommonUtil.RESULT_CODE_OK: {
                    LoginResult loginResult = (LoginResult) result;
                    // Stores the new account's phone, id, auth sign, nickname, intro and avatar
                    // through CommonUtil, then the whole user info object.
                    CommonUtil.setPhone(mContext, loginResult.getPhone());
                    CommonUtil.setUserId(mContext, loginResult.getUserID());
                    CommonUtil.setAuthSign(mContext, loginResult.getAuthSign());
                    CommonUtil.setNick(mContext, loginResult.getNick());
                    CommonUtil.setIntro(mContext, loginResult.getIntro());
                    CommonUtil.setUserInfoAvatar(mContext, loginResult.getUserInfo().getAvatar());
                    CommonUtil.saveUserInfo(mContext, loginResult.getUserInfo());

                    // Announces success to any receiver registered for this exact action string.
                    Intent intent = new Intent("SING_UP_SUCCESS_ACTION");
                    sendBroadcast(intent);

                    // Wrapping onDismissListener makes the activity finish when this toast is
                    // dismissed.
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.signup_signup_success, SuperToastUtil.InformationToast, 2750, new OnDismissWrapper(null, onDismissListener));
                    break;
                }
                case CommonUtil.RESULT_CODE_USER_HAS_EXISTED:
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_901, SuperToastUtil.WarningToast, 2750, null);
                    break;
                case CommonUtil.RESULT_CODE_SMS_INVALID_VERIFICATION_CODE:
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_603, SuperToastUtil.WarningToast, 2750, null);
                    break;
                default:
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_other, SuperToastUtil.WarningToast, 2750, null);
                    break;
            }
        }
    };
    /**
     * OK needs no action because the countdown already started. Each known error gets its own
     * message, so an already-registered number is reported before the form is finished.
     */
    private IServerInterfaceCallBack mGetVerificationCodeCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object result, String statusCode) {
            switch(Integer.valueOf(statusCode)){
                case CommonUtil.RESULT_CODE_OK:
                    break;
                case CommonUtil.RESULT_CODE_SMS_SEND_TOO_FREQUENT:
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_601, SuperToastUtil.WarningToast, 2750, null);
                    break;
                case CommonUtil.RESULT_CODE_SMS_SEND_FAIL:
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_602, SuperToastUtil.WarningToast, 2750, null);
                    break;
                case CommonUtil.RESULT_CODE_SMS_INVALID_PHONENUMER:
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_127, SuperToastUtil.WarningToast, 2750, null);
                    break;
                case CommonUtil.RESULT_CODE_USER_HAS_EXISTED:
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_901, SuperToastUtil.WarningToast, 2750, null);
                    break;
                default:
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_other, SuperToastUtil.WarningToast, 2750, null);
                    break;
            }
        }
    };

    /**
     * Handles the avatar upload result. The server's JSON status decides whether the returned file
     * path is kept and shown in the avatar view.
     */
    private IServerInterfaceCallBack_V2 mUploadAvatarCallback = new IServerInterfaceCallBack_V2() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject listFiles = new JSONObject(new String(responseBody));
                // The status is cast from the JSON value; a non-Integer value throws and lands in
                // the generic catch below.
                int resultStatusCode = ((Integer)listFiles.get("statusCode")).intValue();
                if(resultStatusCode == CommonUtil.RESULT_CODE_OK){
                    mAvatarPath = (String)listFiles.get("filePath");
                    if(!mAvatarPath.equals("") && !mAvatarPath.startsWith("http://")){
                        mAvatarPath = CommonUtil.FILE_URL_PREFIX + mAvatarPath;
                    }
                    // The sign-up icon shows while loading and again if loading fails.
                    Picasso.with(mContext).load(mAvatarPath).placeholder(R.drawable.sign_up_avata_icon).error(R.drawable.sign_up_avata_icon).into(mAvatarImageView);
                }
                else{
                    SuperToastUtil.showSuperCardToast(SignUpActivity.this, R.string.status_message_upload_avata_fail, SuperToastUtil.WarningToast, 2750, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    };
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; its photo is found again by this uri.
        outState.putParcelable("TAG_PHOTO_URI", mTakePictureUri);
    }

    /**
     * Restores the camera uri before anything else. requestWindowFeature must come before
     * setContentView for the title bar to be removed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTakePictureUri = savedInstanceState.getParcelable("TAG_PHOTO_URI");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_signup);
        initData();
        initView();
    }

    private void initData(){
        mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView(){
        initTitleView();
        initDialog();
        initImagePickerView();

        RelativeLayout mSignUpLayout = (RelativeLayout)findViewById(R.id.signup_layout);
        mSignUpLayout.setOnTouchListener(mLayoutTouchListener);
        mAvatarImageView = (CircleImageView)findViewById(R.id.avatar_image);
        mAvatarImageView.setOnClickListener(mChooseAvatarListener);
        mImagePickerMaskView = findViewById(R.id.image_picker_mask_view);
        mNickNameEditText   = (EditText)findViewById(R.id.nickname_edittext);
        mPasswordEditText   = (EditText)findViewById(R.id.password_edittext);
        mConfirmPasswordEditText    = (EditText)findViewById(R.id.confirm_password_edittext);
        mPhoneNumberEditText    = (EditText)findViewById(R.id.phone_number_edittext);
        mVerificationCodeEditText   = (EditText)findViewById(R.id.verify_code_edittext);

        TextView    mDisclaimer = (TextView)findViewById(R.id.disclaimer_link);
        mDisclaimer.setOnClickListener(mDisclaimerListener);

        mGetVerificationCodeButton = (Button)findViewById(R.id.get_verify_code_button);
        mGetVerificationCodeButton.setOnClickListener(mGetVerificationCodeListener);

        Button  mSignUpButton = (Button)findViewById(R.id.signup_button);
        mSignUpButton.setOnClickListener(mSignUpListener);
    }

    /**
     * Fills the shared title bar: sets the page title and makes the left icon a back arrow that
     * finishes the activity.
     */
    private void initTitleView(){
        TextView titleTextView = (TextView)findViewById(R.id.text);
        titleTextView.setText(getResources().getString(R.string.signup_page_title)); //set the title

        ImageView backButton = (ImageView)findViewById(R.id.left_icon);
        backButton.setImageResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDialog(){
        mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        // The bar colour is stored as a colour string resource and parsed with Color.parseColor.
        mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(getResources().getString(R.string.app_green_color)));
        mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_signup));
        // Non-cancelable so the user cannot close the dialog while the sign-up request is pending.
        mLoadingDialog.setCancelable(false);
    }

    /**
     * Inflated with a null root, which the lint suppression covers. Each of the three items gets
     * its own click listener.
     */
    @SuppressLint("InflateParams")
    private void initImagePickerView() {
        RelativeLayout mImagePickerLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.image_select_method_popup, null);
        TextView mOpenCameraTextView = (TextView)mImagePickerLayout.findViewById(R.id.camera_select_item);
        mOpenCameraTextView.setOnClickListener(mOpenCameraListener);

        TextView mChooseFromAlbumTextView = (TextView)mImagePickerLayout.findViewById(R.id.gallary_select_item);
        mChooseFromAlbumTextView.setOnClickListener(mChooseFromAlbumListener);

        TextView mCancelTextView = (TextView)mImagePickerLayout.findViewById(R.id.cancel_select_item);
        mCancelTextView.setOnClickListener(mCancelListener);

        // Full screen width with the height of its content.
        mImagePickerPopupWindow = new PopupWindow(mImagePickerLayout, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mImagePickerPopupWindow.setFocusable(true);
        mImagePickerPopupWindow.setOutsideTouchable(true);
        mImagePickerPopupWindow.setTouchable(true);
        // Together with setFocusable and setOutsideTouchable, a background drawable lets a touch
        // outside the popup dismiss it.
        mImagePickerPopupWindow.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.transparentcolor)));
        mImagePickerPopupWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImagePickerMaskView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showLoadingDialog(){
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog(){
        mLoadingDialog.dismiss();
    }

    /**
     * Hides the keyboard and shows the mask, then anchors the popup at the bottom centre of the
     * root layout.
     */
    private void showImagePickerPopupWindow(){
        mInputMethodManager.hideSoftInputFromWindow(SignUpActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mImagePickerMaskView.setVisibility(View.VISIBLE);
        mImagePickerPopupWindow.showAtLocation((View) this.findViewById(R.id.signup_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mImagePickerPopupWindow.update();
    }

    /**
     * Creates the output uri in "/callcall/", named from the current time in milliseconds with a
     * jpg extension. It creates it before checking for a camera app, so mTakePictureUri changes
     * even if nothing is launched.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("camerasensortype", 2);
        mTakePictureUri = PhotoUtil.createImageFile(mContext, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
        // Launches only if some app handles image capture; otherwise the tap does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTakePictureUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAMERA);
        }
    }

    /**
     * Always writes to the same cache file, avatar.jpg, so each crop overwrites the last one.
     * asSquare fixes the aspect ratio at 1:1.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "avatar.jpg"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * RESULT_OK uploads the cropped file and Crop.RESULT_ERROR shows the library's error message.
     * Any other code, such as a cancel, is ignored.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri avatar_uri = Crop.getOutput(result);
            uploadAvatarImage(avatar_uri.getPath());
        } else if (resultCode == Crop.RESULT_ERROR) {
            SuperToastUtil.showSuperCardToast(this, Crop.getError(result).getMessage(), SuperToastUtil.WarningToast, 2750, null);
        }
    }

    /**
     * The upload runs through FileInterfaces, and its result arrives in mUploadAvatarCallback.
     */
    private void uploadAvatarImage(String path){
        FileInterfaces mUploadInterface = new FileInterfaces(this);
        mUploadInterface.setOnRequestFinishedListener(mUploadAvatarCallback);
        File file = new File(path);
        mUploadInterface.uploadFile(file);
    }

    private void disableGetVerifyCode(){
        mGetVerificationCodeButton.setClickable(false);
        // The first second shows VERIFY_CODE_BLOCK_TIME, and the first delayed message then
        // carries 59 as the remaining seconds.
        String text = Integer.toString(CommonUtil.VERIFY_CODE_BLOCK_TIME) + getString(R.string.block_string_end);
        mGetVerificationCodeButton.setText(text);
        mCountDownHandler.sendEmptyMessageDelayed(59, 1000);
    }

    /**
     * Carries the remaining seconds in msg.what. For example, 59 shows "59" and posts 58 one
     * second later, down to 1, which posts 0. Zero restores the label and makes the button
     * clickable again about 60 seconds after the tap.
     */
    private Handler mCountDownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int time = msg.what;
            if(time > 0) {
                String text = Integer.toString(time) + getString(R.string.block_string_end);
                mGetVerificationCodeButton.setText(text);
                time--;
                sendEmptyMessageDelayed(time, 1000);
            }
            else {
                mGetVerificationCodeButton.setText(R.string.getcode);
                mGetVerificationCodeButton.setClickable(true);
            }
        }
    };

    /**
     * A picked image is cropped from its content uri, a camera photo from mTakePictureUri, which
     * may have been restored after re-creation. The crop result goes to handleCrop whatever its
     * code, and any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if(requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        }
        else if(requestCode == REQUEST_IMAGE_CAMERA && resultCode == RESULT_OK){
            beginCrop(mTakePictureUri);
        }
        else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }
}
