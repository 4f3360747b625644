/*
 * Maps a view id to a new fragment: the all id yields a TabMyDetailInfoFragment, and the time and
 * sort ids each yield a MyListFragment.
 */
package com.beldania.fragment;

import android.app.Fragment;

import com.zalnolor.callcall.R;

public class FragmentFactory {
 public static Fragment getInstanceByIndex(int index){
	 Fragment fragment = null;
	 switch (index) {
	case R.id.all:
		fragment = new TabMyDetailInfoFragment();
		break;
	case R.id.time:
		fragment = new MyListFragment();
		break;
	case R.id.sort:
		fragment = new MyListFragment();
		break;
	}
	// Any other index leaves the result null, so callers must check it before use.
	return fragment;
 }
}
