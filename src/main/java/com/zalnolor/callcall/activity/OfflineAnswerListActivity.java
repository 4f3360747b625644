/*
 * Shows the answers to one offline question: it first fetches the question detail, and only when
 * that succeeds does it build the adapter and load answers ten per request, by pull-to-refresh or
 * by scrolling to the end. Two OfflineInterfaces objects each carry a fixed callback, so detail
 * and list responses land in separate handlers, and mRefreshFlag, set just before each list
 * request, tells the list handler whether to replace or append. Per-item options from the adapter
 * open a complaint popup or a delete confirmation. While the shared audio player is playing, the
 * proximity sensor switches it between speaker and earpiece.
 */
package com.zalnolor.callcall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.OfflineAnswerListAdapter;
import com.zalnolor.callcall.entity.OfflineAnswer;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.plugins.inputLayout.OnOptionSelectedListener;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import java.util.ArrayList;
import java.util.List;

public class OfflineAnswerListActivity extends BSActivity implements SensorEventListener {
    private Context mContext;

    /**
     * mOffID comes from the launching intent and keys the detail and list requests; a null extra
     * is passed on to the requests unchanged.
     */
    private String mTopic,mOffID;
    /**
     * Stays null until the detail request succeeds; the complaint and delete handlers read its ID,
     * so they rely on the detail having loaded.
     */
    private OfflineQuestion mOfflineQuestion;

    /**
     * Separate instances so each request keeps its own callback; sharing one would route detail
     * and list responses to the same listener.
     */
    private OfflineInterfaces mOfflineListInterfaces, mOfflineDetailInterfaces;
    /**
     * Taken from the application object when the activity is constructed, so playback started from
     * any item goes through this one player.
     */
    private CallCallAudioRecorder mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    private SensorManager mSensorManager;
    private Sensor mSensor;

    private View mComplainMaskView;
    private PopupWindow mComplainPopupWindow;
    private RecyclerView mAnswerRecyclerView;
    private SwipeRefreshLayout mAnswerRefreshLayout;
    /**
     * Handed to the adapter by reference; the list callback mutates this same list and then
     * notifies the adapter.
     */
    private List<OfflineAnswer> mOfflineAnswerList = new ArrayList<>();

    /**
     * Refreshed on every scroll event and read when scrolling stops to decide whether the end of
     * the list is reached.
     */
    private int mLastVisibleItemIndex = 0;
    private OfflineAnswerListAdapter mOfflineAnswerListAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * mNeedLoadingMoreFlag goes false after a load-more returns an empty page and is re-armed by a
     * refresh; mRefreshFlag records which kind of list request is in flight.
     */
    private boolean mNeedLoadingMoreFlag = true, mRefreshFlag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        setContentView(R.layout.activity_offline_answer_list);

