/*
 * Builds a horizontal bar of four equal-width tabs from four parallel lists (tags, texts, default
 * icons, selected icons) that share one index. A tap on a tab's center view, when it is not the
 * current tab, stores the new tag, redraws the icon and text color of every tab, and passes the
 * tag to the OnNavigateListener if one is set. The asking tab is selected at the start. The
 * constructor registers a receiver for "UPDATE_UNREAD_MESSAGE_ICON_ACTION" that shows or hides the
 * unread marker on the fourth (message) tab. clear() unregisters it, so clear() should run when
 * the view is no longer used, and only once, because unregistering twice throws.
 */
package com.zalnolor.plugins.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;

import java.util.ArrayList;

public class BottomTabView extends LinearLayout implements INavigator {
	
	private OnNavigateListener mOnNavigateListener;
    private Context mContext;
    /**
     * The first selection is highlighted only because this value matches an entry in mTabTags.
     */
    private String mCurrentTabTag = "TAB_TAG_ASKING";
    private ArrayList<Integer> mTabDefaultIcons = new ArrayList<Integer>();
    private ArrayList<Integer> mTabSelectedIcons = new ArrayList<Integer>();
    private ArrayList<Integer> mTabTexts = new ArrayList<Integer>();
    private ArrayList<String> mTabTags = new ArrayList<String>();
    private ArrayList<View> mTabViews = new ArrayList<View>();
    
    public BottomTabView(Context context) {
        super(context);
        mContext = context;
        initData();
        initView();
    }
    
    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
        initView();
    }

    /**
     * The lists must keep the same order and length, since index i ties a tag to its text and its
     * two icons.
     */
    private void initData() {
        /*
         * Define the tab tags.
         */
    	mTabTags.add("TAB_TAG_ASKING");
    	mTabTags.add("TAB_TAG_CONTACTS");
    	mTabTags.add("TAB_TAG_DISCOVER");
    	mTabTags.add("TAB_TAG_MESSAGE");
    	
    	/*
    	 * Define the tab texts.
    	 */
        mTabTexts.add(R.string.bottom_tab_text_asking);
        mTabTexts.add(R.string.bottom_tab_text_contacts);
        mTabTexts.add(R.string.bottom_tab_text_discover);
        mTabTexts.add(R.string.bottom_tab_text_message);
        
        /*
         * Define the tab default icons.
         */
        mTabDefaultIcons.add(R.drawable.bottom_tab_icon_asking_default);
        mTabDefaultIcons.add(R.drawable.bottom_tab_icon_contacts_default);
        mTabDefaultIcons.add(R.drawable.bottom_tab_icon_mall_default);
        mTabDefaultIcons.add(R.drawable.bottom_tab_icon_notice_default);
        
        /*
         * Define the tab selected icons.
         */
        mTabSelectedIcons.add(R.drawable.bottom_tab_icon_asking_selected);
        mTabSelectedIcons.add(R.drawable.bottom_tab_icon_contacts_selected);
        mTabSelectedIcons.add(R.drawable.bottom_tab_icon_mall_selected);
        mTabSelectedIcons.add(R.drawable.bottom_tab_icon_notice_selected);
        
        // The receiver stays registered on mContext from construction until clear().
        IntentFilter mIntentFilter = new IntentFilter("UPDATE_UNREAD_MESSAGE_ICON_ACTION");
        mContext.registerReceiver(mReceiver, mIntentFilter);
    }
    
    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mTabTags.size(); i ++) {
        	View bottomTabItemView = LayoutInflater.from(mContext)
        			.inflate(R.layout.bottom_tab_item, this, false);
        	// A weight of 1 on each tab gives the four tabs equal widths.
        	bottomTabItemView.setLayoutParams(new LayoutParams(
        			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        	
        	View bottomTabItemCenterView = bottomTabItemView
        			.findViewById(R.id.bottom_tab_item_center);
        	// mTabViews holds the center views. The click listener reads this tag, setTabIcon
        	// finds the icon and text inside each center view, and the receiver reaches the
        	// message tab at index 3.
        	bottomTabItemCenterView.setTag(mTabTags.get(i));
        	bottomTabItemCenterView.setOnClickListener(mNavigationClickListener);
        	TextView itemTextView = (TextView) bottomTabItemView
        			.findViewById(R.id.bottom_tab_item_text);
        	itemTextView.setText(getResources().getString(mTabTexts.get(i)));
        	mTabViews.add(bottomTabItemCenterView);
        	addView(bottomTabItemView);
        }
        
        // Draws the starting state: the selected icon for the asking tab and the default icons for
        // the rest.
        setTabIcon(mCurrentTabTag);
    }
    
    private void setTabIcon(String tabTag) {
        for (int i = 0; i < mTabTags.size(); i ++) {
        	View itemView = mTabViews.get(i);
            ImageView itemIconView = (ImageView) itemView
            		.findViewById(R.id.bottom_tab_item_icon);
            TextView itemTextView = (TextView) itemView
            		.findViewById(R.id.bottom_tab_item_text);
            // Matching ignores case, so exactly one tab gets the selected icon and color when the
            // tag matches, and none does otherwise.
            if (mTabTags.get(i).equalsIgnoreCase(tabTag)) {
            	itemIconView.setImageResource(mTabSelectedIcons.get(i));
            	itemTextView.setTextColor(getResources()
            			.getColor(R.color.bottom_tab_text_selected_color));
            } else {
            	itemIconView.setImageResource(mTabDefaultIcons.get(i));
            	itemTextView.setTextColor(getResources()
            			.getColor(R.color.bottom_tab_text_default_color));
            }
        }
    }
    
    
    
    @Override
    public void clear() {
    	// After clear the lists are empty, so later redraws loop over no tabs.
    	mTabDefaultIcons.clear();
    	mTabSelectedIcons.clear();
    	mTabTags.clear();
    	mTabViews.clear();
    	mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public String getFocusTab() {
        // This is the tag of the last tapped tab, or the starting asking tab.
        return mCurrentTabTag;
    }

    @Override
    public void setFocusedTab(String focusedTabTag) {

    }

    @Override
    public void updateTabs(String focusedTabTag) {

    }

    @Override
    public void setOnNavigateListener(OnNavigateListener l) {
        mOnNavigateListener = l;
    }

    private View.OnClickListener mNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tabTag = v.getTag().toString();
            // A tap on the current tab changes nothing and fires no callback.
            if (!mCurrentTabTag.equalsIgnoreCase(tabTag)) {
            	mCurrentTabTag = tabTag;
            	setTabIcon(tabTag);
            	if (mOnNavigateListener != null) {
                    mOnNavigateListener.onNavigate(tabTag);
                }
            }
        }
    };
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("UPDATE_UNREAD_MESSAGE_ICON_ACTION".equals(action)) {
				// A broadcast without this extra reads as false and so hides the marker.
				boolean flag = intent.getBooleanExtra("TAG_UNREAD_SYSTEM_MESSAGE_COUNT", false);
				{
					// show the unread marker on the message tab unless it is the current tab
					if (flag) {
						// A true value shows the marker only while the message tab is not current.
						// A false value hides it whichever tab is current.
						if (!mCurrentTabTag.equals("TAB_TAG_MESSAGE")) {
							mTabViews.get(3).findViewById(R.id.notice_imageview).setVisibility(View.VISIBLE);
						} 
					} else {
						mTabViews.get(3).findViewById(R.id.notice_imageview).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};
}
