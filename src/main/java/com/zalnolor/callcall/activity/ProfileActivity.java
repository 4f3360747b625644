/*
 * Shows one user's profile: avatar, signature, social counts, a follow button and links to that
 * user's questions, answers, following list and follower list. The user id, nickname and avatar
 * path arrive as intent extras, and onCreate then asks UserInterfaces for the social info, passing
 * null as the target when the profile belongs to the signed-in user. Until that reply arrives, the
 * follow button is disabled and the question and answer cards do not respond to taps.
 * mGetUserProfileCallback fills in the counts and enables these controls. Following goes through
 * OfflineInterfaces, and its callback updates the follower count text and mIsFollowed in place
 * instead of fetching the profile again.
 */
package com.zalnolor.callcall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.polites.android.GestureImageView;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.GetUserSocialInfoRes;
import com.zalnolor.callcall.entity.UserSocialInfo;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

public class ProfileActivity extends BSActivity implements View.OnClickListener {
    RelativeLayout titleLayout;
    TextView titleText;


    CircleImageView mAvatar;
    Button mFollowBtn;
    TextView mSignatureText;
    Context mContext;
    UserInterfaces mUserInterface;
    View mQuestion_card;
    View mAnswer_card;
    String mUserId;
    String mUserName;
    /**
     * Set from the profile reply and flipped after each successful follow or unfollow; it decides
     * which action the next button press sends.
     */
    boolean mIsFollowed;
    TextView mFollowingCountTextView;
    TextView mFollowersCountTextView;
    TextView mAgreeCountTextView;
    TextView mFavoriteCountTextView;
    OfflineInterfaces mOfflineInterface;
    /**
     * Either a full URL, a path turned into one by initData, or empty, which means the bundled
     * default avatar.
     */
    String mAvatarUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        mContext = this;
        // Each interface gets its one callback before any request is sent, so no reply can arrive
        // without a listener.
        mUserInterface = new UserInterfaces(mContext);
        mUserInterface.setOnRequestFinishedListener(mGetUserProfileCallback);
        mOfflineInterface = new OfflineInterfaces(mContext);
        mOfflineInterface.setOnRequestFinishedListener(mFollowUserCallback);
        // initData must run first, because initTitle reads mUserName and initViews reads mUserId
        // and mAvatarUrl.
        initData();
        initTitle();
        initViews();
        // For one's own profile the target id is null; any other profile sends its id.
        String targetUserId = CommonUtil.getUserId(mContext).equals(mUserId) ? null : mUserId;
        mUserInterface.getUserSocialInfo(targetUserId);
    }

    private void initData() {
        // The same extra keys are passed on to the question, answer and follower screens in
        // onClick.
        mUserId = this.getIntent().getStringExtra("TAG_USER_ID");
        mUserName = this.getIntent().getStringExtra("TAG_USER_NICK");
        mAvatarUrl = this.getIntent().getStringExtra("TAG_USER_AVATAR");
        // A relative path gets the file URL prefix. For example, "a/b.jpg" becomes FILE_URL_PREFIX
        // + "a/b.jpg". An empty value is left empty so initViews falls back to the default avatar.
        if (!mAvatarUrl.isEmpty() && !mAvatarUrl.startsWith("http://")) {
            mAvatarUrl = CommonUtil.FILE_URL_PREFIX + mAvatarUrl;
        }
    }

    private void initTitle() {
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        ImageView icon = (ImageView) titleLayout.findViewById(R.id.left_icon);
        icon.setImageResource(R.drawable.back_btn);
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) titleLayout.findViewById(R.id.text);
        titleText.setText(mUserName);
    }

    private void initViews() {
        mAvatar = (CircleImageView) findViewById(R.id.profile_avatar_image);
        if (!mAvatarUrl.isEmpty()) {
            Picasso.with(mContext).load(mAvatarUrl).error(R.drawable.default_student_avatar)
                    .into(mAvatar);
        } else {
            Picasso.with(mContext).load(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(mAvatar);
        }
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens a full-screen dialog with a gesture image view; tapping
                // that image closes the dialog.
                final Dialog imageDialog = new Dialog(mContext,
                        R.style.FullScreenDialog);
                imageDialog.setContentView(R.layout.dialog_image_detail);
                GestureImageView pic = (GestureImageView) imageDialog
                        .findViewById(R.id.image_big);
                pic.setClickable(true);
                pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();
                    }
                });
                // An anonymous class in this Java style can only read final locals, so the view is
                // copied into a final variable.
                final GestureImageView finalPic = pic;
                // The large image starts loading once the dialog is shown. It uses a different
                // error placeholder from the small avatar.
                imageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (!mAvatarUrl.isEmpty()) {
                            Picasso.with(mContext).load(mAvatarUrl)
                                    .error(R.drawable.loading_error_placeholder).noFade()
                                    .into(finalPic);
                        } else {
                            Picasso.with(mContext).load(R.drawable.default_student_avatar)
                                    .error(R.drawable.default_student_avatar)
                                    .into(finalPic);
                        }
                    }
                });
                imageDialog.show();
            }
        });
        mFollowBtn = (Button) findViewById(R.id.follow_btn);
        // Stays disabled until the profile reply sets its text from mIsFollowed.
        mFollowBtn.setEnabled(false);
        mFollowBtn.setOnClickListener(this);
        // Users cannot follow themselves, so the button is hidden on their own profile.
        if (mUserId.equals(CommonUtil.getUserId(mContext))) {
            mFollowBtn.setVisibility(View.GONE);
        }
        mSignatureText = (TextView) findViewById(R.id.individual_signature);

        mQuestion_card = this.findViewById(R.id.profile_question_card);
        TextView questionLabel = (TextView) mQuestion_card.findViewById(R.id
                .navigation_card_label);
        String questionLabelText;
        if (mUserId.equals(CommonUtil.getUserId(mContext))) {
            questionLabelText = getString(R.string.my_question_label_text);
        } else {
            questionLabelText = getString(R.string.other_question_label_text);
        }
        questionLabel.setText(questionLabelText);
        mQuestion_card.setOnClickListener(this);
        // Setting a click listener makes a view clickable, so it must be made unclickable after
        // the listener is set. The profile callback makes it clickable again.
        mQuestion_card.setClickable(false);

        mAnswer_card = this.findViewById(R.id.profile_answers_card);
        TextView answerLabel = (TextView) mAnswer_card.findViewById(R.id.navigation_card_label);
        answerLabel.setText(mUserId.equals(CommonUtil.getUserId(mContext)) ? getString(R.string
                .my_answer_label_text) : getString(R.string.other_answer_label_text));
        mAnswer_card.setOnClickListener(this);
        mAnswer_card.setClickable(false);

        View follow_view = this.findViewById(R.id.follow_view);
        TextView followViewLabel = (TextView) follow_view.findViewById(R.id.card_item_title);
        followViewLabel.setText(getString(R.string.follow_label));
        mFollowingCountTextView = (TextView) follow_view.findViewById(R.id.card_item_value);
        // Following and follower cells open the same list screen with modes 0 and 1. The agree and
        // favorite cells get no click listener.
        follow_view.setOnClickListener(this);

        View followed_view = this.findViewById(R.id.followed_view);
        TextView followedViewLabel = (TextView) followed_view.findViewById(R.id.card_item_title);
        followedViewLabel.setText(getString(R.string.followed_label));
        mFollowersCountTextView = (TextView) followed_view.findViewById(R.id.card_item_value);
        followed_view.setOnClickListener(this);

        View agree_view = this.findViewById(R.id.agree_view);
        TextView agreeViewLabel = (TextView) agree_view.findViewById(R.id.card_item_title);
        agreeViewLabel.setText(getString(R.string.agree_label));
        mAgreeCountTextView = (TextView) agree_view.findViewById(R.id.card_item_value);

        View favorite_view = this.findViewById(R.id.favorite_view);
        TextView favoriteViewLabel = (TextView) favorite_view.findViewById(R.id.card_item_title);
        favoriteViewLabel.setText(getString(R.string.favorite_label));
        mFavoriteCountTextView = (TextView) favorite_view.findViewById(R.id.card_item_value);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets go of the avatar drawable when the screen is destroyed.
        releaseImageView(mAvatar);
    }

    private void releaseImageView(ImageView image) {
        Drawable drawable = image.getDrawable();
        if (drawable != null) {
            // Detaches the drawable's callback so it no longer points back at this view.
            drawable.setCallback(null);
        }
        image.setImageDrawable(null);
        // Resource id 0 removes the background.
        image.setBackgroundResource(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_question_card:
                // The switch cases share one scope, so this intent variable is declared here and
                // reused by the later cases.
                Intent intent = new Intent(mContext, UserOfflineQuestionActivity.class);
                intent.putExtra("TAG_USER_ID", mUserId);
                intent.putExtra("TAG_USER_NICK", mUserName);
                mContext.startActivity(intent);
                break;
            case R.id.profile_answers_card:
                intent = new Intent(mContext, UserOfflineAnswerActivity.class);
                intent.putExtra("TAG_USER_ID", mUserId);
                intent.putExtra("TAG_USER_NICK", mUserName);
                mContext.startActivity(intent);
                break;
            case R.id.follow_btn:
                // Kept disabled until the follow reply arrives, so a second tap cannot send
                // another request in the meantime.
                mFollowBtn.setEnabled(false);
                // Sends the opposite of the current state: follow when not followed, unfollow when
                // followed.
                mOfflineInterface.followUser(mUserId, mIsFollowed ? false : true);
                break;
            case R.id.follow_view:
                intent = new Intent(mContext, FollowerListActivity.class);
                intent.putExtra("TAG_USER_ID", mUserId);
                intent.putExtra("TAG_USER_NICK", mUserName);
                intent.putExtra("TAG_VIEW_MODE", 0);
                startActivity(intent);
                break;
            case R.id.followed_view:
                intent = new Intent(mContext, FollowerListActivity.class);
                intent.putExtra("TAG_USER_ID", mUserId);
                intent.putExtra("TAG_USER_NICK", mUserName);
                intent.putExtra("TAG_VIEW_MODE", 1);
                startActivity(intent);
                break;
        }

    }

    private IServerInterfaceCallBack mGetUserProfileCallback = new IServerInterfaceCallBack() {

        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            // errInfo carries a numeric result code as text.
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    GetUserSocialInfoRes ret = (GetUserSocialInfoRes) obj;
                    UserSocialInfo info = ret.getSocialInfo();
                    mFollowersCountTextView.setText(Integer.toString(info.getFollowers()));
                    mFollowingCountTextView.setText(Integer.toString(info.getFollowing()));
                    mFavoriteCountTextView.setText(Integer.toString(info.getCollect()));
                    mAgreeCountTextView.setText(Integer.toString(info.getUps()));
                    mSignatureText.setText(info.getIntro());
                    // Only a successful reply enables the follow button and the two cards. After a
                    // failure they stay inactive with no automatic retry.
                    mIsFollowed = info.isFollowed();
                    String s = mIsFollowed ? getString(R.string.unfollow_btn_text) : getString(R
                            .string.follow_btn_text);
                    mFollowBtn.setText(s);
                    mFollowBtn.setEnabled(true);
                    mQuestion_card.setClickable(true);
                    mAnswer_card.setClickable(true);
                    break;
                default:
                    // Warning shown for 2750 ms with no dismiss listener; the screen stays open.
                    SuperToastUtil.showSuperCardToast(ProfileActivity.this, R.string
                                    .status_message_get_user_social_info_fail,
                            SuperToastUtil.WarningToast, 2750, null);
                    break;
            }
        }

    };
    private IServerInterfaceCallBack mFollowUserCallback = new IServerInterfaceCallBack() {

        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    // Broadcasts the action string so other screens can react to a change in who
                    // is followed.
                    sendBroadcast(new Intent("FOLLOW_USER_ACTION"));
                    // Reads back the number the profile reply wrote. The button is only enabled
                    // after that reply, so the text is numeric here. For example, 5 followers and
                    // not yet followed gives 6.
                    int followersCount = Integer.parseInt(mFollowersCountTextView.getText()
                            .toString());
                    if (mIsFollowed) {
                        followersCount--;
                    } else {
                        followersCount++;
                    }
                    mFollowersCountTextView.setText(Integer.toString(followersCount));
                    String followBtnText;
                    // The label is chosen from the state before the flip below: after a follow it
                    // offers unfollow, and the reverse.
                    if (mIsFollowed) {
                        followBtnText = getString(R.string.follow_btn_text);
                    } else {
                        followBtnText = getString(R.string.unfollow_btn_text);
                    }
                    mFollowBtn.setText(followBtnText);
                    mFollowBtn.setEnabled(true);
                    // Flipped last, because the count and label above both depend on the old
                    // value.
                    mIsFollowed = mIsFollowed ? false : true;
                    break;
                default:
                    // mIsFollowed is unchanged on failure, so it still names the action that
                    // failed.
                    int toastRes = mIsFollowed ? R.string.status_message_unfollow_user_fail : R
                            .string.status_message_follow_user_fail;
                    // The user can try again.
                    mFollowBtn.setEnabled(true);
                    SuperToastUtil.showSuperCardToast(ProfileActivity.this, toastRes,
                            SuperToastUtil.WarningToast, 2750, null);
                    break;
            }
        }
    };
}
