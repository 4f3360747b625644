/*
 * Shows the questions a user follows, offline, as a paged list, with pull-to-refresh reloading
 * from the first item and scrolling to the bottom appending the next page. onCreate reads the user
 * id and nickname from the intent, builds the adapter over mOfflineQuestionList and registers
 * mgetFollowListCallback on OfflineInterfaces, so each request this page makes finishes in that
 * callback. mRefreshFlag is written just before each request and decides whether the callback
 * replaces or appends; mNeedLoadingMoreFlag turns load-more off after an appended page arrives
 * empty. A failed request shows a warning toast, and dismissing it closes the page when the list
 * is still empty.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.OfflineQuestionListAdapter;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：离线关注列表页面
 */
public class OfflineFollowListActivity extends BSActivity {

    private Context mContext;

    private SwipeRefreshLayout mQuestionRefreshLayout;
    private RecyclerView mQuestionRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mNoContentTextView;

    private OfflineQuestionListAdapter mOfflineQuestionListAdapter;

    private OfflineInterfaces mOfflineInterfaces;

    /**
     * All loaded questions; the callback only clears and appends to it before notifying the
     * adapter that was constructed with it.
     */
    private List<OfflineQuestion> mOfflineQuestionList = new ArrayList<OfflineQuestion>();

    /**
     * Last visible row position, refreshed on each scroll and compared with the adapter's item
     * count to detect reaching the end.
     */
    private int mLastVisibleItemIndex = 0;

    /**
     * Set back to true by every refresh and false after an appended page returns nothing, which
     * ends further load-more requests until the next refresh.
     */
    private boolean mNeedLoadingMoreFlag = true;
    /**
     * True means the pending response replaces the list and scrolls to the top; false means it is
     * appended. Because it is one field, the callback sees the value set by the latest request.
     */
    private boolean mRefreshFlag = true;

