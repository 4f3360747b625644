/*
 * Shows either the accounts a user follows or the accounts that follow that user, chosen by the
 * TAG_VIEW_MODE intent extra, for the user id in TAG_USER_ID. All requests go through one
 * OfflineInterfaces whose listener, mGetFollowerListCallback, is set in initData before initView
 * sends the first load. getFollowerList with refreshFlag true starts from index 1 and replaces the
 * list. A scroll that stops on the last row appends, until an appended page comes back empty. The
 * swipe spinner marks a load in progress and blocks paging until the reply clears it.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.FollowerListAdapter;
import com.zalnolor.callcall.entity.OfflineFollower;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowerListActivity extends BSActivity {
    private Context mContext;

    /**
     * The adapter holds this same list, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private List<OfflineFollower> mOfflineFollowerList = new ArrayList<>();
    private OfflineInterfaces mOfflineInterfaces;
    private RecyclerView mFollowerRecyclerView;
    private TextView mNoContentTextView;
    private FollowerListAdapter mFollowerListAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mFollowerRefreshLayout;

    /**
     * The user whose list is shown; it is compared with CommonUtil.getUserId so the title and
     * empty text can speak of the current user.
     */
    private String mUserID = null;
    /**
     * Nickname used in the title and empty text when the list belongs to someone else.
     */
    private String mUserName = null;

    /**
     * From TAG_VIEW_MODE, defaulting to VIEW_MODE_FOLLOWING; any other value is treated as the
     * follower view.
     */
    private int mCurrentViewMode;
    public static final int VIEW_MODE_FOLLOWING = 0;
    public static final int VIEW_MODE_FOLLOWER = 1;

    private int mLastVisibleItemIndex = 0;

    /**
     * Cleared when an appended page comes back empty, so paging stops; every refresh sets it
     * again.
     */
    private boolean mNeedLoadingMoreFlag = true;
    /**
     * Set by each request and read by its reply to choose between replacing and appending.
     */
    private boolean mRefreshFlag = true;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getFollowerList();
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // With 10 rows and a last visible index of 9, 9 + 1 >= 10 loads more, but only once
            // scrolling has stopped, no load is running and paging has not ended.
            if(mNeedLoadingMoreFlag &&
                    mLastVisibleItemIndex + 1 >= mFollowerListAdapter.getItemCount() &&
                    newState == RecyclerView.SCROLL_STATE_IDLE && !mFollowerRefreshLayout.isRefreshing()) {
                // Passes the count of loaded entries plus one, so 10 entries ask for index 11.
                getFollowerList(mOfflineFollowerList.size()+1, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mLastVisibleItemIndex =  mLinearLayoutManager.findLastVisibleItemPosition();
        }
    };

    private IServerInterfaceCallBack mGetFollowerListCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            mFollowerRefreshLayout.setRefreshing(false);

            // errInfo carries the result code as text, so it is parsed before the switch; obj is
            // cast to the follower list only in the OK branch.
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    List<OfflineFollower> offlineFollowerList = (List<OfflineFollower>) obj;

                    if(mRefreshFlag) {
                        mOfflineFollowerList.clear();
                        mNeedLoadingMoreFlag = true;
                    } else if(offlineFollowerList.isEmpty()){
                        mNeedLoadingMoreFlag = false;
                    }

                    mOfflineFollowerList.addAll(offlineFollowerList);

                    if(mOfflineFollowerList.isEmpty()) {
                        mFollowerRecyclerView.setVisibility(View.INVISIBLE);
                        mFollowerListAdapter.notifyDataSetChanged();
                        mNoContentTextView.setVisibility(View.VISIBLE);

                    } else {
                        mFollowerRecyclerView.setVisibility(View.VISIBLE);
                        mNoContentTextView.setVisibility(View.INVISIBLE);

                        mFollowerListAdapter.notifyDataSetChanged();

                        // Only a refresh jumps back to the top, so appended rows keep the reader's
                        // position.
                        if(mRefreshFlag) {
                            mFollowerRecyclerView.scrollToPosition(0);
                        }
                    }

                    break;
                default:
                    // Any other code shows a warning toast and keeps the current list.
                    SuperToastUtil.showSuperCardToast(FollowerListActivity.this,
                            R.string.status_message_getfollowerlist_fail, SuperToastUtil.WarningToast, 1500, null);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;

        setContentView(R.layout.activity_follower_list);

        initData();
        initView();
    }

    private void initData() {
        // The mode, user id and nickname come from the launching intent and decide both the
        // request and the wording.
        mCurrentViewMode = getIntent().getIntExtra("TAG_VIEW_MODE", VIEW_MODE_FOLLOWING);
        mUserID = getIntent().getStringExtra("TAG_USER_ID");
        mUserName = getIntent().getStringExtra("TAG_USER_NICK");

        mFollowerListAdapter = new FollowerListAdapter(mContext, mOfflineFollowerList);

        mOfflineInterfaces = new OfflineInterfaces(mContext);
        // Registered before initView sends the first request, so the first reply is handled.
        mOfflineInterfaces.setOnRequestFinishedListener(mGetFollowerListCallback);
    }

    private void initView() {
        initTitleView();

        mFollowerRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.follower_refreshlayout);
        mFollowerRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        mFollowerRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        String noContentString = null;
        if(mCurrentViewMode == VIEW_MODE_FOLLOWING) {
            noContentString = getString(R.string.follower_list_no_following);
        } else {
            noContentString = getString(R.string.follower_list_no_follower);
        }

        // Fills the format placeholder with the "you" string when the shown user is the current
        // user, else with the nickname if it is non-empty, else with the "he" string.
        if(CommonUtil.getUserId(mContext).equals(mUserID)){
            noContentString = String.format(noContentString, getString(R.string.follower_list_you));
        } else if (mUserName != null && !mUserName.isEmpty()) {
            noContentString = String.format(noContentString, mUserName);
        } else {
            noContentString = String.format(noContentString, getString(R.string.follower_list_he));
        }

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);
        mNoContentTextView.setText(noContentString);

        mFollowerRecyclerView = (RecyclerView) findViewById(R.id.follower_recyclerview);
        mFollowerRecyclerView.setLayoutManager(mLinearLayoutManager);
        mFollowerRecyclerView.setOnScrollListener(mOnScrollListener);
        mFollowerRecyclerView.setAdapter(mFollowerListAdapter);
        // Item changes do not change the size of the RecyclerView itself.
        mFollowerRecyclerView.setHasFixedSize(true);

        // First load, run after the swipe layout it sets spinning has been found.
        getFollowerList();
    }

    private void initTitleView() {
        TextView titleTextView = (TextView) findViewById(R.id.text);
        String title = null;
        if(mCurrentViewMode == VIEW_MODE_FOLLOWING) {
            title = getString(R.string.follower_list_page_following_title);
        } else {
            title = getString(R.string.follower_list_page_follower_title);
        }

        // Same choice as for the empty text, but with the "me" string for the current user.
        if(CommonUtil.getUserId(mContext).equals(mUserID)){
            title = String.format(title, getString(R.string.follower_list_me));
        } else if (mUserName != null && !mUserName.isEmpty()) {
            title = String.format(title, mUserName);
        } else {
            title = String.format(title, getString(R.string.follower_list_he));
        }
        titleTextView.setText(title);

        ImageView backButton = (ImageView) findViewById(R.id.left_icon);
        backButton.setBackgroundResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getFollowerList() {
        getFollowerList(1, true);
    }

    private void getFollowerList(int pageIndex, boolean refreshFlag) {
        mRefreshFlag = refreshFlag;

        // The spinner stays on until the callback clears it, and blocks paging until then.
        mFollowerRefreshLayout.setRefreshing(true);
        // Asks for up to ten entries; the last argument is true in the following view and false in
        // the follower view.
        mOfflineInterfaces.getUserSocialList(pageIndex, 10, mUserID,
                mCurrentViewMode == VIEW_MODE_FOLLOWING);

    }
}
