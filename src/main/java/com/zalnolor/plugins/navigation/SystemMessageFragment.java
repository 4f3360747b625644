/*
 * Shows a pull-to-refresh list of "system" offline messages that loads further pages when the user
 * scrolls to the end. onCreateView inflates the layout, initData builds the adapter and registers
 * the request callback, and initView wires the views and fires the first request. Every request
 * goes through getSystemMessageList(page, refreshFlag), which stores the mode in mRefreshFlag. The
 * shared callback reads that flag to decide whether to replace or append to mSystemMessageList.
 * The callback then stops the spinner and switches between the list and the empty-text view.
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
import com.zalnolor.callcall.adapter.SystemMessageAdapter;
import com.zalnolor.callcall.entity.OfflineMessage;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述： 系统消息Fragment
 */
public class SystemMessageFragment extends Fragment implements IFragment
{
	private View mMessageView;
	private TextView mNoContentTextView;
	private SwipeRefreshLayout mMessageRefreshLayout;
	private RecyclerView mMessageRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	private SystemMessageAdapter mSystemMessageAdapter;
	/**
	 * The adapter holds this same list object, so it is only changed in place with clear and
	 * addAll before notifyDataSetChanged; assigning a new list would leave the adapter showing the
	 * old one.
	 */
	private List<OfflineMessage> mSystemMessageList = new ArrayList<OfflineMessage>();
	/**
	 * Type filter sent with every request; initData adds only "system" to it.
	 */
	private List<String> mTypeList = new ArrayList<String>();
	private OfflineInterfaces mOfflineInterfaces;
	/**
	 * Refreshed on every onScrolled call and read when scrolling stops, to tell whether the end of
	 * the list is showing.
	 */
	private int mLastVisibleItemIndex = 0;
	/**
	 * Cleared when a load-more page comes back empty, which stops further paging; a refresh sets
	 * it back to true.
	 */
	private boolean mNeedLoadingMoreFlag = true;
	/**
	 * Records the mode of the most recent request so the callback knows whether to replace the
	 * list (true) or append to it (false).
	 */
	private boolean mRefreshFlag = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mMessageView = inflater.inflate(R.layout.fragment_message_list, container, false);
		
		// initData must run first, because initView attaches the adapter and its final
		// getSystemMessageList call uses mOfflineInterfaces, and both are created in initData.
		initData();
		initView();
		
		return mMessageView;
	}
	
	private void initData()
	{
		mSystemMessageAdapter = new SystemMessageAdapter(getActivity(), mSystemMessageList);
		mTypeList.add("system");
		
		mOfflineInterfaces = new OfflineInterfaces(getActivity());
		mOfflineInterfaces.setOnRequestFinishedListener(mGetCircleListCallback);
	}
	
	private void initView()
	{
		mMessageRefreshLayout = (SwipeRefreshLayout) mMessageView.findViewById(R.id.message_refreshlayout);
		mMessageRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		mMessageRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		mNoContentTextView = (TextView) mMessageView.findViewById(R.id.no_content_textview);
		mNoContentTextView.setText(getString(R.string.system_message_no_system_message));
		
		mMessageRecyclerView = (RecyclerView) mMessageView.findViewById(R.id.message_recyclerview);
		mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
		mMessageRecyclerView.setOnScrollListener(mOnScrollListener);
		mMessageRecyclerView.setAdapter(mSystemMessageAdapter);
		mMessageRecyclerView.setHasFixedSize(true);
		
		getSystemMessageList();
	}
	
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			getSystemMessageList();
		}
	};
	
	private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			mLastVisibleItemIndex = mLinearLayoutManager.findLastVisibleItemPosition();
		}
		
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState)
		{
			// Loads more only when paging is still allowed, the last item is visible, scrolling
			// has stopped and no request is showing the spinner; for example, with 10 items and
			// last visible index 9, 9 + 1 >= 10 passes.
			if(mNeedLoadingMoreFlag && mLastVisibleItemIndex + 1 >= mSystemMessageAdapter.getItemCount() && newState == RecyclerView.SCROLL_STATE_IDLE && !mMessageRefreshLayout.isRefreshing())
			{
				// The first argument is the current list size plus one, so with 10 messages loaded
				// it passes 11, in append mode.
				getSystemMessageList(mSystemMessageList.size() + 1, false);
			}
		}
	};
	
	private IServerInterfaceCallBack mGetCircleListCallback = new IServerInterfaceCallBack()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onRequestFinished(Object obj, String statusCode)
		{
			// The spinner is stopped on every outcome, success or failure.
			mMessageRefreshLayout.setRefreshing(false);
			
			// Integer.valueOf throws NumberFormatException if statusCode is not numeric.
			switch(Integer.valueOf(statusCode))
			{
				case CommonUtil.RESULT_CODE_OK:
				{
					List<OfflineMessage> systemMessageList = (List<OfflineMessage>) obj;
					
					// A refresh discards the old items and re-enables paging. A load-more that
					// returns an empty page disables paging and leaves the existing items in
					// place.
					if(mRefreshFlag)
					{
						mSystemMessageList.clear();
						mNeedLoadingMoreFlag = true;
					}
					else
					{
						if(systemMessageList.isEmpty())
						{
							mNeedLoadingMoreFlag = false;
						}
					}
					
					mSystemMessageList.addAll(systemMessageList);
					
					// INVISIBLE hides the view but keeps its layout space, so the empty text takes
					// the list's place.
					if(mSystemMessageList.isEmpty())
					{
						mMessageRecyclerView.setVisibility(View.INVISIBLE);
						mNoContentTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						mMessageRecyclerView.setVisibility(View.VISIBLE);
						mNoContentTextView.setVisibility(View.INVISIBLE);
						mSystemMessageAdapter.notifyDataSetChanged();
						// Only a refresh jumps back to the top; appended pages keep the current
						// scroll position.
						if(mRefreshFlag)
						{
							mMessageRecyclerView.scrollToPosition(0);
						}
					}
				}
					break;
				default:
					// On failure the list is left unchanged and a 1500 ms warning toast is shown.
					SuperToastUtil.showSuperCardToast(getActivity(), R.string.status_message_getmessagelist_fail, SuperToastUtil.WarningToast, 1500, null);
					break;
			}
		}
	};
	
	private void getSystemMessageList()
	{
		// A refresh always requests page 1 in replace mode.
		getSystemMessageList(1, true);
	}
	
	private void getSystemMessageList(int page, boolean refreshFlag)
	{
		mRefreshFlag = refreshFlag;
		mMessageRefreshLayout.setRefreshing(true);
		// Asks for 10 messages per request of the "system" type; the result arrives through
		// mGetCircleListCallback.
		mOfflineInterfaces.getMsgList(page, 10, mTypeList);
	}
	
	@Override
	public void refresh()
	{
		getSystemMessageList();
	}
	
}
