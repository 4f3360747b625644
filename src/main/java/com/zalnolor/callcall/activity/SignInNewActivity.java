/*
 * Runs the password sign-in screen. A sign-in tap trims the phone and password fields and checks
 * that neither is empty, then calls loginV2 on a new UserInterfaces with mSignInCallback
 * registered and shows a progress dialog. On success the callback stores the returned account
 * fields through CommonUtil, broadcasts a success action and finishes; other result codes show a
 * toast and leave the screen open. A receiver registered in initData and unregistered in onDestroy
 * closes this screen when either of two other flows broadcasts its success action.
 */
package com.zalnolor.callcall.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;

public class SignInNewActivity extends BSActivity {

    private Context mContext;
    /**
     * Time of the last back release that showed the exit toast. Starting at 0 means the first back
     * release always shows the toast, because any current time minus 0 exceeds 2000.
     */
    private long mExitTime = 0;

    private EditText mPhoneNumberEditText, mPasswordEditText;
    private ImageView mShowPasswordImageView;
    /**
     * Starts false, so the first tap on the eye icon takes the else branch and unmasks the
     * password.
     */
    private boolean mIsPasswordVisible = false;

    private SweetAlertDialog mLoadingDialog;
    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, and throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must be assigned before initView, because initDialog builds the dialog with mContext.
        mContext = this;
        setContentView(R.layout.activity_signin_new);

