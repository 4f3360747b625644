/*
 * Lets the user write a comment on an offline answer and sends it as a reply. The answer and
 * question ids arrive as intent extras. A click on the submit button sends the trimmed text
 * through OfflineInterfaces, shows a progress dialog and sets isSending. mAddCommentsCallback
 * later hides the dialog and either reports success and closes or shows a failure toast. isSending
 * is the shared flag that keeps a second request from starting while one is outstanding.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

public class AddCommentsActivity extends BSActivity {

    Context mContext;
    RelativeLayout titleLayout;
    Button submit_comments_btn;
    EditText comments_editor;
    TextView titleText;
    String mOfflineQuestionId, mAnswerId;
    private SweetAlertDialog mLoadingDialog;
    private OfflineInterfaces mOfflineInterfaces;
    /**
     * Cleared on failure or when the success toast is dismissed; while it is true, submit clicks
     * are ignored.
     */
    boolean isSending = false;

    View.OnClickListener mOnSubmitComments = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isSending) {
                String commentsMsg = comments_editor.getText().toString().trim();
                // Sends the two ids taken from the intent together with the trimmed text; the
                // watcher below disables the button whenever the text becomes blank.
                mOfflineInterfaces.replyOfflineAnswer(mOfflineQuestionId,
                        mAnswerId, commentsMsg);
                showLoadingDialog();
                isSending = true;
            }
        }
    };

    private IServerInterfaceCallBack mAddCommentsCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            dismissLoadingDialog();
            // errInfo carries a numeric result code as text; Integer.valueOf throws
            // NumberFormatException if it is not a decimal integer.
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    // RESULT_OK tells the launching activity that a comment was added; the
                    // activity itself closes only when the toast's dismiss listener runs, about
                    // 1500 ms later.
                    setResult(RESULT_OK);
                    SuperToastUtil.showSuperCardToast(AddCommentsActivity.this,
                            "评论成功",
                            SuperToastUtil.InformationToast, 1500,
                            new OnDismissWrapper(null, onDismissListener));
                    break;
                default:
                    SuperToastUtil.showSuperCardToast(AddCommentsActivity.this,
                            R.string.status_message_getofflinetopiclist_fail,
                            SuperToastUtil.WarningToast, 1500, null);
                    // Only the failure path re-enables sending here, so the user can retry from
                    // the same screen.
                    isSending = false;
                    break;
            }
        }
    };

    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            // Finishing here rather than in the callback keeps the success toast visible on this
            // activity until it goes away.
            finish();
            isSending = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comments);

        mContext = this;

        initDialog();

        mAnswerId = getIntent().getStringExtra("TAG_OFFLINE_ANSWER_ID");
        mOfflineQuestionId = getIntent().getStringExtra("TAG_OFFLINE_QUESTION_ID");

        mOfflineInterfaces = new OfflineInterfaces(this);
        mOfflineInterfaces.setOnRequestFinishedListener(mAddCommentsCallback);

        // title
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        ImageView icon = (ImageView) titleLayout.findViewById(R.id.left_icon);
        icon.setImageResource(R.drawable.back_btn);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) titleLayout.findViewById(R.id.text);
        titleText.setText(getResources().getText(R.string.add_comments_activity_title));

        comments_editor = (EditText) findViewById(R.id.comments_editor);
        TextWatcher commentsTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit only when the text holds something other than whitespace,
                // matching the trim applied when sending.
                if (!s.toString().trim().isEmpty()) {
                    submit_comments_btn.setEnabled(true);
                } else {
                    submit_comments_btn.setEnabled(false);
                }
            }
        };
        // The watcher reads submit_comments_btn, which is assigned just below; it is set before
        // any user edit can trigger afterTextChanged.
        comments_editor.addTextChangedListener(commentsTextWatcher);

        submit_comments_btn = (Button) findViewById(R.id.submit_comments_btn);
        submit_comments_btn.setOnClickListener(mOnSubmitComments);
    }

    private void initDialog() {
        mLoadingDialog = new SweetAlertDialog(mContext,
                SweetAlertDialog.PROGRESS_TYPE);
        mLoadingDialog.getProgressHelper().setBarColor(
                Color.parseColor(getResources().getString(
                        R.string.app_green_color)));
        mLoadingDialog.setTitleText(
                getResources().getString(R.string.dialog_message_getofflinetopiclist)
        );
        // Cancelling the progress dialog, e.g. with the back key, closes the whole activity rather
        // than just the dialog.
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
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


}
