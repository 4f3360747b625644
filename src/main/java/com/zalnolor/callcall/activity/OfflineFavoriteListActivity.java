/*
 * Shows a user's offline favorite answers as a paged list. Pull-to-refresh reloads from the first
 * item, and scrolling to the bottom appends the next page. onCreate reads the user id and nickname
 * from the intent, builds the adapter over mOfflineAnswerList and registers
 * mGetFavoriteListCallback on OfflineInterfaces, so the first load, refreshes and load-more
 * requests all end in that callback. mRefreshFlag is set just before each request and tells the
 * callback whether to replace the list or append to it; mNeedLoadingMoreFlag stops load-more once
 * an appended page comes back empty. A failed request shows a warning toast, and when that toast
 * is dismissed the page closes if nothing was loaded.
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
import com.zalnolor.callcall.adapter.UserOfflineAnswerAdapter;
import com.zalnolor.callcall.entity.UserOfflineAnswer;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：离线收藏列表页面
 */
public class OfflineFavoriteListActivity extends BSActivity {

    private Context mContext;

    private SwipeRefreshLayout mAnswerRefreshLayout;
    private RecyclerView mAnswerRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mNoContentTextView;

    private UserOfflineAnswerAdapter mOfflineAnswerListAdapter;

    private OfflineInterfaces mOfflineInterfaces;

    /**
     * Holds every loaded row; the callback only clears it and appends to it, then notifies the
     * adapter that was constructed with this list.
     */
    private List<UserOfflineAnswer> mOfflineAnswerList = new ArrayList<UserOfflineAnswer>();

    /**
     * Position of the last visible row, refreshed on every scroll; the load-more check compares it
     * with the adapter's item count.
     */
    private int mLastVisibleItemIndex = 0;

    /**
     * Cleared when an appended page comes back empty and set again by every refresh, so reaching
     * the end stops issuing requests once no more items arrive.
     */
    private boolean mNeedLoadingMoreFlag = true;
    /**
     * True means the pending request replaces the list and scrolls to the top; false means it
     * appends. It is a single field, so the callback reads whatever the most recent request set.
     */
    private boolean mRefreshFlag = true;

