/*
 * Lists the user's own offline circle entries of four types, ten per request, loaded by
 * pull-to-refresh and by scrolling to the end. The adapter is built up front over
 * mOfflineCircleList, which the single request callback clears or appends to depending on
 * mRefreshFlag, set just before each request. After each successful load the callback shows either
 * the list or an empty-state text. A failed load shows a toast that closes the screen on dismissal
 * if nothing is listed.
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
import com.zalnolor.callcall.adapter.OfflineCircleListAdapter;
import com.zalnolor.callcall.entity.OfflineCircle;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import java.util.ArrayList;
import java.util.List;

public class OfflineCircleListActivity extends BSActivity {
    private Context mContext;

    private OfflineInterfaces mOfflineInterfaces;

    private SwipeRefreshLayout mCircleRefreshLayout;
    private RecyclerView mCircleRecyclerView;
    private TextView mNoContentTextView;
    private List<OfflineCircle> mOfflineCircleList = new ArrayList<>();
    /**
     * The same four type names are sent with every request, so each page mixes these kinds of
     * entries.
     */
    private List<String> mTypeList = new ArrayList<>();

    private int mLastVisibleItemIndex = 0;
    private OfflineCircleListAdapter mOfflineCircleListAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * mNeedLoadingMoreFlag stops paging after an empty load-more page until the next refresh;
     * mRefreshFlag records whether the in-flight request replaces or appends.
     */
    private boolean mNeedLoadingMoreFlag = true, mRefreshFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_offline_circle_list);

        initData();
        initView();
    }

    private void initData() {
        // Built before any view or request because no data is needed up front, which is why the
        // scroll guard does not null-check it.
        mOfflineCircleListAdapter = new OfflineCircleListAdapter(mContext, mOfflineCircleList);

        mTypeList.add("topic");
        mTypeList.add("watchTopic");
        mTypeList.add("answer");
        mTypeList.add("upAnswer");

        mOfflineInterfaces = new OfflineInterfaces(this);
        mOfflineInterfaces.setOnRequestFinishedListener(mGetCircleListCallback);
    }

    private void initView() {
        initTitleView();

        mCircleRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.offline_circle_refreshlayout);
        mCircleRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mCircleRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);

        mCircleRecyclerView = (RecyclerView) findViewById(R.id.circle_recyclerview);
        mCircleRecyclerView.setLayoutManager(mLinearLayoutManager);
        mCircleRecyclerView.setOnScrollListener(mOnScrollListener);
        mCircleRecyclerView.setAdapter(mOfflineCircleListAdapter);
        mCircleRecyclerView.setHasFixedSize(true);

        // The first load starts as soon as the views are set up.
        getCircleList();
    }

    private void initTitleView() {
        TextView titleTextView = (TextView)findViewById(R.id.text);
        titleTextView.setText(getString(R.string.offline_circle_list_page_title));

        ImageView backButton = (ImageView)findViewById(R.id.left_icon);
        backButton.setBackgroundResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getCircleList() {
        getCircleList(1, true);
    }

    private void getCircleList(int loadingPageId, boolean refreshFlag){
        mRefreshFlag = refreshFlag;
        mCircleRefreshLayout.setRefreshing(true);
        // Requests 10 entries for the given page, always with the four fixed types.
        mOfflineInterfaces.getMyCircle(loadingPageId, 10,mTypeList);
    }

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getCircleList();
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads more only when paging is still enabled, the last visible row is the final
            // item, scrolling has stopped, and no request is in flight, since the spinner doubles
            // as the busy marker.
            if (mNeedLoadingMoreFlag
                    && mLastVisibleItemIndex + 1 >= mOfflineCircleListAdapter.getItemCount()
                    && newState == RecyclerView.SCROLL_STATE_IDLE && !mCircleRefreshLayout.isRefreshing()) {
                // The page argument is the entry count plus one; for example, with 20 entries
                // loaded it passes 21.
                getCircleList(mOfflineCircleList.size() + 1, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mLastVisibleItemIndex = mLinearLayoutManager.findLastVisibleItemPosition();
        }
    };

    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            // Closes the page only when nothing is listed; a failed load-more keeps what is
            // already shown.
            if (mOfflineCircleList.isEmpty()) {
                finish();
            }
        }
    };


    private IServerInterfaceCallBack mGetCircleListCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String status) {
            // Clearing the spinner first re-opens the load-more guard, whether the request
            // succeeded or failed.
            mCircleRefreshLayout.setRefreshing(false);
            switch (Integer.valueOf(status)) {
                case CommonUtil.RESULT_CODE_OK:
                    List<OfflineCircle> list = (List<OfflineCircle>) obj;

                    if (mRefreshFlag) {
                        mOfflineCircleList.clear();
                        mNeedLoadingMoreFlag = true;
                    } else {
                        // Only a load-more that returns nothing turns paging off; a refresh always
                        // turns it back on.
                        if (list.isEmpty()) {
                            mNeedLoadingMoreFlag = false;
                        }
                    }
                    mOfflineCircleList.addAll(list);

                    // The empty state depends on the merged list: a refresh returning zero entries
                    // shows the text, while an empty load-more on a non-empty list keeps the list
                    // visible.
                    if (mOfflineCircleList.isEmpty()) {
                        mCircleRecyclerView.setVisibility(View.INVISIBLE);
                        mNoContentTextView.setVisibility(View.VISIBLE);
                        // Notified in both branches so the adapter never keeps rows from a list
                        // that was just cleared.
                        mOfflineCircleListAdapter.notifyDataSetChanged();
                    } else {
                        mCircleRecyclerView.setVisibility(View.VISIBLE);
                        mNoContentTextView.setVisibility(View.INVISIBLE);
                        mOfflineCircleListAdapter.notifyDataSetChanged();

                        if (mRefreshFlag) {
                            // Only a refresh jumps to the top; appended pages keep the scroll
                            // position.
                            mCircleRecyclerView.scrollToPosition(0);
                        }
                    }
                    break;
                default:
                    // On failure the list and visibility are left unchanged; only the toast
                    // appears.
                    SuperToastUtil.showSuperCardToast(OfflineCircleListActivity.this, R.string.status_message_getcirclelist_fail, SuperToastUtil.WarningToast, 1500
                            , new OnDismissWrapper(null, onDismissListener));
                    break;
            }
        }
    };
}
