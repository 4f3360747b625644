/*
 * Two requests drive the screen. The code button checks the number, starts a local count-down that
 * blocks the button and asks the server for an SMS code. The sign-in button checks both fields,
 * sends the login and shows a progress dialog that the reply closes. Each reply carries a status
 * code in errInfo, which is parsed to an int and mapped to a warning toast, with RESULT_CODE_OK
 * doing the real work. The count-down lives in a main-thread Handler whose messages carry the
 * seconds left.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;

/**
 * Sign-in with an SMS code: the user asks a code for the phone number of an account, then signs
 * in with it. Success stores the account as SignInNewActivity does and broadcasts
 * SIGN_IN_SMS_SUCCESS_ACTION with TAG_HAS_PASSWORD, so that MainActivity asks for a password when
 * the account has none.
 */
public class SignInActivity extends BSActivity {

    private Context mContext;
    private EditText mPhoneNumberEditText, mVerificationCodeEditText;
    private Button mGetVerificationCodeButton;
    private SweetAlertDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android otherwise rejects.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_signin);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.text)).setText(R.string.signin_sms_page_title);
        ImageView backButton = (ImageView) findViewById(R.id.left_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhoneNumberEditText = (EditText) findViewById(R.id.phone_number_edittext);
        mVerificationCodeEditText = (EditText) findViewById(R.id.verify_code_edittext);
        mGetVerificationCodeButton = (Button) findViewById(R.id.get_verify_code_button);
        // The listener fields are set in field initialisers, which run before onCreate, so they
        // are not null here.
        mGetVerificationCodeButton.setOnClickListener(mGetVerificationCodeListener);
        findViewById(R.id.sign_in_button).setOnClickListener(mSignInListener);
    }

    // 获取验证码
    private View.OnClickListener mGetVerificationCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
            // Only a number that is empty after trimming is refused; its format is left to the
            // server.
            if (phoneNumber.isEmpty()) {
                SuperToastUtil.showSuperCardToast(SignInActivity.this, R.string.empty_phonenum, SuperToastUtil.WarningToast, 2750, null);
                return;
            }
            // The button is blocked before the request goes out, and the count-down runs whatever
            // the reply says.
            disableGetVerifyCode();
            UserInterfaces userInterfaces = new UserInterfaces(mContext);
            userInterfaces.setOnRequestFinishedListener(mGetVerificationCodeCallback);
            userInterfaces.getSMSCodeV2(phoneNumber, true);
        }
    };

    private IServerInterfaceCallBack mGetVerificationCodeCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            // errInfo is parsed as an integer status, and the cases are compile-time constants
            // from CommonUtil. Success shows nothing.
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    break;
                case CommonUtil.RESULT_CODE_SMS_SEND_TOO_FREQUENT:
                    showToast(R.string.status_message_601);
                    break;
                case CommonUtil.RESULT_CODE_SMS_SEND_FAIL:
                    showToast(R.string.status_message_602);
                    break;
                case CommonUtil.RESULT_CODE_SMS_INVALID_PHONENUMER:
                    showToast(R.string.status_message_127);
                    break;
                case CommonUtil.RESULT_CODE_USER_NO_EXIST:
                    showToast(R.string.status_message_902);
                    break;
                default:
                    showToast(R.string.status_message_other);
                    break;
            }
        }
    };

    // 短信验证码登录
    private View.OnClickListener mSignInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNumber = mPhoneNumberEditText.getText().toString().trim();
            String code = mVerificationCodeEditText.getText().toString().trim();
            // The number is checked before the code, so when both are empty only the number toast
            // shows.
            if (phoneNumber.isEmpty()) {
                showToast(R.string.empty_phonenum);
            } else if (code.isEmpty()) {
                showToast(R.string.empty_verifycode);
            } else {
                UserInterfaces userInterfaces = new UserInterfaces(mContext);
                userInterfaces.setOnRequestFinishedListener(mSignInCallback);
                userInterfaces.loginV2(phoneNumber, code, null);
                // The progress dialog is built after the request is sent and is not cancelable, so
                // the user waits until the reply dismisses it.
                mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                mLoadingDialog.setTitleText(getString(R.string.dialog_message_signin));
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        }
    };

    private IServerInterfaceCallBack mSignInCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            // The dialog closes before any outcome, success or failure.
            mLoadingDialog.dismiss();
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    LoginResult res = (LoginResult) obj;
                    // The account fields are stored before the broadcast, so a receiver that reads
                    // them finds the new account.
                    CommonUtil.setPhone(mContext, res.getPhone());
                    CommonUtil.setUserId(mContext, res.getUserID());
                    CommonUtil.setAuthSign(mContext, res.getAuthSign());
                    CommonUtil.setNick(mContext, res.getNick());
                    CommonUtil.setIntro(mContext, res.getIntro());
                    CommonUtil.saveUserInfo(mContext, res.getUserInfo());

                    Intent successIntent = new Intent("SIGN_IN_SMS_SUCCESS_ACTION");
                    // getHasPassword travels with the broadcast, and the activity finishes right
                    // after sending it.
                    successIntent.putExtra("TAG_HAS_PASSWORD", res.getHasPassword());
                    sendBroadcast(successIntent);
                    finish();
                    break;
                case CommonUtil.RESULT_CODE_USER_NO_EXIST:
                    showToast(R.string.status_message_902);
                    break;
                case CommonUtil.RESULT_CODE_SMS_INVALID_VERIFICATION_CODE:
                    showToast(R.string.status_message_603);
                    break;
                default:
                    showToast(R.string.status_message_other);
                    break;
            }
        }
    };

    /**
     * Shared by all warnings on this screen, so they all use the same toast arguments.
     */
    private void showToast(int stringId) {
        SuperToastUtil.showSuperCardToast(this, stringId, SuperToastUtil.WarningToast, 2750, null);
    }

    private void disableGetVerifyCode() {
        mGetVerificationCodeButton.setClickable(false);
        // With a block time of 3, the button reads 3 at once. The handler then gets 2, 1 and 0 at
        // one-second steps: 2 and 1 are shown, and 0 restores the getcode text and clickability
        // three seconds after the click.
        int totalSeconds = CommonUtil.VERIFY_CODE_BLOCK_TIME;
        mGetVerificationCodeButton.setText(Integer.toString(totalSeconds) + getString(R.string.block_string_end));
        // The message's what field carries the number of seconds to show next.
        mCountDownHandler.sendEmptyMessageDelayed(--totalSeconds, 1000);
    }

    // 验证码倒计时
    private Handler mCountDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int countDownNumber = msg.what;
            if (countDownNumber > 0) {
                mGetVerificationCodeButton.setText(Integer.toString(countDownNumber) + getString(R.string.block_string_end));
                sendEmptyMessageDelayed(--countDownNumber, 1000);
            } else {
                mGetVerificationCodeButton.setText(R.string.getcode);
                mGetVerificationCodeButton.setClickable(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending count-down messages so the handler does not write to a destroyed
        // activity's button or keep the activity alive.
        mCountDownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
