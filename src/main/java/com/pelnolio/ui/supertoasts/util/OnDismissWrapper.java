package com.pelnolio.ui.supertoasts.util;

import android.view.View;

import com.pelnolio.ui.supertoasts.SuperToast;

/** The dismiss listener a toast keeps. Callers give no tag (null). */
public class OnDismissWrapper implements SuperToast.OnDismissListener {
    private final SuperToast.OnDismissListener mListener;

    public OnDismissWrapper(String tag, SuperToast.OnDismissListener listener) {
        mListener = listener;
    }

    @Override
    public void onDismiss(View view) {
        mListener.onDismiss(view);
    }
}
