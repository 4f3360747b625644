/*
 * Shows a paged, pull-to-refresh list of OfflineMessage items fetched through getMsgList, with
 * four message type strings passed on every request. getPersonalMessageList records whether a
 * request is a reload and starts the spinner. The one callback stops the spinner and either
 * replaces or extends mOfflineMessageList, the list the adapter was built on. A pull gesture or
 * the IFragment refresh call reloads from the first item, while coming to rest at the last item
 * asks for the next ten. A load-more that returns nothing turns paging off until the next reload.
 */
package com.zalnolor.plugins.navigation;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.PersonalMessageAdapter;
import com.zalnolor.callcall.entity.OfflineMessage;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageFragment extends Fragment implements IFragment {
	private RecyclerView mMessageRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private PersonalMessageAdapter mPersonalMessageAdapter;
	private OfflineInterfaces mOfflineInterfaces;
	private SwipeRefreshLayout mMessageRefreshLayout;

	private TextView mNoContentTextView;

	/**
	 * The adapter holds this same list object, so it is changed in place and announced with
	 * notifyDataSetChanged.
	 */
	private List<OfflineMessage> mOfflineMessageList = new ArrayList<OfflineMessage>();
	/**
	 * Filled once in initData and passed unchanged with every request.
	 */
	private List<String> mTypeList = new ArrayList<String>();

	private View mMessageView;

	private int mLastVisibleItemIndex = 0;

	/**
	 * Turned off by an empty load-more answer and turned on again by each successful reload.
	 */
	private boolean mNeedLoadingMoreFlag = true;
	/**
	 * Set just before each request so the callback knows whether to replace the list or append to
	 * it.
	 */
	private boolean mRefreshFlag = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMessageView = inflater.inflate(R.layout.fragment_message_list, container,
				false);

		// initData must run first: initView attaches the adapter and starts the first request,
		// which needs the callback already registered.
		initData();
		initView();
		
		return mMessageView;
	}

	private void initData() {
		mPersonalMessageAdapter = new PersonalMessageAdapter(getActivity(),
				mOfflineMessageList);

		mTypeList.add("watchTopic");
		mTypeList.add("answer");
		mTypeList.add("upAnswer");
		mTypeList.add("reply");

		mOfflineInterfaces = new OfflineInterfaces(getActivity());
		
		mOfflineInterfaces.setOnRequestFinishedListener(mGetCircleListCallback);
	}

	private void initView() {
		mMessageRefreshLayout = (SwipeRefreshLayout) mMessageView
				.findViewById(R.id.message_refreshlayout);
		mMessageRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);
		mMessageRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		mNoContentTextView = (TextView) mMessageView
				.findViewById(R.id.no_content_textview);
		// The shared layout's empty-state text is set here to the personal-message wording.
		mNoContentTextView.setText(getString(R.string.personal_message_no_personal_message));
		
		mMessageRecyclerView = (RecyclerView) mMessageView
				.findViewById(R.id.message_recyclerview);
		mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
		mMessageRecyclerView.setOnScrollListener(mOnScrollListener);
		mMessageRecyclerView.setAdapter(mPersonalMessageAdapter);
		mMessageRecyclerView.setHasFixedSize(true);

		getPersonalMessageList();
	}
	
	private void getPersonalMessageList() {
		getPersonalMessageList(1, true);
	}
	
	/**
	 * startCount is one-based and the page size is fixed at ten.
	 */
	private void getPersonalMessageList(int startCount, boolean refreshFlag) {
		mRefreshFlag = refreshFlag;
		mMessageRefreshLayout.setRefreshing(true);
		mOfflineInterfaces.getMsgList(startCount, 10, mTypeList);
	}

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			getPersonalMessageList();
		}
	};

	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			mLastVisibleItemIndex = mLinearLayoutManager
					.findLastVisibleItemPosition();
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (mNeedLoadingMoreFlag) {
				// For example, with 20 items and last visible index 19, 19 + 1 >= 20 holds. Once
				// the list is idle and no request is pending, the page starting at 21 is
				// requested.
				if (mLastVisibleItemIndex + 1 >= mPersonalMessageAdapter.getItemCount()
						&& newState == RecyclerView.SCROLL_STATE_IDLE
						&& !mMessageRefreshLayout.isRefreshing()) {
					getPersonalMessageList(mOfflineMessageList.size() + 1, false);
				}
			}
		}
	};

	private IServerInterfaceCallBack mGetCircleListCallback = new IServerInterfaceCallBack() {

		@Override
		public void onRequestFinished(Object object, String statusMessage) {
			mMessageRefreshLayout.setRefreshing(false);
			
			// The status arrives as text, and one that is not a decimal integer makes
			// Integer.valueOf throw.
			switch (Integer.valueOf(statusMessage)) {
			case CommonUtil.RESULT_CODE_OK:
				@SuppressWarnings("unchecked")
				List<OfflineMessage> messageList = (List<OfflineMessage>) object;
				if (mRefreshFlag) {
					mOfflineMessageList.clear();
					mNeedLoadingMoreFlag = true;
				} else {
					// A short but non-empty page keeps paging on; only an empty answer turns it
					// off.
					if (messageList.isEmpty()) {
						mNeedLoadingMoreFlag = false;
					}
				}
				mOfflineMessageList.addAll(messageList);
				// With no messages, the empty-state text takes the list's place, and the adapter
				// is notified only when there are items.
				if (mOfflineMessageList.isEmpty()) {
					mMessageRecyclerView.setVisibility(View.INVISIBLE);
					mNoContentTextView.setVisibility(View.VISIBLE);
				} else {
					mMessageRecyclerView.setVisibility(View.VISIBLE);
					mNoContentTextView.setVisibility(View.INVISIBLE);
					mPersonalMessageAdapter.notifyDataSetChanged();
					// Only a reload jumps back to the top; appended pages keep the scroll
					// position.
					if (mRefreshFlag) {
						mMessageRecyclerView.scrollToPosition(0);
					}
				}
				break;
			default:
				// Any integer status other than OK only shows a 1.5-second warning and leaves the
				// current list untouched.
				SuperToastUtil.showSuperCardToast(getActivity(),
						R.string.status_message_getmessagelist_fail,
						SuperToastUtil.WarningToast,
						1500, null);
				break;
			}
		}
	};

	@Override
	public void refresh() {
		// Always restarts from the first page and replaces whatever was loaded.
		getPersonalMessageList();
	}
}
