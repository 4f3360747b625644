/*
 * Lists orders with the statuses finished, toBeFinished and received, fetched ten at a time
 * through OrderInterfaces and filtered by a subject picked from a popup grid. The first load,
 * pull-to-refresh and a subject pick all call getFinishedQAList with isRefresh true, which
 * replaces the list. A scroll that stops on the last row calls it with false, which appends. Each
 * request gets its own OrderInterfaces, and its reply reaches mGetOrderListCallback only while it
 * is still the newest; mIsRefresh carries the replace-or-append choice from request to reply. The
 * swipe spinner also serves as a busy flag that blocks further paging until a reply or failure
 * clears it.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.FinishedQuestionAdapter;
import com.zalnolor.callcall.adapter.SubjectPickApdater;
import com.zalnolor.callcall.entity.GetOrdListRes;
import com.zalnolor.callcall.entity.OrderInfo;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack_V2;
import com.zalnolor.callcall.httpInterface.OrderInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FinishedQAListActivity extends BSActivity {
    private Context mContext;

    /**
     * Subject sent with each request; when it equals mSubjectList[0], no subject filter is sent.
     */
    private String mCurrentSubject;
    /**
     * Names from R.array.course, in the same positions as the picker grid cells; index 0 is the
     * all-subjects entry.
     */
    private String[] mSubjectList;
    /**
     * The adapter holds this same list, so it is changed in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<OrderInfo> mOrderList = new ArrayList<>();
    /**
     * Status filter for the request, cleared and refilled before every call.
     */
    private List<String> mStatusList = new ArrayList<>();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView myQAListView;
    private FinishedQuestionAdapter mFinishedQuestionAdapter;
    private TextView mNoContentTextView;

    private View mTitleLayout;
    private PopupWindow mSubjectPickerPopupWindow;
    private View mSubjectPickerMaskView;

    private SubjectPickApdater mSubjectPickerAdapter;

    /**
     * Newest request only; replies from any earlier instance are ignored.
     */
    private OrderInterfaces mOrderInterfaces;

    /**
     * Set on every scroll movement and read once scrolling stops.
     */
    private int mLastVisibleItemIndex = 0;

    private boolean mIsRefresh = true;

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads more only when the last item is visible, scrolling has stopped and no load is
            // running; with 10 items and a last visible index of 9, 9 + 1 >= 10 triggers it.
            if(mLastVisibleItemIndex + 1 >= mFinishedQuestionAdapter.getItemCount() &&
                    newState == RecyclerView.SCROLL_STATE_IDLE && !mSwipeRefreshLayout.isRefreshing()) {
                // Passes the count of loaded orders plus one, so 10 loaded orders ask for index
                // 11, and keeps the current subject.
                getFinishedQAList(mOrderList.size()+1, mCurrentSubject, false);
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
            getFinishedQAList(mCurrentSubject, true);
        }
    };

    private View.OnClickListener mShowSubjectPickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The right title icon toggles the picker open or closed.
            if(mSubjectPickerPopupWindow.isShowing()) {
                mSubjectPickerPopupWindow.dismiss();
            } else {
                showSubjectPickerPopupWindow();
            }
        }
    };

    private AdapterView.OnItemClickListener mSubjectItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the picked cell so the grid redraws its checked state; dismissing the popup
            // then hides the mask through the dismiss listener.
            mSubjectPickerAdapter.setCheckedSubjectIndex(position);
            mSubjectPickerAdapter.notifyDataSetChanged();
            mSubjectPickerPopupWindow.dismiss();
            mCurrentSubject = mSubjectList[position];
            // A new subject restarts from index 1 and replaces the list.
            getFinishedQAList(mCurrentSubject, true);
        }
    };

    /**
     * One callback serves refresh, subject change and paging, for the latest request only.
     * mIsRefresh, set by that request, decides whether results replace or extend the list.
     */
    private IServerInterfaceCallBack_V2 mGetOrderListCallback = new IServerInterfaceCallBack_V2() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request only stops the spinner, which keeps the list as it was and lets
            // paging run again.
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Decodes the body as JSON into GetOrdListRes; the status code inside it, not the HTTP
            // code, picks the branch.
            GetOrdListRes ret = new Gson().fromJson(new String(responseBody), GetOrdListRes.class);
            int status_code = ret.getStatusCode();
            switch(status_code) {
                case CommonUtil.RESULT_CODE_OK:
                    // Only a refresh clears the list.
                    if(mIsRefresh) {
                        mOrderList.clear();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    mOrderList.addAll(ret.getOrdList());

                    // The empty-state text shows only when the whole list is empty, so an empty
                    // page appended to existing rows keeps them visible.
                    if(mOrderList.isEmpty()) {
                        mNoContentTextView.setVisibility(View.VISIBLE);
                        myQAListView.setVisibility(View.INVISIBLE);
                        mFinishedQuestionAdapter.notifyDataSetChanged();
                    } else {
                        mNoContentTextView.setVisibility(View.INVISIBLE);
                        myQAListView.setVisibility(View.VISIBLE);
                        mFinishedQuestionAdapter.notifyDataSetChanged();
                    }

                    break;
                default:
                    // Any other code goes to ErrorHandler, and the list is left unchanged.
                    ErrorHandler.HandleError(mContext, status_code);

                    if(mIsRefresh) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;

        setContentView(R.layout.activity_finished_qalist);

        // initData must run first, because initView uses the adapters and the subject array.
        initData();
        initView();
    }

    private void initData() {
        mSubjectList = getResources().getStringArray(R.array.course);
        // Starts on the all-subjects entry.
        mCurrentSubject = mSubjectList[0];

        mSubjectPickerAdapter = new SubjectPickApdater(this, mSubjectList);
        // Both adapters must exist before initView attaches them to the grid and the list.
        mFinishedQuestionAdapter = new FinishedQuestionAdapter(this, mOrderList);
    }

    private void initView() {
        initTitleView();
        initSubjectPickerView();

        mNoContentTextView = (TextView) findViewById(R.id.no_content_textview);
        mSubjectPickerMaskView = findViewById(R.id.subject_picker_mask_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.finished_qa_swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        myQAListView = (RecyclerView) findViewById(R.id.finished_qa_listview);
        myQAListView.setLayoutManager(mLayoutManager);
        myQAListView.addOnScrollListener(mOnScrollListener);
        myQAListView.setAdapter(mFinishedQuestionAdapter);

        // Runs last, because it sets the spinner on the swipe layout found above.
        getFinishedQAList(mCurrentSubject, true);
    }

    private void initTitleView() {
        // Kept as the anchor the popup drops down below.
        mTitleLayout = findViewById(R.id.title_layout);

        TextView titleTextView = (TextView) findViewById(R.id.text);
        titleTextView.setText(getResources().getString(R.string.myanswer_page_title));

        ImageView backButton = (ImageView) findViewById(R.id.left_icon);
        backButton.setBackgroundResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right_icon);
        rightButton.setBackgroundResource(R.drawable.button_filter);
        rightButton.setOnClickListener(mShowSubjectPickerListener);
    }

    private void initSubjectPickerView() {
        LinearLayout mSubjectPickerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.course_select_popup, null);
        GridView mSubjectGridView = (GridView) mSubjectPickerLayout.findViewById(R.id.course_grid);
        // Color 0 is fully transparent, so a tapped cell shows no selector highlight and the
        // checked look comes from the adapter alone.
        mSubjectGridView.setSelector(new ColorDrawable(0));
        mSubjectGridView.setAdapter(mSubjectPickerAdapter);
        mSubjectGridView.setOnItemClickListener(mSubjectItemListener);

        // Full width and as tall as its content.
        mSubjectPickerPopupWindow = new PopupWindow(mSubjectPickerLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSubjectPickerPopupWindow.setFocusable(true);
        mSubjectPickerPopupWindow.setOutsideTouchable(true);
        mSubjectPickerPopupWindow.setTouchable(true);
        mSubjectPickerPopupWindow.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.transparentcolor)));
        mSubjectPickerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the mask however the popup closes: a subject pick, a second icon tap or a
                // touch outside.
                mSubjectPickerMaskView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showSubjectPickerPopupWindow() {
        // The mask is shown before the popup, which opens right under the title bar.
        mSubjectPickerMaskView.setVisibility(View.VISIBLE);
        mSubjectPickerPopupWindow.showAsDropDown(mTitleLayout);
        mSubjectPickerPopupWindow.update();
    }

    private void getFinishedQAList(String subject, boolean isRefresh) {
        // A refresh always starts from index 1.
        getFinishedQAList(1, subject, isRefresh);
    }

    private void getFinishedQAList(int pageIndex, String subject, boolean isRefresh) {
        // Stored for the reply, because the shared callback does not see this argument.
        mIsRefresh = isRefresh;

        // Every load shows the spinner, so a second scroll-stop does not ask for the same page.
        mSwipeRefreshLayout.setRefreshing(true);

        // Each request has its own interface, and only the latest one's reply is taken: a late
        // page of the subject left behind is dropped.
        final OrderInterfaces request = new OrderInterfaces(this);
        mOrderInterfaces = request;
        request.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (request == mOrderInterfaces) {
                    mGetOrderListCallback.onFailure(statusCode, headers, responseBody, error);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (request == mOrderInterfaces) {
                    mGetOrderListCallback.onSuccess(statusCode, headers, responseBody);
                }
            }
        });

        // Saved so later paging keeps asking for the subject of the last load.
        mCurrentSubject = subject;

        mStatusList.clear();
        mStatusList.add("finished");
        mStatusList.add("toBeFinished");
        mStatusList.add("received");

        // Show all subject
        if(mSubjectList[0].equals(subject)) {
            // A null subject asks for every subject; each call requests up to ten orders.
            mOrderInterfaces.getOrdList(pageIndex, 10, mStatusList, null, null);

        // Show Special Subject
        } else {
            mOrderInterfaces.getOrdList(pageIndex, 10, mStatusList, null, subject);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the list rows when the screen closes.
        myQAListView.removeAllViews();
        myQAListView.removeAllViewsInLayout();
    }
}
