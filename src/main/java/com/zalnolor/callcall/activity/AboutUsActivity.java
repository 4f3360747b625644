/*
 * Shows the about page: a back arrow, a title, the installed version string, a button that runs a
 * manual update check, and a link that opens the teacher service agreement in CommonWebActivity.
 * onCreate sets mContext before initView wires the views, and the disclaimer listener relies on
 * mContext being set by then. Update results come back through a listener that maps each status
 * code to an update dialog or a toast.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutUsActivity extends BSActivity {

    private Context mContext;
    /**
     * Turns off the update library's automatic popup so the listener below decides what to show,
     * registers that listener, and only then forces the check, so the result reaches this
     * listener.
     */
    View.OnClickListener mOnCheckUpdateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UmengUpdateAgent.setUpdateAutoPopup(false);  //手动更新
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    // Status codes other than 0 to 3 fall into default and give the user no
                    // feedback at all.
                    switch (updateStatus) {
                        case 0: // has update
                            UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this, updateInfo);
                            break;
                        case 1: // has no update
                            SuperToastUtil.showSuperCardToast(AboutUsActivity.this, "当前已是最新版本",
                                    SuperToastUtil.InformationToast, 2750, null);
                            break;
                        case 2: // none wifi
                            SuperToastUtil.showSuperCardToast(AboutUsActivity.this, "没有wifi连接， 只在wifi下更新",
                                    SuperToastUtil.WarningToast, 2750, null);
                            break;
                        case 3: // time out
                            SuperToastUtil.showSuperCardToast(AboutUsActivity.this, "网络超时",
                                    SuperToastUtil.WarningToast, 2750, null);
                            break;
                        default:
                            break;
                    }
                }
            });
            UmengUpdateAgent.forceUpdate(AboutUsActivity.this);
        }
    };
    private View.OnClickListener mDisclaimerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent disclaimerIntent = new Intent(mContext, CommonWebActivity.class);
            String disclaimerURL = "http://" + CommonUtil.CALLCALL_SERVER_ADDRESS + ":" + CommonUtil.HTTP_PORT + "/agreement.html";
            // These extras are read by CommonWebActivity: the page to load, its title, and false
            // to hide the right-hand title text.
            disclaimerIntent.putExtra("TAG_URL", disclaimerURL);
            disclaimerIntent.putExtra("TAG_TITLE", "CallCall教师用户服务协议");
            disclaimerIntent.putExtra("TAG_SHOW_TITLE_RIGHT_TEXT", false);
            startActivity(disclaimerIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        mContext = this;

        initView();
    }

    private void initView() {

        ImageView icon = (ImageView) findViewById(R.id.left_icon);
        icon.setImageResource(R.drawable.back_btn);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.text);
        titleText.setText(getResources().getText(R.string.about_us_page_title));

        TextView clientVersionTextView = (TextView) findViewById(R.id.client_version);
        // The version label is the localized prefix followed directly by what
        // CommonUtil.getVersion returns, with no separator added here.
        clientVersionTextView.setText(getString(R.string.about_us_version_name)
                + CommonUtil.getVersion(mContext));

        Button checkUpdateButton = (Button) findViewById(R.id.check_update);
        checkUpdateButton.setOnClickListener(mOnCheckUpdateClickListener);

        TextView disclaimerLink = (TextView) findViewById(R.id.disclaimer_link);
        disclaimerLink.setOnClickListener(mDisclaimerListener);
    }
}