        initData();
        initView();
    }

    private void initData() {
        mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("SIGN_IN_SMS_SUCCESS_ACTION");
        mIntentFilter.addAction("SING_UP_SUCCESS_ACTION");
        // This registration is paired with unregisterReceiver in onDestroy. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, so keep both calls
        // balanced.
        registerReceiver(mReceiver, mIntentFilter);
    }

    private void initView() {
        initDialog();

        RelativeLayout mSignInLayout = (RelativeLayout) findViewById(R.id.signin_layout);
        mSignInLayout.setOnTouchListener(mLayoutTouchListener);

        mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_edittext);
        mPasswordEditText = (EditText) findViewById(R.id.password_edittext);

        mShowPasswordImageView = (ImageView) findViewById(R.id.show_password_imageview);
        mShowPasswordImageView.setOnClickListener(mShowPasswordListener);

        TextView mForgetPasswordTextView = (TextView) findViewById(R.id.forget_password_textview);
        mForgetPasswordTextView.setOnClickListener(mForgetPasswordListener);

        TextView mSmsSignInTextView = (TextView) findViewById(R.id.sms_signup_textview);
        mSmsSignInTextView.setOnClickListener(mSmsSignInListener);

        Button mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(mSignInListener);

        Button mSignUpButton = (Button) findViewById(R.id.sign_up_button);
        mSignUpButton.setOnClickListener(mSignUpListener);

        TextView mDisclaimer = (TextView) findViewById(R.id.disclaimer_link);
        mDisclaimer.setOnClickListener(mDisclaimerListener);
    }

    private void initDialog() {
        // The dialog is built once and reused on every sign-in attempt. Because it is not
        // cancelable, only mSignInCallback closes it.
        mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        mLoadingDialog.getProgressHelper().setBarColor(
                Color.parseColor(getResources().getString(R.string.app_green_color)));
        mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_signin));
        mLoadingDialog.setCancelable(false);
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
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the finish broadcasts before the activity goes away, and is done before
        // super.onDestroy.
        unregisterReceiver(mReceiver);
        releaseAllImageViews();
        super.onDestroy();
    }

    private void releaseAllImageViews() {
        mShowPasswordImageView = (ImageView) findViewById(R.id.show_password_imageview);
        releaseImageView(mShowPasswordImageView);

        releaseImageView((ImageView) findViewById(R.id.signin_icon_logo));
        releaseImageView((ImageView) findViewById(R.id.signin_text_logo));
        releaseImageView((ImageView) findViewById(R.id.phone_icon));
        releaseImageView((ImageView) findViewById(R.id.password_icon));
    }

    /**
     * Clearing the drawable's callback stops it holding a reference back to the view. The image
     * and background are then cleared. If an id is missing from the layout, findViewById returns
     * null and this throws NullPointerException.
     */
    private void releaseImageView(ImageView image) {
        Drawable d = image.getDrawable();
        if (d != null)
            d.setCallback(null);
        image.setImageDrawable(null);
        image.setBackgroundResource(0);
    }

    /* Back key pressed twice within 2 seconds exits */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDispatched = true;
        // Only the back key's ACTION_UP is handled here. The key-down still goes to super, but the
        // matching up is consumed, so the default back handling never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Example: a release at t=10000 with mExitTime 0 gives 10000 > 2000, so the toast
            // shows and mExitTime becomes 10000. A release at 11500 gives 1500, so the screen
            // exits. One at 12500 would give 2500 and restart the cycle.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.signout_prompt),
                        Toast.LENGTH_SHORT)
                        .show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Announces the exit to any receiver of this action before this activity finishes.
                Intent destroyIntent = new Intent("SING_IN_PASSWORD_DESTROY_ACTION");
                sendBroadcast(destroyIntent);
                SignInNewActivity.this.finish();
            }
        } else
            isDispatched = super.dispatchKeyEvent(event);
        return isDispatched;
    }

    /* Touch event handler, to hide soft keyboard */
    private OnTouchListener mLayoutTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the keyboard for any touch on the root layout. Returning true consumes the
            // touch, so the layout itself does no further handling of it.
            if (mInputMethodManager.isActive())
                mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
    };

    /* Show or hide password */
    private OnClickListener mShowPasswordListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIsPasswordVisible) {
                // Returns to the masked state: TYPE_CLASS_TEXT combined with the password
                // variation hides the characters.
                mIsPasswordVisible = false;
                // Show image
                mShowPasswordImageView.setImageResource(R.drawable.password_show);
                // Hide password
                mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                // Switches to the visible-password variation so the typed characters are shown.
                mIsPasswordVisible = true;
                // Show image
                mShowPasswordImageView.setImageResource(R.drawable.password_hide);
                // Show password
                mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    };

    /* User forgets password, jump to reset password page */
    private OnClickListener mForgetPasswordListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ResetPasswordActivity.class);
            startActivity(intent);
        }
    };

    /* 短信验证登录 */
    private OnClickListener mSmsSignInListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SignInActivity.class);
            startActivity(intent);
        }
    };

    /* 密码登录 */
    private OnClickListener mSignInListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // hide input method
            mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // Both fields are trimmed, so whitespace-only input counts as empty. The password is
            // only read once the phone is non-empty, so at most one toast appears per tap.
            String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
            if (phoneNumber.isEmpty())
                Toast.makeText(
                        mContext,
                        getString(R.string.signin_input_phone_number_hint),
                        Toast.LENGTH_LONG).show();
            else {
                String password = mPasswordEditText.getText().toString().trim();
                if (password.isEmpty())
                    Toast.makeText(mContext,
                            getString(R.string.signin_input_password_hint),
                            Toast.LENGTH_LONG).show();
                else {
                    // Sign In request
                    UserInterfaces userInterfaces = new UserInterfaces(mContext);
                    // The callback must be set before loginV2 starts the request so the result
                    // reaches mSignInCallback.
                    userInterfaces.setOnRequestFinishedListener(mSignInCallback);
                    userInterfaces.loginV2(phoneNumber, null,
                            password);
                    // The dialog is shown after the request is started, and every result path in
                    // the callback dismisses it.
                    showLoadingDialog();
                }
            }
        }
    };

    /* Callback object */
    private IServerInterfaceCallBack mSignInCallback = new IServerInterfaceCallBack() {

        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            // Dismissed first, so the dialog closes whatever the result code is.
            dismissLoadingDialog();
            // errInfo carries the result code as text. Integer.valueOf throws
            // NumberFormatException if it is null or not numeric.
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    // Save result
                    LoginResult res = (LoginResult) obj;
                    CommonUtil.setPhone(mContext, res.getPhone());
                    CommonUtil.setUserId(mContext, res.getUserID());
                    CommonUtil.setAuthSign(mContext, res.getAuthSign());
                    CommonUtil.setNick(mContext, res.getNick());
                    CommonUtil.setIntro(mContext, res.getIntro());
                    // These values are stored before the success broadcast is sent, so receivers
                    // of that broadcast can already read them through CommonUtil.
                    CommonUtil.saveUserInfo(mContext, res.getUserInfo());

                    // Send sign in broadcast
                    Intent successIntent = new Intent(
                            "SING_IN_PASSWORD_SUCCESS_ACTION");
                    sendBroadcast(successIntent);

                    // The screen closes only on success. The error branches below just show a
                    // toast so the user can retry.
                    SignInNewActivity.this.finish();
                    break;
                case CommonUtil.RESULT_CODE_USER_NO_EXIST:
                    Toast.makeText(mContext, R.string.status_message_902,
                            Toast.LENGTH_LONG).show();
                    break;
                case CommonUtil.RESULT_CODE_WRONG_PASSWORD:
                    Toast.makeText(mContext, R.string.status_message_923,
                            Toast.LENGTH_LONG).show();
                    break;
                case CommonUtil.RESULT_CODE_NEED_SET_PASSWORD:
                    Toast.makeText(mContext, R.string.status_message_924,
                            Toast.LENGTH_LONG).show();
                    break;
                // Any code not listed above falls back to the generic message.
                default:
                    Toast.makeText(mContext, R.string.status_message_other,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private OnClickListener mSignUpListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SignUpActivity.class);
            startActivity(intent);
        }
    };

    private OnClickListener mDisclaimerListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, CommonWebActivity.class);
            // The address is assembled from CommonUtil's server address and HTTP port constants,
            // then passed to CommonWebActivity under the TAG_URL key.
            String url = "http://" + CommonUtil.CALLCALL_SERVER_ADDRESS + ":" + CommonUtil.HTTP_PORT + "/agreement.html";
            intent.putExtra("TAG_URL", url);
            intent.putExtra("TAG_TITLE", "CallCall教师用户服务协议");
            // Together with the title, these extras tell CommonWebActivity what to show in its
            // header.
            intent.putExtra("TAG_SHOW_TITLE_RIGHT_TEXT", false);
            mContext.startActivity(intent);
        }
    };

    /* Broadcast object, to destroy Sign in Activity */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compared case-insensitively against the two actions registered in initData. Both
            // lead to the same result: this screen finishes because another flow has completed.
            if ("SIGN_IN_SMS_SUCCESS_ACTION".equalsIgnoreCase(action)) {
                SignInNewActivity.this.finish();
            } else if ("SING_UP_SUCCESS_ACTION".equalsIgnoreCase(action)) {
                SignInNewActivity.this.finish();
            }
        }

    };
}
