/*
 * Builds a left-side sliding menu over the activity passed in, fills it with the slide menu layout
 * and refreshes the list fragment's user name and avatar each time the menu opens. The behind
 * offset leaves a third of the screen width of content visible while the menu is shown. The enable
 * flag records the value last given to setSlidingEnabled, and the show and hide methods switch
 * between menu and content.
 */
package com.zalnolor.plugins.slideMenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnolor.callcall.R;
import com.zalnolor.util.SystemUtil;

public class MySlideMenu {
	
	SlidingMenu mSlideMenu;
	Context mContext;
	
	boolean isEnable = true;
	
	
	/**
	 * The context must be an Activity, because it is cast to one for attaching, and a
	 * FragmentActivity for the open listener's cast. For a 1080-pixel-wide screen the offset is
	 * 360, so 360 pixels of content stay visible.
	 */
	public MySlideMenu(Context c){
		this.mContext = c;
		mSlideMenu= new SlidingMenu(c);
		mSlideMenu.setMode(SlidingMenu.LEFT);
	
		mSlideMenu.setTouchModeAbove(1);
		mSlideMenu.setBehindOffset(SystemUtil.getScreenInfo(c).screenWidth / 3);
		mSlideMenu.attachToActivity((Activity)c, SlidingMenu.SLIDING_CONTENT);
		mSlideMenu.setMenu(R.layout.slidemenuleft);
		
		mSlideMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// The result is used without a null check, so the menu layout must hold a fragment
				// with this id by the time the menu opens.
				SlideMenuListFragment lf = (SlideMenuListFragment) ((FragmentActivity)mContext).getFragmentManager().findFragmentById(R.id.sildemenulistfragment);  
				lf.refreshView();
			}  
	     });
	}
	
	/**
	 * The flag changes only when the menu exists, which the constructor always ensures.
	 */
	public void setEnable(boolean flag){
		if(mSlideMenu != null){
			mSlideMenu.setSlidingEnabled(flag);
			isEnable = flag;
		}
	}
	
	public boolean isEnable(){
		return isEnable;
	}
	
	public void showOrhideMenu(){
		if(mSlideMenu.isMenuShowing()){
			mSlideMenu.showContent();
		}else{
			mSlideMenu.showMenu();
		}
	}
	
	public void hideMenu(){
		mSlideMenu.showContent();
	}
	
}
