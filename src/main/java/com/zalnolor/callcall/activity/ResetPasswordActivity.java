/*
 * Lets a user reset a forgotten password by phone: one button asks the server to send an SMS
 * verification code, and another submits phone, code and new password. Asking for a code locks
 * that button and starts a one-second countdown run by mCountDownHandler, which carries the
 * remaining seconds in each message's what field and unlocks the button at zero. Submitting checks
 * the fields in order, sends the reset through UserInterfaces and shows a loading dialog that only
 * the reset callback dismisses. A successful reset shows a toast whose dismissal finishes the
 * activity, and onDestroy clears any pending countdown messages.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

public class ResetPasswordActivity extends BSActivity {

    private Context mContext;
    private Button mGetVerificationCodeButton;
    private EditText mPhoneNumberEditText, mVerificationCodeEditText, mResetPasswordEditText;
    private ImageView mShowPasswordImageView;
    private SweetAlertDialog mLoadingDialog;
    private InputMethodManager mInputMethodManager;
    /**
     * Tracks the state of the show/hide toggle; it starts false so the password field begins
     * masked and the icon offers to reveal it.
     */
    private boolean mIsPasswordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_resetpassword);
        // initData runs first so mInputMethodManager is set before any listener that uses it is
        // attached.
        initData();
        initView();
    }

    private void initData() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        mCountDownHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        initTitleView();
        initDialog();
        RelativeLayout mResetPasswordLayout = (RelativeLayout) findViewById(R.id.resetpassword_layout);
        // Touching empty background hides the soft keyboard; see mLayoutTouchListener.
        mResetPasswordLayout.setOnTouchListener(mLayoutTouchListener);
        mResetPasswordEditText = (EditText) findViewById(R.id.resetpassword_edittext);
        mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_edittext);
        mVerificationCodeEditText = (EditText) findViewById(R.id.verify_code_edittext);
        mShowPasswordImageView = (ImageView) findViewById(R.id.show_password_imageview);
        mShowPasswordImageView.setOnClickListener(mShowPasswordListener);
        mGetVerificationCodeButton = (Button) findViewById(R.id.get_verify_code_button);
        mGetVerificationCodeButton.setOnClickListener(mGetVerificationCodeListener);
        Button mResetPasswordButton = (Button) findViewById(R.id.resetpassword_button);
        mResetPasswordButton.setOnClickListener(mResetPasswordListener);
    }

    private void initDialog() {
        mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(getResources().getString(R.string.app_green_color)));
        mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_resetpassword));
        // Not cancelable, so the user cannot close it with back or an outside tap while a reset is
        // pending; the reset callback is the only place that dismisses it.
        mLoadingDialog.setCancelable(false);
    }

    private void initTitleView() {
        TextView mTitleTextView = (TextView) findViewById(R.id.text);
        mTitleTextView.setText(getResources().getString(R.string.resetpassword_page_title));
        ImageView mBackButton = (ImageView) findViewById(R.id.left_icon);
        mBackButton.setImageResource(R.drawable.back_btn);
        mBackButton.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Locks the code button and shows the first count at once, then hands the rest to
     * mCountDownHandler. With a block time of 3, for instance, the button reads 3 now, the handler
     * gets 2 after one second and then 1, and at 0 it restores the get-code label, three seconds
     * after the click.
     */
    private void disableGetVerifyCode() {
        mGetVerificationCodeButton.setClickable(false);
        int totalSeconds = CommonUtil.VERIFY_CODE_BLOCK_TIME;
        String buttonNameStringBuilder = Integer.toString(totalSeconds) + getString(R.string.block_string_end);
        mGetVerificationCodeButton.setText(buttonNameStringBuilder);
        // The message's what field carries the next number to display, so the countdown keeps no
        // separate counter field.
        mCountDownHandler.sendEmptyMessageDelayed(--totalSeconds, 1000);
    }

    // 背景点击监听
    private View.OnTouchListener mLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The keyboard is only hidden when the input method reports itself active.
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Returning true consumes the touch, so the background does not pass it on.
            return true;
        }
    };

    // 显示密码
    private View.OnClickListener mShowPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips between masked and visible input and swaps the icon to match the state it now
            // offers to switch to.
            if (mIsPasswordVisible) {
                mIsPasswordVisible = false;
                mShowPasswordImageView.setImageResource(R.drawable.password_show);
                mResetPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                mIsPasswordVisible = true;
                mShowPasswordImageView.setImageResource(R.drawable.password_hide);
                mResetPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    };

    // 获取验证码
    private View.OnClickListener mGetVerificationCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the reset path, this value is not trimmed, so a number made only of spaces
            // passes the empty check.
            String phoneNumber = mPhoneNumberEditText.getEditableText().toString();
            if (phoneNumber.isEmpty()) {
                SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.resetpassword_input_phone_number_hint, SuperToastUtil.WarningToast, 2750, null);
                return ;
            } else {
                // The countdown starts before the request and runs to zero whatever the server
                // answers, so the callback's failure cases only show a toast and the button stays
                // locked until the count ends.
                disableGetVerifyCode();
                UserInterfaces userInterfaces = new UserInterfaces(mContext);
                userInterfaces.setOnRequestFinishedListener(mGetVerificationCodeCallback);
                userInterfaces.getSMSCodeV2(phoneNumber, true);
            }
        }
    };

    // 重设密码
    private View.OnClickListener mResetPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = mResetPasswordEditText.getEditableText().toString();
            if (password.isEmpty()) {
                SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.resetpassword_input_password_hint, SuperToastUtil.WarningToast, 2750, null);
                return ;
            } else if (password.length() < 6 || password.length() > 12) {
                SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.resetpassword_password_length_no_match, SuperToastUtil.WarningToast, 2750, null);
                return ;
            } else {
                // Checks run in a fixed order (password, then phone, then code), so only the first
                // problem is reported per click.
                String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
                if (phoneNumber.isEmpty()) {
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.resetpassword_input_phone_number_hint, SuperToastUtil.WarningToast, 2750, null);
                    return ;
                }
                String verifyCode = mVerificationCodeEditText.getText().toString().trim();
                if (verifyCode.isEmpty()) {
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.resetpassword_input_verify_code_hint, SuperToastUtil.WarningToast, 2750, null);
                    return ;
                }
                UserInterfaces userInterfaces = new UserInterfaces(mContext);
                userInterfaces.setOnRequestFinishedListener(mResetPasswordCodeCallback);
                userInterfaces.resetPasswordV2(phoneNumber, verifyCode, password);
                // The dialog is shown after the request is issued; mResetPasswordCodeCallback
                // dismisses it before handling the result code.
                showLoadingDialog();
            }
        }
    };

    // 重设密码回调
    private IServerInterfaceCallBack mResetPasswordCodeCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String result) {
            dismissLoadingDialog();
            // The server result arrives as a numeric code string; Integer.valueOf throws
            // NumberFormatException if it is not a number.
            switch (Integer.valueOf(result)) {
                case CommonUtil.RESULT_CODE_OK:
                    // Finishing is deferred to the toast's dismissal, so the success message stays
                    // on screen before the activity closes.
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.resetpassword_setpassword_success, SuperToastUtil.InformationToast, 2750, new OnDismissWrapper(null, onDismissListener));
                    break;
                case CommonUtil.RESULT_CODE_SMS_INVALID_VERIFICATION_CODE:
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.status_message_603, SuperToastUtil.WarningToast, 2750, null);
                    break;
                case CommonUtil.RESULT_CODE_USER_NO_EXIST:
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.status_message_902, SuperToastUtil.WarningToast, 2750, null);
                    break;
                default:
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.status_message_resetpassword_fail, SuperToastUtil.WarningToast, 2750, null);
                    break;
            }
        }
    };

    // 获取验证码回调
    private IServerInterfaceCallBack mGetVerificationCodeCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String result) {
            switch (Integer.valueOf(result)) {
                case CommonUtil.RESULT_CODE_OK:
                    // Success needs no message here: the code comes by SMS and the countdown is
                    // already running.
                    break;
                case CommonUtil.RESULT_CODE_SMS_SEND_TOO_FREQUENT:
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.status_message_601, SuperToastUtil.WarningToast, 2750, null);
                    break;
                case CommonUtil.RESULT_CODE_SMS_INVALID_PHONENUMER:
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.status_message_127, SuperToastUtil.WarningToast, 2750, null);
                    break;
                case CommonUtil.RESULT_CODE_SMS_SEND_FAIL:
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.status_message_602, SuperToastUtil.WarningToast, 2750, null);
                    break;
                case CommonUtil.RESULT_CODE_USER_NO_EXIST:
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.status_message_902, SuperToastUtil.WarningToast, 2750, null);
                    break;
                default:
                    SuperToastUtil.showSuperCardToast(ResetPasswordActivity.this, R.string.status_message_other, SuperToastUtil.WarningToast, 2750, null);
                    break;
            }
        }
    };

    // 成功设置密码后提示关闭
    SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            finish();
        }
    };

    // 验证码倒计时
    private Handler mCountDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A positive count is shown and the next one queued one second later; zero ends the
            // chain by restoring the label and making the button clickable again.
            int countDownNumber = msg.what;
            if (countDownNumber > 0) {
                String buttonNameStringBuilder = Integer.toString(countDownNumber) + getString(R.string.block_string_end);
                mGetVerificationCodeButton.setText(buttonNameStringBuilder);
                sendEmptyMessageDelayed(--countDownNumber, 1000);
            } else {
                mGetVerificationCodeButton.setText(R.string.getcode);
                mGetVerificationCodeButton.setClickable(true);
            }
        }
    };
}