    private String mUserID;
    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_offline_follow_list);
        // Order matters: initView's final step sends the first request, which needs the user id
        // and callback that initData sets up.
        initData();
        initView();
    }

    private void initData() {
        mUserID = getIntent().getStringExtra("TAG_USER_ID");
        mUserName = getIntent().getStringExtra("TAG_USER_NICK");
        mOfflineQuestionListAdapter = new OfflineQuestionListAdapter(mContext, mOfflineQuestionList);
        mOfflineInterfaces = new OfflineInterfaces(this);
        mOfflineInterfaces.setOnRequestFinishedListener(mgetFollowListCallback);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        initTitleView();

        mQuestionRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.offline_question_refreshlayout);

        mQuestionRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        mQuestionRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);
        mQuestionRecyclerView = (RecyclerView) findViewById(R.id.question_recyclerview);
        mQuestionRecyclerView.setLayoutManager(mLinearLayoutManager);
        mQuestionRecyclerView.setOnScrollListener(mOnScrollListener);
        mQuestionRecyclerView.setAdapter(mOfflineQuestionListAdapter);
        mQuestionRecyclerView.setHasFixedSize(true);

        // First load asks for items from position 1 and replaces the list.
        getFollowList();
    }

    /**
     * 初始化页面Title view
     */
    @SuppressWarnings("deprecation")
    private void initTitleView() {
        String title = getString(R.string.offline_follow_list_page_title);
        // The title pattern gets the "me" string when the viewed id is the signed-in user's;
        // otherwise it gets the nickname, or the "he" string when the nickname is null or empty.
        if (CommonUtil.getUserId(mContext).equals(mUserID)) {
            title = String.format(title, getString(R.string.offline_follow_list_me));
        } else {
            if (mUserName == null || mUserName.isEmpty()) {
                title = String.format(title, getString(R.string.offline_follow_list_he));
            } else {
                title = String.format(title, mUserName);
            }
        }
        TextView titleTextView = (TextView) findViewById(R.id.text);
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

    /**
     * 获取关注列表
     */
    private void getFollowList() {
        getFollowList(1, true);
    }

    /**
     * 获取关注列表
     * @param index 获取的下标
     * @param refreshFlag 是否刷新标识
     */
    private void getFollowList(int index, boolean refreshFlag) {
        // Stored before sending so the callback can tell a refresh from an append. The visible
        // spinner also blocks the scroll listener from issuing another load until the response
        // arrives.
        mRefreshFlag = refreshFlag;
        mQuestionRefreshLayout.setRefreshing(true);
        // Requests 10 items starting at index, a position counting from 1.
        mOfflineInterfaces.getFollowList(index, 10, mUserID, null);
    }

    /**
     * 下拉刷新回调监听器
     */
    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {

            getFollowList();

        }
    };

    /**
     * Android上拉刷新的滑动监听器，主要控制列表向上滑动时，调用接口获取列表的逻辑
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener(

    ) {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            mLastVisibleItemIndex = mLinearLayoutManager.findLastVisibleItemPosition();

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            // All four must hold: load-more is still enabled, the last row is on screen, scrolling
            // has settled to idle, and no request is in progress. For example, 10 items with last
            // visible index 9 gives 9 + 1 >= 10.
            if (mNeedLoadingMoreFlag
                    && (mLastVisibleItemIndex + 1) >= mOfflineQuestionListAdapter.getItemCount()
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                    && !mQuestionRefreshLayout.isRefreshing()) {

                // Requests the items after those already held: with 10 loaded, it asks from 11 and
                // appends.
                getFollowList(mOfflineQuestionList.size() + 1, false);
            }

        }

    };

    /**
     * SuperCardToast消失监听器，列表为空时关闭页面
     */
    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            // Finishes only when no question is shown, so a failed load-more keeps the existing
            // rows visible.
            if (mOfflineQuestionList.isEmpty()) {
                finish();
            }
        }
    };

    /**
     * 获取关注列表回调监听器
     */
    private IServerInterfaceCallBack mgetFollowListCallback = new IServerInterfaceCallBack() {

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestFinished(Object result, String statusCode) {

            // Stopped on both outcomes; this is what lets the scroll listener fire load-more
            // again.
            mQuestionRefreshLayout.setRefreshing(false);

            // The status string is parsed as an integer; a non-numeric value throws
            // NumberFormatException.
            switch (Integer.valueOf(statusCode)) {
                case CommonUtil.RESULT_CODE_OK:
                    List<OfflineQuestion> resultList = (List<OfflineQuestion>) result;

                    // Refresh clears the old rows and re-enables load-more; an empty appended page
                    // disables it, while an empty refresh leaves it on.
                    if (mRefreshFlag) {
                        mOfflineQuestionList.clear();
                        mNeedLoadingMoreFlag = true;
                    } else {
                        if (resultList.isEmpty()) {
                            mNeedLoadingMoreFlag = false;
                        }
                    }
                    mOfflineQuestionList.addAll(resultList);
                    // An empty result after merging shows the no-content text instead of the list.
                    if (mOfflineQuestionList.isEmpty()) {
                        mQuestionRecyclerView.setVisibility(View.INVISIBLE);
                        mNoContentTextView.setVisibility(View.VISIBLE);
                        mOfflineQuestionListAdapter.notifyDataSetChanged();
                    } else {
                        mQuestionRecyclerView.setVisibility(View.VISIBLE);
                        mNoContentTextView.setVisibility(View.INVISIBLE);
                        mOfflineQuestionListAdapter.notifyDataSetChanged();
                        // Scrolls to the top only after a refresh; appended pages keep the user's
                        // position.
                        if (mRefreshFlag) {
                            mQuestionRecyclerView.scrollToPosition(0);
                        }
                    }
                    break;
                default:
                    // Any status other than OK shows a warning card toast with duration 1500,
                    // whose dismissal runs onDismissListener.
                    SuperToastUtil.showSuperCardToast(OfflineFollowListActivity.this,
                            R.string.status_message_getfollowlist_fail, SuperToastUtil.WarningToast,
                            1500, new OnDismissWrapper(null, onDismissListener));
                    break;
            }
        }
    };

}
