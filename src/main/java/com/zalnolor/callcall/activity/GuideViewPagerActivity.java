/*
 * Runs a four-page swipeable guide. It inflates a ViewFlipper layout, loads four welcome bitmaps
 * into its image views at a factor chosen by screen width, and turns horizontal drags into
 * previous or next page flips. A static flag set in onCreate can be read through isShowing(). It
 * is cleared when a touch is released on the last page, and again in onDestroy. onDestroy also
 * tears down the flipper and sends a broadcast with a fixed action string, so receivers registered
 * for it learn the guide has closed.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.zalnolor.callcall.R;
import com.zalnolor.util.BitmapUtil;
import com.zalnolor.util.NLog;
import com.zalnolor.util.SystemUtil;

public class GuideViewPagerActivity extends BSActivity {

	/**
	 * Static, so one value is shared by every instance and readable without one. It is true from
	 * onCreate until a release on the last page or onDestroy.
	 */
	public static boolean mIsShowing = false; // 标示是否显示新功能引导页
	/**
	 * Minimum horizontal travel in pixels between press and release for a page flip; travel of 10
	 * or less in either direction counts as a tap.
	 */
	private final int mClickDistance = 10; // 滑动距离
	private ViewFlipper mViewFlipper;
	/**
	 * X coordinate of the last ACTION_DOWN, kept for comparison on ACTION_UP.
	 */
	private int startX = 0;

	Button gettingStartBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		super.onCreate(savedInstanceState);
		mIsShowing = true;
		LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the flipper becomes the root view. Its children are the pages indexed
		// 0 to 3 in onTouchEvent.
		mViewFlipper = (ViewFlipper) lif.inflate(R.layout.new_function_remind_page, null);
		setContentView(mViewFlipper);
		// initView looks views up with findViewById, so it must run after setContentView.
		initView();
		gettingStartBtn = (Button)mViewFlipper.findViewById(R.id.getting_start_btn);
		gettingStartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		try {
			Bitmap bmp01, bmp02, bmp03, bmp04;
			// 屏幕宽度 < 480 时，使用更高的压缩比例加载引导图
			if (SystemUtil.getScreenInfo(this).screenWidth < 480) {
				bmp01 = BitmapUtil.getImgWithResAfterCompress(R.drawable.app_welcome_01, 2, true, true);
				bmp02 = BitmapUtil.getImgWithResAfterCompress(R.drawable.app_welcome_02, 2, true, true);
				bmp03 = BitmapUtil.getImgWithResAfterCompress(R.drawable.app_welcome_03, 2, true, true);
				bmp04 = BitmapUtil.getImgWithResAfterCompress(R.drawable.app_welcome_04, 2, true, true);
			} else {
				bmp01 = BitmapUtil.getImgWithResAfterCompress(R.drawable.app_welcome_01, 1, true, true);
				bmp02 = BitmapUtil.getImgWithResAfterCompress(R.drawable.app_welcome_02, 1, true, true);
				bmp03 = BitmapUtil.getImgWithResAfterCompress(R.drawable.app_welcome_03, 1, true, true);
				bmp04 = BitmapUtil.getImgWithResAfterCompress(R.drawable.app_welcome_04, 1, true, true);
			}

			ImageView iv = (ImageView) findViewById(R.id.new_function_page_1);
			iv.setImageDrawable(new BitmapDrawable(getResources(), bmp01));
			ImageView iv1 = (ImageView) findViewById(R.id.new_function_page_2);
			iv1.setImageDrawable(new BitmapDrawable(getResources(), bmp02));
			ImageView iv2 = (ImageView) findViewById(R.id.new_function_page_3);
			iv2.setImageDrawable(new BitmapDrawable(getResources(), bmp03));
			ImageView iv3 = (ImageView) findViewById(R.id.new_function_page_4);
			iv3.setImageDrawable(new BitmapDrawable(getResources(), bmp04));
		} catch (OutOfMemoryError e) {
			// If decoding any of the four images runs out of memory, the activity logs it and
			// closes.
			NLog.e("shijing", "[NewFunctionRemindPageActivity] initView OutOfMemoryError");
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ret is never set to true here. The early returns give false without calling super, and
		// every other path hands the event to super.onTouchEvent.
		boolean ret = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				startX = (int) event.getX();
				break;
			// 当屏幕离开（ACTION_UP）的时，根据横向坐标判断是用户想看下一副图片，
			// 还是上一副图片
			case MotionEvent.ACTION_UP :
				// Example: press at x=100, release at x=150, so 50 > 10 is a rightward drag and
				// shows the previous page. On page 0 the method returns false and nothing moves.
				if ((event.getX() - startX) > mClickDistance) {
					if (!mViewFlipper.getCurrentView().equals(mViewFlipper.getChildAt(0))) {
						mViewFlipper.setInAnimation(this, R.anim.in_anim_right_to_left);
						mViewFlipper.setOutAnimation(this, R.anim.out_anim_left_to_right);
						mViewFlipper.showPrevious();
					} else
						return ret;
				} else {
					// Example: press at x=100, release at x=40, so 60 > 10 is a leftward drag and
					// shows the next page. On the last page (child 3) it only clears the flag.
					if ((startX - event.getX()) > mClickDistance) {
						if (mViewFlipper.getCurrentView().equals(mViewFlipper.getChildAt(3))) {
							mIsShowing = false;
							return ret;
						} else {
							mViewFlipper.setInAnimation(this, R.anim.in_anim_left_to_right);
							mViewFlipper.setOutAnimation(this, R.anim.out_anim_right_to_left);
							mViewFlipper.showNext();
						}
					} else {
						// A tap on the last page also clears the flag.
						if (mViewFlipper.getCurrentView().equals(mViewFlipper.getChildAt(3)))
							mIsShowing = false;
					}
				}
				break;
		}
		if (ret == false)
			ret = super.onTouchEvent(event);
		return ret;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	public static boolean isShowing() {
		return mIsShowing;
	}

	@Override
	protected void onDestroy() {
		mIsShowing = false;
		// Drops the flipper's children and the field itself, so the page images are no longer
		// referenced from this activity.
		mViewFlipper.removeAllViews();
		mViewFlipper.clearAnimation();
		mViewFlipper = null;
		Intent intent = new Intent("APP_GUIDE_PAGE_DESTROY_ACTION");
		sendBroadcast(intent);
		super.onDestroy();
	}

}