        // initData must run first: initView shows mTopic and immediately issues the detail
        // request, which needs mOffID and the configured interfaces.
        initData();
        initView();
    }

    private void initData() {
        mOffID = getIntent().getStringExtra("TAG_OFFLINE_QUESTION_ID");
        mTopic = getIntent().getStringExtra("TAG_OFFLINE_QUESTION_TOPIC");

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        mOfflineDetailInterfaces = new OfflineInterfaces(this);
        mOfflineDetailInterfaces.setOnRequestFinishedListener(mGetOfflineTopicDetailCallback);

        mOfflineListInterfaces = new OfflineInterfaces(this);
        mOfflineListInterfaces.setOnRequestFinishedListener(mGetOfflineAnswerListCallback);
    }

    private void initView() {
        initTitleView();
        initPopupWindow();

        mAnswerRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.offline_answer_refreshlayout);
        mAnswerRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mAnswerRefreshLayout.setOnRefreshListener(mOnRefreshListener);

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAnswerRecyclerView = (RecyclerView) findViewById(R.id.answer_recyclerview);
        mAnswerRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAnswerRecyclerView.setOnScrollListener(mOnScrollListener);
        mAnswerRecyclerView.setHasFixedSize(true);

        mComplainMaskView=findViewById(R.id.complain_mask_view);

        // Starts the load chain; the answer list is requested only from the detail callback.
        getOfflineQuestionDetail();
    }

    private void initTitleView() {
        TextView titleTextView = (TextView)findViewById(R.id.text);
        titleTextView.setText(mTopic);

        ImageView backButton = (ImageView)findViewById(R.id.left_icon);
        backButton.setBackgroundResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView rightIconTextView = (TextView)findViewById(R.id.right_icon_text);
        rightIconTextView.setText(getString(R.string.offline_answer_list_page_title_right_text));
        rightIconTextView.setVisibility(View.VISIBLE);
        rightIconTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addOfflineAnswerIntent = new Intent(mContext, AddOfflineAnswerActivity.class);
                addOfflineAnswerIntent.putExtra("TAG_OFFLINE_QUESTION_ID", mOffID);
                // The request code is not checked on return; any RESULT_OK from the add screen
                // reloads the first page.
                startActivityForResult(addOfflineAnswerIntent, 0);
            }
        });
    }

    private void initPopupWindow() {
        // Inflated once here and reused for every complaint; the same listener handles all six
        // options by view ID.
        View mComplainView = LayoutInflater.from(mContext).inflate(R.layout.complain_popup_layout, null);
        mComplainView.findViewById(R.id.complain_trash_textview).setOnClickListener(mComplainListener);
        mComplainView.findViewById(R.id.complain_hostile_textview).setOnClickListener(mComplainListener);
        mComplainView.findViewById(R.id.complain_illegal_textview).setOnClickListener(mComplainListener);
        mComplainView.findViewById(R.id.complain_closed_textview).setOnClickListener(mComplainListener);
        mComplainView.findViewById(R.id.complain_other_textview).setOnClickListener(mComplainListener);
        mComplainView.findViewById(R.id.complain_cancel_textview).setOnClickListener(mComplainListener);

        mComplainPopupWindow = new PopupWindow(mComplainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable and outside touches enabled closes when the
        // user taps outside it.
        mComplainPopupWindow.setFocusable(true);
        mComplainPopupWindow.setOutsideTouchable(true);
        mComplainPopupWindow.setTouchable(true);
        mComplainPopupWindow.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.transparentcolor)));
        mComplainPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from an option tap or an outside touch, so the
                // mask shown in showComplainPopupWindow is always hidden again.
                mComplainMaskView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void getOfflineQuestionDetail() {
        // The spinner stays on through the chained list request; only a detail failure or the list
        // callback turns it off.
        mAnswerRefreshLayout.setRefreshing(true);
        mOfflineDetailInterfaces.getOfflineTopicDetail(mOffID);
    }

    private void getOfflineAnswerList() {
        // A reload always asks for page 1 and marks the request as a refresh so the handler
        // replaces the current answers.
        getOfflineAnswerList(1, true);
    }

    private void getOfflineAnswerList(int loadingPageId, boolean refreshFlag) {
        mRefreshFlag = refreshFlag;
        mAnswerRefreshLayout.setRefreshing(true);
        // Asks for 10 items; the page argument is whatever the caller passed.
        mOfflineListInterfaces.getOfflineAnswerList(loadingPageId, 10, mOffID);
    }

    private void showComplainPopupWindow() {
        // The mask is shown before the popup opens and is hidden by the popup's dismiss listener.
        mComplainMaskView.setVisibility(View.VISIBLE);
        mComplainPopupWindow.showAtLocation((View) findViewById(R.id.offline_answer_list_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mComplainPopupWindow.update();
    }

    private OnOptionSelectedListener mOnOptionSelectedListener = new OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(int optType, Object data, DataCallback dataCallback) {
            // Codes other than 6 and 7 are ignored.
            switch (optType) {
                // complain
                case 6:
                    showComplainPopupWindow();
                    break;
                // delete
                case 7:
                    // The dialog only asks for confirmation; nothing is sent until the confirm
                    // button is pressed.
                    new SweetAlertDialog(mContext, 3)
                            .setTitleText("Are You Sure?")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    // A new interface object is used so this request gets its own
                                    // callback and does not displace the page's detail and list
                                    // listeners.
                                    OfflineInterfaces offlineInterfaces = new OfflineInterfaces(mContext);
                                    offlineInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
                                        @Override
                                        public void onRequestFinished(Object obj, String status) {
                                            // The page closes on any status, success or failure.
                                            finish();
                                        }
                                    });
                                    // Deletes the question through its ID, not a single answer.
                                    offlineInterfaces.delete(mOfflineQuestion.getOffID(), true);
                                }
                            })
                            .show();
                    break;
            }
        }
    };

    private View.OnClickListener mComplainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first also hides the mask through the popup's dismiss listener; the
            // cancel option maps to no type and so only closes the popup.
            mComplainPopupWindow.dismiss();
            String type = null;
            switch (v.getId()) {
                case R.id.complain_trash_textview:
                    type = "advertise";
                    break;
                case R.id.complain_hostile_textview:
                    type = "unfriendly";
                    break;
                case R.id.complain_illegal_textview:
                    type = "illegal";
                    break;
                case R.id.complain_closed_textview:
                    type = "political";
                    break;
                case R.id.complain_other_textview:
                    type = "other";
                    break;
            }
            if (type != null) {
                OfflineInterfaces offlineInterfaces = new OfflineInterfaces(mContext);
                offlineInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
                    @Override
                    public void onRequestFinished(Object obj, String status) {
                        // The status string is parsed as an integer; a non-numeric status would
                        // throw NumberFormatException here.
                        switch (Integer.valueOf(status)) {
                            case CommonUtil.RESULT_CODE_OK:
                                SuperToastUtil.showSuperCardToast(OfflineAnswerListActivity.this, R.string.offline_answer_list_complain_success, SuperToastUtil.InformationToast, 1500, null);
                                break;
                            default:
                                SuperToastUtil.showSuperCardToast(OfflineAnswerListActivity.this, R.string.status_message_complain_fail, SuperToastUtil.WarningToast, 1500, null);
                                break;
                        }
                    }
                });
                // The report targets the question ID with the chosen category, not an individual
                // answer.
                offlineInterfaces.report("offlineTopic", mOfflineQuestion.getOffID(), type, null);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getOfflineAnswerList();
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads more only when more pages are expected, the adapter exists (it is null until
            // the detail arrives), the last visible row is the final item, scrolling has stopped
            // and no request is in flight, since the spinner doubles as the busy marker.
            if (mNeedLoadingMoreFlag
                    && (mOfflineAnswerListAdapter != null && mLastVisibleItemIndex + 1 >= mOfflineAnswerListAdapter.getItemCount())
                    && newState == RecyclerView.SCROLL_STATE_IDLE && !mAnswerRefreshLayout.isRefreshing()) {
                // The page argument is the count of answers held plus one; for example, with 10
                // answers loaded it passes 11 and marks the request as load-more.
                getOfflineAnswerList(mOfflineAnswerList.size() + 1, false);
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
            // Closes the page only when nothing is shown, so a failed load-more leaves existing
            // answers on screen.
            if (mOfflineAnswerList.isEmpty()) {
                finish();
            }
        }
    };

    private IServerInterfaceCallBack mGetOfflineTopicDetailCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String status) {
            switch (Integer.valueOf(status)) {
                case CommonUtil.RESULT_CODE_OK:
                    mOfflineQuestion = (OfflineQuestion) obj;
                    // The adapter is built only now because it needs the question, so no rows
                    // appear before the detail succeeds.
                    mOfflineAnswerListAdapter = new OfflineAnswerListAdapter(mContext, mOfflineQuestion, mOfflineAnswerList);
                    mOfflineAnswerListAdapter.setOnOptionSelectedListener(mOnOptionSelectedListener);
                    mAnswerRecyclerView.setAdapter(mOfflineAnswerListAdapter);
                    // The spinner stays on from the detail request straight into the list request.
                    getOfflineAnswerList();
                    break;
                default:
                    mAnswerRefreshLayout.setRefreshing(false);
                    SuperToastUtil.showSuperCardToast(OfflineAnswerListActivity.this, R.string.status_message_getofflineanswerlist_fail, SuperToastUtil.WarningToast, 1500,
                            new OnDismissWrapper(null, onDismissListener));
                    break;
            }
        }
    };

    private IServerInterfaceCallBack mGetOfflineAnswerListCallback = new IServerInterfaceCallBack() {
        @Override
        public void onRequestFinished(Object obj, String status) {
            // Clearing the spinner first re-opens the load-more guard in the scroll listener, on
            // success and on failure alike.
            mAnswerRefreshLayout.setRefreshing(false);
            switch (Integer.valueOf(status)) {
                case CommonUtil.RESULT_CODE_OK:
                    List<OfflineAnswer> list = (List<OfflineAnswer>) obj;


                    // A refresh clears the old answers and re-arms paging; a load-more that
                    // returns an empty list stops further paging until the next refresh.
                    if (mRefreshFlag) {
                        mOfflineAnswerList.clear();
                        mNeedLoadingMoreFlag = true;
                    } else {
                        if (list.isEmpty()) {
                            mNeedLoadingMoreFlag = false;
                        }
                    }
                    mOfflineAnswerList.addAll(list);
                    mOfflineAnswerListAdapter.notifyDataSetChanged();

                    if (mRefreshFlag) {
                        // Only a refresh jumps back to the top; appended pages keep the user's
                        // scroll position.
                        mAnswerRecyclerView.scrollToPosition(0);
                    }
                    break;
                default:
                    SuperToastUtil.showSuperCardToast(OfflineAnswerListActivity.this, R.string.status_message_getofflineanswerlist_fail, SuperToastUtil.WarningToast, 1500
                            , new OnDismissWrapper(null, onDismissListener));
                    break;
            }
        }
    };

    // To operate the proximity
    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the page is in the foreground and released in onPause, so readings
        // stop when the page is hidden.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player when the page is destroyed, so audio from this list does not
        // keep playing after it closes.
        if (mAudioPlayer.isPlayerPlaying()) {
            mAudioPlayer.stopAudio();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are ignored unless audio is playing, so the sensor never changes the speaker
        // state while idle.
        if (mAudioPlayer.isPlayerPlaying()) {
            float range = event.values[0];
            // A reading equal to the sensor's maximum range counts as nothing near, which turns
            // the speaker on; any smaller reading, such as with the phone held to the ear,
            // switches to the earpiece.
            if (range == mSensor.getMaximumRange()) {
                mAudioPlayer.setSpeakerOn(true);
            } else {
                mAudioPlayer.setSpeakerOn(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 1 after the add screen reports success; a cancelled add leaves the list as
        // it is.
        if (resultCode == Activity.RESULT_OK) {
            getOfflineAnswerList();
        }
    }
}
