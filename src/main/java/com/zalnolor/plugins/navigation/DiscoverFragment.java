/*
 * Offers three tappable tiles: a web mall page and two list screens, each shown with a FontAwesome
 * glyph as its icon. The mall URL is built from CommonUtil's prefix plus the user ID and auth sign
 * read at build time. It goes to CommonWebActivity in the intent extras along with a title and a
 * flag. The other two tiles start their activities with no extras.
 */
package com.zalnolor.plugins.navigation;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.CommonWebActivity;
import com.zalnolor.callcall.activity.OfflineCircleListActivity;
import com.zalnolor.callcall.activity.OfflineQuestionListActivity;
import com.zalnolor.callcall.util.CommonUtil;

public class DiscoverFragment extends Fragment {
	private View mDiscoverView;

	/**
	 * Null until initData runs; rebuilt each time the view is created and on every mall click.
	 */
	private String mUrl = null;
	
	private View.OnClickListener mMallClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The address carries the credentials of whoever is signed in now.
			initData();
			Intent mWebIntent = new Intent(getActivity(), CommonWebActivity.class);
			// Extras are looked up by these exact string keys, so a key renamed here no longer
			// reaches the web screen under its old name; the right-text flag is always true here.
			mWebIntent.putExtra("TAG_URL", mUrl);
			mWebIntent.putExtra("TAG_TITLE", getResources().getString(R.string.mall_title));
			mWebIntent.putExtra("TAG_SHOW_TITLE_RIGHT_TEXT", true);
			getActivity().startActivity(mWebIntent);
		}
	};
	
	private View.OnClickListener mSquareClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent mIntent = new Intent(getActivity(), OfflineQuestionListActivity.class);
			getActivity().startActivity(mIntent);
		}
	};
	
	private View.OnClickListener mCircleClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent mIntent = new Intent(getActivity(), OfflineCircleListActivity.class);
			getActivity().startActivity(mIntent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDiscoverView = inflater.inflate(R.layout.fragment_discover, container,
				false);

		initData();
		initView();

		return mDiscoverView;
	}

	private void initData() {
		// The result has the form prefix + "store.html?userID=<id>&authSign=<sign>", with both
		// values read from CommonUtil at the moment of the call.
		mUrl = CommonUtil.MALL_URL_PREFIX + "store.html" + "?" + "userID"
				+ "=" + CommonUtil.getUserId(getActivity()) + "&"
				+ "authSign" + "="
				+ CommonUtil.getAuthSign(getActivity());
	}

	private void initView() {
		// One typeface instance serves all three icon views; each TextView shows a single glyph
		// character from the icon font rather than an image.
		Typeface mTypeface = new FontAwesome().getTypeface(getActivity());
		
		View mMallLayout = mDiscoverView.findViewById(R.id.mall_layout);
		mMallLayout.setOnClickListener(mMallClickListener);
		View mSquareLayout = mDiscoverView.findViewById(R.id.square_layout);
		mSquareLayout.setOnClickListener(mSquareClickListener);
		View mCircleLayout = mDiscoverView.findViewById(R.id.circle_layout);
		mCircleLayout.setOnClickListener(mCircleClickListener);
		
		TextView mMallIconTextView = (TextView) mDiscoverView.findViewById(R.id.mall_icon);
		mMallIconTextView.setTypeface(mTypeface);
		mMallIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_gift.getCharacter()));
		TextView mSquareIconTextView = (TextView) mDiscoverView.findViewById(R.id.square_icon);
		mSquareIconTextView.setTypeface(mTypeface);
		mSquareIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_slideshare.getCharacter()));
		TextView mCircleIconTextView = (TextView) mDiscoverView.findViewById(R.id.circle_icon);
		mCircleIconTextView.setTypeface(mTypeface);
		mCircleIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_sun_o.getCharacter()));
	}
}
