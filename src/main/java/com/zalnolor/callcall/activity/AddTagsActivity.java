/*
 * Lets the user choose up to five tags for a new offline question and then creates that question
 * on the server. The question topic and its messages arrive as intent extras, the messages as a
 * JSON list that initData parses before any view is built. Suggested tags are fetched through
 * mOfflineInterfaces and shown in mHotTagGroup. Clicking one copies it into mSelectedTagGroup,
 * whose change listener also removes typed tags that are too long or too many. The send text in
 * the title bar runs addOfflineQuestion, which posts the topic, the selected tags and the
 * non-empty messages and returns RESULT_OK on success.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

/**
 * 添加标签具体实现逻辑：
 * 1、服务器返回标签，显示为热门标签
 * 2、标签长度、个数不能超过限制
 * 3、添加完标签之后，创建提问
 */
public class AddTagsActivity extends BSActivity {

    Context mContext;
    ImageView mBackIcon;
    TagGroup mHotTagGroup, mSelectedTagGroup;
    private SweetAlertDialog mLoadingDialog;
    private OfflineInterfaces mOfflineInterfaces;
    private String mOfflineAnswerTopic;
    /**
     * Filled from the intent in initData; addOfflineQuestion removes messages with null or empty
     * text from this same list in place before sending it.
     */
    private List<OfflineQuestionMessage> mOfflineQuestionMessageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.activity_tag_editor_layout);

        mContext = this;

        initData();

        intView();
    }

    private void initData() {
        mOfflineAnswerTopic = getIntent().getStringExtra("TAG_OFFLINE_QUESTION_TOPIC");
        String messgeListJson = getIntent().getStringExtra("TAG_OFFLINE_QUESTION_LIST");
        Gson gson = new Gson();
        // The TypeToken keeps the element type, so Gson builds OfflineQuestionMessage objects
        // instead of generic maps; a null extra yields a null list.
        Type type = new TypeToken<List<OfflineQuestionMessage>>() {}.getType();
        mOfflineQuestionMessageList = gson.fromJson(messgeListJson, type);
    }

    private void intView() {
        initTitleView();
        initDialog();

        mHotTagGroup = (TagGroup) findViewById(R.id.hot_tag_group);
        mHotTagGroup.setOnTagClickListener(mOnHotTagsClickListener);

        mSelectedTagGroup = (TagGroup) findViewById(R.id.selected_tag_group);
        mSelectedTagGroup.setOnTagChangeListener(mOnSelectedTagsChangeListener);

        // The listener is registered before getOfflineTags is called, so the result is delivered
        // to mGetOfflineTagsCallback.
        mOfflineInterfaces = new OfflineInterfaces(this);
        mOfflineInterfaces.setOnRequestFinishedListener(mGetOfflineTagsCallback);

        mOfflineInterfaces.getOfflineTags();
    }


    private void initTitleView() {
        mBackIcon = (ImageView) findViewById(R.id.left_icon);
        mBackIcon.setBackgroundResource(R.drawable.back_btn);
        mBackIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.text);
        titleText.setText(getResources().getString(R.string.add_tags_activity_title));

        TextView sendTextView = (TextView) findViewById(R.id.right_icon_text);
        sendTextView.setText(getResources().getString(R.string.add_tags_activity_right_btn));
        sendTextView.setVisibility(View.VISIBLE);
        sendTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // At least one selected tag is needed to create the question; with none, only a
                // hint toast is shown.
                int tagsCount = mSelectedTagGroup.getTags().length;
                if (tagsCount > 0) {
                    addOfflineQuestion();
                } else {
                    SuperToastUtil.showSuperCardToast(AddTagsActivity.this,
                            R.string.add_tags_min_tags_toast, SuperToastUtil.InformationToast,
                            1500, null);
                }
            }
        });
    }

    private void initDialog() {
        mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(
                        getResources().getString(R.string.app_green_color)));
        mLoadingDialog.setTitleText(getResources().getString(
                R.string.dialog_message_genofflinetopic));
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    private IServerInterfaceCallBack mGetOfflineTagsCallback =
            new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    // On success obj is the list of suggested tag strings and the hot-tag label is
                    // made visible; any other code leaves the hot area empty without a message.
                    List<String> tags = (List<String>) obj;
                    mHotTagGroup.setTags(tags);
                    findViewById(R.id.hot_tag_label).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 对选中的标签进行限制：个数、长度
     */
    TagGroup.OnTagChangeListener mOnSelectedTagsChangeListener =
            new TagGroup.OnTagChangeListener() {
        @Override
        public void onAppend(TagGroup tagGroup, String s) {
            int tagsCount = tagGroup.getTags().length;
            // A tag longer than five characters is dropped: a six-character entry gives length 6 >
            // 5, so the last tag view is removed and the length toast appears.
            if (!s.isEmpty() && s.length() > 5) {
                tagGroup.removeViewAt(tagsCount - 1);
                SuperToastUtil.showSuperCardToast(AddTagsActivity.this,
                        R.string.add_tags_max_content_length_toast,
                        SuperToastUtil.InformationToast, 1500, null);
            }

            // Typed tags are capped at 5. The hot-tag click handler enforces the same cap. A tag
            // already removed for its length is not removed twice.
            else if (tagsCount > 5) {
                tagGroup.removeViewAt(tagsCount - 1);
                SuperToastUtil.showSuperCardToast(AddTagsActivity.this,
                        R.string.add_tags_max_tags_toast,
                        SuperToastUtil.InformationToast, 1500, null);
            }
        }

        @Override
        public void onDelete(TagGroup tagGroup, String s) {

        }
    };

    TagGroup.OnTagClickListener mOnHotTagsClickListener = new TagGroup.OnTagClickListener() {
        @Override
        public void onTagClick(String s) {
            // Builds a fresh list of the current selections plus the clicked tag and replaces the
            // whole group only if it stays within five, e.g. four selected plus one click gives
            // five and is accepted, while five plus one gives six and only a warning appears.
            String[] selectedTags = mSelectedTagGroup.getTags();
            List<String> selectedTagsList = new ArrayList<>();
            for (String tag: selectedTags) {
                selectedTagsList.add(tag);
            }

            selectedTagsList.add(s);

            if (selectedTagsList.size() <= 5) {
                mSelectedTagGroup.setTags(selectedTagsList);
            } else {
                SuperToastUtil.showSuperCardToast(AddTagsActivity.this,
                        R.string.add_tags_max_tags_toast,
                        SuperToastUtil.WarningToast, 1500, null);
            }
        }
    };

    /**
     * 添加新的提问
     */
    private void addOfflineQuestion() {
        showLoadingDialog();

        // A separate OfflineInterfaces instance carries the creation callback, leaving
        // mGetOfflineTagsCallback registered on mOfflineInterfaces untouched.
        OfflineInterfaces offlineInterfaces = new OfflineInterfaces(mContext);
        offlineInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
            @Override
            public void onRequestFinished(Object obj, String errInfo) {
                dismissLoadingDialog();
                switch (Integer.valueOf(errInfo)) {
                    case CommonUtil.RESULT_CODE_OK:
                        // RESULT_OK lets the caller know the question was created; on failure the
                        // activity stays open so the user can send again.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        SuperToastUtil.showSuperCardToast(AddTagsActivity.this,
                                R.string.status_message_genofflinetopic_fail,
                                SuperToastUtil.WarningToast, 1500, null);
                        break;
                }
            }
        });

        // Messages without text are dropped so only filled-in entries are sent; an explicit
        // Iterator is used because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        for (Iterator it = mOfflineQuestionMessageList.iterator(); it.hasNext();) {
            OfflineQuestionMessage message = (OfflineQuestionMessage) it.next();
            if (message.getMsg() == null || message.getMsg().isEmpty()) {
                it.remove();
            }
        }

        // The tags are passed in their on-screen order through Arrays.asList, along with the
        // filtered message list and two null arguments.
        offlineInterfaces.genOfflineTopic(mOfflineAnswerTopic, null, null,
                Arrays.asList(mSelectedTagGroup.getTags()), mOfflineQuestionMessageList);
    }

    private void showLoadingDialog() {
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The back icon's picture was set as a background in initTitleView, and releaseImageView
        // clears it along with any foreground drawable.
        releaseImageView(mBackIcon);
    }

    //释放ImageView的图片资源
    private void releaseImageView(ImageView image) {
        // Detaching the drawable's callback stops it from referring back to this view; then both
        // the image and the background are reset, with resource 0 meaning no background.
        Drawable d = image.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        image.setImageDrawable(null);
        image.setBackgroundResource(0);
    }
}
