/*
 * Fragment that inflates the same wallet detail layout as CommentFragment and returns it
 * unpopulated, with no adapter attached.
 */
package com.beldania.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolor.callcall.R;

public class MyListFragment extends  BaseFragment{
	@Override
	public View getContent(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.tab_mywallet_detail, null);
		
		return view;
	}

}
