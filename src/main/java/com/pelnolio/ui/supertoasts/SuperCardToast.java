/*
 * Each toast inflates its card unattached in the constructor. show adds the card to the container,
 * records the toast in a static list and posts its dismissal after the duration on the main
 * thread. dismiss undoes all three steps and then calls the wrapper, so the timer, a touch and
 * cancelAllSuperCardToasts all end the toast the same way. The constructor throws
 * IllegalStateException when card_container is missing or is not a LinearLayout.
 */
package com.pelnolio.ui.supertoasts;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnolio.ui.R;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A toast shown as a card inside the screen: it is added to the LinearLayout with the id
 * card_container of the activity's layout, and removed after its duration, or when touched.
 */
public class SuperCardToast {
    /**
     * Toasts currently shown, across all activities, so that cancelAllSuperCardToasts can reach
     * every one.
     */
    private static final List<SuperCardToast> sShowing = new ArrayList<SuperCardToast>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final LinearLayout mContainer;
    private final View mView;
    private final TextView mTextView;
    /**
     * Milliseconds before the posted dismissal runs; 2000 unless setDuration changes it.
     */
    private int mDuration = 2000;
    private boolean mTouchToDismiss;
    private OnDismissWrapper mOnDismissWrapper;
    private SuperToast.Animations mAnimations;
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SuperCardToast(Activity activity, SuperToast.Type type) {
        View container = activity.findViewById(R.id.card_container);
        if (!(container instanceof LinearLayout)) {
            throw new IllegalStateException("the layout of " + activity.getClass().getSimpleName()
                    + " has no LinearLayout card_container");
        }
        mContainer = (LinearLayout) container;
        // Inflating against the container gives the card its layout parameters, while false leaves
        // the adding to show.
        mView = LayoutInflater.from(activity).inflate(R.layout.supercardtoast, mContainer, false);
        mTextView = (TextView) mView.findViewById(R.id.message_textview);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setAnimations(SuperToast.Animations animations) {
        mAnimations = animations;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /** colorRes: a colour resource. */
    public void setBackground(int colorRes) {
        // Expects a colour resource id, which is resolved through the view's resources.
        mView.findViewById(R.id.root_layout).setBackgroundColor(mView.getResources().getColor(colorRes));
    }

    public void setTextSize(int sp) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTouchToDismiss(boolean touchToDismiss) {
        mTouchToDismiss = touchToDismiss;
    }

    public void setOnDismissWrapper(OnDismissWrapper onDismissWrapper) {
        mOnDismissWrapper = onDismissWrapper;
    }

    public boolean isShowing() {
        return mView.getParent() != null;
    }

    public void show() {
        // The listener returns mTouchToDismiss, so touches are consumed only when touch dismissal
        // is on, and the card closes on the first ACTION_DOWN.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTouchToDismiss && event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return mTouchToDismiss;
            }
        });
        mContainer.addView(mView);
        if (mAnimations == SuperToast.Animations.FLYIN) {
            mView.startAnimation(AnimationUtils.loadAnimation(mView.getContext(), android.R.anim.slide_in_left));
        }
        sShowing.add(this);
        sHandler.postDelayed(mDismiss, mDuration);
    }

    private void dismiss() {
        // Removing the posted runnable keeps a touched toast from being dismissed again later. A
        // second call still finds no parent and returns before the wrapper, so onDismiss runs
        // once.
        sHandler.removeCallbacks(mDismiss);
        sShowing.remove(this);
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(mView);
        if (mOnDismissWrapper != null) {
            mOnDismissWrapper.onDismiss(mView);
        }
    }

    public static void cancelAllSuperCardToasts() {
        // Iterates over a copy because each dismiss removes its toast from sShowing.
        for (SuperCardToast toast : new ArrayList<SuperCardToast>(sShowing)) {
            toast.dismiss();
        }
    }
}
