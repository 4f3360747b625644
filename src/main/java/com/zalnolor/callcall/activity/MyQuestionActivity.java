/*
 * Lists the user's questions from the server, ten per request, with pull-to-refresh, load-more at
 * the end of the list and three sort tabs. onCreate sets the context, builds the adapter over the
 * shared question list, wires the views and requests the first page. getOfflineTopicList starts
 * each load and passes only the latest request's reply to mGetOfflineTopicListCallback. That
 * callback clears the list on a refresh, appends the new items and shows either the list or the
 * no-content text. The swipe spinner is the shared busy flag that keeps the scroll listener from
 * starting a second load while one is pending.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.MyQuestionAdapter;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionActivity extends BSActivity implements MaterialTabListener{

    RecyclerView mMyQuestionRecyclerView;

    SwipeRefreshLayout mSwipeRefreshLayout;

    RelativeLayout title_layout;

    ImageView mBackIcon;

    MaterialTabHost mTabHost;

    private SweetAlertDialog mLoadingDialog;

    Context mContext;

    MyQuestionAdapter mMyQuestionAdapter;
    LinearLayoutManager mLayoutManager;

    private Typeface mTypeface;

    /**
     * Adapter position of the last visible row, refreshed on each scroll and read when scrolling
     * comes to rest.
     */
    private int mLastVisibleItemIndex = 0;

    /**
     * Sort key for requests. Empty means the default and is sent as null.
     */
    private String mSortType = "";

    private OfflineInterfaces mOfflineInterfaces;

    /**
     * Passed to the adapter in initData. The callback clears and fills it, then notifies the
     * adapter.
     */
    private List<OfflineQuestion> mMyOfflineQuestion = new ArrayList<>();

    private TextView mNoContentTextView;

    /**
     * Set by each request to say whether its reply should replace the list or be appended to it.
     */
    boolean mIsRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, as Android only takes window feature requests before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_question);

        // Set before initData, which needs the context to load the typeface.
        mContext = this;

        // The adapter is created here so that intView can attach it to the RecyclerView.
        initData();
        intView();
        // Loads the first page with the default sort.
        getOfflineTopicList(true);
    }

    private void initData(){
        // Loads the FontAwesome typeface through the context set in onCreate.
        mTypeface = new FontAwesome().getTypeface(mContext);
        mMyQuestionAdapter = new MyQuestionAdapter(this,mMyOfflineQuestion);
    }

    private void intView(){

        mMyQuestionRecyclerView = (RecyclerView) findViewById(R.id.my_question_listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_question_swiperefresh);
        // Pulling down reloads from the first page and replaces the list.
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);
        mLayoutManager = new LinearLayoutManager(this);
        mMyQuestionRecyclerView.setLayoutManager(mLayoutManager);
        mMyQuestionRecyclerView.addOnScrollListener(mOnScrollListener);
        mMyQuestionRecyclerView.setAdapter(mMyQuestionAdapter);

        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        mBackIcon = (ImageView) findViewById(R.id.left_icon);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.text);

        String title = getResources().getString(R.string.my_question_activity_title);
        String nick = CommonUtil.getNick(mContext);
        // An empty nick selects the default title; otherwise the title resource is a format string
        // filled with the nick.
        if(nick.isEmpty()){
            title = getResources().getString(R.string.my_question_activity_title_default);
        }
        else{
            title = String.format(title,nick);
        }
        titleText.setText(title);

        // Builds the loading dialog without showing it.
        initDialog();

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);

        mTabHost = (MaterialTabHost) findViewById(R.id.my_question_tab_host);
        // Tabs are added in the order whose positions 0, 1 and 2 onTabSelected maps to sort keys.
        mTabHost.addTab(
                mTabHost.newTab()
                        .setText(getResources().getString(R.string.my_question_tab_sort_by_time))
                        .setTabListener(MyQuestionActivity.this)
        );
        mTabHost.addTab(
                mTabHost.newTab()
                    .setText(getResources().getString(R.string.my_question_tab_sort_by_agree))
                    .setTabListener(MyQuestionActivity.this)
        );
        mTabHost.addTab(
                mTabHost.newTab()
                    .setText(getResources().getString(R.string.my_question_tab_sort_by_favorite))
                    .setTabListener(MyQuestionActivity.this)
        );
    }

    private void initDialog(){
        mLoadingDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        // The bar color is read from a string resource and parsed; Color.parseColor throws
        // IllegalArgumentException if that text is not a color it accepts.
        mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(getResources().getString(R.string.app_green_color)));
        mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_getofflinetopiclist));
        // Back presses cannot dismiss the dialog while it is shown.
        mLoadingDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseImageView(mBackIcon);
    }

    /**
     * Drops the drawable's callback to the view, then clears the image and the background.
     */
    private void releaseImageView(ImageView image){
        Drawable d = image.getDrawable();
        if (d != null) {
            d.setCallback(null);
        }
        image.setImageDrawable(null);
        image.setBackgroundResource(0);
    }

    private void getOfflineTopicList(boolean isRefresh){
        // Start index 1 is the first item; next pages pass the loaded count plus one.
        getOfflineTopicList(1,isRefresh);
    }

    private void getOfflineTopicList(int startIndex,boolean isRefresh){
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
                    mGetOfflineTopicListCallback.onRequestFinished(data, errInfo);
                }
            }
        });
        // Asks for 10 items beginning at startIndex, with the current sort key or null.
        mOfflineInterfaces.getMyOfflineTopicList(startIndex,10,mSortType.isEmpty() ? null : mSortType);
    }

    // Closes the screen after the error toast when nothing could be loaded
    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            if(mMyOfflineQuestion.isEmpty()){
                finish();
            }
        }
    };

    private IServerInterfaceCallBack mGetOfflineTopicListCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object data, String errInfo) {

            // Cleared before the result code is read, so the scroll listener can ask again even
            // after a failure.
            mSwipeRefreshLayout.setRefreshing(false);

            // The result code arrives as text in errInfo. Every code other than RESULT_CODE_OK
            // takes the failure branch.
            switch (Integer.valueOf(errInfo)) {
                case CommonUtil.RESULT_CODE_OK:
                    // A refresh empties the list first, so the reply replaces it; otherwise the
                    // reply adds a page after the rows already shown.
                    if(mIsRefresh){
                        mMyOfflineQuestion.clear();
                    }
                    mMyOfflineQuestion.addAll((List<OfflineQuestion>) data);
                    // An empty result shows the no-content text instead of the list. The adapter
                    // is notified either way.
                    if(mMyOfflineQuestion.isEmpty()){
                        mMyQuestionRecyclerView.setVisibility(View.INVISIBLE);
                        mNoContentTextView.setVisibility(View.VISIBLE);
                        mMyQuestionAdapter.notifyDataSetChanged();
                    }
                    else{
                        mMyQuestionRecyclerView.setVisibility(View.VISIBLE);
                        mNoContentTextView.setVisibility(View.INVISIBLE);
                        mMyQuestionAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    // The dismiss listener finishes only on an empty list, so a failed next page
                    // leaves the loaded questions on screen.
                    SuperToastUtil.showSuperCardToast(MyQuestionActivity.this,
                            R.string.status_message_getofflinetopiclist_fail,
                            SuperToastUtil.WarningToast,2750,
                            new OnDismissWrapper(null,onDismissListener));
                    break;
            }

        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getOfflineTopicList(true);
        }
    };

    // Loads the next page once the list has been scrolled to its end
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Example: 20 questions loaded and position 19 visible gives 19 + 1 >= 20, so when
            // scrolling stops with no load pending, the request starts at 21.
            if(mLastVisibleItemIndex + 1 >= mMyQuestionAdapter.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE && !mSwipeRefreshLayout.isRefreshing()){
                getOfflineTopicList(mMyOfflineQuestion.size() + 1,false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Recorded here because the state-change callback carries no position.
            mLastVisibleItemIndex = mLayoutManager.findLastVisibleItemPosition();
        }
    };

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        // Highlights the chosen tab, then maps its position to a sort key: 1 gives "watch", 2
        // gives "reply", and 0 or any other position gives the default.
        mTabHost.setSelectedNavigationItem(materialTab.getPosition());
        switch (materialTab.getPosition()){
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
        // Any new sort reloads from the first page and replaces the list.
        getOfflineTopicList(true);
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }
}
