/*
 * Shows one user's offline answers in a swipe-to-refresh list, with three sort tabs and a further
 * page loaded when the list is scrolled to its end. onCreate reads the user id and nick from the
 * intent, builds the adapter over a list the activity owns, wires the views, then loads the first
 * page. Pull-to-refresh, tab changes and the end-of-list scroll all go through
 * getMyOfflineAnswerList, which sends one server request and passes only the newest reply on to
 * mGetMyOfflineAnswerCallback. That callback clears or extends the list, switches between the list
 * and the empty-state text, and on a failed status shows a warning toast that closes the screen if
 * nothing was loaded.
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
import com.zalnolor.callcall.adapter.UserOfflineAnswerAdapter;
import com.zalnolor.callcall.entity.UserOfflineAnswer;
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

public class UserOfflineAnswerActivity extends BSActivity
        implements MaterialTabListener {

    Context mContext;
    MaterialTabHost mTabHost;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mMyAnswerRecyclerView;
    LinearLayoutManager mLayoutManager;
    ImageView mBackIcon;
    RelativeLayout title_layout;
    String mUserId;
    String mNick;
    private TextView mNoContentTextView;
    private OfflineInterfaces mOfflineInterfaces;
    /**
     * Handed to the adapter in initData; the reply callback only clears and appends to this same
     * object, so notifyDataSetChanged is enough for the adapter to show the new rows.
     */
    private List<UserOfflineAnswer> mMyOfflineAnswerList = new ArrayList<>();
    UserOfflineAnswerAdapter mMyAnswerAdapter;
    /**
     * Sort key for the server; empty means the default time order and is sent as null, not as an
     * empty string.
     */
    private String mSortType = "";
    /**
     * Written by each request and read by the reply callback: true replaces the list, false
     * appends a page to it.
     */
    boolean mIsRefresh = false;
    /**
     * Adapter position of the last row on screen, updated on every scroll and read once scrolling
     * stops; it is 0 until the first scroll.
     */
    private int mLastVisibleItemIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android refuses window features requested after
        // content has been set.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_answer);

        mContext = this;
        // initData runs first because intView reads mNick and attaches the adapter that initData
        // creates.
        initData();
        intView();

        // First page from position 1, replacing the still empty list; mSortType is empty here, so
        // no sort key is sent.
        getMyOfflineAnswerList(true);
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

        String title = getResources().getString(R.string.my_answer_activity_title);
        String nick = mNick == null ? "" : mNick;
        // The check and the formatted title both use the intent's nick, the user shown. The
        // title string is used as a format pattern with that nick as its argument.
        if (nick.isEmpty())
        {
            title = getResources().getString(R.string.my_answer_activity_title_default);
        }
        else
        {
            title = String.format(title, mNick);
        }
        titleText.setText(title);

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);
        mTabHost = (MaterialTabHost) this.findViewById(R.id.my_answer_tab_host);

        // The order of these three tabs fixes the positions 0, 1 and 2 that onTabSelected maps to
        // sort keys.
        mTabHost.addTab(mTabHost.newTab()
                .setText(getResources().getString(R.string.my_answer_tab_sort_by_time))
                .setTabListener(this));
        mTabHost.addTab(mTabHost.newTab()
                .setText(getResources().getString(R.string.my_answer_tab_sort_by_agree))
                .setTabListener(this));
        mTabHost.addTab(mTabHost.newTab()
                .setText(getResources().getString(R.string.my_answer_tab_sort_by_favorite))
                .setTabListener(this));

        mMyAnswerRecyclerView = (RecyclerView) findViewById(R.id.my_answer_listview);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_answer_swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);

        // Set before the scroll listener is added, since that listener reads mLayoutManager on
        // every scroll.
        mLayoutManager = new LinearLayoutManager(this);
        mMyAnswerRecyclerView.setLayoutManager(mLayoutManager);

        mMyAnswerRecyclerView.addOnScrollListener(mOnScrollListener);

        mMyAnswerRecyclerView.setAdapter(mMyAnswerAdapter);
    }

    private void initData() {

        // Whose answers to show; the nick also fills in the screen title.
        mUserId = getIntent().getStringExtra("TAG_USER_ID");
        mNick = getIntent().getStringExtra("TAG_USER_NICK");

        mMyAnswerAdapter = new UserOfflineAnswerAdapter(this, mMyOfflineAnswerList);
    }

    private void getMyOfflineAnswerList(boolean isRefresh)
    {
        // Position 1 is the start of the list, used for the first load, pull-to-refresh and tab
        // changes.
        getMyOfflineAnswerList(1, isRefresh);
    }

    /**
     * startIndex starts at 1. Requests always ask for 10 items. The callback reads mIsRefresh, so
     * the most recent call, the only one whose reply is taken, decides whether
     * the list is replaced or extended.
     */
    private void getMyOfflineAnswerList(int startIndex, boolean isRefresh) {
        mIsRefresh = isRefresh;

        // Every load shows the spinner, so a second scroll-stop does not ask for the same page.
        mSwipeRefreshLayout.setRefreshing(true);

        // The current user's own answers are requested without a user id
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
                    mGetMyOfflineAnswerCallback.onRequestFinished(data, errInfo);
                }
            }
        });
        mOfflineInterfaces.getMyOfflineAnswers(uid, startIndex, 10,
                mSortType.isEmpty()? null : mSortType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets go of the back icon's drawable when the screen is destroyed.
        releaseImageView(mBackIcon);
    }

    /**
     * Detaches the drawable's callback so it no longer refers back to this view, then clears the
     * image and, with resource 0, the background.
     */
    private void releaseImageView(ImageView imageView) {
        Drawable d = imageView.getDrawable();
        if (d != null)
            d.setCallback(null);
        imageView.setImageDrawable(null);
        imageView.setBackgroundResource(0);
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads more only when the last visible row has reached the end, scrolling has stopped
            // and no load has its spinner on. With 10 rows and position 9 last on screen, 9 + 1 >=
            // 10 holds and the next request starts at position 11.
            if (mLastVisibleItemIndex + 1 >= mMyAnswerAdapter.getItemCount() &&
                    newState == RecyclerView.SCROLL_STATE_IDLE &&
                    !mSwipeRefreshLayout.isRefreshing()) {
                getMyOfflineAnswerList(mMyOfflineAnswerList.size() + 1, false);
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Positions are zero-based, hence the + 1 in the end-of-list check.
            mLastVisibleItemIndex = mLayoutManager.findLastVisibleItemPosition();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getMyOfflineAnswerList(true);
        }
    };

    @Override
    public void onTabSelected(MaterialTab tab) {
        mTabHost.setSelectedNavigationItem(tab.getPosition());

        // Position 0 is time order (no key), 1 sends "reply", 2 sends "collect"; any other
        // position falls back to time order.
        switch (tab.getPosition())
        {
            case 0:
                mSortType = "";
                break;
            case 1:
                mSortType = "reply";
                break;
            case 2:
                mSortType = "collect";
                break;
            default:
                mSortType = "";
                break;
        }

        // A new sort reloads from position 1 and replaces the list; a load-more reply still
        // pending for the old sort is then ignored.
        getMyOfflineAnswerList(true);

    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            // Closes the screen only when there is nothing to show, as after a failed first load;
            // a failed refresh over existing rows leaves it open.
            if (mMyOfflineAnswerList.isEmpty()) {
                finish();
            }
        }
    };

    private IServerInterfaceCallBack mGetMyOfflineAnswerCallback = new IServerInterfaceCallBack()
    {
        @Override
        public void onRequestFinished(Object result, String status)
        {
            // The spinner stops on success and on failure alike, which lets the scroll listener
            // ask for more again.
            mSwipeRefreshLayout.setRefreshing(false);

            // status holds a numeric result code as text; only RESULT_CODE_OK counts as success.
            switch ((Integer.valueOf(status)))
            {
                case CommonUtil.RESULT_CODE_OK:
                {
                    // Old rows go only on a refresh that succeeded; a failed refresh never reaches
                    // here, so its earlier rows stay.
                    if (mIsRefresh)
                    {
                        mMyOfflineAnswerList.clear();
                    }

                    final List<UserOfflineAnswer> list = (List<UserOfflineAnswer>) result;
                    mMyOfflineAnswerList.addAll(list);

                    // Empty after the merge means nothing to show for this sort, so the list is
                    // hidden and the empty-state text shown.
                    if (mMyOfflineAnswerList.isEmpty())
                    {
                        mMyAnswerRecyclerView.setVisibility(RecyclerView.INVISIBLE);
                        mNoContentTextView.setVisibility(TextView.VISIBLE);
                        mMyAnswerAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        mMyAnswerRecyclerView.setVisibility(RecyclerView.VISIBLE);
                        mNoContentTextView.setVisibility(TextView.INVISIBLE);
                        mMyAnswerAdapter.notifyDataSetChanged();
                    }

                    break;
                }
                default:
                    // Any other code shows a warning card for 2750 ms, and its dismiss listener
                    // decides whether to close the screen.
                    SuperToastUtil.showSuperCardToast(UserOfflineAnswerActivity.this,
                            R.string.status_message_getofflinetopiclist_fail,
                            SuperToastUtil.WarningToast,
                            2750,
                            new OnDismissWrapper(null, onDismissListener));
                    break;
            }

        }
    };

}
