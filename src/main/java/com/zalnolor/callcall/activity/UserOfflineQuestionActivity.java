/*
 * Shows one user's offline questions in a swipe-to-refresh list, with three sort tabs and a
 * further page loaded when scrolling reaches the end. The user id and nick come from the intent,
 * the adapter is built over a list the activity keeps, and the first page is requested at the end
 * of onCreate. First load, refresh, tab change and load-more all call getOfflineTopicList, which
 * sends one request and lets only the newest reply reach mGetOfflineTopicListCallback. That
 * callback replaces or extends the list, toggles the empty-state text, and on failure shows a
 * warning toast after which the screen closes if the list is still empty.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.UserOfflineQuestionAdapter;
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

public class UserOfflineQuestionActivity extends BSActivity
        implements MaterialTabListener {

    Context mContext;
    MaterialTabHost mTabHost;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mMyQuestionRecyclerView;
    LinearLayoutManager mLayoutManager;
    ImageView mBackIcon;
    RelativeLayout title_layout;
    String mUserId;
    String mNick;
    private OfflineInterfaces mOfflineInterfaces;
    private int mLastVisibleItemIndex = 0;
    /**
     * Empty stands for the default time order and is sent to the server as null.
     */
    private String mSortType = "";
    /**
     * Set by each request, read by the reply callback: true clears the list first, false appends.
     */
    boolean mIsRefresh = false;
    /**
     * Shared with the adapter from initData onward; it is only cleared and appended to, so the
     * adapter keeps showing this list.
     */
    private List<OfflineQuestion> mMyOfflineQuestion = new ArrayList<>();
    UserOfflineQuestionAdapter mMyQuestionAdapter;
    private TextView mNoContentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Has to precede setContentView, as Android rejects window features once content is set.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_question);

        mContext = this;
        // intView needs mNick and the adapter, both prepared by initData, so the order matters.
        initData();
        intView();

        // Loads the first page from position 1 with no sort key, since mSortType starts empty.
        getOfflineTopicList(true);
    }

    private void initData() {
        mUserId = getIntent().getStringExtra("TAG_USER_ID");
        mNick = getIntent().getStringExtra("TAG_USER_NICK");

        mMyQuestionAdapter = new UserOfflineQuestionAdapter(this, mMyOfflineQuestion);
    }

    private void intView() {

        title_layout = (RelativeLayout) findViewById(R.id.title_layout);

        mBackIcon = (ImageView) this.findViewById(R.id.left_icon);
        mBackIcon.setImageResource(R.drawable.back_btn);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) this.findViewById(R.id.text);

        // The title string is a format pattern filled with the nick; an empty nick switches to the
        // default title instead.
        String title = getResources().getString(R.string.my_question_activity_title);
        if (mNick.isEmpty())
        {
            title = getResources().getString(R.string.my_question_activity_title_default);
        }
        else
        {
            title = String.format(title, mNick);
        }

        titleText.setText(title);

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);

        mTabHost = (MaterialTabHost) this.findViewById(R.id.my_question_tab_host);
        // Tabs are added in the order whose positions 0, 1 and 2 onTabSelected turns into sort
        // keys.
        mTabHost.addTab(mTabHost.newTab()
                .setText(getResources().getString(R.string.my_question_tab_sort_by_time))
                .setTabListener(this));
        mTabHost.addTab(mTabHost.newTab()
                .setText(getResources().getString(R.string.my_question_tab_sort_by_agree))
                .setTabListener(this));
        mTabHost.addTab(mTabHost.newTab()
                .setText(getResources().getString(R.string.my_question_tab_sort_by_favorite))
                .setTabListener(this));

        mMyQuestionRecyclerView = (RecyclerView) this.findViewById(R.id.my_question_listview);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_question_swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);

        mLayoutManager = new LinearLayoutManager(this);
        mMyQuestionRecyclerView.setLayoutManager(mLayoutManager);

        // mLayoutManager is already set, which the scroll listener relies on when it reads the
        // last visible position.
        mMyQuestionRecyclerView.addOnScrollListener(mOnScrollListener);

        mMyQuestionRecyclerView.setAdapter(mMyQuestionAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the back icon's drawable as the screen goes away.
        releaseImageView(mBackIcon);
    }

    /**
     * Clears the drawable's callback so it stops referring to this view, then removes the image
     * and the background.
     */
    private void releaseImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null)
            d.setCallback(null);
        imageView.setImageDrawable(null);
        imageView.setBackgroundResource(0);
    }

    private void getOfflineTopicList(boolean isRefresh)
    {
        // Position 1 starts the list again; used for the first load, pull-to-refresh and tab
        // switches.
        getOfflineTopicList(1, isRefresh);
    }

    /**
     * Positions start at 1, and each call asks for 10 items. mIsRefresh follows the most recent
     * call, the only one whose reply is taken.
     */
    private void getOfflineTopicList(int startIndex, boolean isRefresh) {
        mIsRefresh = isRefresh;

        // Every load shows the spinner, so a second scroll-stop does not ask for the same page.
        mSwipeRefreshLayout.setRefreshing(true);

        // The current user's own questions are requested without a user id
        String uid = null;
        if (!mUserId.equals(CommonUtil.getUserId(mContext)))
            uid = mUserId;

        // Each request has its own interface, and only the latest one's reply is taken: a late
        // page of the tab left behind is dropped.
        final OfflineInterfaces request = new OfflineInterfaces(this);
        mOfflineInterfaces = request;
        request.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
            @Override
            public void onRequestFinished(Object data, String errInfo) {
                if (request == mOfflineInterfaces) {
                    mGetOfflineTopicListCallback.onRequestFinished(data, errInfo);
                }
            }
        });
        mOfflineInterfaces.getMyOfflineTopicList(uid, startIndex, 10,
                mSortType.isEmpty()? null : mSortType);
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        mTabHost.setSelectedNavigationItem(tab.getPosition());

        // Position 0 means time order (no key), 1 sends "watch", 2 sends "reply", and any other
        // position falls back to time order.
        switch (tab.getPosition())
        {
            case 0:
                mSortType = "";
                break;
            case 1:
                mSortType = "watch";
                break;
            case 2:
                mSortType = "reply";
                break;
            default:
                mSortType = "";
                break;
        }

        // A new sort always starts again from position 1 and replaces the rows; an earlier
        // load-more reply is dropped.
        getOfflineTopicList(true);
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Asks for the next page once the last visible row reaches the end, scrolling has
            // stopped and no load is running. With 20 rows and position 19 on screen, 19 + 1 >= 20
            // holds, so the request starts at position 21.
            if (mLastVisibleItemIndex + 1 >= mMyQuestionAdapter.getItemCount() &&
                    newState == RecyclerView.SCROLL_STATE_IDLE &&
                    !mSwipeRefreshLayout.isRefreshing()) {
                getOfflineTopicList(mMyOfflineQuestion.size() + 1, false);
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // findLastVisibleItemPosition is zero-based, which is why the check above adds 1.
            mLastVisibleItemIndex = mLayoutManager.findLastVisibleItemPosition();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getOfflineTopicList(true);
        }
    };

    private IServerInterfaceCallBack mGetOfflineTopicListCallback = new IServerInterfaceCallBack()
    {
        @Override
        public void onRequestFinished(Object result, String status)
        {
            // Stopping the spinner on every reply, good or bad, lets the next load-more through
            // the isRefreshing check.
            mSwipeRefreshLayout.setRefreshing(false);

            // The status string is parsed as a result code; only RESULT_CODE_OK is treated as
            // success.
            switch ((Integer.valueOf(status)))
            {
                case CommonUtil.RESULT_CODE_OK:
                {
                    // Only a successful refresh clears the old rows; a failed one keeps what was
                    // already shown.
                    if (mIsRefresh)
                    {
                        mMyOfflineQuestion.clear();
                    }

                    final List<OfflineQuestion> list = (List<OfflineQuestion>) result;
                    mMyOfflineQuestion.addAll(list);

                    // No rows after the merge: the list is hidden and the empty-state text takes
                    // its place.
                    if (mMyOfflineQuestion.isEmpty())
                    {
                        mMyQuestionRecyclerView.setVisibility(RecyclerView.INVISIBLE);
                        mNoContentTextView.setVisibility(TextView.VISIBLE);
                        mMyQuestionAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        mMyQuestionRecyclerView.setVisibility(RecyclerView.VISIBLE);
                        mNoContentTextView.setVisibility(TextView.INVISIBLE);
                        mMyQuestionAdapter.notifyDataSetChanged();
                    }

                    break;
                }
                default:
                    // Any other code shows a 2750 ms warning card; closing the screen is left to
                    // its dismiss listener.
                    SuperToastUtil.showSuperCardToast(UserOfflineQuestionActivity.this,
                            R.string.status_message_getofflinetopiclist_fail,
                            SuperToastUtil.WarningToast,
                            2750,
                            new OnDismissWrapper(null, onDismissListener));
                    break;
            }

        }
    };

    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            // Finishes only when nothing was loaded, so a failed refresh or load-more over
            // existing rows keeps the screen open.
            if (mMyOfflineQuestion.isEmpty()) {
                finish();
            }
        }
    };

}
