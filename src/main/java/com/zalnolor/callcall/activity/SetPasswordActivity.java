/*
 * Makes the user choose a password before leaving this screen: the back icon is hidden and a
 * released back key is swallowed and answered with a hint. The submit button checks that the
 * password is 6 to 12 characters, sends it through UserInterfaces.setPasswordV2 and shows a
 * non-cancelable loading dialog that the result callback dismisses. On success it sends the
 * SET_PASSWORD_SUCCESS_ACTION broadcast and shows a toast whose dismissal finishes the activity,
 * which is the normal way out; any other result code only shows a failure toast so the user can
 * try again.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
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

public class SetPasswordActivity extends BSActivity {

    private Context mContext;
    private EditText mSetPasswordEditText;
    private ImageView mShowPasswordImageView;
    private SweetAlertDialog mLoadingDialog;
    private InputMethodManager mInputMethodManager;
    /**
     * Starts false, matching the masked field and the show icon, and is flipped by each tap on
     * mShowPasswordImageView.
     */
    private boolean mIsPasswordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_setpassword);
        initData();
        initView();
    }

    private void initData() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView() {
        initTitleView();
        initDialog();
        RelativeLayout mSetPasswordLayout = (RelativeLayout) findViewById(R.id.setpassword_layout);
        mSetPasswordLayout.setOnTouchListener(mLayoutTouchListener);
        mSetPasswordEditText = (EditText) findViewById(R.id.setpassword_edittext);
        mShowPasswordImageView = (ImageView) findViewById(R.id.show_password_imageview);
        mShowPasswordImageView.setOnClickListener(mShowPasswordListener);
        Button mSetPasswordButton = (Button) findViewById(R.id.setpassword_button);
        mSetPasswordButton.setOnClickListener(mSetPasswordListener);
    }

    private void initDialog() {
        mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(getResources().getString(R.string.app_green_color)));
        mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_setpassword));
        // Not cancelable, so the dialog stays until mSetPasswordCodeCallback dismisses it.
        mLoadingDialog.setCancelable(false);
    }

    private void initTitleView() {
        TextView mTitleTextView = (TextView) findViewById(R.id.text);
        mTitleTextView.setText(getResources().getString(R.string.setpassword_page_title));
        ImageView mBackButton = (ImageView) findViewById(R.id.left_icon);
        mBackButton.setImageResource(R.drawable.back_btn);
        // The back icon is hidden instead of wired to finish, so the title bar offers no way to
        // leave without a password.
        mBackButton.setVisibility(View.GONE);
    }

    private void showLoadingDialog() {
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        // Only the release of the back key is intercepted: it is consumed and answered with a
        // hint, while the press and every other key go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            consumed = true;
            SuperToastUtil.showSuperCardToast(this, R.string.setpassword_setpassword_hint, SuperToastUtil.WarningToast, 2750, null);
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    // 背景点击监听
    private View.OnTouchListener mLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Hides the soft keyboard when the background is touched and consumes the touch by
            // returning true.
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
    };

    // 显示密码
    private View.OnClickListener mShowPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips between masked and visible input and swaps the icon to the action the next tap
            // will perform.
            if (mIsPasswordVisible) {
                mIsPasswordVisible = false;
                mShowPasswordImageView.setImageResource(R.drawable.password_show);
                mSetPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                mIsPasswordVisible = true;
                mShowPasswordImageView.setImageResource(R.drawable.password_hide);
                mSetPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    };

    // 设置密码
    private View.OnClickListener mSetPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = mSetPasswordEditText.getEditableText().toString();
            if (password.isEmpty()) {
                SuperToastUtil.showSuperCardToast(SetPasswordActivity.this, R.string.setpassword_input_password_hint, SuperToastUtil.WarningToast, 2750, null);
                return ;
            } else if (password.length() < 6 || password.length() > 12) {
                SuperToastUtil.showSuperCardToast(SetPasswordActivity.this, R.string.setpassword_password_length_no_match, SuperToastUtil.WarningToast, 2750, null);
                return ;
            } else {
                UserInterfaces userInterfaces = new UserInterfaces(mContext);
                userInterfaces.setOnRequestFinishedListener(mSetPasswordCodeCallback);
                userInterfaces.setPasswordV2(password);
                // Shown after the request is issued; the callback dismisses it before reading the
                // result.
                showLoadingDialog();
            }
        }
    };

    // 设置密码回调
    private IServerInterfaceCallBack mSetPasswordCodeCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String result) {
            dismissLoadingDialog();
            // Integer.valueOf throws NumberFormatException if the result string is not a number.
            switch (Integer.valueOf(result)) {
                case CommonUtil.RESULT_CODE_OK:
                    // Sent before the toast so any receiver registered for this action learns of
                    // the new password while this screen is still closing.
                    Intent mIntent = new Intent("SET_PASSWORD_SUCCESS_ACTION");
                    sendBroadcast(mIntent);
                    // Finishing waits for the toast's dismissal, so the user sees the confirmation
                    // before the screen closes.
                    SuperToastUtil.showSuperCardToast(SetPasswordActivity.this, R.string.setpassword_setpassword_success, SuperToastUtil.InformationToast, 2750, new OnDismissWrapper(null, onDismissListener));
                    break;
                default:
                    SuperToastUtil.showSuperCardToast(SetPasswordActivity.this, R.string.status_message_setpassword_fail, SuperToastUtil.WarningToast, 2750, null);
                    break;
            }
        }
    };

    // 成功设置密码后提示关闭
    SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            // The only path in this activity that calls finish, reached only after a successful
            // set.
            finish();
        }
    };
}
