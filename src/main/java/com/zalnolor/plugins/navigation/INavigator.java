/*
 * Contract for a tab navigator that tracks a focused tab by string ID and reports navigation
 * through OnNavigateListener.
 */
package com.zalnolor.plugins.navigation;

public interface INavigator {

	public static interface OnNavigateListener {
	    void onNavigate(String tabId);
	}
	
	String getFocusTab();
	void setFocusedTab(String tabId);
	void setOnNavigateListener(OnNavigateListener listener);
	void clear();
	void updateTabs(String tabId);
}
