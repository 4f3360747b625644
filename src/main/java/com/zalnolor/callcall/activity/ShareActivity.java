/*
 * Fetches the user's share code once, when the screen is created, and shows it in
 * share_code_textview. Any failure shows a warning card toast instead. The back icon only finishes
 * the activity.
 */
package com.zalnolor.callcall.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.GetSharedCodeRes;
import com.zalnolor.callcall.httpInterface.GetSharedCode;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.util.SuperToastUtil;

/**
 * Invite friends: shows the user's share code, which a friend gives when signing up.
 */
public class ShareActivity extends BSActivity {

    private TextView mShareCodeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);

        ((TextView) findViewById(R.id.text)).setText(R.string.menuitem_invent_friends);
        ImageView backButton = (ImageView) findViewById(R.id.left_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mShareCodeTextView = (TextView) findViewById(R.id.share_code_textview);

        // The listener is attached before sendRequest so that the reply reaches it.
        GetSharedCode getSharedCode = new GetSharedCode(this);
        getSharedCode.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
            @Override
            public void onRequestFinished(Object obj, String errInfo) {
                // A null errInfo marks success, and only then is obj cast to GetSharedCodeRes. An
                // error and a reply without a code both yield null and lead to the toast.
                String code = errInfo == null ? ((GetSharedCodeRes) obj).getCode() : null;
                if (code != null) {
                    mShareCodeTextView.setText(code);
                } else {
                    SuperToastUtil.showSuperCardToast(ShareActivity.this, R.string.status_message_other, SuperToastUtil.WarningToast, 2750, null);
                }
            }
        });
        getSharedCode.sendRequest();
    }
}