    private String mUserID;
    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_offline_favorite_list);
        // initData must run before initView, because initView ends with the first request, which
        // needs the user id and the callback already registered.
        initData();
        initView();
    }

    private void initData() {
        mUserID = getIntent().getStringExtra("TAG_USER_ID");
        mUserName = getIntent().getStringExtra("TAG_USER_NICK");
        mOfflineAnswerListAdapter = new UserOfflineAnswerAdapter(mContext, mOfflineAnswerList);
        mOfflineInterfaces = new OfflineInterfaces(this);
        mOfflineInterfaces.setOnRequestFinishedListener(mGetFavoriteListCallback);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        initTitleView();

        mAnswerRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.offline_answer_refreshlayout);

        mAnswerRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);
        mAnswerRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);
        mAnswerRecyclerView = (RecyclerView) findViewById(R.id.answer_recyclerview);
        mAnswerRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAnswerRecyclerView.setOnScrollListener(mOnScrollListener);
        mAnswerRecyclerView.setAdapter(mOfflineAnswerListAdapter);
        mAnswerRecyclerView.setHasFixedSize(true);

        // First load: items from position 1, replacing the (empty) list.
        getFavoriteList();
    }

    /**
     * 初始化页面Title view
     */
    @SuppressWarnings("deprecation")
    private void initTitleView() {
        String title = getString(R.string.offline_favorite_list_page_title);
        // Viewing one's own id puts the "me" string into the title pattern; for another user the
        // nickname is used, or the "he" string when the nickname is null or empty.
        if (CommonUtil.getUserId(mContext).equals(mUserID)) {
            title = String.format(title, getString(R.string.offline_favorite_list_me));
        } else {
            if (mUserName == null || mUserName.isEmpty()) {
                title = String.format(title, getString(R.string.offline_favorite_list_he));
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
     * Reloads from the first item and replaces the current rows; used for the first load and for
     * pull-to-refresh.
     */
    private void getFavoriteList() {
        getFavoriteList(1, true);
    }

    /**
     * 获取收藏列表
     * @param index 获取的下标
     * @param refreshFlag 是否刷新标识
     */
    private void getFavoriteList(int index, boolean refreshFlag) {
        // Recorded before the request so the callback knows whether to clear or append. Turning
        // the spinner on also keeps the scroll listener from starting another load while this one
        // runs, since it checks isRefreshing.
        mRefreshFlag = refreshFlag;
        mAnswerRefreshLayout.setRefreshing(true);
        // Page size is fixed at 10, and index is the position of the first item wanted, counting
        // from 1.
        mOfflineInterfaces.getFavoriteList(index, 10, mUserID, null);
    }

    /**
     * 下拉刷新回调监听器
     */
    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {

            getFavoriteList();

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

            // Loads more only when all four hold: more may exist, the last row is visible,
            // scrolling has stopped, and no request is in progress. Example: with 10 items, a last
            // visible index of 9 gives 9 + 1 >= 10, so the check passes.
            if (mNeedLoadingMoreFlag
                    && (mLastVisibleItemIndex + 1) >= mOfflineAnswerListAdapter.getItemCount()
                    && newState == RecyclerView.SCROLL_STATE_IDLE
                    && !mAnswerRefreshLayout.isRefreshing()) {

                // Starts one past what is loaded: with 20 rows, the request asks for items from
                // 21, and the rows are appended.
                getFavoriteList(mOfflineAnswerList.size() + 1, false);
            }

        }

    };

    /**
     * SuperCardToast消失监听器，列表为空时关闭页面
     */
    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            // Closes the page only if nothing is shown; a failed load-more leaves the rows already
            // on screen.
            if (mOfflineAnswerList.isEmpty()) {
                finish();
            }
        }
    };

    /**
     * 获取收藏列表回调监听器
     */
    private IServerInterfaceCallBack mGetFavoriteListCallback = new IServerInterfaceCallBack() {

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestFinished(Object result, String statusCode) {

            // The spinner stops on success and on failure alike, which also lets the scroll
            // listener start load-more again.
            mAnswerRefreshLayout.setRefreshing(false);

            // statusCode is parsed as an integer, so a non-numeric string throws
            // NumberFormatException here.
            switch (Integer.valueOf(statusCode)) {
                case CommonUtil.RESULT_CODE_OK:
                    List<UserOfflineAnswer> answerList = (List<UserOfflineAnswer>) result;

                    // A refresh drops the old rows and re-enables load-more; only an empty
                    // appended page disables it, and an empty refresh does not.
                    if (mRefreshFlag) {
                        mOfflineAnswerList.clear();
                        mNeedLoadingMoreFlag = true;
                    } else {
                        if (answerList.isEmpty()) {
                            mNeedLoadingMoreFlag = false;
                        }
                    }
                    mOfflineAnswerList.addAll(answerList);
                    // When nothing is left after the merge, the no-content text replaces the list.
                    if (mOfflineAnswerList.isEmpty()) {
                        mAnswerRecyclerView.setVisibility(View.INVISIBLE);
                        mNoContentTextView.setVisibility(View.VISIBLE);
                        mOfflineAnswerListAdapter.notifyDataSetChanged();
                    } else {
                        mAnswerRecyclerView.setVisibility(View.VISIBLE);
                        mNoContentTextView.setVisibility(View.INVISIBLE);
                        mOfflineAnswerListAdapter.notifyDataSetChanged();
                        // Only a refresh jumps back to the top; appended pages keep the current
                        // scroll position.
                        if (mRefreshFlag) {
                            mAnswerRecyclerView.scrollToPosition(0);
                        }
                    }
                    break;
                default:
                    // Any code other than OK shows a warning card toast with duration 1500, and
                    // its dismissal goes to onDismissListener.
                    SuperToastUtil.showSuperCardToast(OfflineFavoriteListActivity.this,
                            R.string.status_message_getfavoritelist_fail, SuperToastUtil.WarningToast,
                            1500, new OnDismissWrapper(null, onDismissListener));
                    break;
            }
        }
    };

}
