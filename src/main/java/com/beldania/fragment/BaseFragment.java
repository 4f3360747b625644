/*
 * Fragment base whose onCreateView hands view creation to the abstract getContent, so subclasses
 * build their view from the inflater and container alone.
 */
package com.beldania.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getContent(inflater, container);
	}
	public abstract View getContent(LayoutInflater inflater, ViewGroup container);
}
