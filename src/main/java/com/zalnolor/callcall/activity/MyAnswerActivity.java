/*
 * Lists the user's answers from the server, ten per request, under three tabs that each pick a
 * sort key. onCreate builds the adapter over the shared answer list, wires the views and asks for
 * the first page. Every load then goes through getMyOfflineAnswerList, and its reply reaches
 * mGetMyOfflineAnswerCallback. That callback either replaces the list (a refresh) or appends to it
 * (a next page), then shows either the list or the no-content text. The swipe spinner also serves
 * as a busy flag: each request sets it, each handled reply clears it, and the scroll listener
 * starts no load while it shows.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.MyAnswerAdapter;
import com.zalnolor.callcall.entity.MyOfflineAnswer;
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

public class MyAnswerActivity extends BSActivity implements MaterialTabListener{
    RecyclerView mMyAnswerRecyclerView;

    SwipeRefreshLayout mSwipeRefreshLayout;

    RelativeLayout title_layout;

    ImageView mBackIcon;

    MaterialTabHost mTabHost;

    private TextView mNoContentTextView;

    MyAnswerAdapter mMyAnswerAdapter;

    LinearLayoutManager mLayoutManager;

    /**
     * Given to the adapter in initData. This activity clears and fills the list itself, then calls
     * notifyDataSetChanged so the rows follow.
     */
    private List<MyOfflineAnswer> mMyOfflineAnswerList = new ArrayList<MyOfflineAnswer>();

    Context mContext;

    private OfflineInterfaces mOfflineInterfaces;

    /**
     * Sort key sent with each request. Empty, used for tab 0 or an unknown tab, is sent as null
     * rather than as an empty string.
     */
    private String mSortType = "";

    /**
     * True while the pending request is a refresh, which tells the callback to clear the list
     * before adding the reply.
     */
    boolean mIsRefresh = false;
    /**
     * Adapter position of the last visible row. It is updated on every scroll and read when
     * scrolling stops.
     */
    private int mLastVisibleItemIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts window feature requests
        // before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_answer);
        mContext = this;
        // initData runs first so the adapter exists when intView attaches it to the RecyclerView.
        initData();
        intView();
        // First page with the default sort, replacing whatever the list holds.
        getMyOfflineAnswerList(true);
    }

    private void intView(){
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        mBackIcon = (ImageView) findViewById(R.id.left_icon);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.text);
        String title = getResources().getString(R.string.my_answer_activity_title);
        String nick = CommonUtil.getNick(mContext);
        // With no nick the default title is used; otherwise the title resource is treated as a
        // format string and given the nick.
        if(nick.isEmpty()){
            title = getResources().getString(R.string.my_answer_activity_title_default);
        }
        else{
            title = String.format(title,nick);
        }
        titleText.setText(title);

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);

        mTabHost = (MaterialTabHost) findViewById(R.id.my_answer_tab_host);
        // The order in which tabs are added fixes the positions onTabSelected maps to sort keys:
        // the first tab is 0, then 1, then 2.
        mTabHost.addTab(
                mTabHost.newTab()
                        .setText(getResources().getString(R.string.my_answer_tab_sort_by_time))
                        .setTabListener(MyAnswerActivity.this)
        );
        mTabHost.addTab(
                mTabHost.newTab()
                        .setText(getResources().getString(R.string.my_answer_tab_sort_by_agree))
                        .setTabListener(MyAnswerActivity.this)
        );
        mTabHost.addTab(
                mTabHost.newTab()
                        .setText(getResources().getString(R.string.my_answer_tab_sort_by_favorite))
                        .setTabListener(MyAnswerActivity.this)
        );

        mMyAnswerRecyclerView = (RecyclerView) findViewById(R.id.my_answer_listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_answer_swiperefresh);
        // Pulling down reloads from the first page and replaces the list.
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);
        mLayoutManager = new LinearLayoutManager(this);
        mMyAnswerRecyclerView.setLayoutManager(mLayoutManager);
        mMyAnswerRecyclerView.addOnScrollListener(mOnScrollListener);
        mMyAnswerRecyclerView.setAdapter(mMyAnswerAdapter);
    }

    private void initData(){
        mMyAnswerAdapter = new MyAnswerAdapter(this, mMyOfflineAnswerList);
    }

    private void getMyOfflineAnswerList(boolean isRefresh){
        // The start index is 1-based: 1 asks for the first item, and the next-page call passes
        // size + 1.
        getMyOfflineAnswerList(1,isRefresh);
    }

    private void getMyOfflineAnswerList(int startIndex,boolean isRefresh){
        // The flag follows the latest request, the only one whose reply is taken.
        mIsRefresh = isRefresh;
        // Every load shows the spinner, so a second scroll-stop does not ask for the same page.
        mSwipeRefreshLayout.setRefreshing(true);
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
        mOfflineInterfaces.getMyOfflineAnswers(startIndex,10,mSortType.isEmpty()?null:mSortType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseImageView(mBackIcon);
    }

    /**
     * Clears the drawable's callback so it no longer refers back to the view, then drops both the
     * image and the background.
     */
    private void releaseImageView(ImageView image){
        Drawable d = image.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        image.setImageDrawable(null);
        image.setBackgroundResource(0);
    }

    private IServerInterfaceCallBack mGetMyOfflineAnswerCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object data, String errInfo) {

            // Cleared before the result code is checked, so a failed request also lets the scroll
            // listener ask again.
            mSwipeRefreshLayout.setRefreshing(false);

            // errInfo carries the result code as text. Any code other than RESULT_CODE_OK counts
            // as a failure.
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    // A refresh replaces the list, while a next-page reply is appended below the
                    // rows already shown.
                    if(mIsRefresh){
                        mMyOfflineAnswerList.clear();
                    }
                    mMyOfflineAnswerList.addAll((List<MyOfflineAnswer>) data);
                    // An empty result shows the no-content text instead of the list. The adapter
                    // is notified either way.
                    if(mMyOfflineAnswerList.isEmpty()){
                        mMyAnswerRecyclerView.setVisibility(View.INVISIBLE);
                        mNoContentTextView.setVisibility(View.VISIBLE);
                        mMyAnswerAdapter.notifyDataSetChanged();
                    }
                    else{
                        mMyAnswerRecyclerView.setVisibility(View.VISIBLE);
                        mNoContentTextView.setVisibility(View.INVISIBLE);
                        mMyAnswerAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    // Because the dismiss listener only finishes on an empty list, a failed next
                    // page keeps the rows already loaded on screen.
                    SuperToastUtil.showSuperCardToast(MyAnswerActivity.this,
                            R.string.status_message_getofflinetopiclist_fail,
                            SuperToastUtil.WarningToast,2750,
                            new OnDismissWrapper(null,onDismissListener));
                    break;
            }

        }
    };

    // Closes the screen after the error toast when nothing could be loaded
    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            if(mMyOfflineAnswerList.isEmpty()){
                finish();
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getMyOfflineAnswerList(true);
        }
    };

    // Loads the next page once the list has been scrolled to its end
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Example: with 10 items loaded, the last visible position 9 gives 9 + 1 >= 10, so
            // once scrolling stops with no request pending, the next call starts at 11.
            if(mLastVisibleItemIndex + 1 >= mMyAnswerAdapter.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE && !mSwipeRefreshLayout.isRefreshing()){
                getMyOfflineAnswerList(mMyOfflineAnswerList.size() + 1,false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Tracked on each scroll event because onScrollStateChanged receives no position.
            mLastVisibleItemIndex = mLayoutManager.findLastVisibleItemPosition();
        }
    };

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        // Marks the chosen tab in the host, then maps its position to the sort key sent with
        // requests.
        mTabHost.setSelectedNavigationItem(materialTab.getPosition());
        switch (materialTab.getPosition()){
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
        // A new sort key restarts from the first page and replaces the list.
        getMyOfflineAnswerList(true);
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }
}
