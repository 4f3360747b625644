/*
 * Shows a paged list of offline questions under three sort tabs, with pull-to-refresh and a
 * load-more that fires when the list is scrolled to the bottom. Every load goes through
 * getOfflineTopicList: it records whether the reply should replace or append, starts a new
 * OfflineInterfaces request for the current tab, and passes only the newest request's reply on to
 * mGetOfflineTopicListCallback. That callback fills mOfflineQuestionList, the same list the
 * adapter was built over, and switches between the list and the empty-text view. A tab change, a
 * swipe, or an OK result from the add-question screen on the post tab each reload from the first
 * item.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.List;

public class OfflineQuestionListActivity extends BSActivity implements MaterialTabListener {

    /**
     * Keys sent as the sort parameter of each request; mTabList holds them in the same order as
     * the tabs, so a tab's position picks its key.
     */
    private static final String TAB_POST = "time";
    private static final String TAB_HOT = "hot";
    private static final String TAB_COMMENT = "reply";

    private Context mContext;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView mNoContentTextView;
    private SwipeRefreshLayout mQuestionRefreshLayout;
    private MaterialTabHost mQuestionTabHost;
    private RecyclerView mQuestionRecyclerView;
    private OfflineQuestionListAdapter mOfflineQuestionListAdapter;
    /**
     * Shared with the adapter, which was built over this instance, so it is only cleared and
     * appended to, never replaced; otherwise notifyDataSetChanged would show a stale list.
     */
    private List<OfflineQuestion> mOfflineQuestionList = new ArrayList<>();
    /**
     * Written by onScrolled and read when scrolling stops.
     */
    private int mLastVisibleItemIndex = 0;
    /**
     * Turned off when a load-more reply comes back empty and turned on again by every refresh.
     */
    private boolean mNeedLoadingMoreFlag = true;
    /**
     * True for a refresh from the first item, false for a load-more; it decides whether the
     * callback clears the list before adding.
     */
    private boolean mRefreshFlag = true;
    private List<String> mTabList = new ArrayList<>();
    private String mCurrentTab = TAB_POST;
    private OfflineInterfaces mOfflineInterfaces;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getOfflineTopicList();
                }
            };
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mLastVisibleItemIndex = mLinearLayoutManager.findLastVisibleItemPosition();

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads more only at the bottom, once scrolling has stopped, and while no request is
            // running (getOfflineTopicList turns the spinner on). For example, with 10 items and
            // last visible index 9, the test is 9 + 1 >= 10, which passes.
            if (mNeedLoadingMoreFlag && ((mLastVisibleItemIndex + 1) >= mOfflineQuestionListAdapter
                    .getItemCount()) && newState == RecyclerView.SCROLL_STATE_IDLE
                    && !mQuestionRefreshLayout.isRefreshing()) {

                // Start indexes are 1-based, so with 10 questions loaded the next page starts at
                // 11.
                getOfflineTopicList(mOfflineQuestionList.size() + 1, false);

            }
        }
    };
    /**
     * Closes the screen only when nothing is loaded. A failed first load therefore exits after its
     * toast, while a failed load-more keeps the list already shown.
     */
    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            if (mOfflineQuestionList.isEmpty()) {
                finish();
            }
        }
    };
    private IServerInterfaceCallBack mGetOfflineTopicListCallback =
            new IServerInterfaceCallBack() {

                @SuppressWarnings("unchecked")
                @Override
                public void onRequestFinished(final Object response, String errInfo) {
                    // The spinner is stopped whatever the result, since the scroll listener will
                    // not load more while it is showing.
                    mQuestionRefreshLayout.setRefreshing(false);
                    // errInfo carries a numeric result code as text and is parsed before the
                    // switch.
                    switch (Integer.valueOf(errInfo)) {
                        case CommonUtil.RESULT_CODE_OK:
                            List<OfflineQuestion> questionList = (List<OfflineQuestion>) response;
                            // A refresh replaces the list and re-enables load-more. An empty
                            // load-more reply disables further loads until the next refresh. A
                            // non-empty load-more leaves the flag as it was.
                            if (mRefreshFlag) {
                                mOfflineQuestionList.clear();
                                mNeedLoadingMoreFlag = true;
                            } else if (questionList.isEmpty()) {
                                mNeedLoadingMoreFlag = false;
                            }
                            mOfflineQuestionList.addAll(questionList);
                            if (mOfflineQuestionList.isEmpty()) {
                                mQuestionRecyclerView.setVisibility(View.INVISIBLE);
                                mNoContentTextView.setVisibility(View.VISIBLE);
                                mOfflineQuestionListAdapter.notifyDataSetChanged();
                            } else {
                                mQuestionRecyclerView.setVisibility(View.VISIBLE);
                                mNoContentTextView.setVisibility(View.INVISIBLE);
                                mOfflineQuestionListAdapter.notifyDataSetChanged();
                                if (mRefreshFlag) {
                                    // Only a refresh jumps back to the top; appended pages keep
                                    // the user's scroll position.
                                    mQuestionRecyclerView.scrollToPosition(0);
                                }
                            }
                            break;
                        default:
                            // Warning shown for 1500 ms; its dismiss listener may close the screen
                            // if the list is empty.
                            SuperToastUtil.showSuperCardToast(OfflineQuestionListActivity.this, R
                                            .string.status_message_getofflinetopiclist_fail,
                                    SuperToastUtil.WarningToast, 1500,
                                    new OnDismissWrapper(null, onDismissListener));
                    }
                }

            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_offline_question_list);

        // initData runs first: the adapter must exist before initView wires the list and starts
        // the first load.
        initData();
        initView();
    }

    private void initData() {
        mTabList.add(TAB_POST);
        mTabList.add(TAB_HOT);
        mTabList.add(TAB_COMMENT);
        // The adapter receives the field's list itself, so later changes to mOfflineQuestionList
        // show up after notifyDataSetChanged.
        mOfflineQuestionListAdapter = new OfflineQuestionListAdapter(mContext, mOfflineQuestionList);

    }

    private void initView() {
        initTitleView();
        mQuestionTabHost = (MaterialTabHost) this.findViewById(R.id.offline_question_tab_host);
        mQuestionTabHost.addTab(mQuestionTabHost.newTab()
                .setText(getString(R.string.offline_question_list_tab_latest_post))
                .setTabListener(this));
        mQuestionTabHost.addTab(mQuestionTabHost.newTab()
                .setText(getString(R.string.offline_question_list_tab_hot)).setTabListener(this));
        mQuestionTabHost.addTab(mQuestionTabHost.newTab()
                .setText(getString(R.string.offline_question_list_tab_most_comment))
                .setTabListener(this));

        mQuestionRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id
                .offline_question_refreshlayout);
        mQuestionRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3,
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

        // First load, from item 1, for the default post tab.
        getOfflineTopicList();

    }

    private void initTitleView() {
        TextView titleTextView = (TextView) this.findViewById(R.id.text);
        titleTextView.setText(getResources().getString(R.string
                .offline_question_list_page_title));
        ImageView backButton = (ImageView) this.findViewById(R.id.left_icon);
        backButton.setBackgroundResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView rightIconTextView = (TextView) this.findViewById(R.id.right_icon_text);
        rightIconTextView.setText(getString(R.string.offline_question_list_page_title_right_text));
        rightIconTextView.setVisibility(View.VISIBLE);
        rightIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddOfflineQuestionActivity.class);
                // The request code is not checked in onActivityResult; only the result code is.
                startActivityForResult(intent, 0);
            }
        });
    }

    private void getOfflineTopicList() {
        // A refresh always starts at the first item.
        getOfflineTopicList(1, true);
    }

    private void getOfflineTopicList(int startIndex, boolean refresh) {
        // The callback reads this flag to choose between replacing and appending. It always
        // reflects the most recent request, the only one whose reply is taken.
        mRefreshFlag = refresh;
        mQuestionRefreshLayout.setRefreshing(true);
        // Only a load-more on the post tab sends the update time of the last loaded question;
        // refreshes and the other tabs send null.
        String timestamp = null;
        if (mCurrentTab.equals(TAB_POST) && !refresh) {
            timestamp = mOfflineQuestionList.get(mOfflineQuestionList.size() - 1).getUpdateTime();
        }
        // Each request has its own interface, and only the latest one's reply is taken: a late
        // reply for the tab left behind is dropped.
        final OfflineInterfaces request = new OfflineInterfaces(this);
        mOfflineInterfaces = request;
        request.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
            @Override
            public void onRequestFinished(Object response, String errInfo) {
                if (request == mOfflineInterfaces) {
                    mGetOfflineTopicListCallback.onRequestFinished(response, errInfo);
                }
            }
        });
        // Asks for pages of 10 with the current tab's key as the sort.
        mOfflineInterfaces.getOfflineTopicList(startIndex, 10, null, null, mCurrentTab, timestamp);
    }

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        // The tab's position picks the key from mTabList, and the list reloads from the start
        // under the new sort.
        mQuestionTabHost.setSelectedNavigationItem(materialTab.getPosition());
        mCurrentTab = mTabList.get(materialTab.getPosition());
        getOfflineTopicList();
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the add screen returned OK and the post tab is showing; the other tabs
        // keep their current list.
        if (resultCode == RESULT_OK && mCurrentTab.equals(TAB_POST)) {
            getOfflineTopicList();
        }
    }
}
