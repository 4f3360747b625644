/*
 * Title bar view whose centre text and right icon follow the current tab tag. The left icon sends
 * a broadcast, and the right icon opens FinishedQAListActivity only while the asking tab is
 * current. The tag is held in mCurrentTabTag, changed only through updateTabs and read by the
 * right-icon listener and getFocusTab. The remaining navigator methods are empty.
 */
package com.zalnolor.plugins.navigation;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.FinishedQAListActivity;

public class TopTitleView extends FrameLayout implements INavigator{
	private TextView mCenterTextView;
	private ImageView mRightImageView;
	/**
	 * Default tag, so the asking title and icon are shown as soon as the view is built.
	 */
	private String mCurrentTabTag = "TAB_TAG_ASKING";
	private Context mContext;
	private OnClickListener mMenuListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only sends a broadcast with this action; the view does not show or hide anything
			// itself.
			mContext.sendBroadcast(new Intent("SHOW_OR_HIDE_MENU_ACTION"));
		}
	};
	
	private OnClickListener mRightIconListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Compared case-insensitively; on any other tab a click does nothing.
			if("TAB_TAG_ASKING".equalsIgnoreCase(mCurrentTabTag)){
				Intent intent = new Intent(mContext, FinishedQAListActivity.class);
				mContext.startActivity(intent);
			}
		}
	};
	
	
	
	public TopTitleView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView(){
		View mContentView = LayoutInflater.from(mContext).inflate(R.layout.app_title_layout2, this, false);
		mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The content is added to this FrameLayout, so the findViewById calls below search inside
		// it.
		addView (mContentView);
		
		ImageView mLeftImageView = (ImageView) findViewById(R.id.left_icon);
		mLeftImageView.setBackgroundResource(R.drawable.menu_btn);
		mLeftImageView.setOnClickListener(mMenuListener);
		
		mRightImageView = (ImageView) findViewById(R.id.right_icon);
		mRightImageView.setOnClickListener(mRightIconListener);
		
		// The centre text view is looked up by an id from the com.rey.material library's R class,
		// not the app's.
		mCenterTextView = (TextView) findViewById(com.rey.material.R.id.text);
		
		updateTitle(mCurrentTabTag);
	}
	
	/**
	 * An unrecognised tag leaves the title and icon as they were, and a null tag throws
	 * NullPointerException. Only the asking tab sets the right icon's image and makes it visible.
	 */
	private void updateTitle(String tabTag){
		if(tabTag.equalsIgnoreCase("TAB_TAG_ASKING")){
			mRightImageView.setVisibility(VISIBLE);
			mRightImageView.setBackgroundResource(R.drawable.myquestion_btn);
			mCenterTextView.setText(getResources().getString(R.string.main_page_asking_title));
		}else if(tabTag.equalsIgnoreCase("TAB_TAG_CONTACTS")){
			mRightImageView.setVisibility(INVISIBLE);
			mCenterTextView.setText(getResources().getString(R.string.main_page_contacts_title));
		}else if(tabTag.equalsIgnoreCase("TAB_TAG_DISCOVER")){
			mRightImageView.setVisibility(INVISIBLE);
			mCenterTextView.setText(getResources().getString(R.string.main_page_discover_title));
		}else if(tabTag.equalsIgnoreCase("TAB_TAG_MESSAGE")){
			mRightImageView.setVisibility(INVISIBLE);
			mCenterTextView.setText(getResources().getString(R.string.main_page_message_title));
		}
	}
	
	@Override
	public void clear() {
	}

	@Override
	public String getFocusTab() {
		return mCurrentTabTag;
	}

	@Override
	public void setFocusedTab(String focusedTabTag) {
		
	}

	@Override
	public void setOnNavigateListener(OnNavigateListener l) {
		
	}

	@Override
	public void updateTabs(String focusedTabTag) {
		// The only way the stored tag changes; setFocusedTab does nothing.
		mCurrentTabTag = focusedTabTag;
		updateTitle(mCurrentTabTag);
	}

}
