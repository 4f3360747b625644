/*
 * Hosts a two-tab message screen whose tabs swap a personal and a system message child fragment
 * inside message_content_view. Each tab change runs tabNavigation, which works in one transaction.
 * It first hides every child created so far, then adds the chosen child on first use or refreshes
 * and shows it afterwards. refresh forwards to whichever child is current.
 */
package com.zalnolor.plugins.navigation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolor.callcall.R;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class MessageFragment extends Fragment implements MaterialTabListener,
		IFragment {
	/**
	 * These match the order in which initView adds the tabs, because tab positions are used
	 * directly as indices.
	 */
	private static final int TAB_INDEX_PERSONAL = 0;
	private static final int TAB_INDEX_SYSTEM = 1;
	
	private View mMessageView;
	
	private MaterialTabHost mMessageTabHost;
	private FragmentManager mFragmentManager;
	private SystemMessageFragment mSystemMessageFragment;
	private PersonalMessageFragment mPersonalMessageFragment;
	/**
	 * Starts at the system index, but initView switches to the personal tab at once, so the
	 * personal tab is what first appears.
	 */
	private int mCurrentTabIndex = TAB_INDEX_SYSTEM;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMessageView = inflater.inflate(R.layout.fragment_message, container,
				false);

		initData();
		initView();

		return mMessageView;
	}

	private void initData() {
		// Children are placed through the same manager as this fragment, not a child manager.
		mFragmentManager = getFragmentManager();
	}

	private void initView() {
		mMessageTabHost = (MaterialTabHost) mMessageView
				.findViewById(R.id.message_tab_host);
		mMessageTabHost.addTab(mMessageTabHost
				.newTab()
				.setText(
						getString(R.string.message_page_tab_personal))
				.setTabListener(this));
		mMessageTabHost.addTab(mMessageTabHost
				.newTab()
				.setText(
						getString(R.string.message_page_tab_system))
				.setTabListener(this));
		
		tabNavigation(TAB_INDEX_PERSONAL);
	}

	private void tabNavigation(int navigationId) {
		mCurrentTabIndex = navigationId;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hiding every existing child first means only the chosen one is visible after commit,
		// whatever was shown before.
		hideFragments(transaction);
		if (mCurrentTabIndex == TAB_INDEX_SYSTEM) {
			// A new child is only added; one that already exists is refreshed before being shown
			// again.
			if (mSystemMessageFragment == null) {
				mSystemMessageFragment = new SystemMessageFragment();
				transaction.add(R.id.message_content_view,
						mSystemMessageFragment, null);
			} else {
				mSystemMessageFragment.refresh();
				transaction.show(mSystemMessageFragment);
			}
		} else if (mCurrentTabIndex == TAB_INDEX_PERSONAL) {
			if (mPersonalMessageFragment == null) {
				mPersonalMessageFragment = new PersonalMessageFragment();
				transaction.add(R.id.message_content_view,
						mPersonalMessageFragment, null);
			} else {
				mPersonalMessageFragment.refresh();
				transaction.show(mPersonalMessageFragment);
			}
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mSystemMessageFragment != null)
			transaction.hide(mSystemMessageFragment);
		if (mPersonalMessageFragment != null)
			transaction.hide(mPersonalMessageFragment);
	}

	@Override
	public void onTabReselected(MaterialTab tab) {
	}

	@Override
	public void onTabSelected(MaterialTab tab) {
		// Moves the highlighted tab to this position before swapping the content.
		mMessageTabHost.setSelectedNavigationItem(tab.getPosition());
		tabNavigation(tab.getPosition());
	}

	@Override
	public void onTabUnselected(MaterialTab tab) {
	}

	@Override
	public void refresh() {
		// Only the current child reloads, and the other keeps its data until its tab is chosen
		// again.
		if (mCurrentTabIndex == TAB_INDEX_SYSTEM) {
			mSystemMessageFragment.refresh();
		} else if (mCurrentTabIndex == TAB_INDEX_PERSONAL) {
			mPersonalMessageFragment.refresh();
		}
	}
}
