/*
 * Shows a list of OfflineFollower entries fetched through getUserSocialList. The list supports
 * pull-to-refresh and endless scrolling and loads ten entries per request. Every fetch goes
 * through getFollowerList, which records whether the request is a reload and starts the spinner.
 * The shared callback then stops the spinner and either replaces or extends mOfflineFollowerList,
 * which the adapter reads directly. A pull gesture, the IFragment refresh call and a
 * "FOLLOW_USER_ACTION" broadcast each reload from the first entry, while coming to rest at the
 * bottom appends the next page.
 */
package com.zalnolor.plugins.navigation;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.FollowerListAdapter;
import com.zalnolor.callcall.entity.OfflineFollower;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements IFragment {
	private RecyclerView mContactsRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private FollowerListAdapter mFollowerListAdapter;
	private OfflineInterfaces mOfflineInterfaces;
	private SwipeRefreshLayout mContactsRefreshLayout;

	private TextView mNoContentTextView;

	/**
	 * The adapter holds this same list object, so it is changed in place and announced with
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<OfflineFollower> mOfflineFollowerList = new ArrayList<OfflineFollower>();

	private View mContactsView;
	

	/**
	 * Updated on every scroll and read only when scrolling stops, to decide whether the bottom was
	 * reached.
	 */
	private int mLastVisibleItemIndex = 0;
	
	/**
	 * Turned off when a load-more page comes back empty and turned on again by every successful
	 * reload, so paging stops at the end of the data until the next refresh.
	 */
	private boolean mNeedLoadingMoreFlag = true;

	/**
	 * The callback has no other way to know whether its answer should replace the list or be
	 * appended, so it reads this value set just before the request.
	 */
	private boolean mRefreshFlag = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContactsView = inflater.inflate(R.layout.fragment_contacts, container,
				false);

		// initData must run first, because initView attaches the adapter and fires the first
		// request, and both need the adapter and the callback to exist.
		initData();
		initView();

		return mContactsView;
	}

	private void initData() {
		IntentFilter mIntentFilter = new IntentFilter("FOLLOW_USER_ACTION");
		getActivity().registerReceiver(mReceiver, mIntentFilter);
		
		mFollowerListAdapter = new FollowerListAdapter(getActivity(),
				mOfflineFollowerList);

		mOfflineInterfaces = new OfflineInterfaces(getActivity());

		mOfflineInterfaces.setOnRequestFinishedListener(mGetFollowerListCallback);
	}

	private void initView() {
		mContactsRefreshLayout = (SwipeRefreshLayout) mContactsView
				.findViewById(R.id.contacts_refreshlayout);
		mContactsRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3,
				R.color.swipe_color_4);
		mContactsRefreshLayout.setOnRefreshListener(mOnRefreshListener);

		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		mNoContentTextView = (TextView) mContactsView
				.findViewById(R.id.no_content_textview);

		mContactsRecyclerView = (RecyclerView) mContactsView
				.findViewById(R.id.contacts_recyclerview);
		mContactsRecyclerView.setLayoutManager(mLinearLayoutManager);
		mContactsRecyclerView.setOnScrollListener(mOnScrollListener);
		mContactsRecyclerView.setAdapter(mFollowerListAdapter);
		mContactsRecyclerView.setHasFixedSize(true);

		getFollowerList();
	}

	private void getFollowerList() {
		getFollowerList(1, true);
	}

	/**
	 * startCount is one-based and the page size is fixed at ten; the flag is stored before the
	 * request goes out.
	 */
	private void getFollowerList(int startCount, boolean refreshFlag) {
		mRefreshFlag = refreshFlag;
		mContactsRefreshLayout.setRefreshing(true);
		mOfflineInterfaces.getUserSocialList(startCount,
				10, null, true);
	}

	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			getFollowerList();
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
				// Fires only when scrolling has come to rest with the last item in view and
				// nothing is loading. For example, with 10 items and last visible index 9, 9 + 1
				// >= 10 holds. The spinner check keeps a second page request from starting while
				// one is pending.
				if (mLastVisibleItemIndex + 1 >= mFollowerListAdapter.getItemCount()
						&& newState == RecyclerView.SCROLL_STATE_IDLE
						&& !mContactsRefreshLayout.isRefreshing()) {
					// The next start is one past what is held: 10 entries loaded gives a start of
					// 11.
					getFollowerList(mOfflineFollowerList.size() + 1, false);
				}
			}
		}
	};

	private IServerInterfaceCallBack mGetFollowerListCallback = new IServerInterfaceCallBack() {

		@Override
		public void onRequestFinished(Object object, String statusMessage) {
			mContactsRefreshLayout.setRefreshing(false);

			// The status arrives as text, and one that is not a decimal integer makes
			// Integer.valueOf throw. Any integer other than OK only shows a two-second warning and
			// leaves the list as it was.
			switch (Integer.valueOf(statusMessage)) {
			case CommonUtil.RESULT_CODE_OK:
				@SuppressWarnings("unchecked")
				List<OfflineFollower> followerList = (List<OfflineFollower>) object;
				if (mRefreshFlag) {
					mOfflineFollowerList.clear();
					mNeedLoadingMoreFlag = true;
				} else {
					// A short but non-empty page leaves paging on, so the next stop at the bottom
					// asks again, and only an empty reply turns it off.
					if (followerList.isEmpty()) {
						mNeedLoadingMoreFlag = false;
					}
				}
				mOfflineFollowerList.addAll(followerList);
				// With nothing to show, the empty-state text takes the list's place, and the
				// adapter is notified only when there are items.
				if (mOfflineFollowerList.isEmpty()) {
					mContactsRecyclerView.setVisibility(View.INVISIBLE);
					mNoContentTextView.setVisibility(View.VISIBLE);
				} else {
					mContactsRecyclerView.setVisibility(View.VISIBLE);
					mNoContentTextView.setVisibility(View.INVISIBLE);
					mFollowerListAdapter.notifyDataSetChanged();
					// Only a reload jumps back to the top; appended pages keep the current scroll
					// position.
					if (mRefreshFlag) {
						mContactsRecyclerView.scrollToPosition(0);
					}
				}
				break;
			default:
				SuperToastUtil
						.showSuperCardToast(
								getActivity(),
								R.string.status_message_getfollowerlist_fail,
								SuperToastUtil.WarningToast, 2000, null);
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast with this action reloads the list from the first page.
			if ("FOLLOW_USER_ACTION".equals(action)) {
				getFollowerList();
			}
		}
	};

	@Override
	public void refresh() {
		getFollowerList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initData when the view was created.
		getActivity().unregisterReceiver(mReceiver);
	}
}
