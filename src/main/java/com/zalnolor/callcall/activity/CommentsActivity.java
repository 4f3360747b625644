/*
 * Shows the replies to one offline answer in a pull-to-refresh list and pages them in ten at a
 * time. onCreate reads the question and answer ids from the launching intent, builds the adapter
 * over mMyOfflineComments and starts the first load. Every load goes through getCommentsList,
 * whether it comes from a pull, a scroll to the end or a return from the add-comment screen, and
 * every result lands in mGetCommentsCallback. The mIsRefresh flag, set before each request, tells
 * that callback whether to replace the list or append to it. A failed load shows a warning toast,
 * and the screen closes when the toast is dismissed if nothing has been loaded yet.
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
import com.zalnolor.callcall.adapter.CommentsListAdapter;
import com.zalnolor.callcall.entity.OfflineReply;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends BSActivity {
    private OfflineInterfaces mOfflineInterfaces;
    private Context mContext;
    private String mOfflineQuestionId;
    private String mAnswerId;

    private RecyclerView mCommentsRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CommentsListAdapter mCommentsListAdapter;
    /**
     * Changed in place by the callback, which clears it or adds to it. Its size also sets the
     * start index of the next page.
     */
    private List<OfflineReply> mMyOfflineComments = new ArrayList<OfflineReply>();
    /**
     * Refreshed on every scroll event from the layout manager. The idle check compares it with the
     * adapter's item count to tell when the last row is on screen.
     */
    private int mLastVisibleItemIndex = 0;
    /**
     * Written by each request and read when that request's response arrives. True clears the list
     * before the new items are added, and false appends them.
     */
    boolean mIsRefresh = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mNoContentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;

        setContentView(R.layout.activity_comments);

        // Must run before intView, because intView attaches the adapter and starts a load, and
        // both need the adapter and mOfflineInterfaces to exist.
        initData();
        intView();
    }

    private void initData(){
        // getStringExtra returns null when the extra is missing. Both ids are passed on to the
        // add-comment screen, and the answer id selects which replies are requested.
        mOfflineQuestionId=getIntent().getStringExtra("TAG_OFFLINE_QUESTION_ID");
        mAnswerId=getIntent().getStringExtra("TAG_OFFLINE_ANSWER_ID");
        mCommentsListAdapter = new CommentsListAdapter(this, mMyOfflineComments);
        mOfflineInterfaces=new OfflineInterfaces(this);
        // One listener receives the result of every page request, both refreshes and appends.
        mOfflineInterfaces.setOnRequestFinishedListener(mGetCommentsCallback);
    }

    private void intView(){
        initTitleView();

        mNoContentTextView =(TextView) findViewById(R.id.no_content_textview);

        mCommentsRecyclerView =(RecyclerView) findViewById(R.id.comments_listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.comments_swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3,
                R.color.swipe_color_4);

        mLayoutManager = new LinearLayoutManager(this);
        mCommentsRecyclerView.setLayoutManager(mLayoutManager);
        mCommentsRecyclerView.addOnScrollListener(mOnScrollListener);
        mCommentsRecyclerView.setAdapter(mCommentsListAdapter);

        // The first load is a refresh from index 1, so the list starts out replaced rather than
        // appended to.
        getCommentsList();
    }

    private void initTitleView(){
        TextView titleText=(TextView) findViewById(R.id.text);
        titleText.setText(getString(R.string.comments_activity_title));
        ImageView backIcon = (ImageView) findViewById(R.id.left_icon);
        backIcon.setBackgroundResource(R.drawable.back_btn);
        backIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView addCommentIcon = (ImageView) findViewById(R.id.right_icon);
        addCommentIcon.setImageResource(R.drawable.add_comment);
        addCommentIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AddCommentsActivity.class);
                intent.putExtra("TAG_OFFLINE_QUESTION_ID", mOfflineQuestionId);
                intent.putExtra("TAG_OFFLINE_ANSWER_ID", mAnswerId);
                // Request code 0 is not checked later. Any RESULT_OK return reloads the list from
                // the start.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getCommentsList(){
        // Reloads from the first item and replaces whatever is shown.
        getCommentsList(1, true);
    }

    /**
     * startIndex is 1-based. A refresh asks for items 1..10. Every load shows the spinner, so
     * isRefreshing() blocks a second load-more for the same page.
     */
    private void getCommentsList(int startIndex, boolean isRefresh){
        mIsRefresh = isRefresh;
        mSwipeRefreshLayout.setRefreshing(true);
        mOfflineInterfaces.getOfflineReplyList(startIndex, 10, mAnswerId);
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // For example, if the adapter reports 10 items and the last visible position is 9,
            // then 9+1>=10 holds. Once scrolling stops and no load is running, the next page is
            // requested from size()+1, which is 11.
            if (mLastVisibleItemIndex + 1 >= mCommentsListAdapter.getItemCount() &&
                    newState == RecyclerView.SCROLL_STATE_IDLE &&
                    !mSwipeRefreshLayout.isRefreshing()) {
                getCommentsList(mMyOfflineComments.size()+1, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            mLastVisibleItemIndex = mLayoutManager.findLastVisibleItemPosition();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getCommentsList();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode){
            case RESULT_OK:
                getCommentsList();
                break;
        }
    }

    private IServerInterfaceCallBack mGetCommentsCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String errInfo) {
            // The spinner is cleared before the outcome is checked. It must also be cleared on
            // failure, or isRefreshing would keep blocking every later scroll load.
            mSwipeRefreshLayout.setRefreshing(false);
            // errInfo carries a numeric result code as text. Only CommonUtil.RESULT_CODE_OK counts
            // as success, and any other code shows the warning toast.
            switch(Integer.valueOf(errInfo)){
                case CommonUtil.RESULT_CODE_OK:
                    if(mIsRefresh)
                        mMyOfflineComments.clear();
                    // Unchecked cast: on success obj is treated as a list of OfflineReply.
                    mMyOfflineComments.addAll((List<OfflineReply>)obj);
                    // An empty page appended to earlier items leaves them visible. The no-content
                    // text appears only when the whole list is empty, for example after a refresh
                    // that returns nothing.
                    if(!mMyOfflineComments.isEmpty()){
                        mCommentsRecyclerView.setVisibility(View.VISIBLE);
                        mNoContentTextView.setVisibility(View.INVISIBLE);
                        mCommentsListAdapter.notifyDataSetChanged();
                    }else{
                        mCommentsRecyclerView.setVisibility(View.INVISIBLE);
                        mNoContentTextView.setVisibility(View.VISIBLE);
                        mCommentsListAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    SuperToastUtil.showSuperCardToast(CommentsActivity.this,
                            R.string.status_message_getofflinetopiclist_fail,
                            SuperToastUtil.WarningToast, 1500, new OnDismissWrapper(null, onDismissListener));
                    break;
            }
        }
    };

    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            // The screen closes only when nothing has been loaded. A failed later page leaves the
            // existing comments on screen.
            if(mMyOfflineComments.isEmpty())
                finish();
        }
    };
}
